/*
 * Reads a font file's table directory to find where the "name" and "OS/2" tables start, then reads
 * chosen name records and the weight class from them. An instance can only be obtained from
 * parse(). It checks the header, scans the directory, fills the names array through readNames and
 * reads the weight if there is an OS/2 table. Getters return null for names the font lacks.
 */
package com.jrummyapps.android.fileproperties.tasks;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the names (the "name" table) and the weight class (the "OS/2" table) of a TrueType or
 * OpenType font file.
 */
public class FontFileParser {

  private static final int NAME_COPYRIGHT = 0;
  private static final int NAME_FAMILY = 1;
  private static final int NAME_FULL = 4;
  private static final int NAME_POSTSCRIPT = 6;
  private static final int NAME_TYPOGRAPHIC_FAMILY = 16;

  /**
   * Indexed by name id and sized for ids 0 through 16; records with higher ids are ignored.
   */
  private final String[] names = new String[NAME_TYPOGRAPHIC_FAMILY + 1];
  private int weightClass;

  private FontFileParser() {
  }

  public static FontFileParser parse(File file) throws IOException {
    FontFileParser parser = new FontFileParser();
    try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
      int version = in.readInt();
      // Only these three header values pass; any other file is rejected before the directory is
      // read.
      if (version != 0x00010000 && version != 0x4F54544F && version != 0x74727565) {
        throw new IOException("Not a TrueType or OpenType font: " + file);
      }
      int numTables = in.readUnsignedShort();
      // Skips the rest of the 12-byte header after the 4-byte version and the 2-byte table count.
      in.skipBytes(6);
      long nameOffset = -1;
      long os2Offset = -1;
      for (int i = 0; i < numTables; i++) {
        // Each directory record is 16 bytes: a 4-byte tag, 4 skipped bytes, a 4-byte offset and 4
        // more skipped bytes.
        byte[] tag = new byte[4];
        in.readFully(tag);
        in.skipBytes(4);
        // Masked so the offset is read as an unsigned 32-bit value.
        long offset = in.readInt() & 0xFFFFFFFFL;
        in.skipBytes(4);
        // Tags are compared as single-byte text, so "OS/2" matches with its slash.
        String name = new String(tag, "ISO-8859-1");
        if (name.equals("name")) {
          nameOffset = offset;
        } else if (name.equals("OS/2")) {
          os2Offset = offset;
        }
      }
      // A font without a name table is rejected; a missing OS/2 table only leaves the weight at 0.
      if (nameOffset == -1) {
        throw new IOException("No name table in " + file);
      }
      parser.readNames(in, nameOffset);
      if (os2Offset != -1) {
        // The weight class is read 4 bytes into the OS/2 table.
        in.seek(os2Offset + 4);
        parser.weightClass = in.readUnsignedShort();
      }
    }
    return parser;
  }

  private void readNames(RandomAccessFile in, long tableOffset) throws IOException {
    // Skips the first 2-byte field, then reads the record count and the offset of the string
    // storage, counted from the table start.
    in.seek(tableOffset + 2);
    int count = in.readUnsignedShort();
    long stringsOffset = tableOffset + in.readUnsignedShort();
    // Windows English names win over the others; the first name of any other kind fills a gap.
    boolean[] preferred = new boolean[names.length];
    for (int i = 0; i < count; i++) {
      // Records are 12 bytes each and start 6 bytes into the table. The seek is needed on every
      // pass because reading a string moves the file pointer.
      in.seek(tableOffset + 6 + i * 12L);
      int platformId = in.readUnsignedShort();
      // Skips the 2 bytes between the platform id and the language id.
      in.skipBytes(2);
      int languageId = in.readUnsignedShort();
      int nameId = in.readUnsignedShort();
      int length = in.readUnsignedShort();
      int offset = in.readUnsignedShort();
      // Skips ids beyond the array, ids that already hold a Windows English name, and platforms
      // other than 1 and 3.
      if (nameId >= names.length || preferred[nameId] || (platformId != 1 && platformId != 3)) {
        continue;
      }
      boolean windowsEnglish = platformId == 3 && languageId == 0x409;
      // Example: a platform 1 family name read first is kept, then replaced when a platform 3
      // record with language 0x409 arrives; a later platform 3 record in another language doesn't
      // replace it.
      if (names[nameId] != null && !windowsEnglish) {
        continue;
      }
      byte[] bytes = new byte[length];
      in.seek(stringsOffset + offset);
      in.readFully(bytes);
      // Platform 3 strings are decoded as UTF-16 big-endian, and platform 1 strings as single-byte
      // text.
      names[nameId] = new String(bytes, Charset.forName(platformId == 3 ? "UTF-16BE" : "ISO-8859-1"));
      preferred[nameId] = windowsEnglish;
    }
  }

  public String getFontName() {
    return names[NAME_FULL];
  }

  public String getPostScriptName() {
    return names[NAME_POSTSCRIPT];
  }

  public String getNotice() {
    return names[NAME_COPYRIGHT];
  }

  /** @return the weight, e.g. 400 for regular or 700 for bold; 0 if the font doesn't say */
  public int getWeightClass() {
    return weightClass;
  }

  /** @return the family name and, if the font names one apart from it, the typographic family */
  public List<String> getFamilies() {
    List<String> families = new ArrayList<>();
    // Example: a family "Foo" and a typographic family "Foo" give one entry, while a typographic
    // family "Foo Sans" would add a second.
    if (names[NAME_FAMILY] != null) {
      families.add(names[NAME_FAMILY]);
    }
    if (names[NAME_TYPOGRAPHIC_FAMILY] != null && !families.contains(names[NAME_TYPOGRAPHIC_FAMILY])) {
      families.add(names[NAME_TYPOGRAPHIC_FAMILY]);
    }
    return families;
  }
}
