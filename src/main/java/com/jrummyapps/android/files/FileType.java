/*
 * Sorts a file into one of the constants below in a fixed order. Directories come first, then a
 * few multi-part suffixes, then a lookup of the last extension in a fixed table, and finally the
 * top-level MIME type of that extension. The table is filled once when the class loads and is only
 * read afterwards. The value travels in parcels as its ordinal.
 */
package com.jrummyapps.android.files;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.util.MimeTypes;

/**
 * The kind of a file, as the icon providers, openers and archive code tell files apart. Worked out
 * from the name; media types not in the table come from the MIME type of the extension.
 */
public enum FileType implements Parcelable {

  FOLDER,
  UNKNOWN,
  APK,
  ARCHIVE,
  AUDIO,
  BITMAP,
  /** Camera raw images. */
  CAMERA,
  DATABASE,
  DISK,
  DOCUMENT,
  EBOOK,
  EXECUTABLE,
  FONT,
  JAR,
  MSEXCEL,
  MSPOWERPOINT,
  MSWORD,
  PDF,
  RAR,
  SEVENZIP,
  SHELL,
  SOURCE,
  SPREADSHEET,
  SVG,
  SYS,
  TAR,
  TEXT,
  VECTOR,
  VIDEO,
  WEB,
  ZIP;

  /**
   * Maps a lower-case extension without the dot to its type; a later map call for the same
   * extension would replace the earlier entry.
   */
  private static final Map<String, FileType> EXTENSIONS = new HashMap<>();

  static {
    map(APK, "apk");
    map(ARCHIVE, "gz", "bz2", "xz", "z", "lz", "lzma", "cab");
    map(CAMERA, "arw", "cr2", "dng", "nef", "orf", "raf", "rw2");
    map(DATABASE, "db", "db3", "sqlite", "sqlite3");
    map(DISK, "img", "iso", "dmg", "vhd");
    map(DOCUMENT, "odt", "odp", "rtf");
    map(EBOOK, "epub", "mobi", "azw", "azw3", "fb2");
    map(EXECUTABLE, "exe", "msi");
    map(FONT, "ttf", "otf", "ttc", "woff", "woff2");
    map(JAR, "jar");
    map(MSEXCEL, "xls", "xlsx");
    map(MSPOWERPOINT, "ppt", "pptx");
    map(MSWORD, "doc", "docx");
    map(PDF, "pdf");
    map(RAR, "rar");
    map(SEVENZIP, "7z");
    map(SHELL, "sh", "bash", "zsh");
    map(SOURCE, "c", "cc", "cpp", "cs", "go", "gradle", "h", "hpp", "java", "json", "kt", "pl",
        "py", "rb", "rs", "smali", "swift", "xml");
    map(SPREADSHEET, "ods", "csv");
    map(SVG, "svg", "svgz");
    map(SYS, "cfg", "conf", "ini", "prop", "rc", "sys");
    map(TAR, "tar", "tgz", "tbz", "tbz2");
    map(TEXT, "txt", "log", "md");
    map(VECTOR, "ai", "eps");
    map(WEB, "htm", "html", "xhtml", "css", "js", "php");
    map(ZIP, "zip");
  }

  private static void map(FileType type, String... extensions) {
    for (String extension : extensions) {
      EXTENSIONS.put(extension, type);
    }
  }

  @NonNull
  public static FileType fromFile(@NonNull FileProxy file) {
    if (file.isDirectory()) {
      return FOLDER;
    }
    // Lower-cased with a fixed locale, so matching against the lower-case table keys does not
    // depend on the device language.
    String name = file.getName().toLowerCase(Locale.ENGLISH);
    // Checked before the last-extension lookup, which would otherwise read "backup.tar.gz" as "gz"
    // and give ARCHIVE.
    if (name.endsWith(".tar.gz") || name.endsWith(".tar.bz2")) {
      return TAR;
    }
    // Split 7-Zip volumes end in a three-digit part number, e.g. "files.7z.002", whose extension
    // "002" is not in the table.
    if (name.matches(".*\\.7z\\.\\d{3}")) {
      return SEVENZIP;
    }
    int dot = name.lastIndexOf('.');
    // A name with no dot, with a dot only at the start (".nomedia") or with a dot at the end has
    // no usable extension.
    if (dot <= 0 || dot == name.length() - 1) {
      return UNKNOWN;
    }
    String extension = name.substring(dot + 1);
    FileType type = EXTENSIONS.get(extension);
    if (type != null) {
      return type;
    }
    // The empty default lets the prefix checks below run without a null check; an empty string
    // matches none of them and ends as UNKNOWN.
    String mime = MimeTypes.getInstance().getMimeTypeFromExtension(extension, "");
    if (mime.startsWith("audio/")) {
      return AUDIO;
    } else if (mime.startsWith("video/")) {
      return VIDEO;
    } else if (mime.startsWith("image/")) {
      return BITMAP;
    } else if (mime.startsWith("text/")) {
      return TEXT;
    }
    return UNKNOWN;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writing the ordinal means the reader's constant order must be the same as the writer's;
    // inserting or reordering constants changes what a number reads back as.
    dest.writeInt(ordinal());
  }

  public static final Creator<FileType> CREATOR = new Creator<FileType>() {
    @Override
    public FileType createFromParcel(Parcel source) {
      return values()[source.readInt()];
    }

    @Override
    public FileType[] newArray(int size) {
      return new FileType[size];
    }
  };
}
