/*
 * Runs the main file-browser screen, which on first creation fills the content frame with a
 * two-pane pager of file listings and adds a navigation drawer. The left pane's start folder can
 * come from a shortcut or a VIEW intent. Drawer choices and dialog callbacks (bookmarks, storage
 * roots, cloud logins, archive, delete, new file) are sent to the visible listing or turned into
 * file operations. Pager callbacks and EventBus events, on the main thread, keep the toolbar
 * title, subtitle and navigation icon in step with that listing: a burger while browsing, a check
 * while selecting. The activity registers with EventBus in onCreate and unregisters in onDestroy,
 * and it also handles billing results, ads, onboarding and launch dialogs.
 */
package com.jrummyapps.rootbrowser;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.billing2.BasePurchaseActivity;
import app.delegate.Refreshable;
import app.browser.dualpane.DualPaneFragment;
import app.events.EventLogger;
import app.files.AndroidUtils;
import app.files.DebugFlags;
import app.files.FileActions;
import app.files.StorageRoots;
import app.files2.ConfirmDeleteDialog;
import app.files2.OperationEntry;
import app.model.CloudFileHolder;
import app.model.FileListHolder;
import app.model.FileSelection;
import app.newfile.CreateFileDialog;
import app.onboarding.OnboardingDialogFragment;
import app.icons2.IconManager;
import app.syrara.SyraRaActivity;
import app.shortcut.ShortcutHelper;
import org.greenrobot.eventbus.EventBus;
import app.util.Logger;
import app.util.PathTitle;
import app.util.ToastUtils;
import analytics.FirebaseLogger;
import archive.ArchiveDialog;
import archive.ArchiveFormat2;
import archive.CompressionLevel;
import archive.CompressionType;
import org.greenrobot.eventbus.Subscribe;
import callbacks.RootCallbacks;
import cloud.CloudAccountManager;
import cloud.CloudFileOpener;
import cloud.CloudProvider;
import app.core.AppContext;
import bookmarks.AppComponents;
import dialogs.LaunchDialog;
import drawer.NavDrawerFragment;
import drawer.NavigationListener;
import guard.Guard;
import mg.IntentFiles;
import launch.LaunchResult;
import menuicon.MenuIconDrawable;
import permissions.PermissionManager;
import prefs.PreferenceStore;
import premium.BooleanHolder;
import premium.PremiumChangedEvent;
import premium.PremiumState;
import premium.UpgradeLauncher;
import presenter.PresenterDelegate;
import presenter.PresenterHost;
import promo.ClassicDownloadDialog;
import protection.ProtectionHelper;
import showcase.HintShape;
import showcase.HintView;
import startup.StartupState;
import storage.access.StorageAccessManager;
import bolts.Continuation;
import bolts.Task;
import ui.BackHandler;

import com.android.billingclient.api.Purchase;
import com.cloudrail.si.CloudRail;
import com.cloudrail.si.types.CloudMetaData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.filepicker.FileIntentPickerDialog;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.syrara.ads.AdController;
import com.jrummyapps.syrara.ads.BannerAdContainer;
import com.jrummyapps.rootbrowser.bookmarks.Bookmark;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.filelisting.FileListingFragment;
import com.jrummyapps.rootbrowser.filelisting.FileListingPresenter;
import com.jrummyapps.rootbrowser.operations.OperationInfo;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the pager, delete-confirmation, archive-dialog, drawer-navigation and root callback
 * interfaces, so those components report straight back into this activity rather than through
 * separate listener objects.
 */
public class SyraRa extends BasePurchaseActivity implements
        Refreshable,
        PresenterHost<SyraRaActivity>,
        ViewPager.OnPageChangeListener,
        ConfirmDeleteDialog.ConfirmDeleteListener,
        ArchiveDialog.Callback2,
        NavigationListener,
        RootCallbacks {

    /**
     * Empty marker event; posting it on EventBus makes updateSubtitle recompute the visible pane's
     * folder and file count.
     */
    public static final class SubtitleUpdateEvent {}

    /**
     * Created lazily by getPresenter2, then bound in onCreate, saved in onSaveInstanceState and
     * destroyed in onDestroy; read it through getPresenter2 so it is never null.
     */
    PresenterDelegate<SyraRaActivity> presenter;

    DrawerLayout drawerLayout;
    /**
     * Toolbar navigation icon: BURGER while browsing, CHECK while the visible listing is
     * selecting. Clicks branch on the listing's selection state, not on this icon's state.
     */
    MenuIconDrawable navigationDrawable;

    /**
     * Set true when the launching or a new intent is ACTION_PICK, ACTION_GET_CONTENT or the
     * ringtone picker action; the code here only ever sets it to true.
     */
    private boolean pickMode;
    private BannerAdContainer adContainer;
    /**
     * True for 5 seconds after a back press reaches the exit step; a second press inside that
     * window lets the activity finish.
     */
    private boolean exitPending;

    /**
     * Second step of the back chain: if the visible listing is selecting, leave selection mode and
     * report the press as consumed.
     */
    private boolean handleSelectionBack() {
        FileListingFragment listingFragment = getFileListingFragment();
        if (listingFragment.isSelecting()) {
            showBrowseActionBar(listingFragment);
            return true;
        }
        return false;
    }

    /**
     * Returns the start folders for the two panes, where index 0 defaults to the root dir and
     * index 1 to external storage. A shortcut intent may replace index 0. A VIEW intent is checked
     * afterwards, so when both are present the VIEW target wins. When the target is a file, the
     * pane opens its parent and an open-with picker is shown for the file itself.
     */
    private FileProxy[] getStartupFiles() {
        FileProxy[] files = new FileProxy[] { StorageRoots.rootDir, StorageRoots.externalStorageDir };

        FileProxy fileProxy = ShortcutHelper.fromShortcutIntent(getIntent());
        if (fileProxy != null) {
            if (fileProxy instanceof LocalFile) {
                LocalFile localFile = (LocalFile) fileProxy;
                if (localFile.exists()) {
                    if (localFile.isDirectory()) {
                        files[0] = localFile;
                    }
                    else {
                        // A local file with no parent keeps the default root dir in index 0, but
                        // the picker still opens.
                        LocalFile parentFile = localFile.getParentFile();
                        if (parentFile != null) {
                            files[0] = parentFile;
                        }
                        FileIntentPickerDialog.builder(localFile)
                                .addOpenWithApps(FileActions.getOpenWithOptions(this, localFile))
                                .show(this);
                    }
                }
            }
            else if (fileProxy instanceof CloudFile) {
                CloudFile cloudFile = (CloudFile) fileProxy;
                if (cloudFile.isDirectory()) {
                    files[0] = cloudFile;
                }
                else {
                    // A cloud file's folder is built as a new directory entry from its parent
                    // path. For example, the parent "/Photos/2020" has its last "/" at index 7, so
                    // dirName is "2020". A null parent falls back to "/" only for this name
                    // calculation.
                    String dirPath = cloudFile.getParent();
                    if (dirPath == null) {
                        dirPath = "/";
                    }
                    String dirName = dirPath.substring(dirPath.lastIndexOf("/") + 1);
                    CloudMetaData metaData = CloudFile.createMetaData(cloudFile.getParent(), dirName, true, 0L, 0);
                    files[0] = new CloudFile(metaData, cloudFile.getAccountKey());
                    // Opening the cloud file starts straight away, while the pane is only created
                    // later from files[0].
                    new CloudFileOpener(cloudFile).open(this);
                }
            }
        }

        // Runs after the shortcut check, so a VIEW target overwrites any folder the shortcut put
        // in index 0.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            LocalFile localFile = IntentFiles.getFile(getIntent());
            if (localFile != null) {
                if (localFile.isDirectory()) {
                    files[0] = localFile;
                }
                else {
                    LocalFile parentFile = localFile.getParentFile();
                    if (parentFile != null) {
                        files[0] = parentFile;
                    }
                    FileIntentPickerDialog.builder(localFile)
                            .addOpenWithApps(FileActions.getOpenWithOptions(this, localFile))
                            .show(this);
                }
            }
        }

        return files;
    }

    /**
     * Defaults to 1 when the key is absent. onCreate removes the key on every fresh launch, so the
     * stored count is reset at each cold start.
     */
    public static int getLaunchCount() {
        return PreferenceStore.getInstance().getInt("root_browser_launch_count", 1);
    }

    /**
     * The banner is only hidden here. Passing true also turns ads off app-wide through
     * AdController, which the premium-changed handler does; onCreate passes false when ads cannot
     * be shown.
     */
    private void hideAds(boolean hideInterstitial) {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }

        if (hideInterstitial) {
            AdController.disableAds();
        }
    }

    private static void onBannerClick(View v) {
        UpgradeLauncher.launch();
    }

    /**
     * Runs from a 350 ms delayed post, so the activity may already be finishing; showing a dialog
     * fragment then is skipped.
     */
    private void showOnboarding() {
        if (isFinishing()) return;
        OnboardingDialogFragment.show(this);
    }

    /**
     * Shows at most one dialog per launch. The classic download offer has priority over the launch
     * dialog, and each returns true when it showed something.
     */
    private void showLaunchDialogs() {
        if (isFinishing()) return;

        if (ClassicDownloadDialog.showIfEligible(this)) {
            return; // already showing a dialog, return early
        }

        if (LaunchDialog.show(this)) {
            return; // already showing a dialog, return early
        }

        Logger.debug("no dialogs to show on app launch");
    }

    /**
     * Onboarding takes priority while it hasn't been shown and its preference is on (default
     * true). Otherwise launch dialogs are queued only on a fresh creation, not when the activity
     * is recreated from saved state. Both are posted 350 ms later so the UI is laid out first.
     */
    private LaunchResult scheduleLaunchTasks(Bundle savedInstanceState) {
        if (!StartupState.isOnboardingShown() && PreferenceStore.getInstance().getBoolean("root_browser_onboarding", true)) {
            new Handler().postDelayed(this::showOnboarding, 350);
        }
        else if (savedInstanceState == null) {
            new Handler().postDelayed(this::showLaunchDialogs, 350);
        }

        AndroidUtils.setupActivity(this);

        return null;
    }

    /**
     * CLEAR_TOP brings an existing instance to the front, so the "PUSH_LINK" action is then
     * handled in onNewIntent. A freshly created instance opens the same extra through openWebLink
     * in onCreate.
     */
    public static Intent createPushLinkIntent(Context context, String link) {
        return new Intent(context, SyraRa.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setAction("PUSH_LINK")
                .putExtra("extra_web_link", link);
    }

    /**
     * Third back step: consumed only when the content fragment implements BackHandler and its own
     * onBackPressed returns true.
     */
    private boolean dispatchBackToFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof BackHandler && ((BackHandler) fragment).onBackPressed();
    }

    /**
     * Does nothing without the extra. The VIEW intent starts only when some app resolves it, so a
     * link no app can handle does not throw ActivityNotFoundException.
     */
    private void openWebLink(Intent intent) {
        String link = intent.getStringExtra("extra_web_link");
        if (link != null) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(link));
            if (webIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(webIntent);
            }
        }
    }

    /**
     * Last back step. The first press sets exitPending, schedules its reset after 5000 ms, shows a
     * toast and returns true (consumed). A second press inside the window returns false, so
     * onBackPressed falls through to super.
     */
    private boolean handleDoubleBackExit() {
        if (!exitPending) {
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 5_000);
            ToastUtils.show(R.string.press_again_to_exit);
            return true;
        }
        return false;
    }

    @Override
    public void onBookmarkSelected(Bookmark bookmark) {
        // Opens the bookmark's folder in whichever pane is visible, then closes the drawer.
        getFileListingFragment().openDirectory(bookmark.getFile());
        closeDrawer();
    }

    @Override
    public void onZipRequested(List<LocalFile> files, LocalFile destDir, CompressionLevel level) {
        // Builds and starts a COMPRESS operation that writes a ZIP with the chosen level into
        // destDir; the selection is cleared only after the operation has been started.
        new OperationInfo.OperationBuilder(OperationInfo.OperationType.COMPRESS)
                .setSources(files.toArray(new LocalFile[0]))
                .setTargets(destDir)
                .build()
                .setArchiveFormat(ArchiveFormat2.ZIP)
                .setCompressionLevel(level)
                .start(this);

        getFileListingFragment().clearSelection();
    }

    @Override
    public int getActivityThemeResId() {
        return getThemeColors().getDrawerActivityResId();
    }

    @Override
    protected boolean shouldValidateOwned() {
        return true;
    }

    /**
     * Returns true only when the drawer was open and got closed, which makes it the first step of
     * the back chain.
     */
    boolean closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    @NonNull
    public SyraRaActivity getPresenter() {
        // Builds a new SyraRaActivity on every call, unlike getPresenter2, which caches its
        // delegate.
        return new SyraRaActivity();
    }

    /**
     * Delivered on the main thread; the dialog's requested type and name go to the visible
     * listing, which creates the entry in its current folder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createNewFileCallback(CreateFileDialog.NewFileRequest request) {
        getFileListingFragment().runFileTask(request.type, request.name);
    }

    /**
     * Does nothing unless the listing is selecting. Otherwise it clears the selection, switches
     * the icon to BURGER without animation and restores the browse title (storage label) and
     * subtitle (folder and file count).
     */
    void showBrowseActionBar(FileListingFragment listingFragment) {
        if (listingFragment.isSelecting()) {
            navigationDrawable.setIconState(MenuIconDrawable.IconState.BURGER);
            listingFragment.clearSelection();
            ActionBar supportActionBar = getSupportActionBar();
            FileListingPresenter presenter = listingFragment.getPresenter();
            supportActionBar.setTitle(FileActions.getStorageLabel(presenter.getCurrentFile()));
            supportActionBar.setSubtitle(new PathTitle()
                    .append(FileActions.describeFolderAndFileCount(presenter.getFiles()))
                    .build());
        }
    }

    @Override
    public void onTarRequested(List<LocalFile> files, LocalFile destDir, CompressionType compressionType) {
        // Same as the ZIP path, except the archive is TAR and a compression type is set instead of
        // a level.
        new OperationInfo.OperationBuilder(OperationInfo.OperationType.COMPRESS)
                .setSources(files.toArray(new LocalFile[0]))
                .setTargets(destDir)
                .build()
                .setArchiveFormat(ArchiveFormat2.TAR)
                .setCompressionType(compressionType)
                .start(this);

        getFileListingFragment().clearSelection();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * In the dual-pane pager, returns the listing of the page currently shown. Returns null when
     * the content frame holds another fragment or none yet, for example before the first
     * transaction commits; refresh checks for that.
     */
    public FileListingFragment getFileListingFragment() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof DualPaneFragment) {
            return (FileListingFragment) ((DualPaneFragment) fragment).getCurrentFragment();
        }
        else if (fragment instanceof FileListingFragment) {
            return (FileListingFragment) fragment;
        }
        return null;
    }

    /**
     * Lazy creation means the delegate exists before onCreate binds it, and later calls reuse the
     * same instance.
     */
    @NonNull
    public PresenterDelegate<SyraRaActivity> getPresenter2() {
        if (presenter == null) {
            presenter = PresenterDelegate.create(this);
        }
        return presenter;
    }

    /**
     * If the chosen root matches the open folder in both class and path, the listing refreshes
     * instead of reopening. For example, a LocalFile "/sdcard" picked while LocalFile "/sdcard" is
     * shown refreshes, but a CloudFile with that path opens because the classes differ. Any
     * exception becomes a log entry and a toast, and the drawer closes in finally whatever the
     * outcome.
     */
    @Override
    public void onFileSelected(FileProxy file) {
        try {
            FileListingFragment listingFragment = getFileListingFragment();
            FileProxy currentFile = listingFragment.getPresenter().getCurrentFile();

            if (currentFile != null) {
                if (file.getClass().equals(currentFile.getClass()) && file.getPath().equals(currentFile.getPath())) {
                    listingFragment.onRefresh();
                }
                else {
                    listingFragment.openDirectory(file);
                }
            }
            else {
                listingFragment.openDirectory(file);
            }
        }
        catch (Exception e) {
            Logger.error(e, "Error opening " + file);
            ToastUtils.show("Error opening storage");
        }
        finally {
            closeDrawer();
        }
    }

    @Override
    public void onOwnedPurchasesLoaded(@NonNull List<? extends Purchase> myPurchases, boolean isSignificantChange) {
        super.onOwnedPurchasesLoaded(myPurchases, isSignificantChange);
        // Only a significant change that leaves the user premium or ad-free triggers this. The
        // app's launcher intent is restarted with CLEAR_TOP so the screens are rebuilt in the new
        // state.
        if (isSignificantChange && (PremiumState.isPremiumUser() || PremiumState.isAdFree())) {
            ToastUtils.show(R.string.message_purchase_thanks);
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public boolean isPickMode() {
        return pickMode;
    }

    @Override
    public void onPurchasesLost() {

    }

    @Override
    public void onPurchasesRestored() {

    }

    @Override
    public void refresh() {
        FileListingFragment listingFragment = getFileListingFragment();
        if (listingFragment != null) {
            listingFragment.onRefresh();
        }
    }

    /**
     * Storage access gets the first claim on results. A result it consumes is not passed to super,
     * so fragments never see it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        StorageAccessManager manager = StorageAccessManager.getInstance();
        if (manager.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back chain order: close the drawer, leave selection, let the content fragment handle it,
        // then the double-press exit. Each step stops the chain by returning true, and super runs
        // only when all four decline.
        if (!closeDrawer() && !handleSelectionBack() && !dispatchBackToFragment() && !handleDoubleBackExit()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both run before super.onCreate, so they act before any fragment or view restoration.
        Guard.process(this);
        ProtectionHelper.init(this);

        super.onCreate(savedInstanceState);

        // The presenter is bound before EventBus registration, so events received later find it
        // ready.
        getPresenter2().bind(this, savedInstanceState);

        EventBus.getDefault().register(this);
        EventLogger.addLogger(FirebaseLogger.create());

        PlatformHelper.Instance.HandleIntent(getIntent());

        CloudAccountManager.getInstance().restoreAccounts();

        // Only a fresh creation resets the launch count; a recreation after a configuration change
        // keeps it.
        if (savedInstanceState == null) {
            PreferenceStore.getInstance().remove("root_browser_launch_count");
        }

        // Picker-style actions switch on pick mode. Other actions are left to getStartupFiles and
        // openWebLink.
        if (getIntent().getAction() != null) {
            switch (getIntent().getAction()) {
                case RingtoneManager.ACTION_RINGTONE_PICKER:
                case Intent.ACTION_GET_CONTENT:
                case Intent.ACTION_PICK: {
                    setPickMode(true);
                    break;
                }
            }
        }

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.rb_activity_main);

        // A light toolbar gets black toolbar text and menu button, and a dark toolbar gets white.
        int color = getThemeColors().isLightToolbar() ? Color.BLACK : Color.WHITE;
        navigationDrawable = new MenuIconDrawable(this, color, MenuIconDrawable.Stroke.THIN);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        adContainer = (BannerAdContainer) findViewById(R.id.banner_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getThemeColors().getPrimaryColor());
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        toolbar.setNavigationIcon(navigationDrawable);
        // While selecting, the navigation button acts as "done" and leaves selection mode;
        // otherwise it toggles the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileListingFragment listingFragment = getFileListingFragment();
                if (listingFragment.isSelecting()) {
                    showBrowseActionBar(listingFragment);
                }
                else {
                    toggleDrawer();
                }
            }
        });

        // Fragments are added only on a fresh creation. After recreation the FragmentManager
        // restores them itself, and replacing them again would drop the restored state.
        // getStartupFiles is consulted only here.
        if (savedInstanceState == null) {
            DualPaneFragment pager = DualPaneFragment.newInstance(getStartupFiles());
            NavDrawerFragment drawerFragment = new NavDrawerFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, pager).commit();
            fragmentManager.beginTransaction().replace(R.id.navigation_drawer, drawerFragment).commit();
        }

        // When ads are allowed, the banner is set up with the theme icon color and a click
        // launches the upgrade flow; otherwise the banner is hidden but the app-wide ad switch is
        // left unchanged.
        if (AdController.canShowAds()) {
            AdController.registerAdListeners();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setupBanner(view -> onBannerClick(view), getThemeColors().getIconColor(), "SyraRa: onCreate");
        }
        else {
            hideAds(false);
        }

        // An "OPEN_LOCAL_FILE" extra opens the picker for that parcelled file, without the
        // open-with app list that the other paths add.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_LOCAL_FILE")) {
            FileIntentPickerDialog.builder((LocalFile) getIntent().getExtras().getParcelable("OPEN_LOCAL_FILE")).show(this);
        }

        if (getIntent() != null) {
            openWebLink(getIntent());
        }

        // The lambda keeps savedInstanceState, so the deferred task can still tell a fresh launch
        // from a recreation.
        DebugFlags.runDeferred(() -> scheduleLaunchTasks(savedInstanceState));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cloud accounts are saved only when the activity is really ending, not when it is
        // destroyed for a configuration change.
        if (isFinishing()) {
            CloudAccountManager.getInstance().saveAll();
        }

        EventBus.getDefault().unregister(this);
        // isFinishing tells the presenter whether this is a final teardown or a recreation.
        getPresenter2().destroy(isFinishing());
    }

    /**
     * A true value starts the remove-ads purchase and a false value starts the premium purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanHolder holder) {
        if (holder.value) {
            purchaseRemoveAds();
        }
        else {
            purchasePremium();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A BROWSABLE intent is treated as the redirect that completes a CloudRail login. It
        // returns early, so super.onNewIntent is skipped for it.
        if (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
            Log.d("SyraRa", "onNewIntent: setAuthenticationResponse(" + intent + ")");
            CloudRail.setAuthenticationResponse(intent);
            return;
        }

        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // Shortcut to a folder: it is opened only when its path differs from the visible
                // one, which avoids reloading the same listing. Shortcut to a file: its parent is
                // opened if different and the open-with picker is shown.
                case "com.jrummyapps.rootbrowser.ACTION_OPEN_SHORTCUT": {
                    FileProxy fileProxy = ShortcutHelper.fromShortcutIntent(intent);

                    if (fileProxy instanceof LocalFile) {
                        if (fileProxy.isDirectory()) {
                            if (!getFileListingFragment().getPresenter().getCurrentFile().getPath().equals(fileProxy.getPath())) {
                                getFileListingFragment().openDirectory(fileProxy);
                            }
                        }
                        else {
                            LocalFile logFile = (LocalFile) fileProxy;

                            LocalFile pathTo = logFile.getParentFile();
                            if (pathTo != null && !getFileListingFragment().getPresenter().getCurrentFile().getPath().equals(pathTo.getPath())) {
                                getFileListingFragment().openDirectory(pathTo);
                            }

                            FileIntentPickerDialog.builder(logFile)
                                    .addOpenWithApps(FileActions.getOpenWithOptions(this, logFile))
                                    .show(SyraRa.this);
                        }
                    }
                    else if (fileProxy instanceof CloudFile) {
                        // A cloud folder follows the same path-compare rule; a cloud file is
                        // opened through CloudFileOpener without changing the pane.
                        if (fileProxy.isDirectory()) {
                            if (!getFileListingFragment().getPresenter().getCurrentFile().getPath().equals(fileProxy.getPath())) {
                                getFileListingFragment().openDirectory(fileProxy);
                            }
                        }
                        else {
                            new CloudFileOpener((CloudFile) fileProxy).open(this);
                        }
                    }

                    break;
                }

                case "PUSH_LINK": {
                    openWebLink(intent);
                    break;
                }

                case Intent.ACTION_PICK:
                case Intent.ACTION_GET_CONTENT:
                case RingtoneManager.ACTION_RINGTONE_PICKER: {
                    setPickMode(true);
                    break;
                }

                // Unlike the startup path, a VIEW intent here opens its target in the visible pane
                // right away. Nothing happens if no listing is present or the file can't be read
                // from the intent.
                case Intent.ACTION_VIEW:
                    FileListingFragment fragment = getFileListingFragment();
                    if (fragment != null) {
                        LocalFile file = IntentFiles.getFile(intent);
                        if (file != null) {
                            if (file.isDirectory()) {
                                fragment.openDirectory(file);
                            }
                            else {
                                LocalFile parentFile = file.getParentFile();
                                if (parentFile != null) {
                                    fragment.openDirectory(parentFile);
                                }
                                FileIntentPickerDialog.builder(file)
                                        .addOpenWithApps(FileActions.getOpenWithOptions(this, file))
                                        .show(this);
                            }
                        }
                    }
                    break;
            }
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Re-syncs the toolbar to the page just shown, because each pane keeps its own selection and
     * folder. The icon is animated only when its state actually changes. The options menu is
     * invalidated in every case so menu items match the new pane.
     */
    @Override
    public void onPageSelected(int position) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof DualPaneFragment) {
            FileListingFragment tab = (FileListingFragment) ((DualPaneFragment) fragment).getCurrentFragment();
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                if (tab.isSelecting()) {
                    if (navigationDrawable.getIconState() != MenuIconDrawable.IconState.CHECK) {
                        navigationDrawable.animateIconState(MenuIconDrawable.IconState.CHECK);
                    }
                    supportActionBar.setTitle(FileActions.describeFolderAndFileCount(tab.getAdapter().getSelectedItems()));
                    supportActionBar.setSubtitle(null);
                }
                else {
                    if (navigationDrawable.getIconState() != MenuIconDrawable.IconState.BURGER) {
                        navigationDrawable.animateIconState(MenuIconDrawable.IconState.BURGER);
                    }
                    supportActionBar.setTitle(FileActions.getStorageLabel(tab.getPresenter().getCurrentFile()));
                    supportActionBar.setSubtitle(new PathTitle()
                            .append(FileActions.describeFolderAndFileCount(tab.getPresenter().getFiles()))
                            .build());
                }
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only requests PermissionManager claims are handled here. If the first permission is
        // external-storage write and it was granted, storage is initialized, and pending
        // onboarding is shown 350 ms later.
        if (PermissionManager.getInstance().handleResult(requestCode, permissions, grantResults)) {
            try {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppComponents.initStorage();
                    if (DebugFlags.isOnboardingAllowed() && !StartupState.isOnboardingShown() && PreferenceStore.getInstance().getBoolean("root_browser_onboarding", true)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OnboardingDialogFragment.show(SyraRa.this);
                            }
                        }, 350);
                    }
                }
            }
            catch (Exception pass) {
                if (DebugFlags.isDebug()) {
                    FirebaseCrashlytics.getInstance().recordException(pass);
                }
            }
            return;
        }

        // Unclaimed results go to super and are then also forwarded through AndroidUtils.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndroidUtils.forwardPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResolvedConflicts(OperationEntry request) {
        // The resolved operation is started only when the request's overwrite flag is false.
        if (!request.overwrite) {
            request.info.start(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Presenter state is written after super, into the same bundle that onCreate later passes
        // to bind.
        getPresenter2().saveState(outState);
    }

    /**
     * Triggered when a listing's selection changes. The current selection state of the visible tab
     * decides between the selection toolbar (count as title, no subtitle) and the browse toolbar;
     * the icon is set without animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectMode(FileListHolder list) {
        FileListingFragment tab = getFileListingFragment();

        if (tab.isSelecting()) {
            navigationDrawable.setIconState(MenuIconDrawable.IconState.CHECK);
            invalidateOptionsMenu();

            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(FileActions.describeFolderAndFileCount(list.files));
                supportActionBar.setSubtitle(null);
            }

            // The multi-select hint is shown once. It waits 100 ms so the menu rebuilt by
            // invalidateOptionsMenu has laid out the copy action, then targets that view's parent.
            // The flag is cleared only after the hint is shown, so if the view is missing the hint
            // is tried again on the next selection.
            if (tab.isSelecting() && PreferenceStore.getInstance().getBoolean("rb_showcase_multiselect", true)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View view = findViewById(R.id.action_copy);
                        if (view != null && view.getParent() instanceof View) {
                            new HintView.Builder(SyraRa.this)
                                    .setTarget(((View) view.getParent()))
                                    .setTitle(getString(R.string.showcase_manage_files))
                                    .setShape(HintShape.ROUNDED_RECTANGLE)
                                    .build()
                                    .show();
                            PreferenceStore.getInstance().putBoolean("rb_showcase_multiselect", false);
                        }
                    }
                }, 100);
            }
        }
        else {
            navigationDrawable.setIconState(MenuIconDrawable.IconState.BURGER);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(FileActions.getStorageLabel(tab.getPresenter().getCurrentFile()));
                supportActionBar.setSubtitle(new PathTitle()
                        .append(FileActions.describeFolderAndFileCount(tab.getAdapter().getItems()))
                        .build());
            }
            invalidateOptionsMenu();
        }
    }

    @Override
    public void postPremiumChanged() {
        // This class subscribes to the same event, so posting it also reaches
        // onEvent(PremiumChangedEvent) here and hides the ads.
        EventBus.getDefault().post(new PremiumChangedEvent());
    }

    @Override
    public void clearIconCache() {
        IconManager.getInstance().clearCache();
    }

    @Override
    public void onCrossPromoClicked(String packageName) {
        // Logs the clicked package name as an analytics event.
        EventLogger.newEvent("cross_promo_app_clicked")
                .putObject("pname", packageName)
                .send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setFileCount(FileSelection selection) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) return;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Events from a pane that isn't shown are ignored, by comparing the pager's current page
        // index with selection.position.
        if (fragment instanceof DualPaneFragment && (((DualPaneFragment) fragment).getCurrentPage() == selection.position)) {
            FileListingFragment tab = getFileListingFragment();
            if (tab.isSelecting()) {
                if (navigationDrawable.getIconState() != MenuIconDrawable.IconState.CHECK) {
                    navigationDrawable.animateIconState(MenuIconDrawable.IconState.CHECK);
                }
                supportActionBar.setTitle(FileActions.describeFolderAndFileCount(tab.getAdapter().getSelectedItems()));
                supportActionBar.setSubtitle(null);
            }
            else {
                // In browse mode, the title and subtitle come from the event's file and file list
                // rather than from the listing's presenter.
                supportActionBar.setTitle(FileActions.getStorageLabel(selection.file));
                supportActionBar.setSubtitle(new PathTitle()
                        .append(FileActions.describeFolderAndFileCount(selection.files))
                        .build());
            }
        }
    }

    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    @Override
    public void onBillingStatus(int status, boolean canceled) {
        // A cancel is only logged. Any other status shows an error toast and logs the status code
        // as an event and as a warning.
        if (canceled) {
            EventLogger.logEvent("billing_cancelled");
        }
        else {
            ToastUtils.show(R.string.message_purchase_error);
            EventLogger.newEvent("billing_error")
                    .putObject("error_code", status)
                    .send();
            Logger.warn("Billling error: " + status);
        }
    }

    public void toggleDrawer() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Updates only the subtitle and skips panes that are selecting, because the selection toolbar
     * keeps its subtitle empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSubtitle(SubtitleUpdateEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof DualPaneFragment) {
            FileListingFragment listingFragment = (FileListingFragment) ((DualPaneFragment) fragment).getCurrentFragment();
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null && !listingFragment.isSelecting()) {
                supportActionBar.setSubtitle(new PathTitle().append(FileActions.describeFolderAndFileCount(listingFragment.getPresenter().getFiles())).build());
            }
        }
    }

    @Override
    public void confirmDelete(List<FileProxy> files) {
        // The array is sized to the list, so toArray fills it directly. The operation is started
        // with AppContext.currentActivity() instead of this activity, and the selection is cleared
        // afterwards.
        new OperationInfo.OperationBuilder(OperationInfo.OperationType.DELETE)
                .setSources(files.toArray(new FileProxy[files.size()]))
                .build()
                .start(AppContext.currentActivity());

        getFileListingFragment().clearSelection();
    }

    @Override
    public void onCloudSelected(final CloudProvider cloudProvider) {
        // Adding the account runs off the calling thread. The result is handled in the
        // continuation on the UI thread.
        Task.callInBackground(new Callable<CloudFileHolder>() {
            @Override
            public CloudFileHolder call() throws Exception {
                // Adding the account returns an account object whose saved string is the key that
                // builds the root CloudFile of the new storage.
                CloudFile cloudFile = CloudFile.fromAccountKey(CloudAccountManager.getInstance()
                        .addAccount(cloudProvider)
                        .saveAsString());

                EventLogger.newEvent("cloud_storage_login")
                        .putObject("cloud_storage", cloudProvider.getKey())
                        .send();

                // A failed save is ignored, so the login still opens the new storage.
                try {
                    CloudAccountManager.getInstance().saveAll();
                }
                catch (Exception ignored) {}

                return new CloudFileHolder(cloudFile);
            }
        }).continueWith(new Continuation<CloudFileHolder, Void>() {
            @Override
            public Void then(Task<CloudFileHolder> task) throws Exception {
                // Faulted when adding the account or building the file throws; the user sees an
                // authentication-failed toast.
                if (task.isFaulted()) {
                    Logger.error(task.getError());
                    ToastUtils.show(R.string.authentication_failed_msg);
                }
                else if (task.isCompleted()) {
                    CloudFileHolder holder = task.getResult();
                    // The holder is posted for any subscribers before the new cloud root opens in
                    // the visible pane and the drawer closes.
                    EventBus.getDefault().post(holder);

                    getFileListingFragment().openDirectory(holder.cloudFile);
                    closeDrawer();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Hides the banner and switches ads off app-wide once premium status changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PremiumChangedEvent event) {
        hideAds(true);
    }
}
