/*
 * Lists the largest files found by a directory scan as a column of cards, each showing a thumbnail
 * or type icon, the size and the file's share of the directory total; tapping a card opens the
 * file. The directory comes from the "file" argument set by newInstance, and results arrive as
 * DirectoryScanResult events on the bus, where those for other directories are ignored. The chosen
 * files and total are kept in fields and in the saved state, and onViewCreated redraws from
 * whichever is present, so a result that lands before the view exists is still shown.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.filepicker.FileOpener;
import com.jrummyapps.android.fileproperties.tasks.DirectoryScanTask;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.sort.FileSorter;
import com.jrummyapps.android.materialviewpager.ViewPagerScrollHelper;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;
import com.squareup.picasso.Picasso;

import common.shared.core.icons.FileIconProvider;
import common.shared.core.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LargeFilesFragment extends RadiantSupportFragment {

  private LocalFile directory;
  private ArrayList<LocalFile> largeFiles;
  private long directorySize;

  /**
   * Gives a whole percent truncated toward zero: 5 of 200 is 0.025, shown as "2%", while 1 of 200
   * is 0.005, shown as "< 1%". A zero total returns "0%" rather than dividing by zero, and
   * Locale.ENGLISH keeps the digits ASCII.
   */
  private String formatPercent(long size, long totalSize) {
    if (totalSize == 0) {
      return "0%";
    }

    // The 1.0f makes this float division; long by long would give 0 for any part smaller than the
    // total.
    float percent = 1.0f * size / totalSize;

    if (percent < 0.01f) {
      return "< 1%";
    }

    return String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100));
  }

  /**
   * Needs the view to exist and largeFiles to be set, and appends one card plus an 8dp spacer per
   * file to the layout, in list order.
   */
  private void loadResult() {
    getViewById(R.id.progress).setVisibility(View.GONE);

    LayoutInflater inflater = getActivity().getLayoutInflater();
    int cardBackground = getRadiant().getBackgroundColor();
    final LinearLayout layout = (LinearLayout) getViewById(R.id.layout);
    final int iconSize = DisplayUtils.dpToPx(48);
    for (final LocalFile file : largeFiles) {
      CardView card = new CardView(getActivity());
      Space space = new Space(getActivity());
      // Inflated with no parent because it is added to the card below.
      View listItem = inflater.inflate(R.layout.fileproperties__list_item_file_detailed, null, false);

      ImageView icon = (ImageView) listItem.findViewById(androidx.media.R.id.icon);
      TextView name = (TextView) listItem.findViewById(R.id.file_name);
      TextView info = (TextView) listItem.findViewById(R.id.file_info);
      TextView date = (TextView) listItem.findViewById(R.id.file_date);
      RelativeLayout iconLayout = (RelativeLayout) listItem.findViewById(R.id.icon_layout);
      View divider = listItem.findViewById(R.id.item_divider);

      // Cards are already separated by Space views, so the row divider is hidden.
      divider.setVisibility(View.GONE);
      long fileSize = file.length();
      space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(8)));
      card.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(66)));
      card.setCardElevation(5.0f);
      card.setCardBackgroundColor(cardBackground);
      iconLayout.setClickable(false);

      Drawable defaultDrawable = FileIconProvider.getInstance().getIcon(file);

      // Tries to decode the file itself as a 48dp square, center-cropped image; if that fails, the
      // type icon from FileIconProvider is shown instead.
      Picasso.get()
          .load(file)
          .resize(iconSize, iconSize)
          .centerCrop()
          .error(defaultDrawable)
          .into(icon);

      name.setText(file.name);
      info.setText(Formatter.formatFileSize(getActivity(), fileSize));
      // The date field is reused to show the percent of the directory size.
      date.setText(formatPercent(fileSize, directorySize));

      card.addView(listItem);
      layout.addView(card);
      layout.addView(space);

      listItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          FileOpener.with(file).open(getActivity());
        }
      });
    }
  }

  /**
   * onCreate reads the directory back from the "file" key, so the fragment has to be built through
   * this method.
   */
  public static LargeFilesFragment newInstance(LocalFile file) {
    LargeFilesFragment fragment = new LargeFilesFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered from onCreate to onDestroy, so results can arrive while no view exists; onEvent
    // checks getView for that case.
    EventBus.getDefault().register(this);
    directory = getArguments().getParcelable("file");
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

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DirectoryScanTask.DirectoryScanResult result) {
    if (directory.equals(result.directory)) {
      largeFiles = new ArrayList<>();
      // After sorting, keeps at most 20 files: the first 10 always, then stops at the first one
      // under 1 MiB (1048576 bytes). For example, with 30 files where the 13th is 900 KB, i
      // reaches 12 and breaks, so 12 are kept.
      FileSorter.sort(result.files, 5, true);
      int count = Math.min(result.files.size(), 20);
      for (int i = 0; i < count; i++) {
        LocalFile file = result.files.get(i);
        if (i >= 10 && file.length() < 1048576) {
          break;
        }
        largeFiles.add(file);
      }
      // The scan's total, not the sum of the kept files, so percentages are of the whole
      // directory.
      directorySize = result.totalSize;
      // With no view yet, the list stays in the field and is drawn from onViewCreated.
      if (getView() != null) {
        loadResult();
      }
    }
  }

  /**
   * Rebuilds the cards from saved state, or from the list kept in memory. With no saved or kept
   * list, nothing is drawn until a scan result arrives.
   */
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      largeFiles = savedInstanceState.getParcelableArrayList("large-files");
      directorySize = savedInstanceState.getLong("directory-size");
    }
    if (largeFiles != null) {
      loadResult();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("large-files", largeFiles);
    outState.putLong("directory-size", directorySize);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Runs after the view is inflated, which loadResult needs for its lookups.
    onRestoreInstanceState(savedInstanceState);

    ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.observablescrollview);
    ViewPagerScrollHelper.registerScrollView(getActivity(), scrollView, null);
  }
}
