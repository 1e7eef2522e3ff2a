/*
 * Stand-in for the Ivory SDK's platform helper (com.torverel.ivorysdk.core), which is not served.
 * Web pages open in the SDK's WebViewFragment over the activity in front; intents carry nothing
 * for the SDK here.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.core.AppContext;

public final class PlatformHelper {

  public static final PlatformHelper Instance = new PlatformHelper();

  private PlatformHelper() {
  }

  public void OpenWebView(String url) {
    Activity activity = AppContext.currentActivity();
    if (activity instanceof FragmentActivity) {
      WebViewFragment.show((FragmentActivity) activity, url);
    }
  }

  /** The SDK reads its campaign links from launch intents; it has none here. */
  public void HandleIntent(Intent intent) {
  }
}
