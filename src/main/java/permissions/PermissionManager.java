/*
 * Checks a runtime permission and, if it is missing, asks for it on the UI thread of the activity
 * in front. Callers off the main thread block on a shared latch until handleResult counts it down,
 * then read the grant state again. On the main thread the call returns the state at once.
 */
package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.CountDownLatch;

import app.core.AppContext;

/**
 * Asks for runtime permissions through the activity in front. Off the main thread the caller waits
 * for the answer, which the activity hands back through {@link #handleResult}.
 */
public final class PermissionManager {

  private static final int REQUEST_CODE = 0x7e57;
  private static final PermissionManager instance = new PermissionManager();

  /**
   * Starts at count 0 so the first request creates a fresh latch. It is volatile so handleResult
   * sees the latch a waiting thread created.
   */
  private volatile CountDownLatch answer = new CountDownLatch(0);

  private PermissionManager() {
  }

  public static PermissionManager getInstance() {
    return instance;
  }

  /** @return whether the permission is granted, after asking for it if it is not and an activity is in front. */
  public boolean requestPermission(final String permission) {
    if (isGranted(permission)) {
      return true;
    }
    final Activity activity = AppContext.currentActivity();
    if (activity == null) {
      return false;
    }
    final CountDownLatch latch;
    synchronized (this) {
      // Requests made while one is pending share its latch, so one answer releases all of them.
      if (answer.getCount() == 0) {
        answer = new CountDownLatch(1);
      }
      latch = answer;
    }
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
      }
    });
    if (Looper.myLooper() != Looper.getMainLooper()) {
      try {
        latch.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    // The result is read again rather than taken from the answer, so an interrupted or main-thread
    // call reports whatever is granted now.
    return isGranted(permission);
  }

  /** @return true if the result answers a request made here (and was taken), else false. */
  public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != REQUEST_CODE) {
      return false;
    }
    answer.countDown();
    return true;
  }

  private static boolean isGranted(String permission) {
    return ContextCompat.checkSelfPermission(AppContext.getContext(), permission)
        == PackageManager.PERMISSION_GRANTED;
  }

}
