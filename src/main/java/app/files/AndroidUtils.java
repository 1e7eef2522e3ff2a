/*
 * Static helpers for activities: whether the user allows notifications, a storage permission
 * request made through the shared PermissionManager during activity setup, and forwarding of a
 * permission result to every fragment in the activity's support fragment manager.
 */
package app.files;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import permissions.PermissionManager;

/** Setup and checks shared by the activities. */
public final class AndroidUtils {

  private AndroidUtils() {
  }

  public static boolean areNotificationsEnabled(Context context) {
    return NotificationManagerCompat.from(context).areNotificationsEnabled();
  }

  /** Asks for access to the storage the browser lists, if it is not granted yet. */
  public static void setupActivity(Activity activity) {
    PermissionManager.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /** Hands a permission result on to the activity's fragments. */
  public static void forwardPermissionResult(Activity activity, int requestCode, String[] permissions,
      int[] grantResults) {
    // Only a FragmentActivity has a support fragment manager; for any other activity the result is
    // not forwarded.
    if (activity instanceof FragmentActivity) {
      for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

}
