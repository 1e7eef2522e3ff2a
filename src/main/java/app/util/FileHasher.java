/*
 * Small file toolkit: checksums, name splitting, size text, accent-insensitive names, and the
 * streams for reading and writing. md5 and sha1 share one reader that streams the file through a
 * MessageDigest, so even large files need only an 8 KB buffer. openOutputStream tries a plain
 * stream first and turns to the storage-access route only when that fails on a removable volume.
 */
package app.util;

import android.os.Build;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Locale;

import app.core.AppContext;
import storage.StorageUtils;
import storage.access.StorageAccessManager;

/**
 * File helpers: checksums, names and extensions, sizes for display, and the streams the file
 * operations read and write through.
 */
public final class FileHasher {

  private FileHasher() {
  }

  /**
   * @return the lowercase hex MD5 of the file's contents, or null when it cannot be read
   */
  @Nullable
  public static String md5(@NonNull File file) {
    return checksum(file, "MD5");
  }

  /**
   * @return the lowercase hex SHA-1 of the file's contents, or null when it cannot be read
   */
  @Nullable
  public static String sha1(@NonNull File file) {
    return checksum(file, "SHA-1");
  }

  /**
   * Any read failure or unknown algorithm name gives null rather than an exception; the finally
   * block closes the stream on every path, including when the open failed and it is still null.
   */
  @Nullable
  private static String checksum(@NonNull File file, @NonNull String algorithm) {
    InputStream in = null;
    try {
      MessageDigest digest = MessageDigest.getInstance(algorithm);
      in = new FileInputStream(file);
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        digest.update(buffer, 0, n);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        // Masking with 0xff turns a byte such as -1 into 255, so it prints as "ff" and every byte
        // gives exactly two digits.
        hex.append(String.format(Locale.US, "%02x", b & 0xff));
      }
      return hex.toString();
    } catch (IOException | NoSuchAlgorithmException e) {
      return null;
    } finally {
      IoUtils.closeQuietly(in);
    }
  }

  /**
   * @return the text after the last dot of the name, case kept, or "" when there is none
   */
  @NonNull
  public static String getExtension(@NonNull File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    // "archive.tar.gz" gives "gz", and ".profile" gives "profile".
    return dot == -1 ? "" : name.substring(dot + 1);
  }

  /**
   * @return the name without its extension: "photo" for "photo.jpg", ".profile" for ".profile"
   */
  @NonNull
  public static String fileName(@NonNull File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    // A dot at index 0 only opens a hidden name, so such names stay whole; "a.b.c" gives "a.b".
    return dot <= 0 ? name : name.substring(0, dot);
  }

  /**
   * @return the size in the largest fitting unit, e.g. "1.50 MB"
   */
  @NonNull
  public static String formatSize(long bytes) {
    return Formatter.formatFileSize(AppContext.getContext(), bytes);
  }

  /**
   * @return the name lowercased with its accents taken off, so "Élan" sorts with "elan"
   */
  @NonNull
  public static String normalize(@NonNull String name) {
    // NFD splits "É" into "E" plus a combining accent, which the \p{M} pattern then removes before
    // lowercasing.
    String decomposed = Normalizer.normalize(name, Normalizer.Form.NFD);
    return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.getDefault());
  }

  @NonNull
  public static InputStream openInputStream(@NonNull File file) throws IOException {
    return new FileInputStream(file);
  }

  /**
   * Opens the file for writing. A removable volume that refuses a plain write is written through
   * the folder access the user granted ({@link StorageAccessManager}).
   */
  @NonNull
  public static OutputStream openOutputStream(@NonNull File file) throws IOException {
    try {
      return new FileOutputStream(file);
    } catch (IOException e) {
      // Falls back only on Lollipop or later and only for removable storage; everywhere else the
      // original IOException is rethrown unchanged.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageUtils.isOnRemovableStorage(file)) {
        return StorageAccessManager.getInstance().openOutputStream(file, false);
      }
      throw e;
    }
  }
}
