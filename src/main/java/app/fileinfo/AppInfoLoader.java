/*
 * Reads an APK's package data off the main thread and posts the results piecewise on the default
 * EventBus, each event tagged with the file. The order is: package info, sorted permissions when
 * any remain, launch intent and install state, a list of name/value entries, the signature digest,
 * the target SDK, and finally the min SDK read from the installed manifest. cancel sets a flag
 * that is checked before some of these posts, so a cancelled run stops early but keeps what it
 * already posted. A failed package lookup is logged and ends the run.
 */
package app.fileinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.fileproperties.models.AppPermission;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.LocalFile;

import exceptions.PackageLookupException;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import util.DateFormats;
import app.util.Logger;
import app.util.PackageNames;
import app.util.StringUtils;

import app.core.AppContext;
import mg.UidRegistry;
import sdk.SdkVersions;

import org.xmlpull.v1.XmlPullParser;
import org.greenrobot.eventbus.EventBus;

public class AppInfoLoader implements Runnable {

  /**
   * Every event carries the source file so subscribers can tell results for different files apart.
   */
  public static class BaseEvent {

    public final LocalFile file;

    public BaseEvent(LocalFile file) {
      this.file = file;
    }

  }

  public static final class LaunchIntentEvent extends BaseEvent {
    public final Intent intent;
    public final boolean launchable;

    public LaunchIntentEvent(LocalFile file, Intent intent, boolean launchable) {
      super(file);
      this.intent = intent;
      this.launchable = launchable;
    }
  }

  public static final class PackageInfoEvent extends BaseEvent {

    public final PackageInfo packageInfo;

    public PackageInfoEvent(LocalFile file, PackageInfo packageInfo) {
      super(file);
      this.packageInfo = packageInfo;
    }
  }

  public static final class SingleMetaEvent extends BaseEvent {

    public final FileMeta meta;

    public SingleMetaEvent(LocalFile file, FileMeta meta) {
      super(file);
      this.meta = meta;
    }
  }

  public static final class FileMetaListEvent extends BaseEvent {

    public final ArrayList<FileMeta> metas;

    public FileMetaListEvent(LocalFile file, ArrayList<FileMeta> metas) {
      super(file);
      this.metas = metas;
    }
  }

  /**
   * Checked before the package-info, permissions, entry-list and signature posts; the target and
   * min SDK posts have no check.
   */
  private boolean cancelled;

  private final LocalFile file;

  public AppInfoLoader(LocalFile file) {
    this.file = file;
  }

  public static class PermissionsEvent extends BaseEvent {

    public final ArrayList<AppPermission> permissions;

    public PermissionsEvent(LocalFile file, ArrayList<AppPermission> permissions) {
      super(file);
      this.permissions = permissions;
    }

  }

  public void cancel() {
    cancelled = true;
  }

  @Override
  public void run() {
    Context context = AppContext.getContext();
    PackageManager packageManager = context.getPackageManager();

    try {
      PackageInfo packageInfo =
          PackageNames.getPackageInfo(file, PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES
              | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
      if (cancelled) {
        return;
      }

      EventBus.getDefault().post(new PackageInfoEvent(file, packageInfo));

      final ArrayList<AppPermission> appPermissions = new ArrayList<AppPermission>();
      // Packages that request no permissions have no array at all
      if (packageInfo.requestedPermissions != null) {
        for (String permissionName : packageInfo.requestedPermissions) {
          try {
            // getPermissionInfo throws NameNotFoundException for a permission not defined on this
            // device; the empty catch skips such entries.
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permissionName, 0);
            AppPermission appPermission = new AppPermission(permissionInfo, packageManager);
            // Permissions lacking a label or a description are left out of the list.
            if (!TextUtils.isEmpty(appPermission.label) && !TextUtils.isEmpty(appPermission.description)) {
              appPermissions.add(appPermission);
            }
          } catch (Exception ignored) {}
        }
      }

      if (!appPermissions.isEmpty()) {
        // Sorting by label first means each protection-level group below keeps alphabetical order.
        Collections.sort(appPermissions, new Comparator<AppPermission>() {
          @Override
          public int compare(AppPermission l, AppPermission r) {
            return l.label.compareToIgnoreCase(r.label);
          }
        });

        // Groups are emitted dangerous, then signature, then normal. A protectionLevel equal to
        // none of these three values, such as one carrying extra flag bits, is not copied into the
        // posted list.
        int[] SORTED_PERMISSION_LEVELS = new int[]{PermissionInfo.PROTECTION_DANGEROUS,
            PermissionInfo.PROTECTION_SIGNATURE, PermissionInfo.PROTECTION_NORMAL};
        ArrayList<AppPermission> sortedAppPermissions = new ArrayList<AppPermission>();
        for (int permissionLevel : SORTED_PERMISSION_LEVELS) {
          for (AppPermission p : appPermissions) {
            if (p.info.protectionLevel == permissionLevel) {
              sortedAppPermissions.add(p);
            }
          }
        }
        if (cancelled) {
          return;
        }
        EventBus.getDefault().post(new PermissionsEvent(file, sortedAppPermissions));
      }

      Intent launchIntent = null;
      PackageInfo appPackageInfo = null;
      boolean isInstalled = false;
      // getLaunchIntentForPackage returns null for a package without a launcher activity, while
      // getPackageInfo throws NameNotFoundException when the package is not installed.
      try {
        launchIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
        appPackageInfo = packageManager.getPackageInfo(packageInfo.packageName, 0);
        isInstalled = true;
      } catch (PackageManager.NameNotFoundException ignored) {
        // The package is not installed
      } finally {
        // Posted in both outcomes; for an uninstalled package the intent is null and launchable is
        // false.
        EventBus.getDefault().post(new LaunchIntentEvent(file, launchIntent, isInstalled));
      }

      ArrayList<FileMeta> metas = new ArrayList<FileMeta>();
      metas.add(new FileMeta(R.string.package_name, packageInfo.packageName));
      metas.add(new FileMeta(R.string.version_code, Integer.toString(packageInfo.versionCode)));
      // Data directory, uid and install times exist only for an installed copy of the package.
      if (isInstalled && appPackageInfo != null) {
        final Format format = DateFormats.getDateTimeFormat();
        final int uid = appPackageInfo.applicationInfo.uid;
        final String uidName = UidRegistry.getName(uid);
        metas.add(new FileMeta(R.string.data_dir, appPackageInfo.applicationInfo.dataDir));
        // Formats as number and registry name joined by a slash, for example uid 10057 gives
        // "10057/" followed by its name.
        metas.add(new FileMeta(R.string.uid, String.format(Locale.ENGLISH, "%d/%s", uid, uidName)));
        metas.add(new FileMeta(R.string.installed, format.format(appPackageInfo.firstInstallTime)));
        metas.add(new FileMeta(R.string.updated, format.format(appPackageInfo.lastUpdateTime)));
      }
      if (cancelled) {
        return;
      }
      EventBus.getDefault().post(new FileMetaListEvent(file, metas));

      // Get app certificate
      PackageInfo pak = PackageNames.getPackageInfo(file, PackageManager.GET_SIGNATURES);
      // A null or empty signature array posts no signature entry.
      if (pak.signatures != null) {
        StringBuilder allSignatures = new StringBuilder();
        int length = pak.signatures.length;
        if (length > 0) {
          for (int i = 0; i < length; i++) {
            // Each signature is MD5-hashed and hex-encoded; digests are joined with newlines, with
            // none after the last.
            allSignatures.append(StringUtils.toHexString(StringUtils.digest(pak.signatures[i].toByteArray(), "MD5")));
            if (i < length - 1) {
              allSignatures.append('\n');
            }
          }

          if (cancelled) {
            return;
          }
          EventBus.getDefault().post(new SingleMetaEvent(file, new FileMeta(R.string.signature, allSignatures.toString())));
        }
      }

      EventBus.getDefault().post(new SingleMetaEvent(file, new FileMeta(R.string.target_sdk,
          SdkVersions.describe(packageInfo.applicationInfo.targetSdkVersion))));

      try {
        // createPackageContext only works for an installed package; otherwise the catch below ends
        // this step silently and no min SDK is posted.
        Context foreignContext = context.createPackageContext(packageInfo.packageName, 0);
        AssetManager assetManager = foreignContext.getAssets();

        XmlPullParser parser = assetManager.openXmlResourceParser("AndroidManifest.xml");

        int eventType = parser.getEventType();

        // Walks tokens until the first uses-sdk start tag, posts its minSdkVersion if present, and
        // then stops.
        while (eventType != XmlPullParser.END_DOCUMENT) {
          System.out.println(parser.getName());
          if (eventType == XmlPullParser.START_TAG) {
            if (parser.getName().equals("uses-sdk")) {
              for (int i = 0; i < parser.getAttributeCount(); i++) {
                System.out.println(parser.getAttributeName(i));
                if (parser.getAttributeName(i).equals("minSdkVersion")) {
                  // A value that is not a decimal integer throws here, and the outer catch ends
                  // the scan without a min SDK.
                  int minSdkVer = Integer.parseInt(parser.getAttributeValue(i));
                  EventBus.getDefault().post(new SingleMetaEvent(file,
                      new FileMeta(R.string.min_sdk, SdkVersions.describe(minSdkVer))));
                }
              }
              break;
            }
          }
          eventType = parser.nextToken();
        }

      } catch (Exception ignored) {
      }
    } catch (PackageLookupException e) {
      // Either package read can throw this; events posted before the failure are not withdrawn.
      Logger.error(e);
    }
  }
}
