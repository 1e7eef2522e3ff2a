/*
 * Shows an about screen built from a preference XML and routes taps on its entries to web pages,
 * the store listing, privacy screens, open-source licenses and a support email. onCreate looks up
 * each preference by key, fills the version summary and registers the fragment as the click
 * listener. onPreferenceClick then matches the tapped preference by reference against the stored
 * fields. Every seventh tap on the version entry triggers a hidden reaction, handed to the
 * activity or the application when either implements OnEasterEggListener, and otherwise applied to
 * every text view on screen. onStart tints the list's edge glow.
 */
package app.ui;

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

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.syrara.settings.PrivacyCenterActivity;
import com.torverel.ivorysdk.core.Ivory_Java;

import io.torverel.commons.android.SupportEmailSender;

import app.core.AppContext;

import app.util.IntentFactory;
import app.util.ViewHelper;
import app.util.AppStrings;

import app.events.EventLogger;
import app.settings.AboutFragment.OnEasterEggListener;
import premium.PremiumState;
import prefs.PreferenceStore;
import ui.ViewUtils;

public class AboutFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener
{
    /**
     * Set in onCreate and compared by reference in onPreferenceClick to pick the action.
     */
    private Preference  copyrightPreference;
    private Preference  versionPreference;
    private Preference  rateTheAppPreference;
    private Preference  privacyPolicyPreference;
    private Preference  acknowledgementsPreference;
    private Preference  termsPreference;
    private Preference  contactPreference;
    private Preference  helpPreference;
    private Preference  privacyCenterPreference;

    /**
     * Counts version taps within this fragment instance and goes back to zero on the seventh, so
     * taps 7, 14, 21 each fire.
     */
    private int easterEggClickCount = 0;

    /**
     * Walks the view tree recursively and rewrites every TextView found, at any depth. The tag
     * stores the emoji used last time, so repeated calls on the same view alternate between two
     * emoji rather than stacking one kind.
     */
    private void replaceTextCharacters(ViewGroup viewGroup)
    {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                replaceTextCharacters((ViewGroup) view);
            } else if (view instanceof TextView) {
                TextView textView = ((TextView) view);
                Object oldReplacement = textView.getTag();
                String newReplacement = "\uD83E\uDD5A".equals(oldReplacement) ? "\uD83D\uDCA9" : "\uD83E\uDD5A"; // Pile of poop after an egg, else an egg
                textView.setTag(newReplacement);
                // The regex matches any non-whitespace character, so spaces and line breaks
                // survive and the text keeps its word shape.
                String newText = textView.getText().toString().replaceAll("\\S", newReplacement);
                textView.setText(newText);
            }
        }
    }

    protected void onVersionClicked() {
        // The pre-increment means the check sees the count after this tap.
        if (++easterEggClickCount == 7) {
            System.out.println("⊂(▀¯▀⊂)");
            easterEggClickCount = 0;

            // This value is only read here; a stored count of 0 or 1 logs the unlock event, and
            // anything higher logs the clicked event.
            int timesOpen = PreferenceStore.getInstance().getInt("easter_egg_count");
            if (timesOpen <= 1) {
                EventLogger.logEvent("preference_unlocked_easter_egg");
            } else {
                EventLogger.logEvent("preference_clicked_easter_egg");
            }

            // The activity gets first chance, then the application, and the in-place text rewrite
            // runs only when neither listens.
            if (getActivity() instanceof OnEasterEggListener) {
                ((OnEasterEggListener) getActivity()).showEasterEgg(getActivity(), timesOpen);
            } else if (getActivity().getApplication() instanceof OnEasterEggListener) {
                ((OnEasterEggListener) getActivity().getApplication()).showEasterEgg(getActivity(), timesOpen);
            } else {
                // Replace every visible character with an emoji
                ViewGroup viewGroup = ViewHelper.getContentView(getActivity());
                replaceTextCharacters(viewGroup);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_about);

        copyrightPreference     = findPreference("copyright");
        versionPreference       = findPreference("version");
        rateTheAppPreference    = findPreference("rate_the_app");
        termsPreference        = findPreference("terms_of_service");
        privacyPolicyPreference = findPreference("privacy_policy");
        privacyCenterPreference = findPreference("privacy_center");
        acknowledgementsPreference = findPreference("acknowledgements");
        contactPreference = findPreference("contact_us");
        helpPreference = findPreference("help_and_faq");

        // Only the version entry is null-checked; each other preference gets a listener
        // unconditionally below.
        if (versionPreference != null) {
            String versionName = AppContext.getPackageInfo().versionName;
            // Cuts at the first parenthesis, so "3.2.1 (451)" becomes "3.2.1 " with the space
            // before it kept.
            if (versionName.contains("(")) {
                versionName = versionName.substring(0, versionName.indexOf("("));
            }
            versionPreference.setSummary(versionName);
            versionPreference.setOnPreferenceClickListener(this);
        }
        // The privacy center title comes from the consent helper at runtime rather than from the
        // XML.
        privacyCenterPreference.setTitle(Ivory_Java.ConsentHelper.GetPrivacyCenterText());

        copyrightPreference.setOnPreferenceClickListener(this);
        rateTheAppPreference.setOnPreferenceClickListener(this);
        termsPreference.setOnPreferenceClickListener(this);
        privacyPolicyPreference.setOnPreferenceClickListener(this);
        privacyCenterPreference.setOnPreferenceClickListener(this);
        acknowledgementsPreference.setOnPreferenceClickListener(this);
        contactPreference.setOnPreferenceClickListener(this);
        helpPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        if (preference == copyrightPreference) {
            try {
                EventLogger.logEvent("preference_website");

                // If no app can open the link, the exception is dropped and the tap still counts
                // as handled.
                startActivity(IntentFactory.newViewIntent(AppStrings.getWebsiteUrl()));
            } catch (ActivityNotFoundException e) {
            }
        } else if (preference == versionPreference) {
            onVersionClicked();
        } else if (preference == rateTheAppPreference) {
            try {
                EventLogger.logEvent("preference_rate_5_stars");

                startActivity(IntentFactory.newMarketIntent(getActivity().getPackageName()));
            } catch (ActivityNotFoundException e) {
            }
        } else if (preference == privacyPolicyPreference) {
            EventLogger.logEvent("preference_privacy_policy");

            // The privacy policy opens through the consent helper, not through an intent started
            // here.
            Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
        } else if (preference == privacyCenterPreference) {
            startActivity(new Intent(getActivity(), PrivacyCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } else if (preference == acknowledgementsPreference) {
            startActivity(new Intent(getActivity(), OssLicensesMenuActivity.class));
        } else if (preference == termsPreference) {
            try {
                EventLogger.logEvent("preference_terms_of_service");

                startActivity(IntentFactory.newViewIntent(AppStrings.getTermsOfServiceUrl()));
            } catch (ActivityNotFoundException e) {
            }
        } else if (preference == contactPreference) {
            // The support request carries the user's in-app purchases, subscriptions and user id
            // along with the app label.
            SupportEmailSender.sendSupportEmail(
                    getActivity(),
                    getString(R.string.email_support),
                    new SupportEmailSender.SupportRequest(
                            "Root Browser",
                            PremiumState.getInAppPurchases(),
                            PremiumState.getSubscriptions(),
                            Ivory_Java.Instance.UserProfile.GetUserId()));
        } else if (preference == helpPreference) {
            try {
                startActivity(IntentFactory.newViewIntent("https://support.example/hc/en-us"));
            } catch (ActivityNotFoundException e) {
            }
        } else {
            // Returning false reports the tap as unhandled for preferences this fragment does not
            // manage.
            return false;
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView can be null when the fragment has no view, and android.R.id.list is the list
        // this fragment type shows its preferences in.
        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(android.R.id.list);
            if (listView != null) {
                ViewUtils.setEdgeGlowColor(listView, ContextCompat.getColor(getActivity(), R.color.about_primary_color));
            }
        }
    }
}
