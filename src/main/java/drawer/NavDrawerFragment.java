/*
 * Builds the navigation drawer: a header chosen by premium state, then four collapsible sections
 * for the classic-version link, storage volumes, bookmarks and cloud providers. onViewCreated
 * reads each section's saved expand flag, looks up the containers and then fills them in order.
 * Each shown section label gets an ExpandToggleListener keyed by the same preference, so later
 * toggles are remembered. The fragment is registered on EventBus from onCreate to onDestroy, and
 * its handlers run on the main thread. They add cloud storage rows produced by background tasks,
 * append new bookmarks, rebuild the header and show or hide the classic section. Row clicks are
 * forwarded to the host activity, which must implement NavigationListener.
 */
package drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.cloudrail.si.interfaces.CloudStorage;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jrummyapps.syrara.ads.AdController;
import com.jrummyapps.rootbrowser.bookmarks.Bookmark;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.syrara.settings.SyraRaSettings;

import app.core.AppContext;
import app.events.EventLogger;
import app.files.FileActions;
import app.icons2.IconManager;
import app.model.CloudFileHolder;
import app.util.DisplayUtils;
import bolts.Continuation;
import bolts.Task;
import org.greenrobot.eventbus.EventBus;
import app.util.FileHasher;
import app.util.IntentFactory;
import app.util.Logger;
import app.util.PackageNames;
import app.util.PathTitle;
import app.util.ScreenOrientation;
import app.util.ToastUtils;
import app.util.ViewAnimator;

import bookmarks.AppComponents;
import bookmarks.BookmarkAddedEvent;
import bookmarks.BookmarkEditor;

import cloud.CloudAccount;
import cloud.CloudAccountManager;
import cloud.CloudProvider;

import java.util.Locale;
import java.util.concurrent.Callable;

import premium.PremiumChangedEvent;
import premium.PremiumState;
import premium.UpgradeLauncher;

import prefs.PreferenceStore;

import storage.StorageManager2;
import storage.StorageUtils;
import storage.StorageVolume2;
import storage.VariantStorage;

import ui.BaseFragment2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavDrawerFragment extends BaseFragment2 {

  /**
   * Registered in onCreate, because AndroidX requires result launchers to be registered before the
   * fragment starts; addDrawerHeader uses it to open settings.
   */
  private ActivityResultLauncher<Intent> resultLauncher;

  /**
   * Defaults are replaced from preferences in onViewCreated and read only while sections are
   * populated; later toggles are written to preferences by ExpandToggleListener, not to these
   * fields.
   */
  private boolean expandClassic = true;
  private boolean expandStorages = true;
  private boolean expandClouds = true;
  private boolean expandBookmarks = true;

  /**
   * Assigned in onViewCreated, so the populate methods and the event handlers that add rows depend
   * on the view having been created.
   */
  LinearLayout classicContainer;
  LinearLayout storagesContainer;
  LinearLayout cloudsContainer;
  LinearLayout bookmarksContainer;

  /**
   * Only an OK result from the settings screen is reported to AdController; a cancelled result is
   * ignored.
   */
  private static void onSettingsResult(ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) {
      AdController.notifyMovesBackFromSettings();
    }
  }

  private void addDrawerHeader() {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    FrameLayout header = (FrameLayout) findView(R.id.drawer_header_layout);
    // Cleared first because PremiumChangedEvent calls this again, and without it a second header
    // would be stacked on the first.
    header.removeAllViews();
    if (PremiumState.isPremiumUser()) {
      header.addView(inflater.inflate(R.layout.rb_nav_drawer_header_premium, header, false));
    } else {
      header.addView(inflater.inflate(R.layout.rb_nav_drawer_header_free, header, false));
    }
    KenBurnsView navHeader = (KenBurnsView) findView(R.id.navigation_header);
    int color = getAppTheme().getPrimaryColor();
    // MULTIPLY tints the header image with the theme's primary colour while keeping its shading.
    navHeader.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    Button btnUpgrade = (Button) findView(R.id.btn_upgrade);
    // Only the free header layout is expected to hold the upgrade button, so the lookup can come
    // back null.
    if (btnUpgrade != null) {
      // The button is filled with the primary colour, so its label takes the toolbar title's colour.
      btnUpgrade.setTextColor(getAppTheme().isLightToolbar() ? Color.BLACK : Color.WHITE);
      btnUpgrade.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          UpgradeLauncher.launch();
        }
      });
    }
    ImageView settings = (ImageView) findView(R.id.settings);
    settings.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventLogger.logEvent("clicked_settings");
        // Launched through resultLauncher so that onSettingsResult receives the settings screen's
        // result code.
        NavDrawerFragment.this.resultLauncher.launch(new Intent(NavDrawerFragment.this.getActivity(), SyraRaSettings.class));
      }
    });
  }

  /**
   * Inflates one bookmark row and appends it; it is used both for the initial list and for
   * BookmarkAddedEvent.
   */
  private void addBookmarkView(final Bookmark bookmark) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View item = inflater.inflate(R.layout.rb_item_bookmark, bookmarksContainer, false);
    ImageView icon = (ImageView) item.findViewById(R.id.icon);
    TextView name = (TextView) item.findViewById(R.id.bookmark_name);
    TextView path = (TextView) item.findViewById(R.id.bookmark_path);
    icon.setImageDrawable(bookmark.getIcon());
    name.setText(bookmark.getName());
    path.setText(bookmark.getPath());
    item.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A host that does not implement NavigationListener, or a detached fragment whose
        // getActivity() is null, fails this check and throws.
        if (!(getActivity() instanceof NavigationListener)) {
          throw new IllegalStateException("Activity must implement " + NavigationListener.class.getName());
        }
        ((NavigationListener)getActivity()).onBookmarkSelected(bookmark);
        AdController.notifyBookmarkSelected();
      }
    });
    // Long-pressing the row opens the edit and remove menu for this bookmark.
    item.setOnLongClickListener(new BookmarkLongClickListener(bookmark));
    bookmarksContainer.addView(item);
  }

  private void populateBookmarks() {
    View labelBookmarks = findView(R.id.bookmarks_label);
    TextView label = (TextView) labelBookmarks.findViewById(R.id.label);
    ImageView indicator = (ImageView) labelBookmarks.findViewById(R.id.chevron_down);
    labelBookmarks.setOnClickListener(new ExpandToggleListener(bookmarksContainer, "rb_expand_bookmarks"));
    label.setText(R.string.bookmarks);
    indicator.setColorFilter(getAppTheme().getAccentColor());
    // A String tag marks the label as collapsed for ExpandToggleListener, and rotating with
    // duration 0 flips the chevron at once without animation.
    if (!expandBookmarks) {
      labelBookmarks.setTag("");
      ViewAnimator.rotate(indicator, 0f, 180f, 0);
    }
    for (Bookmark bookmark : AppComponents.getInstance().getBookmarks()) {
      addBookmarkView(bookmark);
    }
    // Collapsing runs after the rows are added, so the collapse is applied to the filled
    // container.
    if (!expandBookmarks) {
      ViewAnimator.collapse(bookmarksContainer);
    }
    // Release is called once the bookmark list has been read; the remove path later calls
    // getInstance again.
    AppComponents.release();
  }

  private void addCloudView(final CloudProvider cloudProvider) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View item = inflater.inflate(R.layout.rb_item_cloud_storage, cloudsContainer, false);
    ImageView icon = (ImageView) item.findViewById(R.id.icon);
    TextView text = (TextView) item.findViewById(R.id.text);
    icon.setImageDrawable(cloudProvider.getIcon());
    text.setText(getString(cloudProvider.getTitleResId()));
    item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!(getActivity() instanceof NavigationListener)) {
          throw new IllegalStateException("Activity must implement " + NavigationListener.class.getName());
        }
        ((NavigationListener)getActivity()).onCloudSelected(cloudProvider);
      }
    });
    cloudsContainer.addView(item);
  }

  private void populateClouds() {
    final View labelClouds = findView(R.id.clouds_label);
    TextView label = (TextView) labelClouds.findViewById(R.id.label);
    ImageView indicator = (ImageView) labelClouds.findViewById(R.id.chevron_down);
    labelClouds.setOnClickListener(new ExpandToggleListener(cloudsContainer, "rb_expand_clouds"));
    label.setText(R.string.cloud_storage);
    indicator.setColorFilter(getAppTheme().getAccentColor());
    if (!expandClouds) {
      labelClouds.setTag("");
      ViewAnimator.rotate(indicator, 0f, 180f, 0);
    }
    // One row is added per CloudProvider constant, in declaration order.
    for (CloudProvider provider : CloudProvider.values()) {
      addCloudView(provider);
    }
    if (!expandClouds) {
      ViewAnimator.collapse(cloudsContainer);
    }
  }

  /**
   * Shared by local volumes and cloud accounts. While the section is collapsed, the container is
   * collapsed again on each add, so rows that arrive late from cloud events do not reopen it.
   */
  private void addStorageView(FileProxy file, long total, long free, long used) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View item = inflater.inflate(R.layout.rb_nav_item_storage, storagesContainer, false);
    bindStorageView(item, file, total, free, used);
    if (!expandStorages) {
      ViewAnimator.collapse(storagesContainer);
    }
    storagesContainer.addView(item);
  }

  private void addLocalStorage(LocalFile storage) {
    String path = storage.path;
    // StatFs is pointed at /system for the root volume, so the root row shows that partition's
    // sizes.
    if (path.equals("/")) {
      path = "/system";
    }
    // StatFs throws IllegalArgumentException for a path it cannot stat; populateStorages catches
    // that and drops the volume.
    StatFs statFs = new StatFs(path);
    long total = StorageUtils.getTotalBytes(statFs);
    long free = StorageUtils.getAvailableBytes(statFs);
    // For example, a total of 32 GB with 20 GB available gives 12 GB used.
    long used = total - free;
    addStorageView(storage, total, free, used);
  }

  private void populateStorages() {
    final View labelStorages = findView(R.id.storage_label);
    TextView label = (TextView) labelStorages.findViewById(R.id.label);
    ImageView indicator = (ImageView) labelStorages.findViewById(R.id.chevron_down);
    labelStorages.setOnClickListener(new ExpandToggleListener(storagesContainer, "rb_expand_storages"));
    label.setText(R.string.storages);
    indicator.setColorFilter(getAppTheme().getAccentColor());
    if (!expandStorages) {
      labelStorages.setTag("");
      ViewAnimator.rotate(indicator, 0f, 180f, 0);
    }
    final StorageManager2 storageManager = StorageManager2.getInstance();
    for (StorageVolume2 volume : storageManager.getVolumes()) {
      // Variant volumes are skipped and only logged, so each underlying volume gets a single row.
      if (volume instanceof VariantStorage) {
        Logger.debug("skipped storage variant: " + volume.getPath());
        continue;
      }
      LocalFile storage = new LocalFile(volume.getPath());
      // An unstatable path is skipped silently and other errors are logged; either way the loop
      // continues with the remaining volumes.
      try {
        addLocalStorage(storage);
      } catch (IllegalArgumentException ignored) {
      } catch (Exception e) {
        Logger.error(e);
      }
    }

    // Cloud accounts are loaded in the background and added through an event.
    for (final String accountKey : CloudAccountManager.getInstance().getAccountKeys()) {
      // Each account is fetched in its own background task, so cloud rows appear in completion
      // order after the local volumes. A thrown exception leaves that task faulted, and no row is
      // posted for it.
      Task.callInBackground(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          CloudStorage storage = CloudAccountManager.getInstance().getStorage(accountKey);
          CloudAccount cloudAccount = new CloudAccount(storage.getAllocation(),
            storage.getUserLogin(),
            storage.getUserName(),
            accountKey);
          CloudFile cloudFile = CloudFile.fromAccountKey(accountKey);
          // The account is stored before the event is posted, and addStorage then reads its
          // allocation on the main thread.
          CloudAccountManager.getInstance().putAccount(cloudAccount);
          EventBus.getDefault().post(new CloudFileHolder(cloudFile));
          return null;
        }
      });
    }
  }

  /**
   * Fills a storage row's icon, title, usage bar, subtitle and click handlers. It is used for new
   * rows and also by CloudLongClickListener to refresh an existing row with fresh numbers.
   */
  void bindStorageView(View view, final FileProxy file, long total, long free, long used) {
    ImageView icon = (ImageView) view.findViewById(R.id.icon);
    TextView title = (TextView) view.findViewById(R.id.title);
    NumberProgressBar progress = (NumberProgressBar) view.findViewById(R.id.progress_bar);
    TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

    String totalString = Formatter.formatFileSize(getActivity(), total);

    // Keep only the unit letters of the formatted total, so free and used share its unit.
    char[] chars = totalString.toCharArray();
    String size = "";
    for (char c : chars) {
      if (Character.isLetter(c)) size += c;
    }
    // For example, a total formatted as "15.6 GB" keeps the letters "GB", and the unit passed on
    // is 'g'. The formatted total must contain a letter, or charAt(0) throws.
    char unit = size.toLowerCase(Locale.ENGLISH).charAt(0);
    String freeString = FileActions.formatSize(free, unit, false) + size;
    String usedString = FileActions.formatSize(used, unit, false) + size;
    // When a value in the shared unit comes out as just "0", it is formatted on its own by
    // FileHasher instead, so small amounts still show a number.
    if (freeString.equals("0" + size)) freeString = FileHasher.formatSize(free);
    if (usedString.equals("0" + size)) usedString = FileHasher.formatSize(used);

    PathTitle titleText = new PathTitle();
    // The root local directory gets a fixed title; any other file uses its storage label.
    if (file instanceof LocalFile && file.getPath().equals("/")) {
      titleText.append(getString(R.string.root_directory));
    } else {
      titleText.append(FileActions.getStorageLabel(file));
    }
    boolean isCloudFile = file instanceof CloudFile;
    // Cloud rows add the account name in italics and parentheses, for example "Drive (name)".
    if (isCloudFile) {
      String cloudName = ((CloudFile) file).getAccount().getName();
      titleText.appendChar(' ').beginItalic().appendChar('(').append(cloudName).appendChar(')').end();
    }
    title.setText(titleText.build());

    // Used space as a whole percentage: 512 used of 1024 total gives 50.
    int percent = (int) ((used * 100f) / total);
    // Any non-zero total whose share rounds down to 0, such as 5 of 1000, is raised to 1 so the
    // bar is not shown empty.
    if (percent == 0 && total > 0) {
      percent = 1;
    }

    Drawable fileIcon;
    if (isCloudFile) {
      CloudFile cloudFile = (CloudFile) file;
      fileIcon = cloudFile.getProvider().getIcon();
    } else {
      fileIcon = IconManager.getInstance().getFileIcon(file);
    }

    icon.setImageDrawable(fileIcon);

    progress.setMax(100);
    progress.setProgress(percent);
    progress.setReachedBarHeight(DisplayUtils.dpToPx(3f));
    progress.setUnreachedBarHeight(DisplayUtils.dpToPx(0.75f));
    final int finalPercent = percent;
    // The percentage and theme colours are applied again from a Runnable queued on the bar, which
    // runs later on the UI thread.
    progress.post(new Runnable() {
      @Override
      public void run() {
        progress.setProgress(finalPercent);
        progress.setProgressTextColor(getAppTheme().getTextColor());
        progress.setReachedBarColor(getAppTheme().getAccentColor());
      }
    });

    // Subtitle reads "Free: x Used: y Total: z", with each label in bold and the values in plain
    // text.
    subtitle.setText(new PathTitle()
            .beginBold().append(getString(R.string.free)).append(": ").end().append(freeString).beginBold().append(" ")
            .append(getString(R.string.used)).append(": ").end().append(usedString).beginBold().append(" ")
            .append(getString(R.string.total)).append(": ").end().append(totalString)
            .build()
    );

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!(getActivity() instanceof NavigationListener)) {
          throw new IllegalStateException("Activity must implement " + NavigationListener.class.getName());
        }
        ((NavigationListener)getActivity()).onFileSelected(file);
        AdController.notifyStorageSelected();
      }
    });

    // Only cloud rows get the remove and details menu; local volumes have no long-press action.
    if (isCloudFile) {
      view.setOnLongClickListener(new CloudLongClickListener((CloudFile) file));
    }
  }

  /**
   * Receives the CloudFileHolder posted by the background tasks in populateStorages. It runs on
   * the main thread, so it can add the row directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void addStorage(CloudFileHolder cloudFileHolder) {
    CloudFile cloudFile = cloudFileHolder.cloudFile;
    CloudAccount account = cloudFile.getAccount();
    long total = account.getAllocation().getTotal();
    long used = account.getAllocation().getUsed();
    // Cloud allocation reports used space, so free is derived here, the reverse of
    // addLocalStorage; for example, 15 GB total and 6 GB used gives 9 GB free.
    long free = total - used;
    addStorageView(cloudFile, total, free, used);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAddBookmarkEvent(BookmarkAddedEvent event) {
    // Appends only the new bookmark to the end of the existing list, without rebuilding the
    // section.
    addBookmarkView(event.bookmark);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister in onDestroy, so events are delivered for the fragment's whole
    // lifetime.
    EventBus.getDefault().register(this);
    resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
      onSettingsResult(result);
    });
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rb_nav_drawer, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PremiumChangedEvent event) {
    // Rebuilds the header so the free or premium layout matches the new state.
    addDrawerHeader();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Each flag defaults to true, so a section with no saved state starts expanded.
    expandClassic = PreferenceStore.getInstance().getBoolean("rb_expand_classic", true);
    expandStorages = PreferenceStore.getInstance().getBoolean("rb_expand_storages", true);
    expandClouds = PreferenceStore.getInstance().getBoolean("rb_expand_clouds", true);
    expandBookmarks = PreferenceStore.getInstance().getBoolean("rb_expand_bookmarks", true);

    // Containers must be found before the populate calls below, which add rows to them and hand
    // them to ExpandToggleListener.
    classicContainer = (LinearLayout) findView(R.id.classic);
    storagesContainer = (LinearLayout) findView(R.id.storages);
    bookmarksContainer = (LinearLayout) findView(R.id.bookmarks);
    cloudsContainer = (LinearLayout) findView(R.id.clouds);

    addDrawerHeader();
    populateClassic();
    populateStorages();
    populateBookmarks();
    populateClouds();
  }

  /**
   * The section is shown only when the classic-button preference is on (default true) and the
   * classic package is not installed; otherwise only its label is hidden. It can run again from
   * ClassicButtonEvent.
   */
  void populateClassic() {
    View labelClassic = findView(R.id.classic_label);
    if (PreferenceStore.getInstance().getBoolean("rb_show_classic_button", true) && !PackageNames.isInstalled("com.jrummyapps.rootbrowser.classic")) {
      TextView label = (TextView) labelClassic.findViewById(R.id.label);
      ImageView indicator = (ImageView) labelClassic.findViewById(R.id.chevron_down);
      labelClassic.setOnClickListener(new ExpandToggleListener(classicContainer, "rb_expand_classic"));
      label.setText(R.string.classic_version);
      indicator.setColorFilter(getAppTheme().getAccentColor());
      if (!expandClassic) {
        labelClassic.setTag("");
        ViewAnimator.rotate(indicator, 0f, 180f, 0);
      }

      LayoutInflater inflater = LayoutInflater.from(getActivity());
      // cloudsContainer serves only as the parent for layout parameters; with attach set to false,
      // the row is added to classicContainer further down.
      View item = inflater.inflate(R.layout.rb_item_cloud_storage, cloudsContainer, false);
      ImageView icon = (ImageView) item.findViewById(R.id.icon);
      TextView text = (TextView) item.findViewById(R.id.text);
      icon.setImageResource(R.mipmap.ic_launcher_root_browser);
      text.setText(R.string.root_browser_classic);
      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventLogger.logEvent("download_root_browser_classic");
          // Opens the app market page for the classic package and logs the click first.
          NavDrawerFragment.this.startActivity(IntentFactory.newMarketIntent("com.jrummyapps.rootbrowser.classic"));
        }
      });
      // Clearing first keeps exactly one row when this method runs again after the button is
      // re-enabled.
      classicContainer.removeAllViews();
      classicContainer.addView(item);
      if (!expandClassic) {
        ViewAnimator.collapse(classicContainer);
      }
    } else {
      labelClassic.setVisibility(View.GONE);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SyraRaSettings.ClassicButtonEvent event) {
    // On show, the label and container are made visible and the section is rebuilt after a 200 ms
    // delay on the app handler. populateClassic can still hide the label if the package is
    // installed. The null checks cover a view that is gone by the time the Runnable runs.
    if (event.visible) {
      AppContext.getHandler().postDelayed(new Runnable() {
        @Override public void run() {
          View labelClassic = findView(R.id.classic_label);
          if (labelClassic != null) {
            labelClassic.setVisibility(View.VISIBLE);
          }
          if (classicContainer != null) {
            classicContainer.setVisibility(View.VISIBLE);
          }
          populateClassic();
        }
      }, 200);
    } else {
      // Hiding takes effect immediately, and both the label and the container are hidden.
      View labelClassic = findView(R.id.classic_label);
      if (labelClassic != null) {
        labelClassic.setVisibility(View.GONE);
      }
      if (classicContainer != null) {
        classicContainer.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Shows an edit and remove menu for one bookmark row. editId and removeId are finals set to
   * constants, which lets them serve as switch case labels.
   */
  private final class BookmarkLongClickListener implements View.OnLongClickListener {
    final int editId = 0;
    final int removeId = 1;
    public final Bookmark bookmark;

    public BookmarkLongClickListener(Bookmark bookmark) {
      this.bookmark = bookmark;
    }

    @Override
    public boolean onLongClick(final View anchor) {
      PopupMenu listPopupMenu = new PopupMenu(getActivity(), anchor);
      listPopupMenu.getMenu().add(Menu.NONE, editId, Menu.NONE, R.string.edit)
          .setIcon(R.drawable.ic_edit_white_24dp);
      listPopupMenu.getMenu().add(Menu.NONE, removeId, Menu.NONE, R.string.remove)
          .setIcon(R.drawable.ic_delete_white_24dp);

      getAppTheme().tintMenu(listPopupMenu.getMenu()).forceIcons().apply(getActivity());
      listPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          switch (item.getItemId()) {
            case editId: {
              // The editor's rename callback updates only the name text in the pressed row; the
              // path and icon are left as they are.
              BookmarkEditor.show(getActivity(), bookmark, new BookmarkEditor.Callback() {
                @Override
                public void onRenamed(String bookmarkName) {
                  TextView name = (TextView) anchor.findViewById(R.id.bookmark_name);
                  name.setText(bookmarkName);
                }
              });
              return true;
            }
            case removeId: {
              // The row is removed only when exactly one bookmark was deleted; a count of 0 or
              // above 1 keeps the row and shows an error toast.
              int deleted = AppComponents.getInstance().deleteBookmark(bookmark);
              if (deleted == 1) {
                bookmarksContainer.removeView(anchor);
              } else {
                ToastUtils.show("An unknown error occurred.");
                Logger.debug("Error deleting bookmark");
              }
              return true;
            }
            default: {
              return false;
            }
          }
        }
      });
      listPopupMenu.show();
      return true;
    }
  }

  /**
   * Shows a remove and details menu for one cloud storage row in the storages section.
   */
  private final class CloudLongClickListener implements View.OnLongClickListener {
    final int removeId = 1;
    final int detailsId = 2;
    public final CloudFile cloudFile;

    CloudLongClickListener(CloudFile cloudFile) {
      this.cloudFile = cloudFile;
    }

    /**
     * Reloads the account's allocation in the background and continues on the UI thread. Screen
     * orientation is locked for the fetch and unlocked on both the failure and success paths when
     * an activity is available.
     */
    void showDetails(final View anchor) {
      final ProgressDialog dialog = new ProgressDialog(getActivity());
      dialog.setMessage(getString(R.string.please_wait));
      ScreenOrientation.lockOrientation(getActivity());
      Task.callInBackground(new Callable<CloudAccount>() {
        @Override
        public CloudAccount call() throws Exception {
          CloudStorage cloudStorage = cloudFile.getStorage();
          CloudAccount cloudAccount = cloudFile.getAccount();
          cloudAccount.setAllocation(cloudStorage.getAllocation());
          return cloudAccount;
        }
      }).continueWith(new Continuation<CloudAccount, Void>() {
        @Override
        public Void then(Task<CloudAccount> task) throws Exception {
          dialog.dismiss();
          // On failure or cancellation, the orientation is released and a toast is shown, and
          // neither the row nor the dialog is updated.
          if (task.isFaulted() || task.isCancelled()) {
            Activity failedActivity = getActivity();
            if (failedActivity != null) {
              ScreenOrientation.unlockOrientation(failedActivity);
            }
            ToastUtils.show("An unknown error occurred.");
            return null;
          }
          if (task.isCompleted()) {
            CloudAccount account = task.getResult();
            long total = account.getAllocation().getTotal();
            long used = account.getAllocation().getUsed();
            long free = total - used;
            // Rebinds the pressed row in place, so its bar and subtitle reflect the freshly loaded
            // totals.
            getFragment().bindStorageView(anchor, cloudFile, total, free, used);
            PathTitle message = new PathTitle();
            message.appendBold("Name: ").append(account.getName()).newLine();
            message.appendBold("User: ").append(account.getLogin()).newLine();
            message.appendBold("Total space: ").append(FileHasher.formatSize(total)).newLine();
            message.appendBold("Used space: ").append(FileHasher.formatSize(used)).newLine();
            Activity activity = getActivity();
            // The orientation unlock and the details dialog happen only while the activity is
            // attached and not finishing.
            if (activity != null && !activity.isFinishing()) {
              ScreenOrientation.unlockOrientation(activity);
              new AlertDialog.Builder(activity)
                      .setTitle(R.string.details)
                      .setMessage(message.build())
                      .setPositiveButton(R.string.close, null)
                      .show();
            }
          }
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Removes the account on the thread pool, then removes the row in onPostExecute, which runs on
     * the main thread.
     */
    void removeCloud(final View anchor) {
      new AsyncTask<Void, Void, Void>() {
        @Override protected Void doInBackground(Void... params) {
          CloudAccountManager.getInstance().removeAccount(cloudFile.getAccountKey());
          return null;
        }
        @Override protected void onPostExecute(Void aVoid) {
          storagesContainer.removeView(anchor);
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override public boolean onLongClick(final View anchor) {
      PopupMenu listPopupMenu = new PopupMenu(getActivity(), anchor);
      listPopupMenu.getMenu().add(Menu.NONE, removeId, Menu.NONE, R.string.remove)
              .setIcon(R.drawable.ic_delete_white_24dp);
      listPopupMenu.getMenu().add(Menu.NONE, detailsId, Menu.NONE, R.string.details)
              .setIcon(R.drawable.ic_information_white_24dp);

      getAppTheme().tintMenu(listPopupMenu.getMenu()).forceIcons().apply(getActivity());
      listPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          switch (item.getItemId()) {
            case removeId:
              removeCloud(anchor);
              return true;
            case detailsId:
              showDetails(anchor);
              return true;
            default:
              return false;
          }
        }
      });
      listPopupMenu.show();
      return true;
    }

    /**
     * Returns the enclosing fragment, so the continuation in showDetails can call its
     * bindStorageView.
     */
    final NavDrawerFragment getFragment() {
      return NavDrawerFragment.this;
    }
  }
}
