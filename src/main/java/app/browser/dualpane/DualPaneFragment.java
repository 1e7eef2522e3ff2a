package app.browser.dualpane;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cloudrail.si.types.CloudMetaData;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.dualpanel.DualBrowserAdapter;
import com.jrummyapps.rootbrowser.filelisting.FileListingFragment;
import com.jrummyapps.rootbrowser.operations.OperationClipboard;
import com.jrummyapps.rootbrowser.operations.OperationInfo;
import com.valdaza.root.browserfree.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.files.PagerFragments;
import app.files.StorageRoots;
import app.files2.RenameFileDialog;
import app.util.ToastUtils;
import presenter.Presenter;
import presenter.PresenterFragment;
import storage.StorageUtils;
import ui.BackHandler;

/**
 * Hosts the swipeable file panes, a page indicator that shows while a pane is touched or swiped,
 * and the floating menu that applies a pending clipboard operation to the current pane's folder.
 */
public class DualPaneFragment extends PresenterFragment<DualPaneFragment.ClipboardPresenter>
    implements ViewPager.OnPageChangeListener, BackHandler,
    FloatingActionsMenu.OnFloatingActionsMenuUpdateListener, View.OnClickListener {

  /**
   * Posted while a pane is dragged, so the page indicator shows.
   */
  public static final class PageTouchEvent {}

  /**
   * Keeps the pending clipboard operation while the fragment's view is rebuilt.
   */
  public static final class ClipboardPresenter extends Presenter<DualPaneFragment> {

    OperationClipboard clipboard;
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable hideIndicator = new Runnable() {
    @Override public void run() {
      pageIndicator.animate().alpha(0f).setDuration(300).start();
    }
  };

  DualBrowserAdapter pagerAdapter;
  ViewPager viewPager;
  TextView pageIndicator;
  FloatingActionsMenu actionsMenu;
  View actionsBackground;
  FloatingActionButton fabApply;
  FloatingActionButton fabCancel;

  public static DualPaneFragment newInstance(FileProxy... directories) {
    DualPaneFragment fragment = new DualPaneFragment();
    Bundle args = new Bundle();
    // "directories" is also the key written by onSaveInstanceState and read in onViewCreated.
    args.putParcelableArray("directories", directories);
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull
  @Override
  public ClipboardPresenter createPresenter() {
    return new ClipboardPresenter();
  }

  public DualBrowserAdapter getPagerAdapter() {
    return pagerAdapter;
  }

  public int getCurrentPage() {
    return viewPager.getCurrentItem();
  }

  public <T extends Fragment> T getCurrentFragment() {
    return PagerFragments.findCurrentFragment(getChildFragmentManager(), viewPager);
  }

  @Override
  public boolean onBackPressed() {
    // The shown pane handles the press; false leaves it to the activity.
    Fragment fragment = getCurrentFragment();
    return fragment instanceof BackHandler && ((BackHandler) fragment).onBackPressed();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rb_dual_pane, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewPager = findView(R.id.pager);
    pageIndicator = findView(R.id.indicator);
    actionsMenu = findView(R.id.fam);
    actionsBackground = findView(R.id.fab_background);
    fabApply = findView(R.id.fab_apply);
    fabCancel = findView(R.id.fab_cancel);

    Parcelable[] parcelables;
    if (savedInstanceState != null && savedInstanceState.containsKey("directories")) {
      parcelables = savedInstanceState.getParcelableArray("directories");
    } else {
      parcelables = getArguments().getParcelableArray("directories");
    }
    FileProxy[] directories = new FileProxy[parcelables.length];
    System.arraycopy(parcelables, 0, directories, 0, parcelables.length);

    pagerAdapter = new DualBrowserAdapter(getChildFragmentManager(), directories);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(this);
    // The hosting activity updates its title when the page changes.
    if (getActivity() instanceof ViewPager.OnPageChangeListener) {
      viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) getActivity());
    }
    // Keeps every pane alive: 2 panes give a limit of 1.
    viewPager.setOffscreenPageLimit(directories.length - 1);
    updateIndicator(viewPager.getCurrentItem());
    handler.postDelayed(hideIndicator, 3000);

    actionsBackground.setOnClickListener(this);
    fabApply.setOnClickListener(this);
    fabCancel.setOnClickListener(this);
    actionsMenu.setOnFloatingActionsMenuUpdateListener(this);
    if (getPresenter().clipboard != null) {
      actionsMenu.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pagerAdapter != null) {
      // Keeps panes added or removed since creation.
      outState.putParcelableArray("directories", pagerAdapter.getDirectories());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    handler.removeCallbacks(hideIndicator);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void updateIndicator(int position) {
    pageIndicator.setText(getString(R.string.page_indicator, position + 1, pagerAdapter.getCount()));
  }

  /**
   * Shows the indicator and hides it again after the delay, counted from the last call.
   */
  private void showIndicator(long hideDelay) {
    handler.removeCallbacks(hideIndicator);
    handler.postDelayed(hideIndicator, hideDelay);
    pageIndicator.animate().alpha(1f).setDuration(100).start();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PageTouchEvent event) {
    showIndicator(2000);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(StorageAddedEvent event) {
    FileProxy[] oldDirectories = pagerAdapter.getDirectories();
    FileProxy[] newDirectories = new FileProxy[oldDirectories.length + 1];
    System.arraycopy(oldDirectories, 0, newDirectories, 0, oldDirectories.length);
    // The new pane opens on external storage.
    newDirectories[oldDirectories.length] = StorageRoots.externalStorageDir;
    pagerAdapter.setDirectories(newDirectories);
    pagerAdapter.notifyDataSetChanged();
    // The new length minus one keeps every pane alive.
    viewPager.setOffscreenPageLimit(oldDirectories.length);
    // ViewPager clamps the index to the last page, so the new pane is selected.
    viewPager.setCurrentItem(newDirectories.length, true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileRemovedEvent event) {
    FileListingFragment currentFragment = getCurrentFragment();
    FileProxy[] oldDirectories = pagerAdapter.getDirectories();
    // Copies every folder except the current pane's. Focus then moves to the previous pane, or to
    // the first.
    FileProxy[] newDirectories = new FileProxy[oldDirectories.length - 1];
    int newDirsIndex = 0;
    for (int i = 0; i < oldDirectories.length; i++) {
      if (i != currentFragment.getPosition()) {
        newDirectories[newDirsIndex] = oldDirectories[i];
        newDirsIndex += 1;
      }
    }
    pagerAdapter.setDirectories(newDirectories);
    pagerAdapter.notifyDataSetChanged();
    viewPager.setOffscreenPageLimit(oldDirectories.length);
    viewPager.setCurrentItem(Math.max(currentFragment.getPosition() - 1, 0), true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveOperation(OperationClipboard clipboard) {
    getPresenter().clipboard = clipboard;
    // Types not listed keep the apply button's previous title.
    switch (clipboard.type) {
      case COPY:
        fabApply.setTitle(getString(R.string.paste));
        break;
      case MOVE:
        fabApply.setTitle(getString(R.string.move));
        break;
      case EXTRACT:
      case EXTRACT_SELECTED:
        fabApply.setTitle(getString(R.string.extract));
        break;
      case SYMLINK:
        fabApply.setTitle(getString(R.string.create_symlink));
        break;
    }
    if (actionsMenu.getVisibility() != View.VISIBLE) {
      actionsMenu.setVisibility(View.VISIBLE);
      actionsMenu.setTranslationY(actionsMenu.getHeight());
      actionsMenu.animate().translationY(0).setDuration(500).start();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRenameFile(RenameFileDialog.RenameRequest event) {
    FileProxy destination;
    // A rename is a MOVE to a sibling with the new name.
    if (event.file instanceof LocalFile) {
      destination = new LocalFile(event.file.getParent(), event.newName);
    } else if (event.file instanceof CloudFile) {
      File newFile = new File(event.file.getParent(), event.newName);
      CloudMetaData metaData = CloudFile.createMetaData(newFile.getPath(), event.newName,
          event.file.isDirectory(), event.file.lastModified(), (int) event.file.length());
      destination = new CloudFile(metaData, ((CloudFile) event.file).getAccountKey());
    } else {
      ToastUtils.show(R.string.cannot_perform_operation_here);
      return;
    }
    new OperationInfo.OperationBuilder(OperationInfo.OperationType.MOVE)
        .setSources(event.file)
        .setTargets(destination)
        .build()
        .start(getActivity());
    ((FileListingFragment) getCurrentFragment()).clearSelection();
  }

  @Override
  public void onClick(View v) {
    if (v == actionsBackground) {
      actionsMenu.collapse();
    } else if (v == fabCancel) {
      // Cleared before collapsing, so onMenuCollapsed slides the menu away.
      getPresenter().clipboard = null;
      actionsMenu.collapse();
    } else if (v == fabApply) {
      OperationClipboard clipboard = getPresenter().clipboard;
      if (clipboard != null && !applyClipboard(clipboard)) {
        // A rejected folder keeps the clipboard, so another folder can be tried.
        return;
      }
      getPresenter().clipboard = null;
      actionsMenu.collapse();
    }
  }

  /**
   * Starts the clipboard operation into the current pane's folder.
   *
   * @return false when the folder cannot take this operation.
   */
  private boolean applyClipboard(OperationClipboard clipboard) {
    FileListingFragment fragment = getCurrentFragment();
    FileProxy directory = fragment.getPresenter().getCurrentFile();
    boolean extract = clipboard.type == OperationInfo.OperationType.EXTRACT
        || clipboard.type == OperationInfo.OperationType.EXTRACT_SELECTED;
    if (extract && !(directory instanceof LocalFile && directory.isDirectory())) {
      ToastUtils.show(R.string.cannot_extract_files_here);
      return false;
    }
    if (clipboard.type == OperationInfo.OperationType.SYMLINK
        && !(directory instanceof LocalFile && StorageUtils.supportsSymlinks((LocalFile) directory))) {
      ToastUtils.show(R.string.cannot_create_symlink_here);
      return false;
    }

    OperationInfo.OperationBuilder builder = new OperationInfo.OperationBuilder(clipboard.type);
    List<String> selectedPaths = new ArrayList<>();
    if (clipboard.type == OperationInfo.OperationType.EXTRACT_SELECTED) {
      // Selected entries are extracted from their archive, which is the source; the entry paths
      // tell which parts of it to unpack. All entries come from one archive.
      for (FileProxy entry : clipboard.files) {
        selectedPaths.add(entry.getPath());
      }
      builder.setSources(new LocalFile(((ArchiveEntry) clipboard.files.get(0)).getArchivePath()));
    } else {
      builder.setSources(clipboard.files.toArray(new FileProxy[0]));
    }

    if (directory instanceof LocalFile) {
      builder.setLocalTarget((LocalFile) directory);
    } else if (directory instanceof CloudFile) {
      builder.setCloudTarget((CloudFile) directory);
    } else {
      ToastUtils.show(R.string.cannot_perform_operation_here);
      return false;
    }

    OperationInfo operationInfo = builder.build();
    if (!selectedPaths.isEmpty()) {
      operationInfo.setArguments(selectedPaths.toArray(new String[0]));
    }
    operationInfo.start(getActivity());
    return true;
  }

  @Override
  public void onMenuExpanded() {
    actionsBackground.setAlpha(0f);
    actionsBackground.setVisibility(View.VISIBLE);
    actionsBackground.animate().alpha(1f).setDuration(300).start();
  }

  @Override
  public void onMenuCollapsed() {
    actionsBackground.setVisibility(View.GONE);
    // The menu slides out only when no operation is pending.
    if (getPresenter().clipboard == null) {
      actionsMenu.animate().translationY(actionsMenu.getHeight()).setDuration(300)
          .withEndAction(new Runnable() {
            @Override public void run() {
              actionsMenu.setVisibility(View.GONE);
            }
          }).start();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    updateIndicator(position);
    showIndicator(1500);
  }
}
