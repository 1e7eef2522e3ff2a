/*
 * Lets Picasso load images for entries inside zip archives. buildUri encodes the archive path and
 * entry path into an archive_entry URI, canHandleRequest claims that scheme, and load splits the
 * URI back apart and picks a loader by file extension. Ordinary entries are decoded straight from
 * the zip stream. An entry ending in .apk is opened as a nested zip and searched for a launcher
 * icon. Errors inside the loaders are logged and leave the bitmap null.
 */
package app.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import app.util.IoUtils;
import app.util.Logger;

public class ArchiveRequestHandler extends RequestHandler {

  public static Uri buildUri(ArchiveEntry entry) {
    // The format is archive_entry:<archivePath>:<entryPath>; load splits it on colons and takes
    // the first two pieces.
    return Uri.parse("archive_entry:" + entry.getArchivePath() + ":" + entry.getPath());
  }

  @Override
  public boolean canHandleRequest(Request request) {
    Uri uri = request.uri;
    return uri != null && "archive_entry".equals(uri.getScheme());
  }

  @Nullable
  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    // For example, archive_entry:/sdcard/a.zip:res/Base.APK splits into /sdcard/a.zip and
    // res/Base.APK.
    String[] parts = request.uri.getEncodedSchemeSpecificPart().split(":");
    String archivePath = parts[0];
    String archiveEntryPath = parts[1];
    String fileName = archiveEntryPath.substring(archiveEntryPath.lastIndexOf("/") + 1);
    // This is one past the last dot, so a name with no dot gives 0 and fails the check below. For
    // Base.APK it gives 5, the suffix is APK, and the case-insensitive compare routes it to the
    // APK loader.
    int lastIndexOfExtension = fileName.lastIndexOf(".") + 1;
    Bitmap bitmap;
    if (lastIndexOfExtension > 0 && fileName.substring(lastIndexOfExtension).equalsIgnoreCase("apk")) {
      bitmap = loadApkEntry(archivePath, archiveEntryPath);
    } else {
      bitmap = loadArchiveEntry(archivePath, archiveEntryPath);
    }
    return new Result(bitmap, Picasso.LoadedFrom.DISK);
  }

  @Nullable
  private Bitmap loadArchiveEntry(String archivePath, String archiveEntryPath) {
    ZipInputStream zis = null;
    Bitmap bitmap = null;
    try {
      zis = new ZipInputStream(new FileInputStream(archivePath));
      ZipEntry entry;
      // ZipInputStream reads sequentially, so every entry before the match is skipped over. After
      // getNextEntry the stream sits at the matched entry's data, which is what decodeStream
      // reads.
      while ((entry = zis.getNextEntry()) != null) {
        String entryName = entry.getName();
        if (entryName.equals(archiveEntryPath)) {
          bitmap = BitmapFactory.decodeStream(zis);
          break;
        }
      }
    } catch (Throwable e) {
      Logger.error(e);
    } finally {
      IoUtils.closeQuietly(zis);
    }
    return bitmap;
  }

  @Nullable
  private Bitmap loadApkEntry(String archivePath, String archiveEntryPath) {
    ZipInputStream zis = null;
    Bitmap bitmap = null;
    try {
      zis = new ZipInputStream(new FileInputStream(archivePath));
      ZipEntry entry;
      while ((entry = zis.getNextEntry()) != null) {
        String entryName = entry.getName();
        if (entryName.equals(archiveEntryPath)) {
          // A ZipFile reopens the archive for random access to the matched entry. Ownership passes
          // to findLauncherIcon, which closes it.
          ZipFile zipFile = new ZipFile(archivePath);
          bitmap = findLauncherIcon(zipFile, entry);
          break;
        }
      }
    } catch (Throwable e) {
      Logger.error(e);
    } finally {
      IoUtils.closeQuietly(zis);
    }
    return bitmap;
  }

  // Scans the APK stored in the archive for a high density launcher icon.
  @Nullable
  private Bitmap findLauncherIcon(ZipFile zipFile, ZipEntry entry) {
    ZipInputStream zis = null;
    Bitmap bitmap = null;
    try {
      String[] prefixes = new String[]{"ic_launcher", "app_icon", "launcher"};
      zis = new ZipInputStream(zipFile.getInputStream(entry));
      ZipEntry iconEntry;
      while ((iconEntry = zis.getNextEntry()) != null) {
        if (iconEntry.isDirectory()) {
          continue;
        }
        boolean launcher = false;
        String path = iconEntry.getName();
        for (String prefix : prefixes) {
          // A path qualifies when it contains any of the prefixes and ends with png, for example
          // res/mipmap-hdpi/ic_launcher.png.
          if (path.contains(prefix) && path.endsWith("png")) {
            launcher = true;
            break;
          }
        }
        // Of the qualifying paths, only those containing xhdpi (which also matches xxhdpi) or
        // mipmap are decoded, and the first one in entry order wins.
        // res/drawable-hdpi/ic_launcher.png is therefore skipped.
        if (launcher && (path.contains("xhdpi") || path.contains("mipmap"))) {
          bitmap = BitmapFactory.decodeStream(zis);
          break;
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    } finally {
      IoUtils.closeQuietly(zis);
      // The ZipFile is closed here because loadApkEntry hands it over without closing it.
      IoUtils.closeQuietly(zipFile);
    }
    return bitmap;
  }
}
