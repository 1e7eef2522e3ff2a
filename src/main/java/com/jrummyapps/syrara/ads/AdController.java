/*
 * Connects the app's ad moments to the Ivory_Java SDK. A banner request either hands back a
 * "banner_1" view that already exists or waits for the SDK's banner-loaded event, and the
 * container calls showBanner once the view is attached. The prestitial can start from the
 * interstitial-loaded listener or from tryShowInterstitial, and both paths meet in
 * showInterstitialIfReady. UI actions are sent on as named SDK events while canShowAds holds, and
 * onFileClicked hands its listener back on the main thread after the SDK answers.
 */
package com.jrummyapps.syrara.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torverel.ivorysdk.core.Ivory_Java;

import premium.PremiumState;
import remoteconfig.RemoteConfigHelper;
import analytics.AdsTracker;
import app.core.AppContext;

public abstract class AdController {

  /**
   * Set before the prestitial is emitted and never reset, so the prestitial shows at most once
   * while this class stays loaded, even when the loaded event and tryShowInterstitial both arrive.
   */
  private static boolean interstitialShown = false;
  /**
   * Created lazily by runOnMainThread and then reused for every post.
   */
  private static Handler mainHandler;

  /**
   * The premium state is the only input, and every notify method and onFileClicked check it before
   * touching the SDK.
   */
  public static boolean canShowAds() {
    return PremiumState.isAdsEnabled();
  }

  // get banner view and send to given callback
  static void loadBanner(final @Nullable BannerListener callback) {
    try {
      View bannerView = getBannerView("banner_1");

      // if it's already created
      if (bannerView != null) {
        if (callback != null) {
          callback.onBannerReady(bannerView);
        }
      }

      // otherwise wait for load event and then call callback after grabbing the view
      else {
        Ivory_Java.Instance.Events.AddOneTimeListener(
            Ivory_Java.SystemEvents.ADS_BANNER_Loaded,
            (s, result) -> onBannerLoaded(callback, s, result));
      }
    } catch (Exception e) {
      logError("loadBanner", e);
    }
  }

  /**
   * The listener fires only when the event result names "banner_1" and the SDK then returns a
   * view; otherwise nothing is delivered.
   */
  private static void onBannerLoaded(@Nullable BannerListener callback, String s, String result) {
    if (result.contains("banner_1") && callback != null) {
      View bannerView = getBannerView("banner_1");
      if (bannerView != null) {
        callback.onBannerReady(bannerView);
      }
    }
  }

  /**
   * Returns null when the SDK has no view yet or throws, and loadBanner treats that as not yet
   * loaded.
   */
  private static View getBannerView(@NonNull String adName) {
    View bannerView = null;
    try {
      bannerView = Ivory_Java.Instance.Ads.GetBannerView(adName);
    } catch (Exception e) {
      logError("getBannerView", e);
    }
    return bannerView;
  }

  static void showBanner() {
    Ivory_Java.Instance.Ads.ShowBanner("banner_1");
  }

  // shows the prestitial once, if it is enabled and already loaded
  private static void showInterstitialIfReady() {
    // All three checks must pass; if remote config is not yet applied the call does nothing, and a
    // later tryShowInterstitial or loaded event has to retry.
    if (AdController.canShowAds() && RemoteConfigHelper.isConfigApplied() && RemoteConfigHelper.isPrestitialEnabled()) {
      final Ivory_Java ivory = Ivory_Java.Instance;
      if (ivory.Ads.IsInterstitialLoaded("interstitial_1") && !interstitialShown) {
        // The flag is set before emitting, so a second call that arrives during the show cannot
        // emit again.
        interstitialShown = true;

        AdsTracker.getInstance(AppContext.getContext()).onPrestitialStart();

        // The tracker's end hook runs from the emit callback, which pairs it with the start
        // recorded just above.
        ivory.Events.Emit("show_prestitial", (e, data) -> onPrestitialEvent(e, data));
      }
    }
  }

  private static void onPrestitialEvent(String e, String data) {
    AdsTracker.getInstance(AppContext.getContext()).onPrestitialEnd();
  }

  /**
   * Covers an interstitial that finishes loading later; tryShowInterstitial covers one that is
   * already loaded.
   */
  public static void registerAdListeners() {

    // listen for interstitial load event so we can send to
    // have it shown soon as it's ready
    Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Loaded, (e, data) -> {
      AdController.onInterstitialLoaded(e, data);
    });
  }

  private static void onInterstitialLoaded(String e, String data) {
    showInterstitialIfReady();
  }

  public static void tryShowInterstitial() {
    showInterstitialIfReady();
  }

  public interface CompletionListener {
    void onCompleted();
  }

  // fires callback once the event has been handled, or at once when ads are off
  public static void onFileClicked(@Nullable final AdController.CompletionListener callback) {
    if (AdController.canShowAds()) {
      // The listener is held back until the SDK answers the emitted event, so the caller can wait
      // for any ad tied to a file click before it continues.
      Ivory_Java.Instance.Events.Emit("file_clicked", (e, data) -> {
        onFileEvent(callback, e, data);
      });
    } else {
      // With ads off the listener runs at once on the caller's thread instead of being posted.
      if (callback != null) {
        callback.onCompleted();
      }
    }
  }

  private static void onFileEvent(AdController.CompletionListener callback, String e, String data) {
    if (callback != null) {
      // Posted to the main looper so listeners can touch views whatever thread the SDK callback
      // arrives on.
      runOnMainThread(() -> callback.onCompleted());
    }
  }

  public interface BannerListener {
    void onBannerReady(@NonNull View bannerView);
  }

  public static void notifyToolbarSearchClicked() {
    if (AdController.canShowAds()) {
      Ivory_Java.Instance.Events.Emit("toolbar_search_clicked");
    }
  }

  public static void notifyToolbarAddClicked() {
    if (AdController.canShowAds()) {
      Ivory_Java.Instance.Events.Emit("toolbar_add_clicked");
    }
  }

  public static void notifyStorageSelected() {
    if (AdController.canShowAds()) {
      Ivory_Java.Instance.Events.Emit("side_menu_storage_selected");
    }
  }

  public static void notifyBookmarkSelected() {
    if (AdController.canShowAds()) {
      Ivory_Java.Instance.Events.Emit("side_menu_bookmark_selected");
    }
  }

  public static void notifyDirectoryClicked() {
    if (AdController.canShowAds()) {
      Ivory_Java.Instance.Events.Emit("directory_clicked");
    }
  }

  public static void notifyMovesBackFromSettings() {
    if (AdController.canShowAds()) {
      Ivory_Java.Instance.Events.Emit("moves_back_from_settings");
    }
  }

  public static void disableAds() {
    try {
      Ivory_Java.Instance.Ads.Disable();
    } catch (Exception e) {
      logError("disableAds", e);
    }
  }

  // errors are ignored
  private static void logError(String errorText, Exception e) {
  }

  private static void runOnMainThread(@NonNull Runnable runnable) {
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    // The handler is bound to the main looper, so posted runnables run on the main thread in the
    // order they were posted.
    mainHandler.post(runnable);
  }
}
