/*
 * Groups integer attribute identifier arrays as public static constants, each array being a fixed
 * ordered list of IDs. The private constructor keeps the class a pure constant holder with no
 * instances.
 */
package androidx.asynclayoutinflater;

public final class R$styleable {

  /**
   * Entries keep the order written here, so code that reads these arrays by position depends on
   * that order staying unchanged.
   */
  public static final int[] a = new int[]{16843173, 16843551, 16844359, 2130968673, 2130969394};
  public static final int[] b = new int[]{2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281};
  public static final int[] c = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969273, 2130969282, 2130969283,
      2130969284, 2130970135};
  public static final int[] d = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
      16844048, 16844049, 16844050, 16844051};
  public static final int[] e = new int[]{16843173, 16844052};

  private R$styleable() {
  }
}
