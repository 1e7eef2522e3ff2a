/*
 * Shows details of an Android package file or installed app: header, open/install button, APK
 * properties, running processes, permissions and a storage pie chart. onViewCreated either starts
 * an AppInfoLoader on a background executor or rebuilds everything from a saved Bundle. Loaders
 * and size queries report back through the default EventBus; the MAIN-mode subscribers store each
 * result in a field and call the matching bind method. The fragment must stay registered from
 * onCreate to onDestroy for any of this to reach it. Those same fields are written to and read
 * from the saved state, so every section can be redrawn after recreation without reloading.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.fileproperties.models.AppPermission;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.widget.SimpleDivider;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.fileinfo.AppInfoLoader;
import app.fileinfo.ProcessInfoLoader;

import app.icons2.CircleIconDrawable;

import app.report.Shell;

import app.shell.ShellCommands;

import app.util.ColorUtils;
import app.util.DisplayUtils;
import app.util.IntentFactory;
import app.util.Logger;
import app.util.PackageNames;
import app.util.StringUtils;
import bolts.Task;

import texticon.TextIconBuilder;

import storage.StorageUtils;

import app.core.AppContext;

import com.jrummyapps.android.charts.PieSlice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import root.RootUtils;

import scroll.ScrollViewHelper;

import theme.ThemeColors;

import ui.BaseFragment2;

public class AppDetailsFragment extends BaseFragment2 {

  /**
   * Kept so onDestroy can cancel the background load; stays null when state was restored instead
   * of loaded.
   */
  private AppInfoLoader loader;

  /**
   * The file being shown, read from the "file" argument; every loader event is compared against it
   * to drop events meant for other instances.
   */
  LocalFile file;

  /**
   * Process rows and names accumulate across ProcessInfoResult events and are reset to null by the
   * force-stop button.
   */
  ArrayList<FileMeta> processMetadata;
  ArrayList<String> processNames;
  private ArrayList<FileMeta> apkMetadata;
  PackageInfo packageInfo;
  private ArrayList<AppPermission> permissions;
  private PackageStats packageStats;
  /**
   * Fallback storage figures, set only when the per-package size query fails and mount-point stats
   * are used instead.
   */
  private DiskUsage diskUsage;

  /**
   * Set once a StatsFailure arrives and saved, so a restored instance hides the chart rather than
   * rebinding it.
   */
  private boolean hideChart;
  Intent launcherIntent;
  /**
   * Set from the launch-intent event's launchable flag; used only when there is no launcher
   * intent, to choose app info over install.
   */
  boolean installedPackage;

  /**
   * The file travels in the arguments Bundle under "file", which onViewCreated reads back.
   */
  public static AppDetailsFragment newInstance(LocalFile file) {
    AppDetailsFragment fragment = new AppDetailsFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Shows one legend line: a circular percent badge as the left drawable, then the upper-cased
   * name, a pad and the formatted size.
   */
  private void showStorageStat(int textViewId, String statName, long amount, long totalAmount, int color) {
    Drawable icon = new TextIconBuilder(getActivity(), formatPercent(amount, totalAmount)).build(0);
    Drawable drawable = new CircleIconDrawable(icon, color, Color.WHITE);
    // setCompoundDrawables draws with the drawable's own bounds, so a 32dp square must be set
    // first or the icon would not show.
    drawable.setBounds(0, 0, DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32));

    TextView textView = (TextView) findView(textViewId);
    String pad = "";
    // Pads short names with "A" characters up to six characters in all; e.g. "App" (3 chars) loops
    // for n = 3, 4, 5 and gets "AAA". Names of six or more characters get no pad.
    for (int n = statName.length(); n <= 5; n++) {
      pad += "A";
    }
    // Masking with 0xFFFFFF drops the alpha byte so the accent color fits the six-digit #RRGGBB
    // form the font tag uses.
    String hex = String.format("#%06X", (0xFFFFFF & ThemeColors.from(getActivity()).getAccentColor()));
    String spannableText = "<strong>" + statName.toUpperCase() + "<font color='" + hex + "'>" + pad + "</font></strong>" + Formatter.formatFileSize(getActivity(), amount);
    textView.setText(Html.fromHtml(spannableText));
    textView.setCompoundDrawables(drawable, null, null, null);
    textView.setVisibility(View.VISIBLE);
  }

  /**
   * Appends one row: a single-line title in a fixed 120dp column, then the value, which is parsed
   * as HTML so values may carry markup.
   */
  private void addMetaRow(TableLayout table, FileMeta fileMeta) {
    int metaTitleWidth = DisplayUtils.dpToPx(120);
    int dp16 = DisplayUtils.dpToPx(16);
    int dp6 = DisplayUtils.dpToPx(6);
    TableRow row = new TableRow(getActivity());

    TextView metaTitle = new TextView(getActivity());
    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(metaTitleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

    metaTitle.setLayoutParams(layoutParams);
    metaTitle.setSingleLine(true);
    metaTitle.setText(fileMeta.originalTitle);
    metaTitle.setPadding(0, dp6, 0, dp6);
    row.addView(metaTitle);

    TextView metaValue = new TextView(getActivity());
    metaValue.setPadding(dp16, dp6, 0, dp6);
    metaValue.setText(Html.fromHtml(fileMeta.value));
    row.addView(metaValue);

    table.addView(row);
  }

  /**
   * Returns false, leaving the table untouched, when the list is null or has nothing left after
   * filtering; otherwise replaces every row with one per entry.
   */
  private boolean fillTable(int tableId, List<FileMeta> metas, boolean ignoreEmpty) {
    // if meta is null, fail
    if (metas == null) return false;

    // Entries are removed from the caller's own list, so with ignoreEmpty the stored field itself
    // loses its empty-valued metas.
    if (ignoreEmpty) {
      // Remove the meta if the value is empty
      Iterator<FileMeta> it = metas.iterator();
      while (it.hasNext()) {
        FileMeta fileMeta = it.next();
        if (TextUtils.isEmpty(fileMeta.value)) it.remove();
      }
    }

    if (metas.isEmpty()) return false;

    TableLayout table = (TableLayout) findView(tableId);
    // Clearing first lets this be called again with a grown list without duplicating rows.
    table.removeAllViews();

    for (FileMeta fileMeta : metas) {
      addMetaRow(table, fileMeta);
    }

    return true;
  }

  /**
   * E.g. 50 of 200 gives 0.25 and "25%"; 1 of 1000 gives 0.001, under 0.01, so "< 1%". The cast
   * truncates, so 0.999 shows "99%". A zero total returns "0%" before any division.
   */
  private String formatPercent(long amount, long totalAmount) {
    if (totalAmount == 0) {
      return "0%";
    }
    float percent = 1.0f * amount / totalAmount;
    if (percent < 0.01f) {
      return "< 1%";
    }
    return String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100));
  }

  private void bindAppHeader() {
    if (packageInfo == null) return;
    // The icon is requested from Picasso with an "apk:" URI built from the package's source path.
    Uri uri = Uri.parse("apk:" + packageInfo.applicationInfo.sourceDir);
    ImageView icon = (ImageView) findView(R.id.launcher_icon);
    Picasso.get().load(uri).into(icon);
    ((TextView) findView(R.id.app_name)).setText(PackageNames.LabelResolver.getInstance().getLabel(packageInfo.applicationInfo));
  }

  private void bindPropertiesSection() {
    if (apkMetadata == null || apkMetadata.isEmpty()) return;
    TableLayout table = (TableLayout) findView(R.id.properties_table);

    // The table and its divider are revealed only the first time data arrives; later calls just
    // refill it.
    if (table.getVisibility() == View.GONE) {
      table.setVisibility(View.VISIBLE);
      findView(R.id.properties_divider).setVisibility(View.VISIBLE);
    }

    // Empty values are kept here, unlike the process table.
    fillTable(R.id.properties_table, apkMetadata, false);
  }

  /**
   * Called once per ProcessInfoResult, so the table is refilled with all rows gathered so far each
   * time.
   */
  private void bindProcessSection() {
    if (processMetadata == null || processMetadata.isEmpty()) return;
    final TableLayout table = (TableLayout) findView(R.id.table_process_info);
    final View divider = findView(R.id.process_divider);

    if (table.getVisibility() == View.GONE) {
      table.setVisibility(View.VISIBLE);
      divider.setVisibility(View.VISIBLE);
    }

    fillTable(R.id.table_process_info, processMetadata, true);

    Button button = (Button) findView(R.id.button_force_stop);
    // Force stop kills every listed process, hides the section and nulls both lists so the reload
    // that follows starts from empty. The button stays disabled until a new result rebinds this
    // section.
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (String processName : processNames) {
          am.killBackgroundProcesses(processName);
        }

        table.removeAllViews();
        divider.setVisibility(View.GONE);
        table.setVisibility(View.GONE);
        processMetadata = null;
        processNames = null;

        v.setEnabled(false);
        new Thread(new ProcessInfoLoader(packageInfo.packageName)).start();
      }
    });
    // Re-enables the button that a previous force stop disabled.
    button.setEnabled(true);
  }

  /**
   * Label and action follow the same priority: a launcher intent means Open, else an installed
   * package means App info, else Install from the source path.
   */
  private void bindMainButton() {
    final Button button = (Button) findView(R.id.main_app_button);
    if (launcherIntent == null) {
      if (installedPackage) {
        button.setText(R.string.app_info);
      } else {
        button.setText(R.string.install);
      }
    } else {
      button.setText(R.string.open);
    }
    button.setEnabled(true);

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (launcherIntent != null) {
          try {
            startActivity(launcherIntent);
          } catch (ActivityNotFoundException e) {
            startActivity(IntentFactory.createAppInfoIntent(packageInfo.packageName));
          }
        } else if (installedPackage) {
          startActivity(IntentFactory.createAppInfoIntent(packageInfo.packageName));
        } else {
          startActivity(IntentFactory.createInstallIntent(packageInfo.applicationInfo.sourceDir));
        }
      }
    });
  }

  /**
   * Fallback chart from mount-point stats: the file's own size, free space, and the rest of used
   * space as "other".
   */
  private void bindStorageChart() {
    if (diskUsage == null) return;
    ThemeColors themeColors = ThemeColors.from(getActivity());
    int primaryColor = themeColors.getPrimaryColor();
    int secondaryColor = themeColors.getAccentColor();
    int tertiaryColor = themeColors.getTertiary();
    // Primary is darkened when it equals the accent so the first two slices stay distinguishable.
    if (primaryColor == secondaryColor) {
      primaryColor = ColorUtils.darken(primaryColor);
    }
    final PieSlice appSlice = new PieSlice(diskUsage.appSize, primaryColor);
    final PieSlice freeSlice = new PieSlice(diskUsage.freeSize, secondaryColor);
    // "Other" is used minus the app; e.g. total 100, free 40, used 60, app 5 gives slices 5, 40
    // and 55.
    final PieSlice otherSlice = new PieSlice(diskUsage.usedSize - diskUsage.appSize, tertiaryColor);

    showStorageStat(R.id.text_item, getString(R.string.app), diskUsage.appSize, diskUsage.totalSize, primaryColor);
    showStorageStat(R.id.text_free, getString(R.string.free), diskUsage.freeSize, diskUsage.totalSize, secondaryColor);
    showStorageStat(R.id.text_used, getString(R.string.other), diskUsage.usedSize - diskUsage.appSize, diskUsage.totalSize, tertiaryColor);

    CircularProgressBar progressBar = (CircularProgressBar) findView(R.id.progress);
    PieChart pieChart = (PieChart) findView(R.id.piechart);
    pieChart.clearChart();
    pieChart.addPieSlice(appSlice);
    pieChart.addPieSlice(freeSlice);
    pieChart.addPieSlice(otherSlice);
    pieChart.setVisibility(View.VISIBLE);
    pieChart.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Draws the chart from per-package sizes and wires the clear buttons; percentages are relative
   * to the package's own total, not to the disk.
   */
  private void bindStorageSection() {
    if (packageStats == null) return;
    // Internal and external parts are summed per group; e.g. code 10 MB, data 4 MB, cache 1 MB
    // give a total of 15 MB, so the app shows 66%, data 26% and cache 6%.
    final long appSize = packageStats.codeSize + packageStats.externalCodeSize + packageStats.externalObbSize;
    final long cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
    final long dataSize = packageStats.dataSize + packageStats.externalDataSize + packageStats.externalMediaSize;
    long totalSize = appSize + cacheSize + dataSize;

    ThemeColors themeColors = ThemeColors.from(getActivity());
    int primaryColor = themeColors.getPrimaryColor();
    int secondaryColor = themeColors.getAccentColor();
    int tertiaryColor = themeColors.getTertiary();
    if (primaryColor == secondaryColor) {
      primaryColor = ColorUtils.darken(primaryColor);
    }
    final PieSlice appSlice = new PieSlice(appSize, primaryColor);
    final PieSlice dataSlice = new PieSlice(dataSize, secondaryColor);
    final PieSlice otherSlice = new PieSlice(cacheSize, tertiaryColor);

    showStorageStat(R.id.text_item, getString(R.string.app), appSize, totalSize, primaryColor);
    // The free and used legend views are reused here for data and cache.
    showStorageStat(R.id.text_free, getString(R.string.data), dataSize, totalSize, secondaryColor);
    showStorageStat(R.id.text_used, getString(R.string.cache), cacheSize, totalSize, tertiaryColor);

    // Bind app actions
    View appActionsLayout = findView(R.id.app_actions_layout);
    View clearCacheButton = (Button) findView(R.id.button_clear_cache);
    View clearDataButton = (Button) findView(R.id.button_clear_data);
    // With su, deletes the app's internal and external cache directories through the shell off the
    // main thread, then re-queries sizes on the main thread; without su, opens the app info screen
    // instead.
    clearCacheButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (RootUtils.isSuAvailable()) {
          Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
              try {
                // A package context for the target app is how its cache paths are found; if the
                // package is not found nothing is deleted and sizes are not refreshed.
                Context ctx = getActivity().createPackageContext(packageInfo.packageName, 0);
                List<File> pathsToDelete = new ArrayList<>();
                pathsToDelete.add(ctx.getCacheDir());
                pathsToDelete.add(ctx.getExternalCacheDir());
                File[] externalCacheDirs = ctx.getExternalCacheDirs();
                // getExternalCacheDirs may contain null entries for unavailable storage, which the
                // null check below skips.
                if (externalCacheDirs != null) Collections.addAll(pathsToDelete, externalCacheDirs);

                for (File file : pathsToDelete) {
                  if (file != null) ShellCommands.remove(file);
                }

                AppContext.getHandler().post(new Runnable() {
                  @Override
                  public void run() {
                    requestPackageSize();
                  }
                });
              } catch (PackageManager.NameNotFoundException e) {
              }
            }
          });
        } else {
          startActivity(IntentFactory.createAppInfoIntent(packageInfo.packageName));
        }
      }
    });
    // With su, runs "pm clear" for the package on a new thread and then refreshes sizes; otherwise
    // opens the app info screen.
    clearDataButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (RootUtils.isSuAvailable()) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              Shell.SU.run("pm clear " + packageInfo.packageName);
              AppContext.getHandler().post(new Runnable() {
                @Override
                public void run() {
                  requestPackageSize();
                }
              });
            }
          }).start();
        } else {
          startActivity(IntentFactory.createAppInfoIntent(packageInfo.packageName));
        }
      }
    });
    appActionsLayout.setVisibility(View.VISIBLE);
    // Buttons are enabled only when there is something to clear.
    clearCacheButton.setEnabled(cacheSize > 0);
    clearDataButton.setEnabled(dataSize > 0);


    CircularProgressBar progressBar = (CircularProgressBar) findView(R.id.progress);
    PieChart pieChart = (PieChart) findView(R.id.piechart);
    pieChart.clearChart();
    pieChart.addPieSlice(appSlice);
    pieChart.addPieSlice(dataSlice);
    pieChart.addPieSlice(otherSlice);
    pieChart.setVisibility(View.VISIBLE);
    pieChart.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Inflates one row per permission into the layout, then reveals the section; nothing is shown
   * for a null or empty list.
   */
  private void bindPermissions() {
    if (permissions == null || permissions.isEmpty()) return;

    SimpleDivider divider = (SimpleDivider) findView(R.id.permissions_divider);
    LinearLayout permissionsLayout = (LinearLayout) findView(R.id.permissions_layout);
    LayoutInflater inflater = getActivity().getLayoutInflater();

    for (AppPermission permission : permissions) {
      View itemView = inflater.inflate(R.layout.fileproperties__list_item_app_permissions, permissionsLayout, false);

      View protectionColor = itemView.findViewById(R.id.protection_color);
      TextView permissionLabel = (TextView) itemView.findViewById(R.id.permission_label);
      TextView permissionDetails = (TextView) itemView.findViewById(R.id.permission_details);

      // The switch matches the whole protectionLevel value, so only exact dangerous or signature
      // values get their own colors and all other values share the default.
      switch (permission.info.protectionLevel) {
        case PermissionInfo.PROTECTION_DANGEROUS:
          protectionColor.setBackgroundColor(0xFFFF4444);
          break;
        case PermissionInfo.PROTECTION_SIGNATURE:
          protectionColor.setBackgroundColor(0xFF2196F3);
          break;
        default:
          protectionColor.setBackgroundColor(0xFF99CC00);
          break;
      }

      // Labels of 28 or more characters are marked selected, which a TextView needs before marquee
      // ellipsizing will scroll.
      if (permission.label.length() >= 28) {
        permissionLabel.setSelected(true);
      }
      permissionLabel.setText(StringUtils.toTitleCase(permission.label));
      permissionDetails.setText(permission.description);
      permissionsLayout.addView(itemView);
    }

    divider.setVisibility(View.VISIBLE);
    permissionsLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration must precede the loader start in onViewCreated so no result event is missed.
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__appdetails, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The fragment's arguments must contain the "file" set by newInstance.
    file = getArguments().getParcelable("file");

    final ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.observablescrollview);
    ScrollViewHelper.setup(getActivity(), scrollView, null);

    // A fresh start loads everything in the background; a recreated fragment redraws from the
    // saved Bundle and starts no new loader.
    if (savedInstanceState == null) {
      loader = new AppInfoLoader(file);
      Task.BACKGROUND_EXECUTOR.execute(loader);
    } else {
      restoreState(savedInstanceState);
    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);

    // Cancel the loader if the activity is finishing or destroyed
    if (getActivity().isFinishing() || getActivity().isDestroyed()) {
      if (loader != null) loader.cancel();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(AppInfoLoader.PackageInfoEvent event) {
    if (!file.equals(event.file)) return;
    packageInfo = event.packageInfo;
    new Thread(new ProcessInfoLoader(packageInfo.packageName)).start();
    bindAppHeader();
    requestPackageSize();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(AppInfoLoader.PermissionsEvent event) {
    if (!file.equals(event.file)) return;
    permissions = event.permissions;
    bindPermissions();
  }

  /**
   * Calls getPackageSizeInfo by reflection with a stats observer. Every outcome ends in one event:
   * PackageStats on success, DiskUsage from the file's mount point on failure, or StatsFailure if
   * either the fallback or the reflective call throws.
   */
  void requestPackageSize() {
    try {
      PackageManager packageManager = getActivity().getPackageManager();
      Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

      getPackageSizeInfo.invoke(
          packageManager,
          packageInfo.packageName,
          new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
              if (succeeded) {
                // EventBus MAIN delivery moves the observer's result onto the main thread before
                // any view is touched.
                EventBus.getDefault().post(pStats);
              } else {
                try {
                  String mountPointPath = MountPoint.findMountPoint(file.path).getPath();
                  // A file on the root mount is measured on /system instead.
                  if (mountPointPath.equals("/")) {
                    mountPointPath = "/system";
                  }
                  StatFs fs = new StatFs(mountPointPath);
                  // The file's own length is taken as the app's share of the volume.
                  long available = file.length();
                  long free = StorageUtils.getAvailableBytes(fs);
                  long total = StorageUtils.getTotalBytes(fs);
                  // Used space is derived as total minus available.
                  long used = total - free;
                  EventBus.getDefault().post(new DiskUsage(available, free, total, used));
                } catch (Exception e) {
                  EventBus.getDefault().post(new StatsFailure());
                }
              }
            }
          }
      );
    } catch (Exception e) {
      EventBus.getDefault().post(new StatsFailure());
      Logger.error(e);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PackageStats pStats) {
    packageStats = pStats;
    bindStorageSection();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(AppDetailsFragment.DiskUsage diskUsage) {
    this.diskUsage = diskUsage;
    bindStorageChart();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(StatsFailure failure) {
    hideChart = true;
    findView(R.id.chart).setVisibility(View.GONE);
    findView(R.id.storage_divider).setVisibility(View.GONE);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(AppInfoLoader.LaunchIntentEvent event) {
    if (!file.equals(event.file)) return;
    launcherIntent = event.intent;
    installedPackage = event.launchable;
    bindMainButton();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(AppInfoLoader.FileMetaListEvent event) {
    if (!file.equals(event.file)) return;
    apkMetadata = event.metas;
    bindPropertiesSection();
  }

  /**
   * Adds a late-arriving property row unless an equal entry is already in the list, keeping table
   * and list in step.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(AppInfoLoader.SingleMetaEvent event) {
    if (!file.equals(event.file)) return;
    // Assumes the full properties list has already arrived and set apkMetadata.
    if (!apkMetadata.contains(event.meta)) {
      TableLayout table = (TableLayout) findView(R.id.properties_table);
      addMetaRow(table, event.meta);
      apkMetadata.add(event.meta);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ProcessInfoLoader.ProcessInfoResult event) {
    if (processMetadata == null) {
      processMetadata = new ArrayList<>();
    }
    if (processNames == null) {
      processNames = new ArrayList<>();
    }
    processNames.add(event.processName);
    processMetadata.addAll(event.metas);
    bindProcessSection();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Each key here must match the one read back in restoreState.
    super.onSaveInstanceState(outState);
    outState.putParcelable("apk_info", packageInfo);
    outState.putParcelableArrayList("permissions", permissions);
    outState.putParcelable("package_stats", packageStats);
    outState.putParcelable("disk_usage", diskUsage);
    outState.putBoolean("hide_chart", hideChart);
    outState.putParcelable("launcher_intent", launcherIntent);
    outState.putBoolean("is_installed_package", installedPackage);
    outState.putParcelableArrayList("apk_metadata", apkMetadata);
    outState.putParcelableArrayList("process_metadata", processMetadata);
    outState.putStringArrayList("process_names", processNames);
  }

  /**
   * Each bind method returns early when its data is null, so sections that never loaded stay
   * hidden.
   */
  public void restoreState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) return;
    packageInfo = savedInstanceState.getParcelable("apk_info");
    permissions = savedInstanceState.getParcelableArrayList("permissions");
    packageStats = savedInstanceState.getParcelable("package_stats");
    diskUsage = savedInstanceState.getParcelable("disk_usage");
    hideChart = savedInstanceState.getBoolean("hide_chart");
    launcherIntent = savedInstanceState.getParcelable("launcher_intent");
    installedPackage = savedInstanceState.getBoolean("is_installed_package");
    apkMetadata = savedInstanceState.getParcelableArrayList("apk_metadata");
    processMetadata = savedInstanceState.getParcelableArrayList("process_metadata");
    processNames = savedInstanceState.getStringArrayList("process_names");
    bindAppHeader();
    bindPermissions();
    bindMainButton();
    bindPropertiesSection();
    bindProcessSection();
    // Without a saved failure both storage binds run; each returns at once if its own data is
    // missing, so only the source that arrived is drawn.
    if (!hideChart) {
      bindStorageSection();
      bindStorageChart();
    } else {
      findView(R.id.chart).setVisibility(View.GONE);
      findView(R.id.storage_divider).setVisibility(View.GONE);
    }
  }

  /**
   * Parcelable holder for the fallback storage figures, so they survive in saved state.
   */
  private final static class DiskUsage implements Parcelable {

    final long appSize;
    final long freeSize;
    final long totalSize;
    final long usedSize;

    public DiskUsage(long appSize, long freeSize, long totalSize, long usedSize) {
      this.appSize = appSize;
      this.freeSize = freeSize;
      this.totalSize = totalSize;
      this.usedSize = usedSize;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(this.appSize);
      dest.writeLong(this.freeSize);
      dest.writeLong(this.totalSize);
      dest.writeLong(this.usedSize);
    }

    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    protected DiskUsage(Parcel in) {
      this.appSize = in.readLong();
      this.freeSize = in.readLong();
      this.totalSize = in.readLong();
      this.usedSize = in.readLong();
    }

    public static final Parcelable.Creator<DiskUsage> CREATOR = new Parcelable.Creator<DiskUsage>() {
      @Override
      public DiskUsage createFromParcel(Parcel source) {
        return new DiskUsage(source);
      }

      @Override
      public DiskUsage[] newArray(int size) {
        return new DiskUsage[size];
      }
    };
  }

  /**
   * Data-free marker event telling the fragment that no storage figures can be shown.
   */
  private final static class StatsFailure {

  }

}
