/*
 * Keeps an in-memory map from package name to PackageInfo for installed packages, filled once in
 * the background when the shared instance is first requested and then adjusted by the add, remove
 * and update hooks. All map access goes through lock, and getPackages hands out a copy rather than
 * the map itself.
 */
package com.jrummyapps.rootbrowser.packagemonitor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.core.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class AndroidPackageMonitor extends BasePackageMonitor {

  final PackageManager packageManager;
  final int packageFlags;
  final HashMap<String, PackageInfo> packageInfoMap;
  final Object lock;
  boolean loaded;

  AndroidPackageMonitor(int flags) {
    packageManager = AppContext.getContext().getPackageManager();
    packageInfoMap = new HashMap<>();
    lock = new Object();
    packageFlags = flags;
  }

  @Override
  protected void addPackage(String packageName) {
    synchronized (lock) {
      try {
        // A package that cannot be found is left out of the map.
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, packageFlags);
        packageInfoMap.put(packageName, packageInfo);
      } catch (PackageManager.NameNotFoundException e) {
        // ignore
      }
    }
  }

  @Override
  protected void removePackage(String packageName) {
    synchronized (lock) {
      packageInfoMap.remove(packageName);
    }
  }

  @Override
  protected void updatePackage(String packageName) {
    // Remove then re-query, so an update for a package that no longer resolves drops it from the
    // map.
    removePackage(packageName);
    addPackage(packageName);
  }

  public List<PackageInfo> getPackages() {
    synchronized (lock) {
      return new ArrayList<>(packageInfoMap.values());
    }
  }

  AndroidPackageMonitor loadInstalledPackages(Executor executor) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          for (PackageInfo packageInfo : packageManager.getInstalledPackages(packageFlags)) {
            packageInfoMap.put(packageInfo.packageName, packageInfo);
          }
        }
        loaded = true;
      }
    });
    // Returns before the task runs, so getPackages can return an empty list until loading
    // finishes.
    return this;
  }

  public static AndroidPackageMonitor getInstance() {
    return InstanceHolder.instance;
  }

  private static final class InstanceHolder {
    static final AndroidPackageMonitor instance;

    static {
      // Created on the first getInstance call through class initialisation, with flags 0.
      instance = new AndroidPackageMonitor(0).loadInstalledPackages(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

}
