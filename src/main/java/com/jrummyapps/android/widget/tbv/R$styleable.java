/*
 * Holds fixed arrays of attribute identifiers, one array per attribute group, exposed only as
 * public static fields; the private constructor keeps the class from being instantiated.
 */
package com.jrummyapps.android.widget.tbv;

public final class R$styleable {
  public static final int[] colorItemAttrs = { 16843173, 16843551, 16844359, 2130968673, 2130969394 };

  public static final int[] appAttrPair = { 2130969393, 2130969928 };

  public static final int[] gravityLayoutAttrs = { 16842931, 2130969405, 2130969406, 2130969407, 2130969456, 2130969466, 2130969467 };

  public static final int[] appAttrRange = { 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281 };

  public static final int[] fontAttrs = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969273, 2130969282, 2130969283, 2130969284, 2130970135 };

  public static final int[] gradientAttrs = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };

  /**
   * Shares its first identifier with colorItemAttrs, so that attribute belongs to both groups.
   */
  public static final int[] colorOffsetAttrs = { 16843173, 16844052 };

  private R$styleable() {
  }
}
