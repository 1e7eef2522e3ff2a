/*
 * A full-screen dialog listing privacy actions: a localized title and subtitle, a close button,
 * and one row per action, each inflated from layout_privacy_button. Which consent row appears
 * depends on whether Ivory_Java's consents are ready and on the consent UI type. Each row's click
 * hands off to Ivory_Java or PlatformHelper to open a web view or consent UI. show() adds the
 * dialog through the activity's support fragment manager under a fixed tag.
 */
package com.torverel.ivorysdk.core;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * DialogFragment for PrivacyCenter
 */
public class PrivacyCenterFragment extends DialogFragment {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process death.
     */
    public PrivacyCenterFragment() { }

    /**
     * @param activity An Activity to attach this Fragment to
     * @return true on success, false on failure
     */
    public static boolean show(@NonNull FragmentActivity activity) {
        // commit() only schedules the add, so a true result does not mean the dialog is visible
        // yet; commit() throws if called after the activity has saved its state.
        PrivacyCenterFragment privacyCenterFragment = new PrivacyCenterFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(privacyCenterFragment, "IvoryPrivacyCenterFragment").commit();
        return true;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A window feature has to be requested before content is set, which is why this
            // happens while the dialog is being created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacycenterfragment, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to fill the screen on a white background; because this
            // runs in onStart, it is reapplied each time the dialog starts.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views
        TextView title = view.findViewById(R.id.textTitle);
        ImageButton close = view.findViewById(R.id.buttonClose);
        TextView subtitle = view.findViewById(R.id.textSubtitle);
        LinearLayout buttons = view.findViewById(R.id.layoutButtons);

        // Localized text
        Ivory_Java ivory = Ivory_Java.Instance;
        // Texts come from Ivory_Java's localization table by key, not from Android string
        // resources.
        String titleText = ivory.Localizations.GetLocalizedText("privacy_center_title");
        String subtitleText = ivory.Localizations.GetLocalizedText("privacy_center_subtitle");
        title.setText(titleText);
        subtitle.setText(subtitleText);

        // Close button handler
        close.setOnClickListener(v -> { PrivacyCenterFragment.this.dismissAllowingStateLoss(); });

        // Show buttons for the correct ConsentUIType
        ShowButtonsForType(ivory.Consents.GetConsentUIType(), buttons);
    }

    /**
     * Overload for rows with normal-size text.
     */
    private void AddNewPrivacyButton(ViewGroup container, String text, int imageId, @Nullable View.OnClickListener listener) {
        AddNewPrivacyButton(container, text, imageId, listener, false);
    }

    /**
     * Each call inflates a new row and appends it to container, so rows appear in call order. The
     * label also serves as the icon's content description, isSmallText sets 12 sp, and a null
     * listener leaves the row without a click handler.
     */
    private void AddNewPrivacyButton(ViewGroup container, String text, int imageId, @Nullable View.OnClickListener listener, boolean isSmallText) {
        // Inflate the button
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View button = inflater.inflate(R.layout.layout_privacy_button, container, false);

        // Get the text view and assign text
        TextView textView = button.findViewById(R.id.text);
        ImageView imageView = button.findViewById(R.id.icon);
        textView.setText(text);
        if(isSmallText) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        }
        imageView.setImageResource(imageId);
        imageView.setContentDescription(text);

        // Button onClickListener
        button.setOnClickListener(listener);

        // Add button to the view container
        container.addView(button);
    }

    /**
     * Adds four rows: terms, privacy policy, then either preferences or do-not-sell, then
     * requests. Example: with consents ready and type CPRA, or with consents not ready for any
     * type, the third row is do-not-sell in small text.
     */
    private void ShowButtonsForType(Ivory_Java.ConsentUIType type, LinearLayout buttonsContainer) {
        Ivory_Java ivory = Ivory_Java.Instance;
        // Terms of Service
        AddNewPrivacyButton(buttonsContainer, ivory.Localizations.GetLocalizedText("privacy_center_tos"), R.drawable.ic_terms, v -> { onTermsClicked(); });

        // Privacy Policy
        AddNewPrivacyButton(buttonsContainer, ivory.Localizations.GetLocalizedText("privacy_center_pp"), R.drawable.ic_privacy_policy, v -> { onPrivacyClicked(); });

        // Privacy preferences when consents are ready and the UI type is not CPRA, "Do not sell" otherwise
        if (ivory.Consents.IsReady() && type != Ivory_Java.ConsentUIType.CPRA) {
            AddNewPrivacyButton(buttonsContainer, ivory.Localizations.GetLocalizedText("privacy_center_privacy_preferences"), R.drawable.ic_privacy_prefs, v -> { onPrivacyPreferencesClicked(); });
        } else {
            AddNewPrivacyButton(buttonsContainer, ivory.Localizations.GetLocalizedText("privacy_center_do_not_sell"), R.drawable.ic_do_not_sell, v -> { onDoNotSellClicked(); }, true);
        }

        // Privacy Requests
        AddNewPrivacyButton(buttonsContainer, ivory.Localizations.GetLocalizedText("privacy_center_privacy_requests"), R.drawable.ic_requests, v -> { onPrivacyRequestsClicked(); });

    }

    private void onTermsClicked() {
        Ivory_Java ivory = Ivory_Java.Instance;
        PlatformHelper helper = PlatformHelper.Instance;
        // The terms URL is itself a localized text entry, so each language can point to its own
        // page.
        String termsUrl = ivory.Localizations.GetLocalizedText("tos_url");
        helper.OpenWebView(termsUrl);
    }

    private void onPrivacyClicked() {
        Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
    }

    private void onPrivacyPreferencesClicked() {
        Ivory_Java.Instance.Consents.ShowDetailedConsentUI();
    }

    private void onPrivacyRequestsClicked() {
        Ivory_Java.ConsentHelper.ShowDSARWebView();
    }

    /**
     * Once consents are ready, this opens the same detailed consent UI as the preferences row.
     * Otherwise it shows a localized error toast and starts consent initialization; the dialog
     * stays open either way.
     */
    private void onDoNotSellClicked() {
        Ivory_Java ivory = Ivory_Java.Instance;
        if (ivory.Consents.IsReady()) {
            ivory.Consents.ShowDetailedConsentUI();
        } else {
            String error = ivory.Localizations.GetLocalizedText("privacy_center_error");
            Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_LONG);
            toast.show();

            ivory.Consents.Initialize();
        }
    }

}
