/*
 * Stand-in for the Ivory SDK's Java entry point (com.torverel.ivorysdk.core), which is not served.
 * Ads stay off (no banner, no interstitial), consents are never ready, remote configs answer the
 * run's system property of the same name as the key (empty or the default when none is given) and
 * fire their initialized/applied events at once, localised texts are read from the
 * app's string resources by key, and the policy pages open in WebViewFragment.
 */
package com.torverel.ivorysdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.core.AppContext;

public final class Ivory_Java {

  public static final Ivory_Java Instance = new Ivory_Java();

  /** Receives an event's name and its data. */
  public interface EventListener {
    void invoke(String eventName, String data);
  }

  public enum SystemEvents {
    ADS_BANNER_Loaded,
    ADS_INTERSTITIAL_Loaded,
    REMOTE_CONFIGS_Initialized,
    REMOTE_CONFIGS_Applied,
    PLATFORM_WEBVIEW_Opened,
    PLATFORM_WEBVIEW_Closed
  }

  public enum ConsentUIType {
    NONE,
    GDPR,
    CPRA
  }

  public final EventsModule Events = new EventsModule();
  public final AdsModule Ads = new AdsModule();
  public final RemoteConfigsModule RemoteConfigs = new RemoteConfigsModule();
  public final LocalizationsModule Localizations = new LocalizationsModule();
  public final ConsentsModule Consents = new ConsentsModule();
  public final UserProfileModule UserProfile = new UserProfileModule();

  private Ivory_Java() {
  }

  public static final class EventsModule {

    private final Map<String, List<EventListener>> oneTimeListeners = new HashMap<>();

    public synchronized void AddOneTimeListener(SystemEvents event, EventListener listener) {
      List<EventListener> listeners = oneTimeListeners.get(event.name());
      if (listeners == null) {
        listeners = new ArrayList<>();
        oneTimeListeners.put(event.name(), listeners);
      }
      listeners.add(listener);
    }

    public void SystemEmit(SystemEvents event, String data) {
      fire(event.name(), data);
    }

    public void Emit(String eventName) {
      fire(eventName, "");
    }

    /** No ad is tied to an app event here, so the event counts as handled at once. */
    public void Emit(String eventName, EventListener onHandled) {
      fire(eventName, "");
      onHandled.invoke(eventName, "");
    }

    private void fire(String eventName, String data) {
      List<EventListener> listeners;
      synchronized (this) {
        listeners = oneTimeListeners.remove(eventName);
      }
      if (listeners != null) {
        for (EventListener listener : listeners) {
          listener.invoke(eventName, data);
        }
      }
    }
  }

  /** Ads are off: nothing loads, so there is no banner view and no interstitial. */
  public static final class AdsModule {

    public View GetBannerView(String adName) {
      return null;
    }

    public void ShowBanner(String adName) {
    }

    public boolean IsInterstitialLoaded(String adName) {
      return false;
    }

    public void Disable() {
    }
  }

  /** No configs are downloaded; each value is the system property named by its key, if set. */
  public static final class RemoteConfigsModule {

    public void Initialize() {
      Instance.Events.SystemEmit(SystemEvents.REMOTE_CONFIGS_Initialized, "");
    }

    public void DownloadAndApplyRemoteConfig() {
      Instance.Events.SystemEmit(SystemEvents.REMOTE_CONFIGS_Applied, "");
    }

    public String GetStringValue(String key) {
      return System.getProperty(key, "");
    }

    public boolean GetBooleanValue(String key, boolean defaultValue) {
      String value = System.getProperty(key);
      return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
  }

  public static final class LocalizationsModule {

    /** The string resource named by the key, in the device's language; the key when none is. */
    public String GetLocalizedText(String key) {
      Context context = AppContext.getContext();
      int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
      return id != 0 ? context.getString(id) : key;
    }
  }

  /** No consent service is reached, so consents never become ready. */
  public static final class ConsentsModule {

    public ConsentUIType GetConsentUIType() {
      return ConsentUIType.NONE;
    }

    public boolean IsReady() {
      return false;
    }

    public void Initialize() {
    }

    public void ShowDetailedConsentUI() {
    }
  }

  public static final class UserProfileModule {

    /** A random id made on first use and kept in the SDK's own preferences. */
    public String GetUserId() {
      SharedPreferences prefs = AppContext.getContext().getSharedPreferences("ivory", Context.MODE_PRIVATE);
      String userId = prefs.getString("user_id", null);
      if (userId == null) {
        userId = UUID.randomUUID().toString();
        prefs.edit().putString("user_id", userId).apply();
      }
      return userId;
    }
  }

  public static final class ConsentHelper {

    private ConsentHelper() {
    }

    public static void ShowPrivacyPolicyWebView() {
      PlatformHelper.Instance.OpenWebView(Instance.Localizations.GetLocalizedText("pp_url"));
    }

    public static void ShowDSARWebView() {
      PlatformHelper.Instance.OpenWebView(Instance.Localizations.GetLocalizedText("dsar_url"));
    }

    public static String GetPrivacyCenterText() {
      return Instance.Localizations.GetLocalizedText("privacy_center_title");
    }
  }
}
