/*
 * Shows the onboarding walkthrough as a dialog fragment: a ViewPager over the six pages built once
 * in the static block, a page indicator bound to it, and back, next/done and close buttons.
 * onCreateDialog wires the views and registers this class as both page listener and click
 * listener. Clicks move the pager or dismiss, and each page change updates the buttons through
 * onPageSelected.
 */
package com.jrummyapps.rootbrowser.onboarding;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.valdaza.root.browserfree.R;
import com.rd.PageIndicatorView;

import app.util.Logger;

public class OnboardingDialog extends DialogFragment implements
    ViewPager.OnPageChangeListener, View.OnClickListener {

  public static final String PREF_ONBOARDING = "root_browser_onboarding";
  public static final String TAG = "OnboardingDialog";

  private static final OnboardingPage[] PAGES;

  ViewPager pager;
  PageIndicatorView indicator;
  Button negativeButton;
  Button positiveButton;
  ImageView closeButton;

  /**
   * Skips a finishing activity and commits allowing state loss, so a call after the activity saved
   * its state still adds the dialog; any exception is logged rather than thrown.
   */
  public static void show(FragmentActivity activity) {

    OnboardingDialog dialog = new OnboardingDialog();
    dialog.setArguments(new Bundle());

    try {
      if (!activity.isFinishing()) {
        Logger.debug("showing dialog...");
        activity.getSupportFragmentManager()
            .beginTransaction()
            .add(dialog, TAG)
            .commitAllowingStateLoss();
      } else {
        Logger.debug("Activity is finishing, can't show dialog");
      }
    } catch (IllegalStateException e) {
      Logger.error("Cannot show dialog", e);
    } catch (Exception e) {
      Logger.error("Error showing dialog", e);
    }
  }

  @Override
  public void onClick(View view) {
    // Back never goes below page 0, and forward on the last page dismisses instead; with 6 pages,
    // position 5 closes the dialog while position 4 moves to 5.
    int position = pager.getCurrentItem();
    if (view == negativeButton) {
      if (position > 0) {
        pager.setCurrentItem(position - 1);
      }
    } else if (view == positiveButton) {
      if (position == pager.getAdapter().getCount() - 1) {
        dismissAllowingStateLoss();
      } else {
        pager.setCurrentItem(position + 1);
      }
    } else if (view == closeButton) {
      dismissAllowingStateLoss();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Null parent because the view becomes the dialog's content, not a child of an existing
    // layout.
    View onboardingView = LayoutInflater.from(getActivity())
        .inflate(R.layout.onboarding_dialog, null, false);

    pager = onboardingView.findViewById(R.id.onboarding_pager);
    indicator = onboardingView.findViewById(R.id.onboarding_indicator);
    negativeButton = onboardingView.findViewById(R.id.onboarding_negative_button);
    positiveButton = onboardingView.findViewById(R.id.onboarding_positive_button);
    closeButton = onboardingView.findViewById(R.id.onboarding_close_button);

    OnboardingAdapter adapter = new OnboardingAdapter(getActivity(), PAGES);

    // The indicator count comes from PAGES.length, the same array the adapter pages through, so
    // the dots match the pages.
    indicator.setViewPager(pager);
    indicator.setCount(PAGES.length);
    pager.setAdapter(adapter);
    pager.addOnPageChangeListener(this);

    positiveButton.setOnClickListener(this);
    negativeButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    Dialog dialog = new Dialog(getActivity());
    dialog.setContentView(onboardingView);

    Window window = dialog.getWindow();
    if (window != null) {
      // Transparent window background, so only what the inflated layout draws is visible.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    return dialog;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Back is hidden on the first page, and the positive button reads done on the last page and
    // next elsewhere, matching the onClick branches.
    negativeButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    if (position == pager.getAdapter().getCount() - 1) {
      positiveButton.setText(R.string.done);
    } else {
      positiveButton.setText(R.string.next);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  static {
    // Each row holds a title string, a message string and a drawable, passed in that column order
    // to OnboardingPage; row order is page order.
    int[][] resources = new int[][] {
        {R.string.onboarding_title_1, R.string.onboarding_message_1, R.drawable.onboarding_image_1},
        {R.string.onboarding_title_2, R.string.onboarding_message_2, R.drawable.onboarding_image_2},
        {R.string.onboarding_title_3, R.string.onboarding_message_3, R.drawable.onboarding_image_3},
        {
            R.string.onboarding_title_4,
            R.string.onboarding_message_4_without_gdrive,
            R.drawable.onboarding_image_4_without_gdrive
        },
        {R.string.onboarding_title_5, R.string.onboarding_message_5, R.drawable.onboarding_image_5},
        {R.string.onboarding_title_6, R.string.onboarding_message_6, R.drawable.onboarding_image_6}
    };

    PAGES = new OnboardingPage[resources.length];

    for (int i = 0; i < resources.length; i++) {
      int[] ids = resources[i];
      PAGES[i] = new OnboardingPage(ids[0], ids[1], ids[2]);
    }
  }

}
