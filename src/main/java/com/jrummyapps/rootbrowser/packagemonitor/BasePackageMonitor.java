/*
 * Broadcast receiver that registers itself on the app context when constructed, for package added,
 * replaced and removed actions. It reads the package name from the intent's data and passes each
 * event on to one of three abstract hooks. An update reaches subclasses only as updatePackage,
 * because the REMOVED and ADDED broadcasts flagged as replacing are skipped.
 */
package com.jrummyapps.rootbrowser.packagemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import app.core.AppContext;

/**
 * Follows the installs, updates and removals of packages while the app runs.
 */
public abstract class BasePackageMonitor extends BroadcastReceiver {

  protected BasePackageMonitor() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    // Package broadcasts carry "package:" URIs, and the filter matches none of them without this
    // scheme.
    filter.addDataScheme("package");
    // Registration happens in the constructor, so each subclass instance receives events as soon
    // as it exists.
    AppContext.getContext().registerReceiver(this, filter);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Uri data = intent.getData();
    // "package:a.b" gives "a.b"; a missing URI or action ends the call with no hook run.
    String packageName = data == null ? null : data.getSchemeSpecificPart();
    if (packageName == null || intent.getAction() == null) {
      return;
    }
    // An update sends REMOVED and ADDED with EXTRA_REPLACING, then REPLACED.
    boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
    switch (intent.getAction()) {
      case Intent.ACTION_PACKAGE_ADDED:
        // The ADDED half of an update is skipped, so REPLACED alone reports it.
        if (!replacing) {
          addPackage(packageName);
        }
        break;
      case Intent.ACTION_PACKAGE_REPLACED:
        updatePackage(packageName);
        break;
      case Intent.ACTION_PACKAGE_REMOVED:
        // Likewise the REMOVED half of an update is skipped, so it is not reported as an
        // uninstall.
        if (!replacing) {
          removePackage(packageName);
        }
        break;
    }
  }

  protected abstract void addPackage(String packageName);

  protected abstract void removePackage(String packageName);

  protected abstract void updatePackage(String packageName);
}
