/*
 * Enum whose constants carry a title string, a logo drawable and an ARGB colour list for each
 * promo page. Declaration order is the page order.
 */
package com.jrummyapps.crosspromo;

import com.valdaza.root.browserfree.R;

/**
 * The cross-promo dialog's pages, in page order: each page's title, logo and colours (at least
 * three: the header art's fill, trace and residue).
 */
public enum PromoTheme {
  DEFAULT(R.string.more_apps, R.drawable.crosspromo_logo, 0xFF37474F, 0xFF546E7A, 0xFF78909C);

  public final int titleRes;
  public final int logoRes;
  public final int[] colors;

  /**
   * The varargs become the colors array; DEFAULT passes three entries.
   */
  PromoTheme(int titleRes, int logoRes, int... colors) {
    this.titleRes = titleRes;
    this.logoRes = logoRes;
    this.colors = colors;
  }
}
