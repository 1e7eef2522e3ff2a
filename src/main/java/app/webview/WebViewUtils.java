package app.webview;

import com.draratix.android.sdk.webview.d_2;
import com.draratix.android.sdk.webview.i_2;

public final class WebViewUtils {

    /**
     * Hands the given string to the web view host, with no second argument.
     */
    public static void executeScript(i_2 webView, String script) {
        // Throws ClassCastException unless webView is also a d_2.
        d_2 host = (d_2) webView;
        host.b(script, null);
    }
}
