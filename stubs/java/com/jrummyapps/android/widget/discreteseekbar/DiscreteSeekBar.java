/*
 * Stand-in for DiscreteSeekBar (the discrete-seekbar library, not served): a SeekBar over the
 * range min..max, reporting values in that range to an OnProgressChangeListener. The colors tint
 * the bar, and the value shown by the library's bubble (formatted and transformed) is kept as the
 * content description.
 */
package com.jrummyapps.android.widget.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

  private int min;
  private int max = 100;
  private OnProgressChangeListener listener;
  private String indicatorFormatter = "%d";
  private NumericTransformer transformer;
  private boolean dragging;

  public DiscreteSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateIndicator();
        if (listener != null) listener.onProgressChanged(DiscreteSeekBar.this, min + progress, fromUser);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        if (listener != null) listener.onStartTrackingTouch(DiscreteSeekBar.this);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        if (listener != null) listener.onStopTrackingTouch(DiscreteSeekBar.this);
      }
    });
  }

  public void setOnProgressChangeListener(OnProgressChangeListener listener) {
    this.listener = listener;
  }

  public void setScrubberColor(int color) {
    setProgressTintList(ColorStateList.valueOf(color));
  }

  public void setThumbColor(int thumbColor, int indicatorColor) {
    // The indicatorColor argument is ignored in this stub, while the library's DiscreteSeekBar
    // also colors its value bubble with it.
    setThumbTintList(ColorStateList.valueOf(thumbColor));
  }

  public void setRippleColor(int color) {
    setBackgroundTintList(ColorStateList.valueOf(color));
  }

  public void setIndicatorFormatter(String formatter) {
    this.indicatorFormatter = formatter;
    updateIndicator();
  }

  public void setNumericTransformer(NumericTransformer transformer) {
    this.transformer = transformer;
    updateIndicator();
  }

  public boolean isDragging() {
    return dragging;
  }

  private void updateIndicator() {
    int value = getProgress();
    if (transformer != null && transformer.useStringTransform()) {
      setContentDescription(transformer.transformToString(value));
      return;
    }
    if (transformer != null) value = transformer.transform(value);
    if (indicatorFormatter != null) setContentDescription(String.format(indicatorFormatter, value));
  }

  /** Keeps the current value where the new range allows. */
  @Override
  public synchronized void setMin(int min) {
    int value = getProgress();
    this.min = min;
    updateRange(value);
  }

  @Override
  public synchronized void setMax(int max) {
    int value = getProgress();
    this.max = max;
    updateRange(value);
  }

  private void updateRange(int value) {
    super.setMax(Math.max(0, max - min));
    setProgress(value);
  }

  @Override
  public synchronized void setProgress(int value) {
    super.setProgress(Math.max(0, Math.min(value, max) - min));
  }

  @Override
  public synchronized int getProgress() {
    return min + super.getProgress();
  }

  public abstract static class NumericTransformer {
    public abstract int transform(int value);

    /** The text shown for the value when {@link #useStringTransform()} is true. */
    public String transformToString(int value) {
      return String.valueOf(value);
    }

    public boolean useStringTransform() {
      return false;
    }
  }

  public interface OnProgressChangeListener {
    void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

    void onStartTrackingTouch(DiscreteSeekBar seekBar);

    void onStopTrackingTouch(DiscreteSeekBar seekBar);
  }
}
