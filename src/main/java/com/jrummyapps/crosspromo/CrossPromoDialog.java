/*
 * Shows a dialog fragment that pages through promo themes, with a foreground and a background
 * animated SVG whose colours follow the pager. The page index also indexes PromoTheme.values(), so
 * the theme order has to match the adapter's pages. While the user drags, onPageScrolled blends
 * the colours of the two neighbouring themes and repaints both SVGs, and onPageSelected then swaps
 * the logo and the button labels. Back and next buttons appear only when show is called with
 * showButtons true, and the close icon dismisses in every case.
 */
package com.jrummyapps.crosspromo;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.jaredrummler.android.widget.AnimatedSvgView;
import com.rd.PageIndicatorView;
import com.valdaza.root.browserfree.R;

public class CrossPromoDialog extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

  public static final String TAG = "CrossPromoDialog";

  private AnimatedSvgView fgSvg;
  private AnimatedSvgView bgSvg;
  private ViewPager viewPager;
  private PageIndicatorView indicator;
  private ImageView closeButton;
  private Button negativeButton;
  private Button positiveButton;
  private ImageView logo;
  private boolean showButtons;

  private void setSvg(PromoTheme theme) {
    int[] colors = theme.colors;
    int fillColor = 0;
    // The background copies the theme colors with the first one made transparent
    int[] transparentColors = new int[colors.length];
    System.arraycopy(colors, 1, transparentColors, 1, colors.length - 1);
    transparentColors[0] = fillColor;
    fgSvg.setFillColors(theme.colors);
    fgSvg.setTraceColors(theme.colors);
    fgSvg.setTraceResidueColors(theme.colors);
    bgSvg.setFillColors(transparentColors);
    bgSvg.setTraceColors(transparentColors);
    bgSvg.setTraceResidueColors(transparentColors);
  }

  public static void show(Activity activity) {
    show(activity, false);
  }

  /**
   * The flag travels in the arguments bundle so onCreateDialog can read it back, including after
   * the fragment is recreated. Nothing is shown if the activity is finishing, and
   * commitAllowingStateLoss plus the caught IllegalStateException keep a late call from throwing.
   */
  public static void show(Activity activity, boolean showButtons) {
    CrossPromoDialog dialog = new CrossPromoDialog();
    Bundle bundle = new Bundle();
    bundle.putBoolean("show_buttons", showButtons);
    dialog.setArguments(bundle);
    try {
      if (!activity.isFinishing()) {
        activity.getFragmentManager().beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
      }
    } catch (IllegalStateException ignored) {
    }
  }

  @Override
  public void onClick(View view) {
    // Back stops at page 0, and on the last page the positive button closes the dialog instead of
    // moving on.
    int current = viewPager.getCurrentItem();
    if (view == negativeButton) {
      if (current > 0) {
        viewPager.setCurrentItem(current - 1);
      }
    } else if (view == positiveButton) {
      if (current == viewPager.getAdapter().getCount() - 1) {
        dismiss();
      } else {
        viewPager.setCurrentItem(current + 1);
      }
    } else if (view == closeButton) {
      dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    showButtons = getArguments().getBoolean("show_buttons", false);
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.crosspromo_dialog, null, false);
    fgSvg = (AnimatedSvgView) view.findViewById(R.id.fg_svg);
    bgSvg = (AnimatedSvgView) view.findViewById(R.id.bg_svg);
    viewPager = (ViewPager) view.findViewById(R.id.view_pager);
    indicator = (PageIndicatorView) view.findViewById(R.id.indicator);
    closeButton = (ImageView) view.findViewById(R.id.close_button);
    negativeButton = (Button) view.findViewById(R.id.negative_button);
    positiveButton = (Button) view.findViewById(R.id.positive_button);
    logo = (ImageView) view.findViewById(R.id.logo);

    PromoPagerAdapter adapter = new PromoPagerAdapter();
    indicator.setViewPager(viewPager);
    // The dot count comes from the adapter so the indicator shows one dot per page.
    indicator.setCount(adapter.getCount());
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(this);
    negativeButton.setOnClickListener(this);
    positiveButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    negativeButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
    positiveButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);

    setSvg(PromoTheme.DEFAULT);
    fgSvg.setClipToOutline(true);
    // Both SVGs start on their finished frame in the default theme colours.
    fgSvg.setToFinishedFrame();
    bgSvg.setToFinishedFrame();

    Dialog dialog = new Dialog(getActivity());
    dialog.setContentView(view);
    Window window = dialog.getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    return dialog;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    PromoTheme[] themes = PromoTheme.values();
    // The right-hand theme is the next page only while a drag sits between pages and this is not
    // the last page. With three themes, position 1 and offset 0.4 blend themes 1 and 2 at 40%,
    // while offset 0 blends a theme with itself.
    int nextPosition = position < themes.length - 1 && positionOffset != 0 ? position + 1 : position;

    PromoTheme leftTheme = themes[position];
    PromoTheme rightTheme = themes[nextPosition];
    // Only the first three colours of each theme are blended, so every theme needs at least three.
    int[] interpolatedColors = {
        ColorInterpolator.interpolate(positionOffset, leftTheme.colors[0], rightTheme.colors[0]),
        ColorInterpolator.interpolate(positionOffset, leftTheme.colors[1], rightTheme.colors[1]),
        ColorInterpolator.interpolate(positionOffset, leftTheme.colors[2], rightTheme.colors[2])
    };
    // Uses the same rule as setSvg: the background keeps colours 1 and 2 and makes colour 0
    // transparent.
    int[] transparentColors = new int[3];
    transparentColors[0] = 0;
    System.arraycopy(interpolatedColors, 1, transparentColors, 1, 2);
    bgSvg.setFillColors(transparentColors);
    bgSvg.setTraceColors(transparentColors);
    bgSvg.setTraceResidueColors(transparentColors);
    bgSvg.setToFinishedFrame();

    fgSvg.setFillColors(interpolatedColors);
    fgSvg.setTraceColors(interpolatedColors);
    fgSvg.setTraceResidueColors(interpolatedColors);
    fgSvg.setToFinishedFrame();
  }

  @Override
  public void onPageSelected(int position) {
    PromoTheme theme = PromoTheme.values()[position];
    logo.setImageResource(theme.logoRes);
    if (showButtons) {
      // The back button is hidden on the first page, and the positive button reads done on the
      // last page and next everywhere else.
      negativeButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
      if (position == viewPager.getAdapter().getCount() - 1) {
        positiveButton.setText(R.string.done);
      } else {
        positiveButton.setText(R.string.next);
      }
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
