package app.util;

import android.app.Activity;
import android.content.Context;

import app.core.ActivityTracker;
import app.core.AppContext;
import theme.ThemeColors;

public class ContextUtils {

    /**
     * @return The current activity or if there is none, then
     * the application context.
     */
    public static Context getContext() {
        // Falls back to the application context when there is no tracker or no current activity,
        // so callers cannot assume they get an Activity.
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        if (activityTracker != null) {
            Activity activity = activityTracker.getCurrentActivity();
            if (activity != null) {
                return activity;
            }
        }
        return AppContext.getContext();
    }

    /**
     * @return an {@link ThemeColors} for the current activity or if there is none,
     * then a {@link ThemeColors} for the application.
     */
    public static ThemeColors getActivityHelper() {
        // Uses the same fallback order as getContext: the current activity first, then the
        // application.
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        if (activityTracker != null) {
            Activity activity = activityTracker.getCurrentActivity();
            if (activity != null) {
                return ThemeColors.from(activity);
            }
        }
        return ThemeColors.from(AppContext.getContext());
    }
}
