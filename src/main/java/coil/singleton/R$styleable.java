/*
 * Keeps eleven public static int arrays, a through k, whose fixed contents range from one to
 * twelve entries; the private constructor stops instantiation of the class.
 */
package coil.singleton;

public final class R$styleable {
  public static final int[] a = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  public static final int[] b = { 16842960, 16843161 };
  public static final int[] c = { 16843161, 16843849, 16843850, 16843851 };
  public static final int[] d = { 2130969776, 2130969838 };
  public static final int[] e = { 16843173, 16843551, 16844359, 2130968673, 2130969394 };
  public static final int[] f = { 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281 };
  public static final int[] g = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969273, 2130969282, 2130969283,
      2130969284, 2130970135 };
  public static final int[] h = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
      16844048, 16844049, 16844050, 16844051 };
  public static final int[] i = { 16843173, 16844052 };
  /**
   * Contains the same six values as a, in the same order, but is a separate array.
   */
  public static final int[] j = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  /**
   * Its single value is the same as the second element of b and the first of c.
   */
  public static final int[] k = { 16843161 };

  private R$styleable() {
  }
}
