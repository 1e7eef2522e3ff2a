/*
 * Remembers, for each file, which app component to use, and launches that component directly.
 * Choices are kept in a PreferenceStore as "package:class" strings. The default sits under the
 * file's key, and the most recent picks sit under that key prefixed with "last_opened_with:" or
 * "last_shared_using:". Every getter and setter goes through getFileKey, so calls for the same
 * file reach the same entries. openFile and shareFile read only the default entry. When there is
 * none they return false, so the caller can show a picker instead.
 */
package com.jrummyapps.android.filepicker;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.FileHasher;
import app.util.Logger;
import app.util.MimeTypes;

import com.jrummyapps.android.files.LocalFile;

import java.io.File;

import app.core.AppContext;
import prefs.PreferenceStore;

public class FileAppLauncher {

  /**
   * The store below is built when this class is first loaded, so AppContext.getContext() must
   * already return a context by then.
   */
  private static final FileAppLauncher instance = new FileAppLauncher();
  private final PreferenceStore store = PreferenceStore.from(AppContext.getContext()).build();

  private FileAppLauncher() {
  }

  public static FileAppLauncher getInstance() {
    return instance;
  }

  @Nullable
  public ComponentName getDefaultComponent(@NonNull File file) {
    String component = store.getString(getFileKey(file));
    String[] componentInfo;
    // A stored value such as "a.b:a.b.View" splits into package "a.b" and class "a.b.View". Parts
    // after a second colon are dropped, and a missing, empty or colon-free value yields null.
    if (!TextUtils.isEmpty(component) && component.contains(":")) {
      componentInfo = component.split(":");
      return new ComponentName(componentInfo[0], componentInfo[1]);
    } else {
      return null;
    }
  }

  public String getFileKey(@NonNull File file) {
    String key = FileHasher.md5(file);
    // Uses the absolute path when FileHasher.md5 gives no value. If the md5 value for a file
    // changes, entries saved under the old key no longer match.
    if (TextUtils.isEmpty(key)) {
      key = file.getAbsolutePath();
    }
    return key;
  }

  @Nullable
  public ComponentName getLastOpenedWith(@NonNull File file) {
    String key = String.format("last_opened_with:%s", getFileKey(file));
    String component = store.getString(key);
    String[] componentInfo;
    if (!TextUtils.isEmpty(component) && component.contains(":")) {
      componentInfo = component.split(":");
      return new ComponentName(componentInfo[0], componentInfo[1]);
    } else {
      return null;
    }
  }

  @Nullable
  public ComponentName getLastSharedUsing(@NonNull File file) {
    String key = String.format("last_shared_using:%s", getFileKey(file));
    String component = store.getString(key);
    String[] componentInfo;
    if (!TextUtils.isEmpty(component) && component.contains(":")) {
      componentInfo = component.split(":");
      return new ComponentName(componentInfo[0], componentInfo[1]);
    } else {
      return null;
    }
  }

  public boolean openFile(Context context, File file) {
    ComponentName component = getDefaultComponent(file);
    if (component != null) {
      String mime = MimeTypes.getInstance().getMimeType(file, "text/plain");
      Uri uri = null;
      // A LocalFile supplies its own share URI, and other files get a file URI. Any failure here
      // returns false before an intent is built.
      try {
        if (file instanceof LocalFile) {
          uri = ((LocalFile) file).getShareUri();
        } else {
          uri = Uri.fromFile(file);
        }
      } catch (Exception e) {
        Logger.debug(e);
        return false;
      }
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, mime);
      intent.setComponent(component);
      try {
        // Grants the target package read and write access to the URI. A failed grant is ignored
        // and the launch still goes ahead.
        context.grantUriPermission(component.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (Exception ignore) {
      }
      try {
        // The context need not be an Activity, and starting an activity from a non-Activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
      } catch (ActivityNotFoundException ignore) {
        // The saved default no longer resolves, so it is cleared. The next call then returns false
        // and the caller can fall back to a picker.
        removeDefault(file);
      }
    }
    return false;
  }

  public void removeDefault(@NonNull File file) {
    store.remove(getFileKey(file));
  }

  public void setDefault(@NonNull File file, @NonNull ComponentName componentName) {
    store.putString(getFileKey(file), componentName.getPackageName() + ":" + componentName.getClassName());
  }

  public void setLastOpenedWith(@NonNull File file, @NonNull ComponentName componentName) {
    String key = String.format("last_opened_with:%s", getFileKey(file));
    store.putString(key, componentName.getPackageName() + ":" + componentName.getClassName());
  }

  public void setLastSharedUsing(@NonNull File file, @NonNull ComponentName componentName) {
    String key = String.format("last_shared_using:%s", getFileKey(file));
    store.putString(key, componentName.getPackageName() + ":" + componentName.getClassName());
  }

  public boolean shareFile(Context context, File file) {
    // Reads the same default entry as openFile, not the last-shared entry. Only the package is
    // set, so any matching send activity in that package may receive the intent.
    ComponentName component = getDefaultComponent(file);
    if (component != null) {
      String mime = MimeTypes.getInstance().getMimeType(file, "text/plain");
      Uri uri = null;
      try {
        if (file instanceof LocalFile) {
          uri = ((LocalFile) file).getShareUri();
        } else {
          uri = Uri.fromFile(file);
        }
      } catch (Exception e) {
        Logger.debug(e);
        return false;
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setAction(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      intent.setType(mime);
      intent.setPackage(component.getPackageName());
      try {
        context.grantUriPermission(component.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (Exception ignore) {
      }
      try {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
      } catch (ActivityNotFoundException ignore) {
        // Unlike openFile, a failed launch here only logs and keeps the stored default.
        Logger.debug(ignore);
      }
    }
    return false;
  }
}
