/*
 * Hosts the ad banner next to a close button. Once XML inflation finishes, it inflates its own
 * layout into itself and moves the banner slot to the start edge on narrow screens. setupBanner
 * then asks AdController for the banner view and attaches it whenever it is ready.
 */
package com.jrummyapps.syrara.ads;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdaza.root.browserfree.R;

public class BannerAdContainer extends RelativeLayout {

  private ImageButton closeButton;
  private FrameLayout bannerContainer;

  public BannerAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // closeButton and bannerContainer exist only after this inflation, so setupBanner depends on
    // onFinishInflate having run first.
    LayoutInflater.from(getContext()).inflate(R.layout.banner_layout, this, true);

    closeButton = findViewById(R.id.closeButton);
    bannerContainer = findViewById(R.id.bannerContainer);

    alignBannerToStart();
  }

  // moves the banner to the start when a centred banner would overlap the close button
  private void alignBannerToStart() {
    // Uses the real display size, which includes system decoration areas.
    int screenWidth = getDisplaySize().x;
    int bannerWidth = getResources().getDimensionPixelSize(R.dimen.ad_width);
    int closeBtnWidth = getResources().getDimensionPixelSize(R.dimen.remove_banner_ad_button_width);

    int screenWidthHalved = (screenWidth / 2);

    int bannerWidthHalved = (bannerWidth / 2);
    // Half the screen minus the close button width is the room a centred banner has on one side.
    // For example, a 720 px screen with a 96 px button leaves 264 px, so a 640 px banner (half is
    // 320) is moved to the start while a 480 px one (half is 240) stays centred.
    int centredScreenWidthHalved = screenWidthHalved - closeBtnWidth;
    if (bannerWidthHalved > centredScreenWidthHalved) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
      params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
      params.addRule(RelativeLayout.ALIGN_PARENT_START);
      bannerContainer.setLayoutParams(params);
    }
  }

  public void setupBanner(@Nullable OnClickListener onClickListener, int closeButtonColor, @Nullable String src) {
    Log.d("BannerAdContainer", "setup: src: " + src);
    closeButton.setOnClickListener(onClickListener);
    closeButton.setColorFilter(closeButtonColor);

    AdController.loadBanner(bannerView -> attachBannerView(bannerView));
  }

  private void attachBannerView(View bannerView) {
    bannerContainer.removeAllViews();
    // A View can have only one parent, so the banner is taken out of any earlier container before
    // it is added here.
    if (bannerView.getParent() instanceof ViewGroup) {
      ((ViewGroup) bannerView.getParent()).removeView(bannerView);
    }
    bannerContainer.addView(bannerView);

    // The SDK is told to show the banner only after the view sits in this container.
    AdController.showBanner();
  }

  private Point getDisplaySize() {
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();

    Point size = new Point();
    display.getRealSize(size);

    return size;
  }
}
