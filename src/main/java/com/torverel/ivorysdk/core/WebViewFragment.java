/*
 * A full-screen dialog that shows one URL in a JavaScript-enabled WebView under a top bar with a
 * close button. show() stores the URL in the fragment arguments. onViewCreated reads it to load
 * the page, and onAttach and onDetach read it to emit opened and closed events through Ivory_Java.
 * The top bar takes the theme's colorPrimary, and the close icon is tinted black or white to stand
 * out against it.
 */
package com.torverel.ivorysdk.core;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends DialogFragment {

    private static final String ARG_URL = "url";

    private void setupTopBarColors(View toolbar, ImageButton close) {
        try {
            // Main color from theme
            TypedValue typedValue = new TypedValue();
            // If colorPrimary resolves to nothing, getColor falls back to 0, a fully transparent
            // black, which the opaque copy below treats as black.
            TypedArray  tArray    = getContext().obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.colorPrimary});
            int         endColor  = tArray.getColor(0, 0);
            tArray.recycle();

            // Pick black or white depending on the bar color's luminance
            double luminance          = ColorUtils.calculateLuminance(ColorUtils.setAlphaComponent(endColor, 255));
            int    isBrightTextColor  = Color.BLACK;
            int    isDarkTextColor    = Color.WHITE;
            int    textBackgroundColor = luminance > 0.5 ? isBrightTextColor : isDarkTextColor;

            // Set toolbar background color
            toolbar.setBackgroundColor(endColor);

            // Set close button color
            close.setColorFilter(textBackgroundColor);

        } catch (Exception e) {
            // Any failure leaves the bar and the button with the colors from the layout.
            ;
        }
    }

    private void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Uses the http.agent system property as the user agent in place of the WebView's default
        // string.
        settings.setUserAgentString(System.getProperty("http.agent"));
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images, that
        // the strict mode would block.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * @param activity An Activity to attach this Fragment to
     * @param url URL to show in the WebView
     * @return true on success, false on failure
     */
    public static boolean show(@NonNull FragmentActivity activity, @NonNull String url) {
        // Don't show if activity is finishing or destroyed
        if(activity.isFinishing() || activity.isDestroyed()) {
            // Returns false before any transaction is created; true means only that the add was
            // scheduled.
            return false;
        }

        // Create the fragment & put arguments into the fragment
        WebViewFragment frag = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        frag.setArguments(args);

        // Add fragment using the parent Activity's FragmentManager
        FragmentManager fragManager = activity.getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        fragTransaction.add(frag, "IvoryWebViewFragment").commit();
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        JSONObject telemetryData = new JSONObject();
        Bundle args = getArguments();
        if(args != null) {
            try {
                telemetryData.put(ARG_URL, args.getString(ARG_URL));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Fires on attach, before any view exists, so the event is sent even if the page never
        // loads; the payload is a JSON object holding the URL, or an empty object when there are
        // no arguments.
        Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WEBVIEW_Opened, telemetryData.toString());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Clearing the translucent-status flag keeps the status bar from being drawn
            // translucent over the dialog's top bar.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webviewfragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        JSONObject telemetryData = new JSONObject();
        Bundle args = getArguments();
        if(args != null) {
            try {
                telemetryData.put(ARG_URL, args.getString(ARG_URL));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Mirrors the opened event and is sent when the fragment is detached from the activity.
        Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WEBVIEW_Closed, telemetryData.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views
        View        topBar = view.findViewById(R.id.topBar);
        ImageButton close  = view.findViewById(R.id.buttonClose);
        WebView     webView  = view.findViewById(R.id.webView);

        // Setup top bar colors
        setupTopBarColors(topBar, close);

        // Close button handler
        close.setOnClickListener(v -> { WebViewFragment.this.dismissAllowingStateLoss(); });

        // Setup WebView
        setupWebView(webView);

        // Load URL into WebView
        Bundle args = getArguments();
        if(args != null) {
            // Without arguments, no URL is loaded and the WebView stays blank.
            webView.loadUrl(args.getString(ARG_URL));
        }
    }
}
