/*
 * Shows one directory's entries in a grid or list view and keeps that view in step with
 * FileListingPresenter. The presenter lists and sorts files in the background and calls back
 * onLoadStarted, onFilesSorted, onLoadFailed, onSearchStarted and onSearchResults. onViewCreated
 * builds the view in a fixed order: restoreListing needs the adapter from setupList and the path
 * bar from setupNavigationBar. adapter.items is copied from the presenter's files, minus hidden
 * entries when those are off; file creation and file operation events then edit both lists
 * together. The selecting, loading and listingComplete flags decide what item clicks and the back
 * key do. Selection changes are broadcast on EventBus as FileListHolder.
 */
package com.jrummyapps.rootbrowser.filelisting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import animation.FadeType;
import animation.ViewFader;
import app.browser.dualpane.DualPaneFragment;
import app.delegate.ActionBarHost;
import app.files.AnimatedIcon;
import app.files.FileActions;
import app.files.StorageRoots;
import app.model.FileListHolder;
import app.model.FileSelection;
import app.newfile.CreateFileTask;
import app.newfile.NewFileType;
import app.util.Logger;
import app.util.PathTitle;
import app.util.SoftKeyboard;
import app.util.ToastUtils;
import app.filemenu.FileMenuHandler;
import archive.ArchiveExtractor;
import cloud.CloudFileOpener;
import files.callback.OnFilesLoadedListener;
import listing.FileListingListener;
import listing.FileListingOptions;
import listing.ListStyle;
import dialogs.DialogHelper;
import prefs.PreferenceStore;
import presenter.PresenterFragment;
import refresh.RefreshRequestListener;
import app.filelisting.FactorChangedEvent;
import sorting.FileSortComparator;
import touch.TouchFeedbackListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.filepicker.FileIntentPickerDialog;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.syrara.ads.AdController;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.operations.FileOperationResult;
import com.jrummyapps.syrara.settings.SyraRaSettings;
import com.jrummyapps.rootbrowser.ui.QuickReturnGridView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter runs the directory work; this class maps its callbacks, user touches and EventBus
 * events onto the views.
 */
public class FileListingFragment extends PresenterFragment<FileListingPresenter>
    implements FileListingListener, RefreshRequestListener, AdapterView.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemLongClickListener, FileListingAdapter.SelectionListener {

  private FileMenuHandler menuHelper;
  private PathBar pathBar;

  View navigationBarScroller;
  LinearLayout navigationBarLayout;
  SwipeRefreshLayout swipeRefreshLayout;
  QuickReturnGridView quickReturnGridView;
  AnimatedSvgView animatedSvgView;
  ViewGroup emptyContainer;
  FileListingAdapter adapter;
  ProgressBar progressBar;
  private int position;
  /**
   * True while search results are pending. onSearchResults() drops results that arrive while this
   * is false, so clearing it cancels a search.
   */
  private boolean loading;
  /**
   * Set to true once search results are on screen, so the next back press shows the directory
   * listing again instead of popping history.
   */
  private boolean listingComplete;
  /**
   * While true, item clicks toggle selection instead of opening the file. onFilesSorted resets it
   * to false.
   */
  private boolean selecting;

  /**
   * Each listener gets the directory and its full, unfiltered file list at the end of every
   * onFilesSorted.
   */
  private final Set<OnFilesLoadedListener> listeners = new HashSet<>();

  /**
   * Only dragging scrolls post a PageTouchEvent. Scrolls without a finger on the view, and up or
   * down motion events, do nothing.
   */
  private static final class SelectionCallback implements ObservableScrollViewCallbacks {

    @Override
    public void onScrollChanged(int scrollY, boolean firstTime, boolean dragging) {
      if (dragging) {
        EventBus.getDefault().post(new DualPaneFragment.PageTouchEvent());
      }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState state) {

    }

    @Override
    public void onDownMotionEvent() {

    }
  }

  @NonNull
  @Override
  public FileListingPresenter createPresenter() {
    return new FileListingPresenter();
  }

  /**
   * Needs an arguments bundle, as newInstance creates. Without a "directory" key it falls back to
   * StorageRoots.rootDir.
   */
  private FileProxy getDirectory() {
    if (getArguments().containsKey("directory")) {
      return getArguments().getParcelable("directory");
    } else {
      return StorageRoots.rootDir;
    }
  }

  /**
   * Reads the selection flag back under the same key that onSaveInstanceState writes.
   */
  private void initMenuHelper(@Nullable Bundle outState) {
    menuHelper = new FileMenuHandler(this);

    if (outState != null) {
      selecting = outState.getBoolean("FileListingFragment#isSelecting");
    }
  }

  /**
   * The casts hold because onItemClick calls this only for LocalFile items.
   */
  private void openLocalFile(FileProxy file) {
    FileIntentPickerDialog.builder((LocalFile) file)
        .addOpenWithApps(FileActions.getOpenWithOptions(getActivity(), (LocalFile) file))
        .setCreateGrantUri(true)
        .show(getActivity());
  }

  private void openArchiveEntry(FileProxy file) {
    new ArchiveExtractor((ArchiveEntry) file).extract(getActivity());
  }

  private void openCloudFile(FileProxy file) {
    new CloudFileOpener((CloudFile) file).open(getActivity());
  }

  /**
   * A fresh start runs a new listing. A recreated view reuses the presenter's cached files and
   * options instead, so no background listing runs.
   */
  private void restoreListing(@Nullable Bundle savedState) {
    position = getArguments().getInt("position", -1);
    if (savedState == null) {
      getPresenter().loadDirectory(getDirectory());
    } else {
      List<FileProxy> files = getPresenter().getFiles();
      FileListingOptions listingOptions = getPresenter().getListingState();
      if (files != null && listingOptions != null) {
        // onFilesSorted always clears selecting, so the restored value is kept here and put back
        // afterwards.
        boolean selectingAnything = selecting;
        onFilesSorted(files, listingOptions);
        selecting = selectingAnything;
      }
    }

    // Scroll state comes from the presenter, where onSaveInstanceState stored it. Without it the
    // method stops here. GALLERY and GRID styles apply it 50 ms later; the other styles apply it
    // at once.
    if (savedState != null) {
      final Parcelable listState = getPresenter().getListState();
      if (listState == null) {
        return;
      }
      switch (adapter.getStyle()) {
        case GALLERY:
        case GRID:
          quickReturnGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
              quickReturnGridView.onRestoreInstanceState(listState);
            }
          }, 50L);
          break;
        default:
          quickReturnGridView.onRestoreInstanceState(listState);
          break;
      }
    }
  }

  /**
   * The "directory" and "position" keys are the ones that getDirectory and restoreListing read.
   */
  public static FileListingFragment newInstance(FileProxy directory, int position) {
    FileListingFragment fragment = new FileListingFragment();
    Bundle args = new Bundle();
    args.putParcelable("directory", directory);
    args.putInt("position", position);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Sorts adapter.items in place by the current sort order and the folders-first setting. It needs
   * a listing state, which exists only after the presenter's first loadDirectory.
   */
  private void refreshAdapter() {
    FileListingOptions options = getPresenter().getListingState();
    FileSortComparator.sort(adapter.items, options.getSortOrder(), FileListingOptions.isFoldersFirst());
    adapter.notifyDataSetChanged();
  }

  /**
   * On press the icon fades to 0.35 alpha; on release it fades to 0. Haptic feedback fires only
   * when the touch counted as a click.
   */
  private void setupEmptyView() {
    AnimatedIcon.EMPTY_FOLDER.applyTo(animatedSvgView);

    animatedSvgView.setOnTouchListener(new TouchFeedbackListener() {
      @Override public void onPress(View view) {
        ViewFader.fadeTo(.35f, view);
      }

      @Override public void onRelease(View view, boolean clicked) {
        ViewFader.fadeTo(0, view);
        if (clicked) {
          view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
      }
    });
  }

  private void setupList() {
    adapter = new FileListingAdapter(this);
    quickReturnGridView.setAdapter(adapter);

    // The adapter serves as both the model provider and the size provider. Glide preloads images
    // for up to 5 items beyond the visible ones.
    ListPreloader<FileProxy> preloader = new ListPreloader<>(Glide.with(getContext()), adapter, adapter, 5);

    quickReturnGridView.setScrollListener(new SelectionCallback());
    // The preloader takes the plain scroll listener slot, so it doesn't replace the
    // SelectionCallback set just above.
    quickReturnGridView.setOnScrollListener(preloader);
    quickReturnGridView.setOnItemClickListener(this);
    quickReturnGridView.setOnItemLongClickListener(this);

    swipeRefreshLayout.setOnRefreshListener(this);

    applyTransitionEffect();
  }

  /**
   * The preference is stored as a string and defaults to "14". A value that doesn't parse is
   * ignored, and the view keeps its current effect.
   */
  private void applyTransitionEffect() {
    try {
      int effect = Integer.parseInt(PreferenceStore.getInstance().getString("rb_filelist_animation", String.valueOf(14)));
      quickReturnGridView.setTransitionEffect(effect);
    } catch (Exception ignored) {
    }
  }

  private void setupNavigationBar() {
    navigationBarScroller.setBackgroundColor(getAppTheme().getBackgroundColor());
    quickReturnGridView.setQuickReturnView(navigationBarScroller);

    // The host must be an ActionBarHost or an AppCompatActivity; any other host throws here.
    if (getActivity() instanceof ActionBarHost) {
      ((ActionBarHost) getActivity()).getActionBar().setElevation(0);
    } else if (getActivity() instanceof AppCompatActivity) {
      ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
    } else {
      throw new IllegalStateException();
    }

    int progressOffset = getResources().getDimensionPixelSize(R.dimen.rb_refresh_layout_progress_offset);
    swipeRefreshLayout.setProgressViewOffset(false, 0, progressOffset);
    // The top padding equals the navigation bar height. It is set in a posted runnable, and
    // isAdded() guards against the fragment having been detached by the time it runs, when
    // getResources() would fail.
    quickReturnGridView.post(new Runnable() {
      @Override public void run() {
        if (isAdded()) {
          int padding = getResources().getDimensionPixelSize(R.dimen.rb_navigation_bar_height);
          quickReturnGridView.setPadding(0, padding, 0, 0);
        }
      }
    });

    pathBar = new PathBar(navigationBarLayout);
    // For a different path, the current directory's scroll position is saved to history and the
    // target's history entry is forgotten. Tapping the current path just reloads it.
    pathBar.setListener(new PathBar.PathClickListener() {
      @Override public void onPathClick(View v, FileProxy path) {
        if (!getPresenter().getCurrentFile().equals(path)) {
          getPresenter().getHistory().save(getPresenter().getCurrentFile(), quickReturnGridView);
          getPresenter().getHistory().forget(path);
        }
        getPresenter().loadDirectory(path);
      }
    });
  }

  public FileListingAdapter getAdapter() {
    return adapter;
  }

  private void findViews() {
    swipeRefreshLayout = findView(R.id.swipe_refresh_layout);
    quickReturnGridView = findView(R.id.quick_return_grid_view);
    animatedSvgView = findView(R.id.animated_svg_view);
    emptyContainer = findView(R.id.empty_container);
    navigationBarScroller = findView(R.id.navigation_bar_scroller);
    navigationBarLayout = findView(R.id.navigation_bar_layout);
    progressBar = findView(R.id.progress_bar);
  }

  /**
   * Comes from the arguments, -1 if absent. It is sent with each FileSelection event.
   */
  public int getPosition() {
    return position;
  }

  public void hideProgress() {
    progressBar.setVisibility(View.GONE);
  }

  public boolean isSelecting() {
    return selecting;
  }

  /**
   * Clearing loading makes any pending search results be dropped. The request is ignored while the
   * presenter is still listing.
   */
  public void openDirectory(FileProxy dir) {
    loading = false;
    if (!getPresenter().isListing()) {
      getPresenter().getHistory().save(getPresenter().getCurrentFile(), quickReturnGridView);
      getPresenter().getHistory().forget(dir);
      getPresenter().loadDirectory(dir);
    }
  }

  public void removeListener(OnFilesLoadedListener listener) {
    listeners.remove(listener);
  }

  /**
   * Selection lives in each item's "is_selected" extra, which the adapter and getSelectedItems
   * read.
   */
  public void selectAll() {
    for (FileProxy item : adapter.getItems()) {
      item.getExtras().putBoolean("is_selected", true);
    }
    selecting = true;
    adapter.notifyDataSetChanged();
    EventBus.getDefault().post(new FileListHolder(adapter.getSelectedItems()));
  }

  public void invertSelection() {
    for (FileProxy item : adapter.getItems()) {
      item.getExtras().putBoolean("is_selected", !item.getExtras().getBoolean("is_selected"));
    }
    // For example, inverting a list where every item was selected leaves none selected, so
    // selection mode ends.
    selecting = adapter.getSelectedItems().size() > 0;
    adapter.notifyDataSetChanged();
    EventBus.getDefault().post(new FileListHolder(adapter.getSelectedItems()));
  }

  /**
   * The listing state is null until the first loadDirectory; in that case the layout changes but
   * the style isn't stored.
   */
  public void addDecoration(ListStyle style) {
    style.applyLayout(quickReturnGridView, adapter);
    FileListingOptions options = getPresenter().getListingState();
    if (options != null) {
      options.setStyle(style);
    }
  }

  /**
   * Needs a non-null listing state, so it is only usable after a directory has been loaded.
   */
  public void setSortOrder(int sortOrder) {
    getPresenter().getListingState().setSortOrder(sortOrder);
    refreshAdapter();
  }

  /**
   * Deselecting the last selected item ends selection mode, and selecting the first item starts
   * it. Every change is broadcast with the current selection.
   */
  @Override
  public void onSelectionChanged(FileListingAdapter adapter, FileProxy selection, boolean selected) {
    if (!selected && adapter.getSelectedItems().isEmpty()) {
      selecting = false;
    } else if (!selecting && selected) {
      selecting = true;
    }
    EventBus.getDefault().post(new FileListHolder(adapter.getSelectedItems()));
  }

  @Override public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Forgets the current directory's history entry before listing it again. While a listing is
   * already running, only the spinner is stopped.
   */
  @Override
  public void onRefresh() {
    if (!getPresenter().isListing()) {
      getPresenter().getHistory().forget(getPresenter().getCurrentFile());
      getPresenter().loadDirectory(getPresenter().getCurrentFile());
    } else {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void onSearchStarted(String path) {
    // The flag is set first, so the results handed to onSearchResults are accepted.
    loading = true;
    pathBar.showEmptyState(getPresenter().getCurrentFile(), path);
    SoftKeyboard.hide(getActivity());
    adapter.items.clear();
    adapter.notifyDataSetChanged();
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onLoadFailed(FileProxy file) {
    ToastUtils.show(R.string.message_error_listing_folder);
    hideProgress();
  }

  @Override
  public void onSearchResults(String path, List<FileProxy> files) {
    // Results are ignored once loading was cleared, by back press, openDirectory or a finished
    // listing, so a cancelled search can't replace the directory view.
    if (!loading) {
      return;
    }

    progressBar.setVisibility(View.GONE);
    adapter.items.clear();
    // A null result shows an empty list. The title update below is skipped in that case.
    if (files != null) {
      adapter.items.addAll(files);
    }
    adapter.notifyDataSetChanged();
    loading = false;
    // Marks the results as shown, so onBackPressed returns to the directory listing.
    listingComplete = true;
    // The title shows the folder and file counts only when the host is SyraRa and it has an action
    // bar.
    if (getActivity() instanceof SyraRa) {
      ActionBar actionBar = ((SyraRa) getActivity()).getSupportActionBar();
      if (actionBar != null && files != null) {
        CharSequence title = new PathTitle()
            .append(FileActions.describeFolderAndFileCount(files))
            .build();
        actionBar.setTitle(title);
      }
    }
  }

  @Override
  public void onLoadStarted(FileProxy file) {
    quickReturnGridView.setQuickReturnEnabled(PreferenceStore.getInstance().getBoolean("rb_hide_navigation_bar", false));
    if (quickReturnGridView.getVisibility() == View.VISIBLE) {
      // The grid fades out over 100 ms while listing. The fade-in in onFilesSorted, after the
      // scroll position is restored, reverses it.
      FadeType.FADE_OUT.prepare().setDuration(100).start(quickReturnGridView);
    }
  }

  /**
   * Applies a finished listing. It hides progress, sets the empty view, path bar, layout and
   * items, restores scroll and then fades in, and finally notifies others and resets the flags. A
   * null list only logs and shows the empty view; the current items stay.
   */
  @Override
  public void onFilesSorted(List<FileProxy> files, FileListingOptions options) {
    FileProxy listingDir = getPresenter().getCurrentFile();
    hideProgress();

    if (files == null) {
      Logger.error(new Exception("files == null"));
      if (emptyContainer.getVisibility() != View.VISIBLE) {
        emptyContainer.setVisibility(View.VISIBLE);
      }

      // adapter.isEmpty() is checked before the items are replaced. Going from a filled folder to
      // an empty one plays the animation; going from empty to empty jumps to the last frame.
      if (adapter.isEmpty()) {
        animatedSvgView.setToFinishedFrame();
      } else {
        animatedSvgView.start();
      }
      return;
    }

    if (files.isEmpty()) {
      if (emptyContainer.getVisibility() != View.VISIBLE) {
        emptyContainer.setVisibility(View.VISIBLE);
      }

      if (adapter.isEmpty()) {
        animatedSvgView.setToFinishedFrame();
      } else {
        animatedSvgView.start();
      }
    } else if (emptyContainer.getVisibility() == View.VISIBLE) {
      emptyContainer.setVisibility(View.GONE);
    }

    pathBar.navigateTo(listingDir);

    // The factor is only written when it differs from the adapter's current one.
    if (options.getResizeFactor() != adapter.getListingFactor()) {
      adapter.setListingFactor(options.getResizeFactor());
    }

    options.getStyle().applyLayout(quickReturnGridView, adapter);
    options.getStyle().applyColumnWidth(quickReturnGridView, adapter.getListingFactor());
    adapter.items.clear();
    adapter.items.addAll(files);

    if (!FileListingOptions.isShowHiddenFiles()) {
      // Remove hidden files
      FileActions.removeHidden(adapter.items);
    }

    adapter.notifyDataSetChanged();
    swipeRefreshLayout.setRefreshing(false);

    // The fade-in starts only after history has put the scroll position back. When it ends, the
    // quick-return preference is read again, matching onLoadStarted.
    getPresenter().getHistory().restore(listingDir, quickReturnGridView, new FileListingHistory.RestoreCallback() {
      @Override public void onRestored() {
        FadeType.FADE_IN.prepare().setDuration(100).fillAfter().setListener(new FadeType.FadeListener() {
          @Override public void onAnimationEnd(FadeType.FadeAnimation animation) {
            quickReturnGridView.setQuickReturnEnabled(PreferenceStore.getInstance().getBoolean("rb_hide_navigation_bar", false));
          }
        }).start(quickReturnGridView);
      }
    });

    // Shows the navigation bar again in case quick-return scrolled it away.
    navigationBarScroller.setTranslationY(0);
    // The event and the listeners get the unfiltered list, hidden files included, while the
    // adapter may hold fewer items.
    EventBus.getDefault().post(new FileSelection(listingDir, files, position));
    for (OnFilesLoadedListener listener : listeners) {
      listener.onFilesLoaded(listingDir, files);
    }
    selecting = false;
    loading = false;
    listingComplete = false;
  }

  /**
   * Back has three levels. First it cancels a pending search, then it leaves shown search results;
   * both redisplay the cached listing with fresh options. Otherwise it loads the directory popped
   * from history. It returns false only when history is empty, so the host handles back.
   */
  @Override
  public boolean onBackPressed() {
    if (loading) {
      loading = false;
      onFilesSorted(getPresenter().getFiles(), new FileListingOptions(getPresenter().getCurrentFile()));
      return true;
    }

    if (listingComplete) {
      onFilesSorted(getPresenter().getFiles(), new FileListingOptions(getPresenter().getCurrentFile()));
      listingComplete = false;
      return true;
    }

    FileProxy last = getPresenter().getHistory().pop();

    if (last != null) {
      getPresenter().loadDirectory(last);
      return true;
    } else {
      return false;
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // The registration lasts until onDestroy. The subscriber methods below use views, which exist
    // only after onViewCreated.
    EventBus.getDefault().register(this);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menuHelper.inflateMenu(menu, inflater, getAppTheme());
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rb_fragment_file_listing, container, false);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * The animation setting arrives as a string. A value that doesn't parse leaves the current
   * effect unchanged.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SyraRaSettings.AnimationEvent event) {
    try {
      int effect = Integer.parseInt(event.animation);
      quickReturnGridView.setTransitionEffect(effect);
    } catch (Exception ignored) {
    }
  }

  /**
   * Only files created in the directory on screen are added. They go into both the presenter's
   * list and the adapter, and are then re-sorted into place.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFileCreated(CreateFileTask.CreatedResult result) {
    if (result.parent.equals(getPresenter().getCurrentFile())) {
      getPresenter().getFiles().add(result.created);
      adapter.items.add(result.created);
      refreshAdapter();
      if (emptyContainer.getVisibility() == View.VISIBLE) {
        emptyContainer.setVisibility(View.GONE);
      }
      EventBus.getDefault().post(new SyraRa.SubtitleUpdateEvent());
    }
  }

  /**
   * In selection mode a tap toggles the item. Otherwise the item type decides the action: local,
   * archive and cloud entries each open their own way, and any other type does nothing.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    if (selecting) {
      adapter.toggleAt(view, position);
      return;
    }

    final FileProxy file = adapter.getItem(position);
    if (file instanceof LocalFile) {
      if (file.isDirectory()) {
        // Taps on local folders are ignored while a listing is running. A symlinked folder is
        // opened through its target path as a LocalFile.
        if (!getPresenter().isListing()) {
          getPresenter().getHistory().save(getPresenter().getCurrentFile(), quickReturnGridView);
          getPresenter().getHistory().forget(file);
          if (file.isSymlink()) {
            getPresenter().loadDirectory(new LocalFile(file.getSymlinkTarget()));
          } else {
            getPresenter().loadDirectory(file);
          }
          AdController.notifyDirectoryClicked();
        }
      } else {
        // In pick mode the tapped file is returned to the host instead of being opened.
        if (DialogHelper.isPickMode()) {
          DialogHelper.pickFile((SyraRa) getActivity(), (LocalFile) file);
        } else {
          AdController.onFileClicked(() -> openLocalFile(file));
        }
      }
    } else if (file instanceof ArchiveEntry) {
      // Archive and cloud folders go through openDirectory, which also cancels pending search
      // results.
      if (file.isDirectory()) {
        openDirectory(file);
        AdController.notifyDirectoryClicked();
      } else {
        AdController.onFileClicked(() -> openArchiveEntry(file));
      }
    } else if (file instanceof CloudFile) {
      if (file.isDirectory()) {
        openDirectory(file);
        AdController.notifyDirectoryClicked();
      } else {
        AdController.onFileClicked(() -> openCloudFile(file));
      }
    }
  }

  /**
   * A long press toggles selection even outside selection mode, and always consumes the event.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    adapter.toggleAt(view, position);
    return true;
  }

  /**
   * Brings the shown listing up to date after a file operation, but only when the source or target
   * lies directly in the current directory. Creating operations replace any entry with the same
   * name and add the target. MOVE does that and also drops the source by path. DELETE only drops
   * the source. Afterwards the empty view and the subtitle are updated.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOperationComplete(FileOperationResult result) {
    FileProxy listing = getPresenter().getCurrentFile();
    boolean updateTitle = false;
    switch (result.type) {
      case EXTRACT:
      case EXTRACT_SELECTED:
      case COMPRESS:
      case COPY:
      case SYMLINK:
        if (FileActions.isParentOf(listing, result.target)) {
          // Removing from the list while iterating over it would throw
          // ConcurrentModificationException on the next step, so each loop breaks right after its
          // single removal.
          for (FileProxy file : getPresenter().getFiles()) {
            if (file.getName().equals(result.target.getName())) {
              getPresenter().getFiles().remove(file);
              adapter.items.remove(file);
              break;
            }
          }
          getPresenter().getFiles().add(result.target);
          adapter.items.add(result.target);
          refreshAdapter();
          updateTitle = true;
        }
        break;
      case MOVE:
        if (FileActions.isParentOf(listing, result.target)) {
          for (FileProxy file : getPresenter().getFiles()) {
            if (file.getName().equals(result.target.getName())) {
              getPresenter().getFiles().remove(file);
              adapter.items.remove(file);
              break;
            }
          }
          getPresenter().getFiles().add(result.target);
          adapter.items.add(result.target);
          refreshAdapter();
          updateTitle = true;
        }

        // A move within the same directory meets both conditions. The target is added above, then
        // the source entry is removed by path.
        if (FileActions.isParentOf(listing, result.source)) {
          for (FileProxy file : getPresenter().getFiles()) {
            if (file.getPath().equals(result.source.getPath())) {
              getPresenter().getFiles().remove(file);
              adapter.items.remove(file);
              adapter.notifyDataSetChanged();
              updateTitle = true;
              break;
            }
          }
        }
        break;
      case DELETE:
        if (FileActions.isParentOf(listing, result.source)) {
          for (FileProxy file : getPresenter().getFiles()) {
            if (file.getPath().equals(result.source.getPath())) {
              getPresenter().getFiles().remove(file);
              adapter.items.remove(file);
              adapter.notifyDataSetChanged();
              updateTitle = true;
              break;
            }
          }
        }
        break;
    }

    // The empty container is shown or hidden from the final adapter contents, whichever operation
    // ran.
    if (adapter.items.isEmpty()) {
      if (emptyContainer.getVisibility() != View.VISIBLE) {
        emptyContainer.setVisibility(View.VISIBLE);
        animatedSvgView.start();
      }
      animatedSvgView.setToFinishedFrame();
    } else if (emptyContainer.getVisibility() == View.VISIBLE) {
      emptyContainer.setVisibility(View.GONE);
    }
    if (updateTitle) {
      EventBus.getDefault().post(new SyraRa.SubtitleUpdateEvent());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Menu items are offered to the menu helper first; only the ones it doesn't consume reach the
    // default handling.
    if (menuHelper.handleItemClick(item)) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    menuHelper.updateMenuItems(menu, getAppTheme());
    super.onPrepareOptionsMenu(menu);
  }

  /**
   * The list scroll state is kept in the presenter rather than the bundle; restoreListing reads it
   * back from there. Only the selection flag goes into the bundle.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (quickReturnGridView != null) {
      Parcelable state = quickReturnGridView.onSaveInstanceState();
      getPresenter().setListState(state);
    }
    outState.putBoolean("FileListingFragment#isSelecting", selecting);
  }

  /**
   * The order matters: restoreListing uses the adapter and path bar created by the earlier steps.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initMenuHelper(savedInstanceState);
    findViews();
    setupNavigationBar();
    setupEmptyView();
    setupList();
    restoreListing(savedInstanceState);
  }

  /**
   * Needs a loaded listing state. The new factor is stored in the options, applied to the adapter
   * and used for the column width.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void resizeFileList(FactorChangedEvent event) {
    getPresenter().getListingState().setResizeFactor(event.factor);
    adapter.setListingFactor(event.factor);
    adapter.getStyle().applyColumnWidth(quickReturnGridView, event.factor);
    adapter.notifyDataSetChanged();
  }

  public void addListener(OnFilesLoadedListener listener) {
    listeners.add(listener);
  }

  /**
   * The new file is created in the current directory on the thread pool. The result comes back as
   * a CreatedResult event, which onFileCreated handles.
   */
  public void runFileTask(NewFileType type, String name) {
    new CreateFileTask(getActivity(), getPresenter().getCurrentFile(), name, type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Only the selected items have their flag cleared; the broadcast carries whatever
   * getSelectedItems returns afterwards.
   */
  public void clearSelection() {
    for (FileProxy item : adapter.getSelectedItems()) {
      item.getExtras().putBoolean("is_selected", false);
    }
    selecting = false;
    adapter.notifyDataSetChanged();
    EventBus.getDefault().post(new FileListHolder(adapter.getSelectedItems()));
  }

  /**
   * Any exception from the view while changing quick-return mode is swallowed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SyraRaSettings.QuickReturnEvent event) {
    try {
      boolean quickMode = event.enabled;
      quickReturnGridView.setQuickReturnEnabled(quickMode);
    } catch (Exception e) {
      // ignore error
    }
  }
}
