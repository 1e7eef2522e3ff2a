/*
 * Builds a tab from a LinearLayout holding an ImageView icon followed by a TextView title styled
 * with the theme's action bar tab text style. An icon can sit in the separate image view, set
 * through setIcon, or as the title's left compound drawable, set through setTitleAndIcon.
 * setColor, setAlpha and resetColors update both places, so either kind of icon follows the same
 * tint and fade as the text.
 */
package com.jrummyapps.android.widget.tbv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class TabView extends LinearLayout {

  private final ImageView tabIcon;
  private final TextView tabTitle;

  public TabView(Context context) {
    this(context, null);
  }

  public TabView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.actionBarTabStyle);
  }

  public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedValue typedValue = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.actionBarTabTextStyle, typedValue, true);
    int textAppearance = typedValue.data;

    // 8dp converted to pixels for the screen density (for example 16px at density 2.0), used as
    // the gap between a compound icon and the title text.
    int padding = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

    tabIcon = new ImageView(context);
    LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    tabIcon.setLayoutParams(iconParams);
    tabIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    tabTitle = new TextView(context);
    LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    tabTitle.setLayoutParams(titleParams);
    tabTitle.setGravity(Gravity.CENTER);
    tabTitle.setCompoundDrawablePadding(padding);
    tabTitle.setTextAppearance(context, textAppearance);

    addView(tabIcon);
    addView(tabTitle);

    setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public void resetColors() {
    // getCompoundDrawables returns four slots (left, top, right, bottom) with null for empty ones,
    // hence the null check; the text goes back to white, not to the theme colour.
    for (Drawable drawable : tabTitle.getCompoundDrawables()) {
      if (drawable != null) drawable.clearColorFilter();
    }
    tabIcon.clearColorFilter();
    tabTitle.setTextColor(Color.WHITE);
  }

  public void setTitleAndIcon(@DrawableRes CharSequence title, int iconDrawable) {
    tabTitle.setText(title);
    tabTitle.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, 0, 0, 0);
  }

  public ImageView getTabIcon() {
    return tabIcon;
  }

  public TextView getTabTitle() {
    return tabTitle;
  }

  /**
   * Alpha is taken on a 0..255 scale: drawables get it as is, while the views get it scaled to
   * 0..1, so 128 becomes about 0.5.
   */
  public void setAlpha(int alpha) {
    for (Drawable drawable : tabTitle.getCompoundDrawables()) {
      if (drawable != null) {
        drawable.setAlpha(alpha);
      }
    }
    tabIcon.setAlpha((float) alpha / 255);
    tabTitle.setAlpha((float) alpha / 255);
  }

  public void setColor(int color) {
    for (Drawable drawable : tabTitle.getCompoundDrawables()) {
      if (drawable != null) {
        // SRC_ATOP paints the colour only over the drawable's opaque pixels, so the icon keeps its
        // shape but takes the new colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      }
    }
    tabIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    tabTitle.setTextColor(color);
  }

  public void setIcon(@DrawableRes int drawable) {
    Drawable dr = ContextCompat.getDrawable(getContext(), drawable);
    setIcon(dr);
  }

  public void setIcon(Drawable drawable) {
    // A null drawable hides the icon with GONE so it takes no room in the row, and any drawable
    // makes it visible again.
    tabIcon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    tabIcon.setImageDrawable(drawable);
  }
}
