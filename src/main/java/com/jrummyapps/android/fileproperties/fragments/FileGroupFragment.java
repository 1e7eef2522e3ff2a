/*
 * Shows, for one directory, a card for each file category with its file count, total size and
 * share of the directory's total size. The fragment reads its LocalFile from the arguments and
 * listens on the default EventBus for a DirectoryScanTask.ScanResult whose root equals that file.
 * It adds each scanned file to one FileGroup by file type, sorts the groups largest first and
 * inflates one card per group. The groups, directory size and loaded flag go into the saved
 * instance state, and restoreState redraws the cards from them when the view is created again.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import app.core.AppContext;

import app.icons2.IconManager;

import app.fileinfo.DirectoryScanTask;

import app.util.DisplayUtils;
import app.util.StringUtils;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import scroll.ScrollViewHelper;

import theme.ThemeColors;

import ui.BaseFragment2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FileGroupFragment extends BaseFragment2 {

  /**
   * Display order of the cards. It starts in the constructor's order, is re-sorted by size when a
   * matching scan result arrives, and is replaced by the parceled copies on restore.
   */
  private final ArrayList<FileGroup> groups = new ArrayList<>();
  /**
   * The second argument is an extension used only to name a placeholder file in the cache
   * directory, whose icon stands for the whole category on its card.
   */
  private final FileGroup appsGroup = new FileGroup(R.string.apps, "apk");
  private final FileGroup archiveGroup = new FileGroup(R.string.archive, "rpm");
  private final FileGroup sourceGroup = new FileGroup(R.string.source_file, "java");
  private final FileGroup databaseGroup = new FileGroup(R.string.database, "db");
  private final FileGroup documentsGroup = new FileGroup(R.string.documents, "odf");
  private final FileGroup fontsGroup = new FileGroup(R.string.fonts, "ttf");
  private final FileGroup imagesGroup = new FileGroup(R.string.images, "jpg");
  private final FileGroup musicGroup = new FileGroup(R.string.music, "wav");
  private final FileGroup pdfGroup = new FileGroup(R.string.pdf, "pdf");
  private final FileGroup spreadsheetsGroup = new FileGroup(R.string.spreadsheets, "csv");
  private final FileGroup unknownGroup = new FileGroup(R.string.unknown, "unknown");
  private final FileGroup videosGroup = new FileGroup(R.string.videos, "mp4");

  private LocalFile file;
  /**
   * Total size reported by the scan, used as the denominator of each card's percentage.
   */
  private long directorySize;
  /**
   * Set once a matching scan result has been tallied, so a recreated view can redraw without
   * waiting for another scan.
   */
  private boolean loadedResults;

  public FileGroupFragment() {
    groups.add(appsGroup);
    groups.add(musicGroup);
    groups.add(imagesGroup);
    groups.add(archiveGroup);
    groups.add(databaseGroup);
    groups.add(documentsGroup);
    groups.add(pdfGroup);
    groups.add(spreadsheetsGroup);
    groups.add(videosGroup);
    groups.add(sourceGroup);
    groups.add(fontsGroup);
    groups.add(unknownGroup);
  }

  /**
   * Returns first as a share of second, truncated toward zero. For example, 250 of 1000 gives
   * "25%", 999 of 1000 gives "99%", and 5 of 1000 gives 0.005, which is below 0.01, so "< 1%". A
   * zero second returns "0%" before the division.
   */
  private String formatPercent(long first, long second) {
    if (second == 0) {
      return "0%";
    }
    float percent = (1.0f * first) / (1.0f * second);
    if (percent < 0.01f) {
      return "< 1%";
    }
    return String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100f));
  }

  /**
   * Returns quietly when the view does not exist yet. Otherwise it appends one card and an 8dp
   * spacer to the layout for each group, in the current list order.
   */
  private void populateCards() {
    View view = getView();
    if (view == null) {
      return;
    }
    // Hides the loading indicator once there are results to show.
    view.findViewById(R.id.progress).setVisibility(View.GONE);

    NumberFormat nf = NumberFormat.getInstance();
    LayoutInflater inflater = getActivity().getLayoutInflater();
    LinearLayout layout = (LinearLayout) findView(R.id.layout);
    // Lowercased label used in text like "1,234 files, 5.60 MB"; the count is grouped by the
    // default locale's NumberFormat.
    String files = getString(R.string.files).toLowerCase();
    int cardColor = ThemeColors.from(getActivity()).getCardBackgroundColor();
    for (FileGroup group : groups) {

      CardView card = new CardView(getActivity());
      View space = new Space(getActivity());
      View itemView = inflater.inflate(R.layout.fileproperties__list_item_file_detailed, null, false);
      ImageView icon = itemView.findViewById(R.id.icon);
      TextView fileName = itemView.findViewById(R.id.file_name);
      TextView fileInfo = itemView.findViewById(R.id.file_info);
      TextView fileDate = itemView.findViewById(R.id.file_date);
      RelativeLayout iconLayout = itemView.findViewById(R.id.icon_layout);

      String formattedFileSize = Formatter.formatFileSize(getActivity(), group.totalSize);
      String aboutString = nf.format(group.fileCount) + " " + files + ", " + formattedFileSize;

      itemView.setClickable(false);
      // The divider is hidden because the cards are already separated by spacers.
      itemView.findViewById(R.id.item_divider).setVisibility(View.GONE);

      space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(8f)));
      card.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          DisplayUtils.dpToPx(66f)));
      card.setCardElevation(5);
      card.setCardBackgroundColor(cardColor);

      iconLayout.setClickable(false);
      icon.setImageDrawable(IconManager.getInstance().getFileIcon(group.tempFile));
      fileName.setText(group.label);
      fileInfo.setText(aboutString);
      // The date field is reused to show the group's share of the directory size.
      fileDate.setText(formatPercent(group.totalSize, directorySize));

      card.addView(itemView);
      layout.addView(card);
      layout.addView(space);
    }
  }

  /**
   * Stores the file under the "file" argument that onCreate reads back. A fragment made with the
   * bare constructor has no arguments, so onCreate would fail on it.
   */
  public static FileGroupFragment newInstance(LocalFile file) {
    FileGroupFragment fragment = new FileGroupFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering in onCreate and unregistering in onDestroy keeps results that arrive while the
    // view is gone. They are still tallied, populateCards returns early, and onViewCreated draws
    // them later.
    EventBus.getDefault().register(this);
    file = getArguments().getParcelable("file");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__filetypes, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Delivered on the main thread. Results for other roots are ignored, and each matching result
   * adds to the running totals rather than replacing them.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final DirectoryScanTask.ScanResult scanResult) {
    if (file.equals(scanResult.root)) {

      for (LocalFile item : scanResult.files) {
        switch (item.getFileType()) {
          case JAR:
          case ZIP:
          case RAR:
          case TAR:
          case ARCHIVE:
            archiveGroup.addFile(item);
            break;
          case BITMAP:
          case CAMERA:
            imagesGroup.addFile(item);
            break;
          case SOURCE:
          case SHELL:
          case WEB:
            sourceGroup.addFile(item);
            break;
          case VIDEO:
            videosGroup.addFile(item);
            break;
          case AUDIO:
            musicGroup.addFile(item);
            break;
          case DOCUMENT:
          case MSWORD:
            documentsGroup.addFile(item);
            break;
          case PDF:
            pdfGroup.addFile(item);
            break;
          case DATABASE:
            databaseGroup.addFile(item);
            break;
          case SPREADSHEET:
          case MSEXCEL:
            spreadsheetsGroup.addFile(item);
            break;
          case APK:
            appsGroup.addFile(item);
            break;
          case FONT:
            fontsGroup.addFile(item);
            break;
          // Any file type not listed above is counted in the unknown group.
          default:
            unknownGroup.addFile(item);
        }
      }

      // Uses FileGroup.compareTo, so the largest total size comes first.
      Collections.sort(this.groups);
      this.directorySize = scanResult.totalSize;
      this.loadedResults = true;
      populateCards();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("groups", groups);
    outState.putLong("directory-size", directorySize);
    outState.putBoolean("load-results", loadedResults);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    restoreState(savedInstanceState);
    // With no saved state but loadedResults set, this fragment instance outlived its view, so the
    // cards are redrawn from the totals in memory. When there is saved state, restoreState has
    // already drawn them.
    if (savedInstanceState == null && loadedResults) {
      populateCards();
    }

    ObservableScrollView scrollView = view.findViewById(R.id.observablescrollview);
    ScrollViewHelper.setup(getActivity(), scrollView, null);
  }

  /**
   * Reads the keys written by onSaveInstanceState. The groups are replaced and redrawn only when
   * the loaded flag is set and the list is present.
   */
  public void restoreState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }

    loadedResults = savedInstanceState.getBoolean("load-results");
    if (loadedResults) {
      directorySize = savedInstanceState.getLong("directory-size");
      ArrayList<FileGroup> groups = savedInstanceState.getParcelableArrayList("groups");
      if (groups != null) {
        this.groups.clear();
        this.groups.addAll(groups);
        populateCards();
      }
    }
  }

  /**
   * Running count and byte total for one category. It sorts by size and is parcelable, so the
   * totals survive recreation.
   */
  static class FileGroup implements Comparable<FileGroup>, Parcelable {

    final LocalFile tempFile;
    final String extension;
    final String label;
    long totalSize;
    int fileCount;

    FileGroup(int labelId, String extension) {
      this.label = StringUtils.toTitleCase(AppContext.getContext().getString(labelId));
      this.extension = extension;
      // Names a placeholder such as "temp.apk" in the cache directory and creates it empty so the
      // icon lookup has a real file. A failed create is ignored.
      this.tempFile = new LocalFile(AppContext.getContext().getCacheDir(), "temp." + extension);
      try {
        tempFile.createNewFile();
      } catch (IOException e) {
        // ignore
      }
    }

    void addFile(LocalFile file) {
      totalSize += file.length();
      fileCount += 1;
    }

    @Override
    public int compareTo(@NonNull FileGroup another) {
      if (totalSize < another.totalSize) return 1;
      else if (totalSize > another.totalSize) return -1;
      else return 0;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The write order must match the read order in the Parcel constructor. tempFile is not
      // written; it is rebuilt from the extension.
      dest.writeString(this.extension);
      dest.writeString(this.label);
      dest.writeLong(this.totalSize);
      dest.writeInt(this.fileCount);
    }

    protected FileGroup(Parcel in) {
      this.extension = in.readString();
      this.label = in.readString();
      this.totalSize = in.readLong();
      this.fileCount = in.readInt();
      // Rebuilds the placeholder path from the extension without creating the file.
      this.tempFile = new LocalFile(AppContext.getContext().getCacheDir(), "temp." + extension);
    }

    public static final Parcelable.Creator<FileGroup> CREATOR = new Parcelable.Creator<FileGroup>() {
      @Override
      public FileGroup createFromParcel(Parcel source) {
        return new FileGroup(source);
      }

      @Override
      public FileGroup[] newArray(int size) {
        return new FileGroup[size];
      }
    };
  }
}
