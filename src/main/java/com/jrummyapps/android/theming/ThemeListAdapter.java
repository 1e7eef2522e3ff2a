/*
 * Binds each RadiantTheme to a grid card that shows its background, primary and accent colors, its
 * name, and a checkmark with a highlighted label when the theme matches the shared ThemeColors.
 * The list belongs to the caller and is shuffled in place, so the caller sees the new order. Item
 * ids are just positions, so after a shuffle an id names whichever theme now sits at that
 * position.
 */
package com.jrummyapps.android.theming;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdaza.root.browserfree.R;

import drawable.IconDrawable;

import java.util.ArrayList;
import java.util.Collections;

import app.util.ColorUtils;

import viewholder.CachedViewHolder;

import radiant.RadiantTheme;
import theme.ThemeColors;

public class ThemeListAdapter extends BaseAdapter {
  
  /**
   * Kept by reference, not copied; the owning activity reads the same list.
   */
  private final ArrayList<RadiantTheme> themes;
  private final ThemeColors themeContext;
  
  public ThemeListAdapter(@NonNull ThemeColors themeContext, @NonNull ArrayList<RadiantTheme> themes) {
    this.themes = themes;
    this.themeContext = themeContext;
  }

  @Override public RadiantTheme getItem(int position) {
    return themes.get(position);
  }

  /**
   * Shuffles in place and redraws, so each position shows a different theme until the next
   * shuffle.
   */
  void shuffleThemes() {
    Collections.shuffle(themes);
    notifyDataSetChanged();
  }
  
  @Override public int getCount() {
    return themes.size();
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // New views get a fresh CachedViewHolder. Reused views are expected to carry their holder as
    // their tag, because the cast below reads it from there.
    final CachedViewHolder cache;
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_radiant_theme, parent, false);
      cache = new CachedViewHolder(convertView);
    } else {
      cache = (CachedViewHolder) convertView.getTag();
    }

    final RadiantTheme theme = themes.get(position);
    cache.findView(R.id.background).setBackgroundColor(theme.backgroundColor);
    cache.findView(R.id.primary).setBackgroundColor(theme.primaryColor);

    final FloatingActionButton fab = (FloatingActionButton) cache.findView(R.id.fab);
    fab.setBackgroundTintList(ColorStateList.valueOf(theme.accentColor));
    fab.setRippleColor(theme.rippleColor);

    final TextView text = (TextView) cache.findView(R.id.theme_name);
    text.setText(theme.name);

    int iconColor;
    // When the primary color counts as dark at the 0.75 setting, the logo and image are drawn in
    // opaque white; otherwise in opaque black.
    final boolean isThemeModeLight = ColorUtils.isDarkColor(theme.primaryColor, 0.75);
    if (isThemeModeLight) {
      iconColor = 0xffffffff;
    } else {
      iconColor = 0xff000000;
    }

    // A new drawable is made on every bind, even for reused views, and takes the icon color chosen
    // above.
    final IconDrawable iconDrawable = new IconDrawable(convertView.getContext());
    iconDrawable.setColor(iconColor);

    // Decides the label styling against the shared ThemeColors. Because of this,
    // notifyDataSetChanged after applying a theme moves the checkmark and the highlight color.
    if (theme.isApplied(themeContext)) {
      text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
      text.setBackgroundColor(0xff259b24);
    } else {
      text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      text.setBackgroundColor(0xff37474f);
    }

    final ImageView cardLogo = (ImageView) cache.findView(R.id.logo);
    final ImageView cardImage = (ImageView) cache.findView(R.id.image);

    cardLogo.setImageDrawable(iconDrawable);
    // SRC_ATOP tints only the image's opaque pixels with the icon color, so its shape keeps its
    // alpha.
    cardImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

    return convertView;
  }
}
