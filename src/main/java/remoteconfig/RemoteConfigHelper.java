/*
 * Wraps the SDK's remote config. initRemoteConfigs registers one-time listeners and then starts
 * initialization. The initialized callback requests download-and-apply, and the applied callback
 * sets the flag, posts a startup-ad event and tries to show an interstitial. The getters read
 * string or boolean values by key.
 */
package remoteconfig;

import com.torverel.ivorysdk.core.Ivory_Java;

import org.greenrobot.eventbus.EventBus;

import ui.StartupAdListener;

import com.jrummyapps.syrara.ads.AdController;

public abstract class RemoteConfigHelper {

  /**
   * Set only by the applied callback and never reset.
   */
  private static boolean configApplied;

  /** Gets the rootapps config value. */
  public static String getRootAppsConfig() {
    return Ivory_Java.Instance.RemoteConfigs.GetStringValue("rootapps");
  }

  /** Gets the classic dialog config value. */
  public static String getClassicDialogConfig() {
    return Ivory_Java.Instance.RemoteConfigs.GetStringValue("show_classic_dialog");
  }

  /** Gets the cross promo dialog config value. */
  public static String getCrossPromoDialogConfig() {
    return Ivory_Java.Instance.RemoteConfigs.GetStringValue("show_cross_promo_dialog");
  }

  public static void initRemoteConfigs() {
    Ivory_Java ivory = Ivory_Java.Instance;
    // Both listeners are registered before Initialize is called, so they are in place for whatever
    // that call triggers.
    ivory.Events.AddOneTimeListener(Ivory_Java.SystemEvents.REMOTE_CONFIGS_Initialized,
        (eventName, message) -> onConfigsInitialized(eventName, message));
    ivory.Events.AddOneTimeListener(Ivory_Java.SystemEvents.REMOTE_CONFIGS_Applied,
        (eventName, message) -> onConfigsApplied(eventName, message));
    ivory.RemoteConfigs.Initialize();
  }

  public static boolean isPrestitialEnabled() {
    // False is passed as the default value for this key.
    return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("prestitial_enabled", false);
  }

  public static boolean isConfigApplied() {
    return configApplied;
  }

  private static void onConfigsInitialized(String eventName, String message) {
    Ivory_Java.Instance.RemoteConfigs.DownloadAndApplyRemoteConfig();
  }

  private static void onConfigsApplied(String eventName, String message) {
    configApplied = true;

    EventBus.getDefault().post(new StartupAdListener());
    AdController.tryShowInterstitial();
  }
}
