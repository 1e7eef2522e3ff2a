/*
 * Model of a drawer bookmark that holds a display name, a fixed path and an optional cloud account
 * key, and turns back into a file. getFile branches on the key: null gives a LocalFile, anything
 * else gives a CloudFile folder built from the path and name. fromFile goes the other way and
 * takes a key only from CloudFile instances.
 */
package com.jrummyapps.rootbrowser.bookmarks;

import android.graphics.drawable.Drawable;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import app.icons2.IconManager;

/**
 * A folder the user keeps in the drawer: a local path, or a path in a cloud account named by its
 * account key.
 */
public class Bookmark {

  /**
   * The row id in the bookmark store, or -1 while not stored.
   */
  private long id = -1;
  private String name;
  private final String path;
  /**
   * Null for a local folder; getFile and fromFile decide the file kind by this alone.
   */
  private String accountKey;

  public Bookmark(String name, String path, String accountKey) {
    this.name = name;
    this.path = path;
    this.accountKey = accountKey;
  }

  public static Bookmark fromFile(FileProxy file) {
    String accountKey = file instanceof CloudFile ? ((CloudFile) file).getAccountKey() : null;
    return new Bookmark(file.getName(), file.getPath(), accountKey);
  }

  public FileProxy getFile() {
    if (accountKey == null) {
      return new LocalFile(path);
    }
    // The cloud entry is rebuilt as a folder with modification time and size of 0, so those read 0
    // on the returned file.
    return new CloudFile(CloudFile.createMetaData(path, name, true, 0L, 0), accountKey);
  }

  public Drawable getIcon() {
    // getFile builds a new file on every call, so the icon follows the current accountKey and
    // path.
    return IconManager.getInstance().getFileIcon(getFile());
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPath() {
    return path;
  }

  public String getAccountKey() {
    return accountKey;
  }

  public void setAccountKey(String accountKey) {
    this.accountKey = accountKey;
  }
}
