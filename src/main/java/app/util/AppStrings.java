package app.util;

import app.core.AppContext;

import com.jrummyapps.android.template.R;

/**
 * Each getter looks up one string resource through the application context on every call. Nothing
 * is cached.
 */
public class AppStrings {

    public static String getStringA() {
        return AppContext.getContext().getString(R.string.i);
    }

    public static String getStringB() {
        return AppContext.getContext().getString(R.string.d);
    }

    public static String getStringC() {
        return AppContext.getContext().getString(R.string.j);
    }

    public static String getStringD() {
        return AppContext.getContext().getString(R.string.k);
    }

    public static String getStringE() {
        return AppContext.getContext().getString(R.string.h);
    }

}
