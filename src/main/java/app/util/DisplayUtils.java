package app.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import app.core.AppContext;

/**
 * All conversions read their metrics from the application context, not from the current activity.
 */
public class DisplayUtils {

    /**
     * Converts the given pixel value to scaled pixels.
     */
    public static int pxToSp(float pixels) {
        // scaledDensity includes the user's font scale: 42px at a scaledDensity of 3.0 gives 14sp.
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().scaledDensity;
        return Math.round(pixels / scale);
    }

    /**
     * Converts a density-independent pixel value to pixels.
     *
     * @param dp The value to convert
     */
    public static int dpToPx(float dp) {
        final float density = AppContext.getContext().getResources().getDisplayMetrics().density;
        // The result is rounded to the nearest pixel: 15dp at a density of 2.625 is 39.375, which
        // gives 39.
        return Math.round(dp * density);
    }

    /**
     * @return The width of the screen.
     */
    public static int getScreenWidth() {
        return getScreenSize().x;
    }

    /**
     * @return A Point object with an x value of the screen's width
     * and a y value of the screen's height.
     */
    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);
        return screenSize;
    }
}
