package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenOrientation {

	/**
	 * Retrieve the current orientation for display on the specified activity.
	 * 
	 * @param activity The activity for which to retrieve the requested orientation setting.
	 * @return the landscape or portrait orientation, normal or reversed,
	 *         depending on the rotation and configuration settings.
	 */
	public static int getOrientationFor(Activity activity) {
		// Rotation is relative to the device's natural orientation, so it is combined with the
		// current configuration to pick normal or reversed.
		int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int orientation = activity.getResources().getConfiguration().orientation;

		int requestedOrientation = 0;
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				// In landscape, rotations 0 and 90 count as normal and 180 and 270 as reversed.
				requestedOrientation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ?
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				// Every non-landscape value, including undefined, is handled as portrait, where 0
				// and 270 count as normal.
				requestedOrientation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) ?
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
		}

		return requestedOrientation;
	}

	/**
	 * Locks the specified activity to its current orientation.
	 * 
	 * @param activity The activity for which to lock orientation.
	 */
	public static void lockOrientation(Activity activity) {
		activity.setRequestedOrientation(getOrientationFor(activity));
	}
	
	public static void unlockOrientation(Activity activity) {
		// UNSPECIFIED hands the orientation choice back to the system.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
}
