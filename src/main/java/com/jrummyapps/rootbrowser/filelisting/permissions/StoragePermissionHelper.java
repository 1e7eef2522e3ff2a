/*
 * Waits for storage write access: start arms the helper, checkPermission is called on each resume,
 * and the subclass's onPermissionGranted runs once when the permission has arrived since start. A
 * resume before start, or a check while access is still missing, does nothing.
 */
package com.jrummyapps.rootbrowser.filelisting.permissions;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.core.AppContext;

/**
 * Waits for access to storage, which the main screen asks for when it starts, and reports the
 * grant once, when it is seen on a resume.
 */
public abstract class StoragePermissionHelper {

  private boolean waiting;

  /** @return true while the app may not yet write to storage. */
  public static boolean isPermissionNeeded() {
    return ContextCompat.checkSelfPermission(AppContext.getContext(),
        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
  }

  public abstract void onPermissionGranted();

  public void start() {
    // Until this is called, checkPermission never reports, even if access is already there.
    waiting = true;
  }

  /** Called on resume: reports a grant that came since {@link #start()}. */
  public void checkPermission() {
    if (waiting && !isPermissionNeeded()) {
      // Cleared before the callback, so later resumes do not report the same grant again.
      waiting = false;
      onPermissionGranted();
    }
  }
}
