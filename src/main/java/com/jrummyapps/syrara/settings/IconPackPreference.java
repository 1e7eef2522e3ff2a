/*
 * A settings row whose widget area shows the folder icon of the active icon pack, as a preview of
 * that pack. Every constructor sets the same widget layout. Each bind asks IconManager again, so a
 * row that is bound after the pack changes shows the new icon.
 */
package com.jrummyapps.syrara.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileType;

import app.icons2.IconManager;

public class IconPackPreference extends Preference {

  public IconPackPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    initLayout();
  }

  public IconPackPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initLayout();
  }

  public IconPackPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    initLayout();
  }

  public IconPackPreference(Context context) {
    super(context);
    initLayout();
  }

  /**
   * This must run in every constructor, because onBindView looks up R.id.image inside this widget
   * layout.
   */
  private void initLayout() {
    setWidgetLayoutResource(R.layout.rb_file_icon_preference);
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    Drawable drawable = IconManager.getInstance().getTypeIcon(FileType.FOLDER);
    ImageView imageView = (ImageView) view.findViewById(R.id.image);
    imageView.setImageDrawable(drawable);
  }
}
