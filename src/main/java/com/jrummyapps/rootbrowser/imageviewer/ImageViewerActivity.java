/*
 * Image viewer that builds the page list from the intent's file plus the other BITMAP files in its
 * folder, sorts it, and opens at the intent's file. A state pager adapter makes one
 * ImageViewerFragment per list entry, and the title follows the selected page. Deletes confirmed
 * in ConfirmDeleteDialog start a DELETE file operation, and image taps switch the action bar and
 * status bar on or off together.
 */
package com.jrummyapps.rootbrowser.imageviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.operations.OperationInfo;
import com.valdaza.root.browserfree.R;

import java.util.ArrayList;
import java.util.List;

import app.delegate.BaseAppCompatActivity;
import app.files2.ConfirmDeleteDialog;
import app.imageviewer.ImageViewerFragment;
import mg.IntentFiles;
import sorting.FileSortComparator;

/**
 * Shows the image the intent names and pages through the other images of its folder. A tap on an
 * image hides or shows the action bar and the status bar. A confirmed delete runs as a file
 * operation.
 */
public class ImageViewerActivity extends BaseAppCompatActivity
    implements ConfirmDeleteDialog.ConfirmDeleteListener {

  /**
   * The sorted list the pager pages through; adapter positions and the title listener both index
   * it.
   */
  final List<LocalFile> images = new ArrayList<>();
  ViewPager pager;

  @Override
  public int getActivityThemeResId() {
    return getThemeColors().getThemeResId();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rb_activity_image_viewer);
    // Without a file the screen finishes and returns at once, before the pager is set up.
    LocalFile file = IntentFiles.getFile(getIntent());
    if (file == null) {
      finish();
      return;
    }

    LocalFile parent = file.getParentFile();
    // Without a parent folder, or when listing fails, the list ends up holding only the intent's
    // file.
    LocalFile[] children = parent == null ? null : parent.listFiles();
    if (children != null) {
      for (LocalFile child : children) {
        // The intent's file is skipped here and added after the loop, so it appears exactly once
        // even when its type is not BITMAP.
        if (child.getFileType() == FileType.BITMAP && !child.equals(file)) {
          images.add(child);
        }
      }
    }
    images.add(file);
    // Sorted by FileSortComparator with these arguments; indexOf below finds the opening page
    // after the sort.
    FileSortComparator.sort(images, 0, false);

    pager = findViewById(R.id.pager);
    pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
        FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
      @NonNull
      @Override
      public Fragment getItem(int position) {
        return ImageViewerFragment.newInstance(images.get(position));
      }

      @Override
      public int getCount() {
        return images.size();
      }
    });
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // The title follows the page, such as a swipe to the third image showing that file's name.
        setTitle(images.get(position).name);
      }
    });
    // With images [a, b, c] sorted and the intent naming b, the pager opens at page 1.
    pager.setCurrentItem(images.indexOf(file));
    // The title is set directly because selecting page 0 on the first load does not change the
    // page, so onPageSelected would not set it.
    setTitle(file.name);
  }

  @Override
  public void confirmDelete(List<FileProxy> files) {
    // The list is copied to an array for the builder, and the operation is started from this
    // activity.
    new OperationInfo.OperationBuilder(OperationInfo.OperationType.DELETE)
        .setSources(files.toArray(new FileProxy[files.size()]))
        .build()
        .start(this);
  }

  /** Hides the action bar and the status bar, or shows them again. */
  public void onImageTapped() {
    ActionBar actionBar = getSupportActionBar();
    View decor = getWindow().getDecorView();
    // The action bar's visibility decides the direction; SYSTEM_UI_FLAG_FULLSCREEN hides the
    // status bar, and SYSTEM_UI_FLAG_VISIBLE shows it again.
    if (actionBar.isShowing()) {
      actionBar.hide();
      decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    } else {
      actionBar.show();
      decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
  }
}
