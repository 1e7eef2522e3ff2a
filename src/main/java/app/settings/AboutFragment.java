/*
 * Builds the about screen from a preference XML resource and routes each entry's click to one
 * handler, which tells entries apart by reference. Most entries log an event and start a browser,
 * store or licenses screen; failures from a missing handler app are swallowed. Repeated clicks on
 * the version entry count toward a hidden reward, which is handed to the activity or application
 * if either implements OnEasterEggListener, or else replaces the screen's text. onStart recolors
 * the list's edge glow once the view exists.
 */
package app.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jrummyapps.android.preferences.activities.OpenSourceLibrariesActivity;
import com.valdaza.root.browserfree.R;

import java.util.Calendar;

import app.core.AppContext;
import app.events.EventLogger;
import stats.UsageCounter;
import ui.ViewUtils;
import app.util.AppStrings;
import app.util.IntentFactory;
import app.util.ViewHelper;

/**
 * The about screen
 *
 */
public class AboutFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference copyrightPref;
    private Preference versionPref;
    private Preference ratePref;
    private Preference openSourceLicensesPref;
    private Preference privacyPolicyPref;
    private Preference termsPref;

    /**
     * Counts version-entry clicks in this instance only; it goes back to zero on each seventh
     * click and is not saved when the fragment is recreated.
     */
    private int easterEggClicks;

    /**
     * Hosts implement this to show their own reward; the activity is asked first, then the
     * application.
     */
    public interface OnEasterEggListener {
        void showEasterEgg(Activity activity, int easterEggCount);
    }

    /**
     * Walks the view tree depth-first, recursing into groups and skipping any leaf that is not a
     * TextView.
     */
    private void scrambleText(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof ViewGroup) {
                scrambleText((ViewGroup) child);
                continue;
            }

            if (!(child instanceof TextView)) {
                continue;
            }

            TextView textView = (TextView) child;
            String emoji = "\uD83E\uDD5A"; // Egg emoji
            // The tag remembers which emoji was last used, so a second scramble of the same view
            // switches to the other emoji.
            if ("\uD83E\uDD5A".equals(textView.getTag())) {
                emoji = "\uD83D\uDCA9"; // Poop emoji
            }
            textView.setTag(emoji);
            // Only non-whitespace characters are replaced, so "Hi there" becomes seven emoji with
            // the space kept.
            textView.setText(textView.getText().toString().replaceAll("\\S", emoji));
        }
    }

    protected void onEasterEggClick() {
        easterEggClicks++;

        // Clicks one to six return here; only the seventh goes on.
        if (easterEggClicks != 7) {
            return;
        }

        System.out.println("⊂(▀¯▀⊂)");
        easterEggClicks = 0;

        // get the unlock stage
        int stage = UsageCounter.getInstance().increment("easter_egg_count");

        // The returned stage picks the event: one or less logs the unlock, higher values log a
        // repeat click.
        if (stage <= 1) {
            EventLogger.logEvent("preference_unlocked_easter_egg");
        } else {
            EventLogger.logEvent("preference_clicked_easter_egg");
        }

        if (getActivity() instanceof OnEasterEggListener) {
            ((OnEasterEggListener) getActivity()).showEasterEgg(getActivity(), stage);
            return;
        }

        if (getActivity().getApplication() instanceof OnEasterEggListener) {
            ((OnEasterEggListener) getActivity().getApplication()).showEasterEgg(getActivity(), stage);
            return;
        }

        // With no listener on activity or application, the fallback scrambles every TextView under
        // the content view.
        ViewGroup rootView = ViewHelper.getContentView(getActivity());
        scrambleText(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preferences);
        copyrightPref = findPreference("copyright");
        versionPref = findPreference("version");
        ratePref = findPreference("rate_the_app");
        openSourceLicensesPref = findPreference("open_source_licenses");
        privacyPolicyPref = findPreference("privacy_policy");
        termsPref = findPreference("terms_of_service");

        // set the values
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        copyrightPref.setTitle(getString(R.string.copyright_owner) + " © 2011-" + year);

        versionPref.setSummary(AppContext.getPackageInfo().versionName);

        // All six entries share this fragment as listener, so onPreferenceClick must compare
        // against these fields.
        copyrightPref.setOnPreferenceClickListener(this);
        versionPref.setOnPreferenceClickListener(this);
        ratePref.setOnPreferenceClickListener(this);
        openSourceLicensesPref.setOnPreferenceClickListener(this);
        privacyPolicyPref.setOnPreferenceClickListener(this);
        termsPref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled; an unknown preference returns false so
        // default handling applies.
        if (preference == copyrightPref) {
            try {
                EventLogger.logEvent("preference_website");
                Intent viewIntent = IntentFactory.newViewIntent(AppStrings.getWebsiteUrl());
                // ActivityNotFoundException is caught so a device with no browser does not crash
                // the screen.
                startActivity(viewIntent);
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (preference == versionPref) {
            onEasterEggClick();
        } else if (preference == ratePref) {
            try {
                EventLogger.logEvent("preference_rate_5_stars");
                startActivity(IntentFactory.newMarketIntent(getActivity().getPackageName()));
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (preference == openSourceLicensesPref) {
            EventLogger.logEvent("preference_open_source_libraries");
            startActivity(new Intent(getActivity(), OpenSourceLibrariesActivity.class));
        } else if (preference == privacyPolicyPref) {
            try {
                EventLogger.logEvent("preference_privacy_policy");
                Intent viewIntent = IntentFactory.newViewIntent(AppStrings.getPrivacyPolicyUrl());
                startActivity(viewIntent);
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (preference == termsPref) {
            try {
                EventLogger.logEvent("preference_terms_of_service");
                Intent viewIntent = IntentFactory.newViewIntent(AppStrings.getTermsOfServiceUrl());
                startActivity(viewIntent);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView can be null here, and the list is looked up by the framework's standard list id
        // before tinting.
        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(android.R.id.list);
            if (listView != null) {
                ViewUtils.setEdgeGlowColor(listView, ContextCompat.getColor(getActivity(), R.color.about_list_edge));
            }
        }
    }
}
