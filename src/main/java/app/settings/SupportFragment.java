/*
 * Builds the support screen from its preference XML and routes clicks on three entries: open the
 * support website, compose a feedback email, or send a bug report through FeedbackSender.
 * FeedbackSender.init runs in onCreate, before any click can reach FeedbackSender.with. Each click
 * logs an event first, and intent launches catch ActivityNotFoundException so a missing mail or
 * browser app does nothing. onStart recolors the list's edge glow.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;

import app.events.EventLogger;
import ui.ViewUtils;
import app.util.AppStrings;
import app.util.FeedbackSender;

public class SupportFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference supportPref;
    private Preference sendFeedbackPref;
    private Preference reportBugPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.support_preferences);
        supportPref = findPreference("support");
        sendFeedbackPref = findPreference("send_feedback");
        reportBugPref = findPreference("report_a_bug");

        // One listener serves all three entries; onPreferenceClick tells them apart by reference.
        supportPref.setOnPreferenceClickListener(this);
        sendFeedbackPref.setOnPreferenceClickListener(this);
        reportBugPref.setOnPreferenceClickListener(this);

        FeedbackSender.init();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == supportPref) {

            try {
                EventLogger.logEvent("preference_support_url");
                // This will open a browser to the support website.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppStrings.getSupportUrl()));
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }

        } else if (preference == sendFeedbackPref) {

            EventLogger.logEvent("preference_send_feedback");
            // For a package name p the subject is "[FEEDBACK][p]", which tags the mail with the
            // sending app.
            String subject = String.format("[FEEDBACK][%s]", getActivity().getPackageName());
            // A mailto URI with ACTION_SENDTO limits the chooser to email apps; the address is
            // also put in EXTRA_EMAIL for apps that read only the extra.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", AppStrings.getSupportEmail(), null));
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{AppStrings.getSupportEmail()});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }


        } else if (preference == reportBugPref) {

            EventLogger.logEvent("preference_send_bug_report");

            // This will send a bug report email.
            FeedbackSender.with(getActivity())
                    .setRecipient(AppStrings.getSupportEmail())
                    .build()
                    .send();

        } else {
            // An unknown preference returns false so its default handling still runs.
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view may be absent when onStart runs, so both it and the list are checked before
        // tinting.
        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(android.R.id.list);
            if (listView != null) {
                ViewUtils.setEdgeGlowColor(listView, ContextCompat.getColor(getActivity(), R.color.support_list_edge));
            }
        }
    }
}
