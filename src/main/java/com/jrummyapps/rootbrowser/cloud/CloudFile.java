/*
 * Wraps a CloudRail metadata entry and an account key as a FileProxy, so cloud entries can pass
 * through the browser like local files. Storage, account and provider are looked up in
 * CloudAccountManager by the key on every call rather than held. Path-derived answers (parent,
 * hidden, canonical path) come only from the metadata. A parcel round trip carries the key, the
 * metadata fields and the extras bundle.
 */
package com.jrummyapps.rootbrowser.cloud;

import android.os.Bundle;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.types.CloudMetaData;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

import java.util.List;

import cloud.CloudAccount;
import cloud.CloudAccountManager;
import cloud.CloudProvider;

/**
 * A file or folder in a cloud account: CloudRail's metadata for it, and the key under which
 * {@link CloudAccountManager} keeps the account's storage (its saved token).
 */
public class CloudFile implements FileProxy {

  /**
   * The read order must match writeToParcel exactly: key, path, name, folder flag (1 means
   * folder), modified time, size, then extras.
   */
  public static final Creator<CloudFile> CREATOR = new Creator<CloudFile>() {
    @Override
    public CloudFile createFromParcel(Parcel in) {
      String accountKey = in.readString();
      CloudMetaData metaData = createMetaData(in.readString(), in.readString(), in.readInt() == 1, in.readLong(),
          in.readInt());
      CloudFile file = new CloudFile(metaData, accountKey);
      // readBundle returns null when writeToParcel wrote a null extras bundle; getExtras creates
      // one later if needed.
      file.extras = in.readBundle(CloudFile.class.getClassLoader());
      return file;
    }

    @Override
    public CloudFile[] newArray(int size) {
      return new CloudFile[size];
    }
  };

  private final String accountKey;
  private CloudMetaData metaData;
  private Bundle extras;

  public CloudFile(@NonNull CloudMetaData metaData, @NonNull String accountKey) {
    this.metaData = metaData;
    this.accountKey = accountKey;
  }

  /**
   * @return the top folder of the account
   */
  public static CloudFile fromAccountKey(@NonNull String accountKey) {
    // The account root is the path "/" with an empty name, marked as a folder with no time or
    // size.
    return new CloudFile(createMetaData("/", "", true, 0L, 0), accountKey);
  }

  /**
   * Fills a new metadata object field by field; Bookmark and the parcel creator both rebuild
   * entries through it.
   */
  public static CloudMetaData createMetaData(String path, String name, boolean folder, long lastModified, int size) {
    CloudMetaData metaData = new CloudMetaData();
    metaData.setPath(path);
    metaData.setName(name);
    metaData.setFolder(folder);
    metaData.setModifiedAt(lastModified);
    metaData.setSize(size);
    return metaData;
  }

  @NonNull
  public String getAccountKey() {
    return accountKey;
  }

  /**
   * @return the signed-in client of the account, or null when the account was removed
   */
  @Nullable
  public CloudStorage getStorage() {
    return CloudAccountManager.getInstance().getStorage(accountKey);
  }

  @Nullable
  public CloudAccount getAccount() {
    return CloudAccountManager.getInstance().getAccountInfo(accountKey);
  }

  @Nullable
  public CloudProvider getProvider() {
    return CloudAccountManager.getInstance().getProvider(accountKey);
  }

  @NonNull
  public CloudMetaData getEntry() {
    return metaData;
  }

  public void setMetadata(@NonNull CloudMetaData metaData) {
    this.metaData = metaData;
  }

  public boolean exists() {
    CloudStorage storage = getStorage();
    // A removed account gives null storage, and this answers false instead of querying.
    return storage != null && storage.exists(getPath());
  }

  public void createFolder() {
    getStorage().createFolder(getPath());
  }

  @NonNull
  public CloudFile[] listFiles() {
    // Each child becomes a CloudFile on the same account, in the order getChildren returns them.
    List<CloudMetaData> children = getStorage().getChildren(getPath());
    CloudFile[] files = new CloudFile[children.size()];
    for (int i = 0; i < files.length; i++) {
      files[i] = new CloudFile(children.get(i), accountKey);
    }
    return files;
  }

  @NonNull
  @Override
  public String getName() {
    // A null metadata name becomes "", so callers such as isHidden can call string methods on it.
    return metaData.getName() == null ? "" : metaData.getName();
  }

  @NonNull
  @Override
  public String getPath() {
    return metaData.getPath();
  }

  @Nullable
  @Override
  public String getParent() {
    // Examples: "/a/b" gives "/a", "/a" gives "/" (slash at index 0), and "/" or a path without
    // any slash gives null.
    String path = getPath();
    int slash = path.lastIndexOf('/');
    if (path.equals("/") || slash == -1) {
      return null;
    }
    return slash == 0 ? "/" : path.substring(0, slash);
  }

  @Override
  public boolean isDirectory() {
    return metaData.getFolder();
  }

  @Override
  public boolean isHidden() {
    return getName().startsWith(".");
  }

  @Override
  public boolean isSymlink() {
    // Cloud entries are never links, so the link target is reported as the entry's own path.
    return false;
  }

  @NonNull
  @Override
  public String getSymlinkTarget() {
    return getPath();
  }

  @Override
  public long lastModified() {
    Long modifiedAt = metaData.getModifiedAt();
    // A missing modification time reads as 0.
    return modifiedAt == null ? 0L : modifiedAt;
  }

  @Override
  public long length() {
    return metaData.getSize();
  }

  @Override
  public String getCanonicalPath() {
    return getPath();
  }

  @NonNull
  @Override
  public FileType getFileType() {
    // FileType works out the type from this file's own getters.
    return FileType.fromFile(this);
  }

  @NonNull
  @Override
  public Bundle getExtras() {
    // The bundle is created on the first call and then kept, so callers can store values in it.
    if (extras == null) {
      extras = new Bundle();
    }
    return extras;
  }

  @Override
  public String toString() {
    return getPath();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(accountKey);
    dest.writeString(getPath());
    dest.writeString(getName());
    dest.writeInt(isDirectory() ? 1 : 0);
    dest.writeLong(lastModified());
    // The size is written as an int because createMetaData, which the creator calls, takes an int.
    dest.writeInt((int) length());
    dest.writeBundle(extras);
  }
}
