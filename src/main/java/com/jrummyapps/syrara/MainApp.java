/*
 * Runs per-process setup for the application. attachBaseContext installs startup hooks before
 * onCreate runs. onCreate then tags crash reports, gives WebView its own data directory in
 * secondary processes on Android P and later, and initialises debug flags and remote config. It
 * also plants a crash-reporting log tree, installs a Picasso singleton with custom request
 * handlers, applies the saved icon provider and subscribes to a messaging topic.
 * CrashReportingTree forwards warning-level and higher log calls to Crashlytics, but only while
 * debug flags report debug mode.
 */
package com.jrummyapps.syrara;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jrummyapps.syrara.settings.SyraRaSettings;
import com.squareup.picasso.Picasso;

import base.BaseApplication;

import app.files.DebugFlags;

import app.icons.AppIconRequestHandler;
import app.picasso.ArchiveRequestHandler;
import app.picasso.CloudFileRequestHandler;
import app.picasso.PrivilegedRequestHandler;
import app.picasso.SvgRequestHandler;

import app.icons2.IconManager;

import app.util.Logger;

import remoteconfig.RemoteConfigHelper;

import startup.StartupInstaller;

public class MainApp extends BaseApplication {

  /**
   * Matches the current pid against the running app processes to get this process's name. It
   * returns null for a null context, a missing ActivityManager, no match, or a
   * NullPointerException, such as one thrown by iterating a null process list.
   */
  private String getCurrentProcessName(Context context) {
    if (context == null) {
      return null;
    }
    try {
      ActivityManager activityManager = (ActivityManager)
          context.getSystemService(Context.ACTIVITY_SERVICE);
      if (activityManager != null) {
        for (ActivityManager.RunningAppProcessInfo process :
            activityManager.getRunningAppProcesses()) {
          if (process.pid == android.os.Process.myPid()) {
            return process.processName;
          }
        }
      }
    } catch (NullPointerException e) {
      return null;
    }
    return null;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs right after the base context is attached, so it happens before onCreate.
    StartupInstaller.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Tags every later crash report from this process with build identifiers.
    FirebaseCrashlytics.getInstance().setCustomKey("GIT_SHA", "75051d9");
    FirebaseCrashlytics.getInstance().setCustomKey("BUILD_TIME", "2024-12-06T06:24Z");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      String procName = getCurrentProcessName(this);
      String pkgName = getPackageName();
      // Only a secondary process, whose name differs from the package name, gets a suffixed
      // WebView data directory, because Android P and later reject one directory shared across
      // processes; the main process keeps the default.
      if (!TextUtils.isEmpty(procName) && !pkgName.equals(procName)) {
        try {
          // Failures are ignored, for example when WebView was already used in this process.
          WebView.setDataDirectorySuffix(procName);
        } catch (Exception e) {
        }
      }
    }
    // Debug flags must be set before the tree is planted, because CrashReportingTree checks them
    // on every log call.
    DebugFlags.init(this);
    RemoteConfigHelper.initRemoteConfigs();
    Logger.plant(new CrashReportingTree());
    // The builder enables no checks, so this replaces any earlier VM policy with one that detects
    // nothing.
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
        .build());
    // Picasso loads the app icons ("pkg:", "cmp:" and "apk:" URIs), archive entries, cloud
    // thumbnails, root-only files and SVGs through these handlers.
    try {
      Picasso.setSingletonInstance(new Picasso.Builder(this)
          .addRequestHandler(new AppIconRequestHandler())
          .addRequestHandler(new ArchiveRequestHandler())
          .addRequestHandler(new CloudFileRequestHandler())
          .addRequestHandler(new PrivilegedRequestHandler())
          .addRequestHandler(new SvgRequestHandler())
          .build());
    } catch (IllegalStateException e) {
      // Set by an earlier start of this process.
    }
    // Applies the icon provider stored in settings when the process starts.
    IconManager.getInstance().setProvider(SyraRaSettings.getIconProvider());
    FirebaseMessaging.getInstance().subscribeToTopic("main-production");
  }

  /** A tree which logs important information for crash reporting. */
  static final class CrashReportingTree extends Logger.Tree {

    /**
     * Example: a WARN call with no throwable and message "x", made in debug mode, sets the
     * priority, tag and message keys, then records a new Exception carrying "x". A DEBUG call is
     * dropped at the first check.
     */
    @Override protected void log(int priority, String tag, String message, Throwable t) {
      if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
        // Only log warnings and errors
        return;
      }

      if (!DebugFlags.isDebug()) {
        // If we don't want to log anything don't
        return;
      }

      // Custom keys keep only their latest value, so each logged call overwrites the previous
      // call's priority, tag and message.
      FirebaseCrashlytics.getInstance().setCustomKey("priority", priority);
      FirebaseCrashlytics.getInstance().setCustomKey("tag", tag);
      FirebaseCrashlytics.getInstance().setCustomKey("message", message);

      // If an exception was provided, log that. Otherwise create a log from the message
      if (t == null) {
        // The stack trace of this created Exception starts inside this method, not at the caller's
        // log site.
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
      } else {
        FirebaseCrashlytics.getInstance().recordException(t);
      }
    }

  }
}
