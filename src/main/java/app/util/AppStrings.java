/*
 * Returns string resources fetched through AppContext's context on every call. Nothing is cached,
 * so each result follows that context's current configuration, such as its locale.
 */
package app.util;

import app.core.AppContext;

import com.valdaza.root.browserfree.R;

public class AppStrings {

    public static String getWebsiteUrl() {
        return AppContext.getContext().getString(R.string.i);
    }

    public static String getPrivacyPolicyUrl() {
        return AppContext.getContext().getString(R.string.d);
    }

    public static String getTermsOfServiceUrl() {
        return AppContext.getContext().getString(R.string.j);
    }

    public static String getSupportUrl() {
        return AppContext.getContext().getString(R.string.k);
    }

    public static String getSupportEmail() {
        return AppContext.getContext().getString(R.string.h);
    }

}
