/*
 * Holds the configuration of the material view pager, read from XML attributes of the
 * MaterialViewPager styleable and passed between components as a Parcelable. An instance is made
 * with the protected constructor, filled by loadAttributes, then written with writeToParcel and
 * rebuilt by the private Parcel constructor, which must read fields in the same order they are
 * written. Header height is kept both in pixels and in dp, the dp value derived from the pixel one
 * using the context's density.
 */
package com.jrummyapps.android.materialviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.valdaza.root.browserfree.R;

public class MaterialViewPagerSettings implements Parcelable {

  public static final Creator<MaterialViewPagerSettings> CREATOR = new Creator<MaterialViewPagerSettings>() {
    @Override
    public MaterialViewPagerSettings createFromParcel(Parcel in) {
      return new MaterialViewPagerSettings(in);
    }

    @Override
    public MaterialViewPagerSettings[] newArray(int size) {
      return new MaterialViewPagerSettings[size];
    }
  };

  protected boolean showToolbar;
  protected boolean enableHeader;
  protected boolean hideToolbar;
  protected boolean enableOverlay;
  /**
   * Resource IDs are -1 when the attribute is absent, except toolbarLayoutId, which falls back to
   * the default toolbar layout.
   */
  protected int toolbarLayoutId;
  protected int headerLayoutId;
  protected int toolbarColor;

  /**
   * Derived from headerHeightPx during loading rather than read from an attribute of its own.
   */
  protected int headerHeightDp;
  protected int toolbarHeightDp;
  protected int headerHeightPx;

  protected boolean hasLogo;
  protected boolean enableParallax;
  protected boolean showTitle;
  protected float parallaxFactor;
  protected float overlayAlpha;
  /**
   * Kept at 1 or above once loaded.
   */
  protected float headerScale;
  protected int shadowHeight;
  protected int logoId;
  protected int titleId;

  protected void loadAttributes(Context context, AttributeSet attrs) {
    try {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialViewPager);
      // Each read supplies its own default when the attribute is missing; if any call throws, the
      // fields assigned before it keep their new values and the rest stay unchanged.
      headerLayoutId = a.getResourceId(R.styleable.MaterialViewPager_headerLayout, -1);
      toolbarLayoutId = a.getResourceId(R.styleable.MaterialViewPager_toolbarLayout, -1);
      if (toolbarLayoutId == -1) {
        toolbarLayoutId = R.layout.default_toolbar_layout;
      }
      logoId = a.getResourceId(R.styleable.MaterialViewPager_logo, -1);
      titleId = a.getResourceId(R.styleable.MaterialViewPager_title, -1);
      shadowHeight = a.getDimensionPixelSize(R.styleable.MaterialViewPager_shadowHeight, 0);
      toolbarColor = a.getColor(R.styleable.MaterialViewPager_toolbarColor, 0);
      // Default is 200 px; headerHeightDp is that size converted and rounded, e.g. 200 px at
      // density 2.0 gives 100 dp.
      headerHeightPx = a.getDimensionPixelOffset(R.styleable.MaterialViewPager_headerHeight, 200);
      headerHeightDp = Math.round(DensityUtils.pxToDp(context, headerHeightPx));
      toolbarHeightDp = a.getDimensionPixelOffset(R.styleable.MaterialViewPager_toolbarHeight, 60);
      parallaxFactor = a.getFloat(R.styleable.MaterialViewPager_parallaxFactor, 0.5f);
      overlayAlpha = a.getFloat(R.styleable.MaterialViewPager_overlayAlpha, 0f);
      headerScale = a.getFloat(R.styleable.MaterialViewPager_headerScale, 1.5f);
      // Clamps the scale to 1 or more: an XML value of 0.8 is stored as 1.0, while the default 1.5
      // passes unchanged.
      headerScale = Math.max(headerScale, 1f); //never zoom out header
      hasLogo = a.getBoolean(R.styleable.MaterialViewPager_hasLogo, false);
      enableParallax = a.getBoolean(R.styleable.MaterialViewPager_enableParallax, false);
      showTitle = a.getBoolean(R.styleable.MaterialViewPager_showTitle, false);
      hideToolbar = a.getBoolean(R.styleable.MaterialViewPager_hideToolbar, false);
      enableOverlay = a.getBoolean(R.styleable.MaterialViewPager_enableOverlay, false);
      // The only flag here that defaults to true; every other boolean defaults to false.
      showToolbar = a.getBoolean(R.styleable.MaterialViewPager_showToolbar, true);
      enableHeader = a.getBoolean(R.styleable.MaterialViewPager_enableHeader, false);
      a.recycle();
    } catch (Exception e) {
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order is the contract with the private constructor: nine ints, three floats, then
    // three flag bytes.
    dest.writeInt(this.headerLayoutId);
    dest.writeInt(this.toolbarLayoutId);
    dest.writeInt(this.logoId);
    dest.writeInt(this.titleId);
    dest.writeInt(this.shadowHeight);
    dest.writeInt(this.toolbarHeightDp);
    dest.writeInt(this.headerHeightPx);
    dest.writeInt(this.headerHeightDp);
    dest.writeInt(this.toolbarColor);
    dest.writeFloat(this.parallaxFactor);
    dest.writeFloat(this.overlayAlpha);
    dest.writeFloat(this.headerScale);
    // Each boolean is one byte, 1 for true and 0 for false.
    dest.writeByte(hasLogo ? (byte) 1 : (byte) 0);
    dest.writeByte(enableParallax ? (byte) 1 : (byte) 0);
    dest.writeByte(showTitle ? (byte) 1 : (byte) 0);
  }

  /**
   * Leaves every field at its Java default until loadAttributes fills it.
   */
  protected MaterialViewPagerSettings() {
  }

  private MaterialViewPagerSettings(Parcel in) {
    this.headerLayoutId = in.readInt();
    this.toolbarLayoutId = in.readInt();
    this.logoId = in.readInt();
    this.titleId = in.readInt();
    this.shadowHeight = in.readInt();
    this.toolbarHeightDp = in.readInt();
    this.headerHeightPx = in.readInt();
    this.headerHeightDp = in.readInt();
    this.toolbarColor = in.readInt();
    this.parallaxFactor = in.readFloat();
    this.overlayAlpha = in.readFloat();
    this.headerScale = in.readFloat();
    // Any non-zero byte reads back as true, matching the 1 written for true.
    this.hasLogo = in.readByte() != 0;
    this.enableParallax = in.readByte() != 0;
    this.showTitle = in.readByte() != 0;
  }
}
