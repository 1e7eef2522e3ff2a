/*
 * Maps an intent to a LocalFile. A LocalFile in the extra wins; otherwise the data URI is decoded
 * by its scheme. Plain paths and file URIs give their own path, and this app's provider URIs under
 * /root give the path after that prefix. Other content URIs are queried for a _data column.
 */
package mg;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.jrummyapps.android.files.FileProvider;
import com.jrummyapps.android.files.LocalFile;

import app.core.AppContext;

/** Finds the local file an intent is about. */
public final class IntentFiles {

  private IntentFiles() {
  }

  /** @return the file in the "com.jrummyapps.FILE" extra, else the file of the intent's data, or null. */
  public static LocalFile getFile(Intent intent) {
    // The extra is read as any Parcelable and accepted only if it is a LocalFile.
    Parcelable extra = intent.getParcelableExtra("com.jrummyapps.FILE");
    if (extra instanceof LocalFile) {
      return (LocalFile) extra;
    }
    return fromUri(intent.getData());
  }

  /**
   * @return the file a file path, file: URI or content: URI names (this app's own file provider
   * URIs map back to their path, other providers answer through their _data column), or null.
   */
  public static LocalFile fromUri(Uri uri) {
    if (uri == null) {
      return null;
    }
    // A URI without a scheme is treated as a bare path, such as "/sdcard/a.txt".
    if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
      return uri.getPath() != null ? new LocalFile(uri.getPath()) : null;
    }
    // Checked before the general content branch. For example, the path "/root/sdcard/a.txt" gives
    // "/sdcard/a.txt".
    if (FileProvider.authority.equals(uri.getAuthority()) && uri.getPath().startsWith("/root/")) {
      // <root-path name="root" path="/"/> in res/xml/file_provider_paths.xml
      return new LocalFile(uri.getPath().substring("/root".length()));
    }
    if ("content".equals(uri.getScheme())) {
      // try-with-resources closes the cursor. A null cursor, which the resolver can return, is
      // skipped by the check below.
      try (Cursor cursor = AppContext.getContext().getContentResolver()
          .query(uri, new String[]{"_data"}, null, null, null)) {
        if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
          return new LocalFile(cursor.getString(0));
        }
      } catch (RuntimeException ignored) {
        // the provider has no _data column
      }
    }
    // Other schemes, and content URIs without a usable _data value, give null.
    return null;
  }

}
