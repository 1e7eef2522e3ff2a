/*
 * Static pick-mode helpers. isPickMode asks the activity in front whether it was started to pick a
 * file, and pickFile returns that file as the result and finishes the activity.
 */
package dialogs;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.SyraRa;

import app.core.AppContext;
import app.util.MimeTypes;

/**
 * Pick mode: when another app started the browser to pick a file (GET_CONTENT, PICK or the
 * ringtone picker), a tapped file is handed back to that app instead of being opened.
 */
public final class DialogHelper {

  private DialogHelper() {
  }

  /** @return true while the browser in front was started to pick a file */
  public static boolean isPickMode() {
    Activity activity = AppContext.currentActivity();
    // instanceof is false for null, so with no current activity the answer is false.
    return activity instanceof SyraRa && ((SyraRa) activity).isPickMode();
  }

  /** Returns the file to the app that asked for it, with read access to its URI, and finishes. */
  public static void pickFile(SyraRa activity, LocalFile file) {
    Uri uri = file.getShareUri();
    Intent result = new Intent();
    result.setDataAndType(uri, MimeTypes.getInstance().getMimeType(file));
    // The picking app may read the share URI only because of this grant.
    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // The ringtone picker's caller reads the picked URI from this extra, so it is added on top of
    // the data.
    if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(activity.getIntent().getAction())) {
      result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
    }
    activity.setResult(Activity.RESULT_OK, result);
    activity.finish();
  }
}
