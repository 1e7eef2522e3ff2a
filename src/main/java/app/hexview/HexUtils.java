/*
 * Formats bytes and row offsets for hex dump display with upper-case digits.
 */
package app.hexview;

import java.util.Locale;

/**
 * Formatting for hex dumps.
 */
public class HexUtils {

  private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Two hex digits per byte, with no separators: {0x0A, (byte) 0xFF} gives "0AFF".
   */
  public static String toHex(byte[] bytes, int offset, int length) {
    char[] chars = new char[length * 2];
    for (int i = 0; i < length; i++) {
      // Masking with 0xFF turns a negative byte into 0 to 255, so (byte) 0xFF indexes digits 15
      // and 15 instead of a negative array index.
      int b = bytes[offset + i] & 0xFF;
      chars[i * 2] = DIGITS[b >>> 4];
      chars[i * 2 + 1] = DIGITS[b & 0x0F];
    }
    return new String(chars);
  }

  /**
   * The offset of a dump row as eight hex digits: 16 gives "00000010".
   */
  public static String formatOffset(int offset) {
    return String.format(Locale.ENGLISH, "%08X", offset);
  }
}
