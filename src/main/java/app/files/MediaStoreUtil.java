/*
 * Keeps MediaStore in step with file changes. Scanning sends a scan broadcast for each image,
 * video or audio file found under a path. Deletion removes rows whose data column equals any given
 * path from the image, audio and video tables. Both can then broadcast a media-mounted intent for
 * external storage. Errors are logged while scanning and silently dropped while deleting.
 */
package app.files;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.LocalFile;

import app.core.AppContext;
import app.util.Logger;
import app.util.MimeTypes;

import java.io.File;

/**
 * A MediaStore helper class.
 */
public class MediaStoreUtil {

  /**
   * Adds the media resources at the given path to MediaStore.
   */
  public static void scanFile(LocalFile localFile) {
    scanFile(localFile, AppContext.getContext());
  }

  public static void scanFile(LocalFile localFile, Context context) {
    scanRecursively(localFile, context, true);
  }

  /**
   * Adds the media resources at the given path to MediaStore, descending into directories.
   */
  public static void scanRecursively(LocalFile file, Context context, boolean scanMediaDir) {
    try {
      Logger.debug("Adding media resource to Media Storage: " + file);

      if (file != null) {
        if (file.isDirectory()) {
          try {
            // Any exception while listing or scanning children quietly ends this directory's loop.
            // The remaining children are skipped, but the scan of siblings higher up goes on.
            for (LocalFile child : file.listFiles()) {
              scanRecursively(child, context, scanMediaDir);
            }
          } catch (Exception ignored) {}
        } else {
          String mimeType = MimeTypes.getInstance().getMimeType(file);

          // Only MIME types starting with image, video or audio are broadcast. A null type throws
          // here, and the outer catch logs it.
          if (mimeType.startsWith("image") || mimeType.startsWith("video") || mimeType.startsWith("audio")) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            context.getApplicationContext().sendBroadcast(mediaScanIntent);
          }
        }

        // This runs for every file and directory visited, since scanMediaDir is passed down
        // unchanged. When it is true, scanning a folder with three files sends four mounted
        // broadcasts.
        if (scanMediaDir) broadcastMountedMedia(context, Environment.getExternalStorageDirectory());
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  public static void deleteMediaRecords(Context context, boolean scanMediaDir, String... paths) {
    try {
      String[] projection = {MediaStore.MediaColumns._ID};
      // Null or empty paths return before any query, so no mounted broadcast is sent either.
      if (paths == null || paths.length == 0) return;

      String selection = "";
      //  construct where statement
      for (int pathIndex = 0, length = paths.length; pathIndex < length; pathIndex++) {
        String path = paths[pathIndex];
        if (!selection.equals("")) {
          selection += " OR ";
        }

        selection += MediaStore.MediaColumns.DATA + "=?";
      }

      // The same query and delete-by-id loop runs against the image, audio and video tables in
      // turn. An exception in one table skips the later tables and the broadcast.
      Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      Cursor c = context.getContentResolver().query(queryUri, projection, selection, paths, null);
      c.moveToFirst();

      while (!c.isAfterLast()) {
        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
        // Each match is deleted through its own row URI, built from the table URI and the row's
        // _ID.
        Uri rowUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        context.getContentResolver().delete(rowUri, null, null);

        c.moveToNext();
      }

      c.close();

      queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      c = context.getContentResolver().query(queryUri, projection, selection, paths, null);
      c.moveToFirst();

      while (!c.isAfterLast()) {
        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
        Uri rowUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        context.getContentResolver().delete(rowUri, null, null);

        c.moveToNext();
      }

      c.close();

      queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      c = context.getContentResolver().query(queryUri, projection, selection, paths, null);
      c.moveToFirst();

      while (!c.isAfterLast()) {
        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
        Uri rowUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        context.getContentResolver().delete(rowUri, null, null);

        c.moveToNext();
      }

      c.close();

      if (scanMediaDir) broadcastMountedMedia(context, Environment.getExternalStorageDirectory());
    } catch (Exception ignored) {
    }
  }

  public static void deleteMediaPaths(Context context, String... paths) {
    deleteMediaRecords(context, true, paths);
  }

  public static void deleteMediaFiles(@NonNull LocalFile... files) {
    String[] paths = new String[files.length];
    for (int i = 0; i < files.length; i++) {
      paths[i] = files[i].path;
    }

    deleteMediaPaths(AppContext.getContext(), paths);
  }

  public static void broadcastMountedMedia(Context context, File dir) {
    // Broadcasts a media-mounted intent for the given directory
    try {
      Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir));
      intent.putExtra("path", dir.getAbsolutePath());
      context.getApplicationContext().sendBroadcast(intent);
    } catch (Exception e) {}
  }
}
