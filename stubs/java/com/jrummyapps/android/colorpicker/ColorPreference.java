/*
 * Stand-in for the colour preference of the maker's colorpicker library (not to be used): shows
 * the chosen colour as a swatch and, on a click, a grid of preset colours to choose from. A
 * choice goes to the change listener and is then saved.
 */
package com.jrummyapps.android.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

public class ColorPreference extends Preference {

  private static final int[] MATERIAL_COLORS = {
      0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4,
      0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
      0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF212121, 0xFFFFFFFF
  };

  private int[] presets = MATERIAL_COLORS;
  private int color = Color.BLACK;

  /**
   * Only Preference reads the XML attributes here; the library's own cpv_ attributes, such as its
   * presets and dialog type, are not read.
   */
  public ColorPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public int[] getPresets() {
    return presets;
  }

  public void setPresets(int[] presets) {
    this.presets = presets;
  }

  public void saveValue(int color) {
    this.color = color;
    persistInt(color);
    notifyChanged();
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return a.getInteger(index, Color.BLACK);
  }

  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    color = restorePersistedValue ? getPersistedInt(color) : (Integer) defaultValue;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
    if (widgetFrame != null) {
      int size = dp(32);
      widgetFrame.removeAllViews();
      widgetFrame.addView(swatch(color), new LinearLayout.LayoutParams(size, size));
      widgetFrame.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onClick() {
    // Only this grid of presets is shown, with no custom colour picker, shades or alpha slider,
    // unlike the library's ColorPickerDialog.
    GridView grid = new GridView(getContext());
    grid.setNumColumns(GridView.AUTO_FIT);
    grid.setColumnWidth(dp(56));
    grid.setPadding(dp(16), dp(16), dp(16), dp(16));
    grid.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return presets.length;
      }

      @Override
      public Integer getItem(int position) {
        return presets[position];
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = swatch(presets[position]);
        view.setLayoutParams(new AbsListView.LayoutParams(dp(48), dp(48)));
        return view;
      }
    });
    final AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(getTitle())
        .setView(grid)
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    grid.setOnItemClickListener((parent, itemView, position, id) -> {
      if (callChangeListener(presets[position])) {
        saveValue(presets[position]);
      }
      dialog.dismiss();
    });
  }

  private View swatch(int color) {
    GradientDrawable circle = new GradientDrawable();
    circle.setShape(GradientDrawable.OVAL);
    circle.setColor(color);
    circle.setStroke(dp(1), 0x40000000);
    View view = new View(getContext());
    view.setBackground(circle);
    return view;
  }

  private int dp(int value) {
    return Math.round(value * getContext().getResources().getDisplayMetrics().density);
  }
}
