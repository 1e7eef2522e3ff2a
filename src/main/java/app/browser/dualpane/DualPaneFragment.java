/*
 * Shows one file listing panel per directory in a ViewPager backed by DualBrowserAdapter, with the
 * directory array taken from saved state or from the creation arguments. Events from the default
 * EventBus, all handled on the main thread, add or remove panels, show the page indicator, deliver
 * clipboard operations and carry rename requests. A received clipboard is kept in the presenter
 * and shown as a floating menu. Its apply button builds an OperationInfo aimed at the current
 * panel's file, and each button either clears or keeps the clipboard, which tells the collapse
 * animation whether to hide the menu. One handler and one runnable schedule and cancel the
 * indicator's auto-hide.
 */
package app.browser.dualpane;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cloudrail.si.types.CloudMetaData;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import storage.StorageUtils;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import presenter.PresenterFragment;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.dualpanel.DualBrowserAdapter;
import com.jrummyapps.rootbrowser.filelisting.FileListingFragment;
import com.jrummyapps.rootbrowser.filelisting.permissions.StoragePermissionHelper;
import com.jrummyapps.rootbrowser.operations.OperationClipboard;
import com.jrummyapps.rootbrowser.operations.OperationInfo;
import app.files2.RenameFileDialog;
import app.files.PagerFragments;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import shared.android.core.animations.Techniques;
import ui.BackHandler;
import prefs.PreferenceStore;
import shared.android.core.utils.AnimUtils;
import app.util.ColorUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.Logger;
import app.util.DisplayUtils;
import app.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import showcase.HintShape;
import showcase.HintView;

import org.greenrobot.eventbus.Subscribe;

import static org.greenrobot.eventbus.ThreadMode.MAIN;

/**
 * Hosts the swipeable file panels, the auto-hiding page indicator and the floating menu that
 * applies a pending clipboard operation to the current panel's directory.
 */
public class DualPaneFragment extends PresenterFragment<DualBrowserPresenter> implements
    ViewPager.OnPageChangeListener,
    BackHandler,
    FloatingActionsMenu.OnFloatingActionsMenuUpdateListener,
    View.OnClickListener {

  /**
   * Created with the looper of the thread that builds the fragment; all scheduling and cancelling
   * of the indicator hide goes through it.
   */
  private final Handler handler = new Handler();
  /**
   * A single instance, so removeCallbacks cancels whichever hide is pending before a new one is
   * posted.
   */
  private Runnable hideIndicator = new Runnable() {
    @Override public void run() {
      AnimUtils.hide(pageIndicator);
    }
  };

  /**
   * Created only when the permission is needed; otherwise it stays null and onResume skips the
   * check.
   */
  @Nullable private StoragePermissionHelper storagePermissionHelper;

  /**
   * Holds the directory array that the add and remove events replace; assigned in onViewCreated
   * and null before that.
   */
  DualBrowserAdapter panelAdapter;
  ViewPager viewPager;
  PageIndicatorView pageIndicator;

  FloatingActionsMenu actionsMenu;
  View actionsBackground;

  FloatingActionButton fabApply;
  FloatingActionButton fabCancel;

  /**
   * Each directory becomes one panel, in the given order.
   */
  public static DualPaneFragment newInstance(FileProxy... directories) {
    DualPaneFragment dualBrowserFragment = new DualPaneFragment();
    Bundle args = new Bundle();
    // "directories" is also the key written by onSaveInstanceState and read back in onViewCreated.
    args.putParcelableArray("directories", directories);
    dualBrowserFragment.setArguments(args);
    return dualBrowserFragment;
  }

  @NonNull
  @Override public DualBrowserPresenter createPresenter() {
    return new DualBrowserPresenter();
  }

  public DualBrowserAdapter getPagerAdapter() {
    return panelAdapter;
  }

  /**
   * Only valid after onViewCreated has assigned viewPager.
   */
  public int getCurrentPage() {
    return viewPager.getCurrentItem();
  }

  @Override public boolean onBackPressed() {
    Fragment fragment = getCurrentFragment();
    // Delegates to the visible panel and returns false when it has no back handling, leaving the
    // press to the caller.
    return fragment instanceof BackHandler
        && ((BackHandler) fragment).onBackPressed();
  }

  /**
   * Background taps, cancel and apply are told apart by view identity.
   */
  @Override public void onClick(View v) {
    if (v == actionsBackground) {
      actionsMenu.collapse();
    } else if (v == fabCancel) {
      // The clipboard is cleared before collapsing so that onMenuCollapsed slides the menu away. A
      // background tap keeps the clipboard, and the menu stays on screen.
      getPresenter().setClipboard(null);
      actionsMenu.collapse();
    } else if (v == fabApply) {

      // With no pending clipboard, the apply button only collapses the menu and clears the
      // presenter.
      final OperationClipboard clipboard = getPresenter().getClipboard();
      if (clipboard != null) {

        // The cast assumes the visible panel is a file listing; any other fragment type throws
        // ClassCastException.
        FileListingFragment fragment = (FileListingFragment) getCurrentFragment();

        // Each rejected case returns early and keeps the clipboard and the menu, so the user can
        // switch to another directory and try again.
        if ((clipboard.type == OperationInfo.OperationType.EXTRACT || clipboard.type == OperationInfo.OperationType.EXTRACT_SELECTED)
            && !(fragment.getPresenter().getCurrentFile() instanceof LocalFile
                 && fragment.getPresenter().getCurrentFile().isDirectory())) {
          ToastUtils.show(R.string.cannot_extract_files_here);
          return;
        }

        // A symlink needs a local target whose storage StorageUtils reports as supporting
        // symlinks.
        if (clipboard.type == OperationInfo.OperationType.SYMLINK
            && !(fragment.getPresenter().getCurrentFile() instanceof LocalFile
                 && StorageUtils.supportsSymlinks((LocalFile) fragment.getPresenter().getCurrentFile()))) {
          ToastUtils.show(R.string.cannot_create_symlink_here);
          return;
        }

        OperationInfo.OperationBuilder builder = new OperationInfo.OperationBuilder(clipboard.type);
        // Sources keep the clipboard's order; an empty clipboard gives an empty source array.
        builder.setSources(clipboard.files.toArray(new FileProxy[clipboard.files.size()]));

        // Local and cloud targets go to different builder setters; any other file type ends the
        // click with a toast.
        if (fragment.getPresenter().getCurrentFile() instanceof LocalFile) {
          builder.setLocalTarget((LocalFile) fragment.getPresenter().getCurrentFile());
        } else if (fragment.getPresenter().getCurrentFile() instanceof CloudFile) {
          builder.setCloudTarget((CloudFile) fragment.getPresenter().getCurrentFile());
        } else {
          ToastUtils.show(R.string.cannot_perform_operation_here);
          return;
        }

        // extracting selected entries uses the archive itself as the source
        if (clipboard.type == OperationInfo.OperationType.EXTRACT_SELECTED) {
          // Selected-entry extraction takes its source from the first entry's archive path, so all
          // entries are taken to come from one archive.
          ArchiveEntry entry = (ArchiveEntry) clipboard.files.get(0);
          // Replaces the sources set above with a single local file; a first element that is not
          // an ArchiveEntry throws ClassCastException.
          builder.setSources(new LocalFile(entry.getArchivePath()));
        }

        OperationInfo operationInfo = builder.build();

        if (clipboard.type == OperationInfo.OperationType.EXTRACT_SELECTED) {
          List<String> selectedPaths = new ArrayList<>();
          for (FileProxy entry : clipboard.files) {
            selectedPaths.add(entry.getPath());
          }
          // The entry paths tell the extraction which parts of that archive to unpack.
          operationInfo.setArguments(selectedPaths.toArray(new String[0]));
        }

        operationInfo.start(getActivity());
      }

      // Reached after a start and after an apply with no clipboard. On API 21 and up, the reveal's
      // end callback runs later and finds the clipboard already cleared here, so the menu slides
      // out.
      actionsMenu.collapse();
      getPresenter().setClipboard(null);
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered for the whole fragment lifetime and paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Nullable @Override public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rb_dual_pane, container, false);
  }

  /**
   * Unregistered after super.onDestroy, so no more bus events reach this fragment.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @SuppressWarnings("UnusedParameters")
  @Subscribe(threadMode = MAIN)
  public void onEvent(PageTouchEvent event) {
    // Restarts the hide timer, so the indicator stays visible for 2 seconds after the last event.
    handler.removeCallbacks(hideIndicator);
    handler.postDelayed(hideIndicator, 2000);

    // Fades in only when hidden, so repeated events just push the hide back.
    if (pageIndicator.getVisibility() != View.VISIBLE) {
      AnimUtils.fadeIn(pageIndicator, 100);
    }
  }

  @Subscribe(threadMode = MAIN)
  public void onEvent(StorageAddedEvent event) {
    // Existing panels keep their order and positions; only one slot is added at the end.
    FileProxy[] oldDirectories = panelAdapter.getDirectories();
    FileProxy[] newDirectories = new FileProxy[oldDirectories.length + 1];
    System.arraycopy(oldDirectories, 0, newDirectories, 0, oldDirectories.length);
    // The new panel opens on external storage.
    newDirectories[oldDirectories.length] = new LocalFile(Environment.getExternalStorageDirectory());
    panelAdapter.setDirectories(newDirectories);
    panelAdapter.notifyDataSetChanged();
    // The new length minus one keeps every panel alive. For example, going from 2 to 3 panels
    // gives a limit of 2.
    viewPager.setOffscreenPageLimit(oldDirectories.length);
    // The index is one past the last page. ViewPager clamps it to the last page, so the new panel
    // is selected.
    viewPager.setCurrentItem(newDirectories.length, true);
  }

  @Subscribe(threadMode = MAIN)
  public void onEvent(FileRemovedEvent event) {
    // Its position decides which directory is dropped; the cast assumes the visible panel is a
    // file listing.
    FileListingFragment currentFragment = (FileListingFragment) getCurrentFragment();
    FileProxy[] oldDirectories = panelAdapter.getDirectories();
    // Copies every directory except the current panel's. Focus then moves to the previous panel,
    // or to the first.
    FileProxy[] newDirectories = new FileProxy[oldDirectories.length - 1];

    // With 3 panels and the current one at position 1, entries 0 and 2 are copied and page 0 is
    // selected; with a single panel the new array is empty.
    int newDirsIndex = 0;
    for (int i = 0; i < oldDirectories.length; i++) {
      if (i != currentFragment.getPosition()) {
        newDirectories[newDirsIndex] = oldDirectories[i];
        newDirsIndex += 1;
      }
    }

    panelAdapter.setDirectories(newDirectories);
    panelAdapter.notifyDataSetChanged();
    // The old length is one more than the new count, so every remaining panel stays alive.
    viewPager.setOffscreenPageLimit(oldDirectories.length);
    viewPager.setCurrentItem(Math.max(currentFragment.getPosition() - 1, 0), true);
  }

  @Override public void onMenuCollapsed() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      // The cast requires the menu to sit in a RelativeLayout.
      int endMarginBottom = ((RelativeLayout.LayoutParams) actionsMenu.getLayoutParams()).bottomMargin;
      int endMarginRight = ((RelativeLayout.LayoutParams) actionsMenu.getLayoutParams()).rightMargin;

      // Centre of the reveal, inset from the bottom-right corner by the menu margins and 28dp. For
      // example, a 1080px wide view with a 48px margin at density 3 gives cx = 1080 - 48 - 84 =
      // 948.
      int cy = actionsBackground.getTop() + actionsBackground.getBottom() - endMarginBottom - DisplayUtils.dpToPx(28);
      int cx = actionsBackground.getLeft() + actionsBackground.getRight() - endMarginRight - DisplayUtils.dpToPx(28);

      // Shrinks from the larger side of the background down to zero.
      int startRadius = Math.max(actionsBackground.getWidth(), actionsBackground.getHeight());
      int endRadius = 0;
      // The animation runs on actionsBackground itself, which is hidden only when the animation
      // ends.
      Animator mealLinearAnim = ViewAnimationUtils.createCircularReveal(actionsBackground, cx, cy, startRadius, endRadius);
      mealLinearAnim.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // The menu slides out only when no operation is pending, so it stays visible while a
          // clipboard exists.
          actionsBackground.setVisibility(View.GONE);
          if (getPresenter().getClipboard() == null) {
            Techniques.AnimationBuilder animator = Techniques.SLIDE_OUT_DOWN.animate();
            animator.reset();
            animator.playOn(actionsMenu);
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      mealLinearAnim.start();
    } else {
      // Circular reveal needs API 21, so older versions fade instead.
      AnimUtils.fadeOut(actionsBackground, 300);
      if (getPresenter().getClipboard() == null) {
        Techniques.AnimationBuilder animator = Techniques.SLIDE_OUT_DOWN.animate();
        animator.reset();
        animator.playOn(actionsMenu);
      }
    }
  }

  @Override public void onMenuExpanded() {
    // The fragment's root view supplies the geometry when it exists, and the background view
    // otherwise.
    View actionsBg = getView();
    if (actionsBg == null) {
      actionsBg = actionsBackground;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      int endMarginBottom = ((RelativeLayout.LayoutParams) actionsMenu.getLayoutParams()).bottomMargin;
      int endMarginRight = ((RelativeLayout.LayoutParams) actionsMenu.getLayoutParams()).rightMargin;

      int cy = actionsBg.getTop() + actionsBg.getBottom() - endMarginBottom - DisplayUtils.dpToPx(28);
      int cx = actionsBg.getLeft() + actionsBg.getRight() - endMarginRight - DisplayUtils.dpToPx(28);

      int startRadius = 0;
      // Grows from zero to the larger side of the geometry view; the geometry comes from actionsBg
      // while the animation runs on actionsBackground.
      int endRadius = Math.max(actionsBg.getWidth(), actionsBg.getHeight());
      Animator mealLinearAnim = ViewAnimationUtils.createCircularReveal(actionsBackground, cx, cy, startRadius, endRadius);
      // Made visible before the reveal starts so the growing circle is drawn.
      actionsBackground.setVisibility(View.VISIBLE);
      mealLinearAnim.start();
    } else {
      AnimUtils.fadeIn(actionsBg, 300);
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Only cancels a pending hide while the indicator is hidden. onPageSelected schedules the next
    // hide 1.5 seconds later.
    if (pageIndicator.getVisibility() != View.VISIBLE) {
      AnimUtils.fadeIn(pageIndicator, 100);
      handler.removeCallbacks(hideIndicator);
    }
  }

  /**
   * Runs on every selection, so each page change shows the indicator and hides it 1.5 seconds
   * later.
   */
  @Override public void onPageSelected(int position) {
    AnimUtils.fadeIn(pageIndicator, 100);
    handler.removeCallbacks(hideIndicator);
    handler.postDelayed(hideIndicator, 1500);
  }

  @Override public void onPause() {
    super.onPause();
    // Drops a pending hide so it does not fire while the fragment is paused.
    handler.removeCallbacks(hideIndicator);
  }

  @Subscribe(threadMode = MAIN)
  public void onReceiveOperation(final OperationClipboard clipboard) {
    // Replaces any earlier pending operation, so the latest event wins.
    getPresenter().setClipboard(clipboard);

    // Types not listed keep the apply button's previous title.
    switch (clipboard.type) {
      case COPY:
        fabApply.setTitle(getString(R.string.paste));
        break;
      case MOVE:
        fabApply.setTitle(getString(R.string.move));
        break;
      case DELETE:
        fabApply.setTitle(getString(R.string.delete));
        break;
      case EXTRACT:
      case EXTRACT_SELECTED:
        fabApply.setTitle(getString(R.string.extract));
        break;
      case SYMLINK:
        fabApply.setTitle(getString(R.string.create_symlink));
        break;
    }

    // If the menu is already showing, it bounces to signal the new operation instead of sliding in
    // again.
    if (actionsMenu.getVisibility() == View.VISIBLE) {
      Techniques.AnimationBuilder bounceAnimationBuilder = Techniques.BOUNCE.animate();
      bounceAnimationBuilder.duration(750);
      bounceAnimationBuilder.playOn(actionsMenu);
    } else {
      // Made visible first so the slide-in animation is drawn.
      actionsMenu.setVisibility(View.VISIBLE);
      Techniques.AnimationBuilder slideUpAnimBuilder = Techniques.SLIDE_IN_UP.animate();
      slideUpAnimBuilder.duration(500);
      slideUpAnimBuilder.withListener(new Techniques.AnimationListener() {
        @Override public void onAnimationEnd(Techniques.YoyoAnimator animator) {
          PreferenceStore prefs = PreferenceStore.getInstance();
          // The showcase appears only while this preference allows it. It expands the menu, and
          // dismissing it collapses it again.
          if (prefs.shouldShow("rb_actions_menu_showcase")) {
            actionsMenu.expand();

            HintView.Builder builder = new HintView.Builder(getActivity());
            builder.setTarget(actionsMenu);
            // The title includes the apply button's label as set by the switch above.
            builder.setTitle(getString(R.string.showcase_actions_menu, fabApply.getTitle()));
            builder.setShape(HintShape.CIRCLE);
            builder.setOnDismissListener(new HintView.OnDismissListener() {
              @Override public void onDismiss() {
                actionsMenu.collapse();
              }
            });
            HintView showcaseView = builder.build();
            // Any exception from the showcase is logged instead of escaping the animation
            // callback.
            try {
              showcaseView.show();
            } catch (Exception e) {
              Logger.error("Error showing showcase view", e);
            }
          }
        }
      });
      slideUpAnimBuilder.playOn(actionsMenu);
    }
  }

  @Subscribe(threadMode = MAIN)
  public void onRenameFile(RenameFileDialog.RenameRequest event) {
    FileProxy destination;
    // A rename is carried out as a MOVE to a sibling with the new name in the same parent.
    if (event.file instanceof LocalFile) {
      // The new local file has the same parent and the new name.
      destination = new LocalFile(event.file.getParent(), event.newName);
    } else if (event.file instanceof CloudFile) {
      // The cloud path is joined with java.io.File, so parent /Docs and name b.txt give
      // /Docs/b.txt.
      File newFile = new File(event.file.getParent(), event.newName);
      CloudMetaData metaData = CloudFile.createMetaData(
          newFile.getPath(),
          event.newName,
          event.file.isDirectory(),
          event.file.lastModified(),
          (int) event.file.length()
      );
      // Keeps the original file's account key, so the target stays in the same cloud account.
      destination = new CloudFile(metaData, ((CloudFile) event.file).getAccountKey());
    } else {
      ToastUtils.show("Cannot rename this file");
      return;
    }

    OperationInfo.OperationBuilder builder = new OperationInfo.OperationBuilder(OperationInfo.OperationType.MOVE);
    // Shows neither a dialog nor a notification for this rename MOVE.
    builder.setMode(OperationInfo.NotificationMode.NONE);
    builder.setSources(event.file);
    builder.setTargets(destination);
    // After dispatching, the selection in the current panel is cleared.
    builder.build().start(getActivity());
    ((FileListingFragment) getCurrentFragment()).clearSelection();
  }

  @Override public void onResume() {
    super.onResume();
    // Checks again on every resume while a helper exists.
    if (storagePermissionHelper != null) {
      storagePermissionHelper.checkPermission();
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (panelAdapter != null) {
      // Saves the current array, including panels added or removed since creation.
      outState.putParcelableArray("directories", panelAdapter.getDirectories());
    }
  }

  @Override public void onViewCreated(@Nullable View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    viewPager = (ViewPager) findView(R.id.pager);
    pageIndicator = (PageIndicatorView) findView(R.id.indicator);
    actionsMenu = (FloatingActionsMenu) findView(R.id.fam);
    actionsBackground = findView(R.id.fab_background);
    fabApply = (FloatingActionButton) findView(R.id.fab_apply);
    fabCancel = (FloatingActionButton) findView(R.id.fab_cancel);

    // Stays null if neither saved state nor arguments hold the key, and then directories.length
    // below throws; newInstance always sets the key.
    FileProxy[] directories = null;

    // get directories from saved instance state
    if (savedInstanceState != null && savedInstanceState.containsKey("directories")) {
      Parcelable[] parcelables = savedInstanceState.getParcelableArray("directories");
      directories = new FileProxy[parcelables.length];
      // System.arraycopy checks each element, so a restored element that is not a FileProxy throws
      // ArrayStoreException.
      System.arraycopy(parcelables, 0, directories, 0, parcelables.length);
    }

    // get directories from arguments
    else if (getArguments().containsKey("directories")) {
      directories = (FileProxy[]) getArguments().getParcelableArray("directories");
    }

    // Uses the child fragment manager, so the panels are nested inside this fragment.
    panelAdapter = new DualBrowserAdapter(getChildFragmentManager(), directories);

    viewPager.setAdapter(panelAdapter);
    viewPager.addOnPageChangeListener(this);
    // The hosting activity must implement ViewPager.OnPageChangeListener, or this cast throws.
    viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) getActivity());
    // Keeps every panel alive. For example, 2 panels give a limit of 1.
    viewPager.setOffscreenPageLimit(directories.length - 1);

    pageIndicator.setSelectedColor(getAppTheme().getAccentColor());
    pageIndicator.setViewPager(viewPager);
    pageIndicator.setDynamicCount(true);
    pageIndicator.setAnimationType(AnimationType.WORM);
    pageIndicator.setSelectedColor(getAppTheme().getAccentColor());
    pageIndicator.setUnselectedColor(ColorUtils.adjustAlpha(getAppTheme().getTextColor(), 0.65f));
    // The indicator hides 3 seconds after the view is created unless a page event reschedules it.
    handler.postDelayed(hideIndicator, 3000);

    // All three views share this listener, and onClick tells them apart by identity.
    actionsBackground.setOnClickListener(this);
    fabApply.setOnClickListener(this);
    fabCancel.setOnClickListener(this);
    actionsMenu.setOnFloatingActionsMenuUpdateListener(this);

    if (StoragePermissionHelper.isPermissionNeeded()) {
      storagePermissionHelper = new StoragePermissionHelper() {
        @Override public void onPermissionGranted() {
          if (DualPaneFragment.this.panelAdapter != null && viewPager != null) {
            // Once permission is granted, the adapter is reset so the panels build their listings
            // again.
            DualPaneFragment.this.panelAdapter.notifyDataSetChanged();
            viewPager.setAdapter(panelAdapter);
          }
        }
      };
      storagePermissionHelper.start();
    }
  }

  /**
   * The return type is inferred from the caller, so an unexpected panel type throws
   * ClassCastException where the result is used.
   */
  public <T extends Fragment> T getCurrentFragment() {
    return PagerFragments.findCurrentFragment(getChildFragmentManager(), viewPager);
  }

  /**
   * Carries no data; posting one on the default EventBus shows the indicator and restarts its
   * 2-second hide timer.
   */
  public static final class PageTouchEvent {}

}
