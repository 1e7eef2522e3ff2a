/*
 * Shows a pie chart of how the storage holding a file splits between the file, free space and
 * other used space, plus two tables of file properties and information. On first creation
 * onViewCreated starts DiskUsage and FileInformation tasks on the shared thread pool, and also a
 * DirectoryScanTask for directories. Their results and scan progress arrive as EventBus events on
 * the main thread and are filtered by file. They are then stored in fields and drawn by
 * updateDiskUsagePieChart, addPropertiesToTable and updateDirectoryInfo. Disk usage and file
 * information are kept in instance state and redrawn from it after recreation, without running the
 * tasks again.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.charts.PieSlice;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.fileproperties.tasks.DiskUsage;
import com.jrummyapps.android.fileproperties.tasks.DirectoryScanTask;
import com.jrummyapps.android.fileproperties.tasks.FileInformation;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.ScrollViewHelper;
import com.jrummyapps.android.radiant.RadiantTheme;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.widget.SimpleDivider;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import lib.common.core.drawable.BadgeDrawable;
import lib.common.core.text.label.PercentLabel;
import app.util.ColorUtils;
import lib.common.core.utils.DimenUtils;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilePropertiesFragment extends RadiantSupportFragment {

  private static final String TAG = "FilePropertiesFragment";

  /**
   * The slices are created on the first draw after each view creation and are only updated in
   * place after that.
   */
  private PieChart pieChart;
  private PieSlice itemSlice;
  private PieSlice usedSlice;
  private PieSlice freeSlice;

  private TextView itemText;
  private TextView freeText;
  private TextView usedText;

  private TableLayout propertiesTable;
  private TableLayout informationTable;

  private SimpleDivider informationDivider;

  /**
   * Value views of the size, files and folders rows, captured by label while a table is built;
   * when all three are non-null, updateDirectoryInfo only needs to set their text.
   */
  private TextView fileSizeText;
  private TextView fileCountText;
  private TextView folderCountText;

  // Last scan values, kept so the size, files and folders rows can be added again after a rebuild.
  private long scanSize = -1;
  private int scanFileCount;
  private int scanFolderCount;

  /**
   * Latest event data; onRestoreInstanceState also fills these from saved state.
   */
  private DiskUsage diskUsage;
  private FileInformation fileInformation;
  /**
   * The running scan, kept only so onDestroy can cancel it; it is cleared when the scan's final
   * result arrives.
   */
  private DirectoryScanTask directoryAnalyzer;

  private LocalFile file;
  private String description;

  /**
   * Convert the given properties to a {@link TableLayout}.
   *
   * @param table      The {@link TableLayout}.
   * @param properties The properties.
   */
  private boolean addPropertiesToTable(TableLayout table, List<FileMeta> properties) {
    // Returns false and leaves the table unchanged when the list is null or every entry has an
    // empty value; otherwise it rebuilds the table and returns true.
    if (properties == null) {
      return false;
    }

    // Empty entries are removed from the passed list itself, so the stored FileInformation keeps
    // only the entries that are shown.
    Iterator<FileMeta> iterator = properties.iterator();
    while (iterator.hasNext()) {
      FileMeta property = iterator.next();
      if (TextUtils.isEmpty(property.value)) {
        iterator.remove();
      }
    }

    if (properties.isEmpty()) {
      return false;
    }

    // Rows are rebuilt from scratch on each call, so calling again with an updated list replaces
    // the table contents rather than appending to them.
    table.removeAllViews();

    int labelWidth = DimenUtils.dpToPx(120f);
    int valuePadding = DimenUtils.dpToPx(16f);
    int rowPadding = DimenUtils.dpToPx(6f);

    for (FileMeta property : properties) {
      TableRow row = new TableRow(getActivity());

      TextView labelView = new TextView(getActivity());
      labelView.setLayoutParams(new TableRow.LayoutParams(labelWidth, TableRow.LayoutParams.WRAP_CONTENT));
      labelView.setSingleLine(true);
      labelView.setText(property.label);
      labelView.setPadding(0, rowPadding, 0, rowPadding);
      row.addView(labelView);

      TextView valueView = new TextView(getActivity());
      valueView.setPadding(valuePadding, rowPadding, 0, rowPadding);
      // Values are parsed as HTML, so any markup in a value is rendered instead of shown as text.
      valueView.setText(Html.fromHtml(property.value));
      row.addView(valueView);

      table.addView(row);

      // Labels are compared with the localized resource strings, so these rows are found only when
      // a FileMeta label equals that same text.
      if (property.label.equals(getString(R.string.size))) {
        this.fileSizeText = valueView;
      } else if (property.label.equals(getString(R.string.folders))) {
        this.folderCountText = valueView;
      } else if (property.label.equals(getString(R.string.files))) {
        this.fileCountText = valueView;
      }
    }

    // Here the tables and the information divider only ever change from hidden to visible.
    if (table.getVisibility() != View.VISIBLE) {
      table.setVisibility(View.VISIBLE);
      if (table == informationTable) {
        informationDivider.setVisibility(View.VISIBLE);
      }
    }

    return true;
  }

  /**
   * Returns a whole-number percent truncated toward zero. An empty whole gives "0%", and any share
   * under one percent gives "< 1%". For example, 5 of 1000 is 0.005 and gives "< 1%", while 2 of 3
   * is 0.666 and gives "66%".
   */
  private String formatPercent(long portion, long whole) {
    if (whole == 0) {
      return "0%";
    }

    float percent = portion * 1f / whole;
    if (percent < .01f) {
      return "< 1%";
    }

    return String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100f));
  }

  public static FilePropertiesFragment newInstance(LocalFile file, String description) {
    FilePropertiesFragment fragment = new FilePropertiesFragment();

    Bundle args = new Bundle();
    args.putParcelable("file", file);
    args.putString("description", description);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Once the three value views exist, only their text changes. Before that, size, files and
   * folders rows are added to the property list and the table is rebuilt. If fileInformation has
   * not arrived yet, the rows are added when it arrives.
   */
  private void updateDirectoryInfo(long size, int filesCount, int foldersCount) {
    this.scanSize = size;
    this.scanFileCount = filesCount;
    this.scanFolderCount = foldersCount;

    if (this.fileSizeText != null && this.fileCountText != null && this.folderCountText != null) {
      this.fileSizeText.setText(Formatter.formatFileSize(getActivity(), size));
      this.fileCountText.setText(NumberFormat.getInstance().format(filesCount));
      this.folderCountText.setText(NumberFormat.getInstance().format(foldersCount));
      return;
    }

    if (this.fileInformation == null) {
      return;
    }

    // Counts the entries up to and including the inode row. For [name, path, inode, ...] the loop
    // stops with index 2, so size, files and folders go in just before the inode row. With no
    // inode row, index ends at the list size and the three rows are appended at the end.
    int index = 0;
    // add to the propertiesTable
    Iterator<FileMeta> iterator = fileInformation.properties.iterator();
    while (iterator.hasNext() && !iterator.next().label.equals(getString(R.string.inode))) {
      index++;
    }

    this.fileInformation.properties.add(index, new FileMeta(R.string.size, Formatter.formatFileSize(getActivity(), size)));

    this.fileInformation.properties.add(index + 1, new FileMeta(R.string.files, NumberFormat.getInstance().format(filesCount)));
    this.fileInformation.properties.add(index + 2, new FileMeta(R.string.folders, NumberFormat.getInstance().format(foldersCount)));
    // The rebuild finds the three new rows by label and stores their value views, so later calls
    // take the text-only path above.
    addPropertiesToTable(propertiesTable, fileInformation.properties);
  }

  /**
   * Draws diskUsage into the chart and the three legend rows. The other slice and its legend text
   * use usedSpace minus fileSize, so the file's own share is not counted twice.
   */
  private void updateDiskUsagePieChart() {
    if (diskUsage == null) {
      Log.d(TAG, "updateDiskUsagePieChart() called when disk usage isn't ready");
      return;
    }

    RadiantTheme radiant = getRadiant();
    int itemColor = radiant.getPrimaryColor();
    int freeColor = radiant.getAccentColor();
    int usedColor = radiant.getTextColor();

    // Keeps the item slice distinguishable from the free slice when the theme's primary and accent
    // colors are equal.
    if (itemColor == freeColor) {
      itemColor = ColorUtils.darken(itemColor);
    }

    if (itemSlice == null || freeSlice == null || usedSlice == null) {
      itemSlice = new PieSlice(diskUsage.fileSize, itemColor);
      freeSlice = new PieSlice(diskUsage.freeSpace, freeColor);
      usedSlice = new PieSlice(diskUsage.usedSpace - diskUsage.fileSize, usedColor);
      pieChart.addPieSlice(itemSlice);
      pieChart.addPieSlice(freeSlice);
      pieChart.addPieSlice(usedSlice);
    } else {
      itemSlice.setValue(diskUsage.fileSize);
      freeSlice.setValue(diskUsage.freeSpace);
      usedSlice.setValue(diskUsage.usedSpace - diskUsage.fileSize);
      pieChart.update();
    }

    itemText.setText(Html.fromHtml("<strong>" + getString(R.string.file_size) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.fileSize) + "</small>"));
    freeText.setText(Html.fromHtml("<strong>" + getString(R.string.free) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.freeSpace) + "</small>"));
    usedText.setText(Html.fromHtml("<strong>" + getString(R.string.other) + "</strong> <small>" + Formatter.formatFileSize(getActivity(), diskUsage.usedSpace - diskUsage.fileSize) + "</small>"));

    // Badge percents are shares of totalSpace; the other badge uses totalSpace minus freeSpace
    // minus fileSize.
    PercentLabel itemLabel = new PercentLabel(getActivity(), formatPercent(diskUsage.fileSize, diskUsage.totalSpace));
    itemLabel.setMargin(0);
    Drawable itemDrawable = new BadgeDrawable(itemLabel, itemColor, Color.WHITE);
    PercentLabel freeLabel = new PercentLabel(getActivity(), formatPercent(diskUsage.freeSpace, diskUsage.totalSpace));
    freeLabel.setMargin(0);
    Drawable freeDrawable = new BadgeDrawable(freeLabel, freeColor, Color.WHITE);
    PercentLabel usedLabel = new PercentLabel(getActivity(), formatPercent(diskUsage.totalSpace - diskUsage.freeSpace - diskUsage.fileSize, diskUsage.totalSpace));
    usedLabel.setMargin(0);
    Drawable usedDrawable = new BadgeDrawable(usedLabel, usedColor, Color.WHITE);

    int iconSize = DimenUtils.dpToPx(32f);
    // setCompoundDrawables draws with the bounds already set on each drawable, so each 32dp badge
    // needs its bounds before it is attached.
    itemDrawable.setBounds(0, 0, iconSize, iconSize);
    freeDrawable.setBounds(0, 0, iconSize, iconSize);
    usedDrawable.setBounds(0, 0, iconSize, iconSize);

    itemText.setCompoundDrawables(itemDrawable, null, null, null);
    freeText.setCompoundDrawables(freeDrawable, null, null, null);
    usedText.setCompoundDrawables(usedDrawable, null, null, null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__fragment_properties, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // The scan is cancelled only when the activity is finishing. On a configuration change it
    // keeps running, and its later events can still reach the recreated fragment through the
    // EventBus, since that fragment has saved state and starts no scan of its own.
    if (getActivity() != null && getActivity().isFinishing() && directoryAnalyzer != null) {
      directoryAnalyzer.cancel(true);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @SuppressWarnings("unused, checkstyle:JavadocMethod")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DiskUsage diskUsage) {
    // file is set in onViewCreated; events for any other file are ignored.
    if (file.equals(diskUsage.file)) {
      this.diskUsage = diskUsage;
      updateDiskUsagePieChart();
    }
  }

  @SuppressWarnings("unused, checkstyle:JavadocMethod")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileInformation fileInformation) {
    if (file.equals(fileInformation.file)) {
      // When a description was given, it becomes the first information row of each newly arrived
      // FileInformation.
      if (!TextUtils.isEmpty(description)) {
        fileInformation.information.add(0, new FileMeta(R.string.description, description));
      }
      this.fileInformation = fileInformation;
      // Dropping the old value views makes updateDirectoryInfo insert size, files and folders rows
      // into this new list, instead of only updating text in the table being replaced.
      this.fileSizeText = null;
      this.fileCountText = null;
      this.folderCountText = null;
      addPropertiesToTable(propertiesTable, fileInformation.properties);
      addPropertiesToTable(informationTable, fileInformation.information);
      // scanSize stays -1 until a scan event arrives, so this re-applies only values that a scan
      // has actually reported.
      if (scanSize >= 0) {
        updateDirectoryInfo(scanSize, scanFileCount, scanFolderCount);
      }
    }
  }

  @SuppressWarnings("unused, checkstyle:JavadocMethod")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DirectoryScanTask.DirectoryScanResult result) {
    if (file.equals(result.file)) {
      // A finished scan no longer needs cancelling in onDestroy.
      directoryAnalyzer = null;
      if (diskUsage != null) {
        // The scanned total replaces the disk usage file size, so the item slice reflects the
        // directory's contents.
        diskUsage.fileSize = result.size;
      }
      updateDirectoryInfo(result.size, result.fileCount, result.folderCount);
      updateDiskUsagePieChart();
    }
  }

  @SuppressWarnings("unused, checkstyle:JavadocMethod")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DirectoryScanTask.DirectoryScanProgress progress) {
    if (file.equals(progress.file)) {
      // Once disk usage has arrived, progress replaces its fileSize with the running total.
      if (diskUsage != null) {
        diskUsage.fileSize = progress.size;
      }
      updateDirectoryInfo(progress.size, progress.fileCount, progress.folderCount);
      updateDiskUsagePieChart();
    }
  }

  /**
   * Only reads the saved objects; onViewCreated calls this first and draws them once the views
   * have been found.
   */
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      diskUsage = savedInstanceState.getParcelable("disk-usage");
      fileInformation = savedInstanceState.getParcelable("file-information");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("disk-usage", diskUsage);
    outState.putParcelable("file-information", fileInformation);
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {

    // Runs before the views are looked up, so diskUsage and fileInformation are in place for the
    // drawing at the end of this method.
    onRestoreInstanceState(savedInstanceState);

    description = getArguments().getString("description", null);
    file = getArguments().getParcelable("file");

    ObservableScrollView listView = (ObservableScrollView) rootView.findViewById(R.id.layout_fileproperties);
    pieChart = (PieChart) rootView.findViewById(R.id.piechart);
    // a newly inflated chart has no slices yet
    itemSlice = usedSlice = freeSlice = null;
    itemText = (TextView) rootView.findViewById(R.id.text_item);
    freeText = (TextView) rootView.findViewById(R.id.text_free);
    usedText = (TextView) rootView.findViewById(R.id.text_used);
    propertiesTable = (TableLayout) rootView.findViewById(R.id.table_properties);
    informationTable = (TableLayout) rootView.findViewById(R.id.table_file_information);
    informationDivider = (SimpleDivider) rootView.findViewById(R.id.divider_file_information);

    ScrollViewHelper.registerScrollView(getActivity(), listView, null);

    // Tasks start only on first creation; after recreation the restored data is drawn instead.
    if (savedInstanceState == null) {
      new DiskUsage(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      new FileInformation(new LocalFile(file)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

      if (file.isDirectory()) {
        directoryAnalyzer = new DirectoryScanTask(file);
        directoryAnalyzer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }

    // Draws whatever is already available, which after recreation is the restored data.
    if (diskUsage != null) {
      updateDiskUsagePieChart();
    }

    if (fileInformation != null) {
      addPropertiesToTable(propertiesTable, fileInformation.properties);
      addPropertiesToTable(informationTable, fileInformation.information);
    }
  }

  /**
   * Clears the extras held by file and gathers file information again. The result comes back
   * through onEvent(FileInformation), which rebuilds both tables and re-adds any scan rows.
   */
  public void restat() {
    file.getExtras().clear();
    new FileInformation(new LocalFile(file)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
