/*
 * Builds and maintains a navigation drawer with a header and four collapsible sections: a link to
 * the classic app, storages (local volumes plus cloud accounts), bookmarks and cloud services.
 * onViewCreated reads the saved expand states, looks up the section containers, then fills each
 * section. Later changes arrive as EventBus events handled on the main thread: storage added,
 * bookmark added, purchases loaded and settings changed. These update the same containers in
 * place. Clicks on rows are forwarded to the hosting activity, which must implement
 * DrawerActivityCallbacks. Long-clicks on cloud and bookmark rows open popup menus for removal,
 * details or editing.
 */
package com.jrummyapps.rootbrowser.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.radiant.tint.menu.MenuTint;
import com.jrummyapps.android.storage.StatFsCompat;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.storage.StorageList;
import com.jrummyapps.android.storage.StorageVariant;
import com.jrummyapps.android.widget.numberprogressbar.NumberProgressBar;
import com.jrummyapps.rootbrowser.ads.AdManager;
import com.jrummyapps.rootbrowser.billing.Entitlements;
import com.jrummyapps.rootbrowser.billing.OwnedPurchasesEvent;
import com.jrummyapps.rootbrowser.billing.UpgradeLauncher;
import com.jrummyapps.rootbrowser.bookmarks.Bookmark;
import com.jrummyapps.rootbrowser.bookmarks.BookmarkAddedEvent;
import com.jrummyapps.rootbrowser.bookmarks.BookmarkEditor;
import com.jrummyapps.rootbrowser.bookmarks.BookmarkManager;
import com.jrummyapps.rootbrowser.cloud.CloudAccount;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.cloud.CloudManager;
import com.jrummyapps.rootbrowser.cloud.CloudService;
import com.jrummyapps.rootbrowser.events.StorageAddedEvent;
import com.jrummyapps.rootbrowser.settings.SyraRaSettings;
import com.jrummyapps.rootbrowser.utils.FileUtils;

import f.f_2;

import common.lib.core.analytics.Analytics;
import common.lib.core.icons.IconProvider;
import common.lib.core.prefs.Prefs;
import common.lib.core.threads.Threads;
import common.lib.core.utils.AppLog;
import common.lib.core.utils.Dialogs;
import common.lib.core.utils.DisplayUtils;
import org.greenrobot.eventbus.EventBus;
import common.lib.core.utils.IntentUtils;
import common.lib.core.utils.Packages;
import common.lib.core.utils.SizeFormatter;
import common.lib.core.utils.TextBuilder;
import app.util.ToastUtils;
import common.lib.core.utils.Views;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawerFragment extends RadiantSupportFragment {

    /**
     * Preference keys holding whether each section is expanded; the matching ExpandListener
     * receives the same key.
     */
    private static final String PREF_EXPAND_CLASSIC = "rb_expand_classic";
    private static final String PREF_EXPAND_STORAGES = "rb_expand_storages";
    private static final String PREF_EXPAND_CLOUDS = "rb_expand_clouds";
    private static final String PREF_EXPAND_BOOKMARKS = "rb_expand_bookmarks";

    /**
     * Section containers looked up in onViewCreated; each add method appends rows to one of these,
     * so they must be set before any add method or event handler runs.
     */
    LinearLayout classicLayout;
    LinearLayout storagesLayout;
    LinearLayout bookmarksLayout;
    LinearLayout cloudsLayout;
    int clickedCount;
    /**
     * Expand states default to true and are overwritten from Prefs in onViewCreated before the
     * sections are built.
     */
    private boolean expandClassic = true;
    private boolean expandStorages = true;
    private boolean expandClouds = true;
    private boolean expandBookmarks = true;
    /**
     * Registered in onCreate and launched from the settings icon in the header.
     */
    private ActivityResultLauncher<Intent> settingsActivityResultLauncher;

    /**
     * Inflates one bookmark row without attaching it, fills icon, name and path from the bookmark,
     * wires click and long-click, then appends it to bookmarksLayout. It is called for the initial
     * list and again for each BookmarkAddedEvent.
     */
    private void addBookmark(final Bookmark bookmark) {
        final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.rb_item_bookmark, bookmarksLayout, false);

        final ImageView iconView = (ImageView) itemView.findViewById(androidx.media.R.id.icon);
        final TextView nameView = (TextView) itemView.findViewById(R.id.bookmark_name);
        final TextView pathView = (TextView) itemView.findViewById(R.id.bookmark_path);

        iconView.setImageDrawable(bookmark.getIcon());
        nameView.setText(bookmark.getName());
        pathView.setText(bookmark.getPath());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity opens the bookmark; any activity that does not implement
                // DrawerActivityCallbacks makes the click throw rather than do nothing.
                if (getActivity() instanceof DrawerActivityCallbacks) {
                    ((DrawerActivityCallbacks) getActivity()).openBookmark(bookmark);
                    AdManager.onBookmarkOpened();
                } else {
                    throw new IllegalStateException("Activity must implement " + DrawerActivityCallbacks.class.getName());
                }
            }
        });

        // The listener keeps the bookmark and receives this row as its view, so edit and remove
        // act on this exact row.
        itemView.setOnLongClickListener(new BookmarkLongClickListener(bookmark));

        bookmarksLayout.addView(itemView);
    }

    /**
     * Sets up the bookmarks header, adds one row per bookmark currently held by BookmarkManager,
     * and collapses the section if it was saved as collapsed.
     */
    private void addBookmarks() {
        final View title = getViewById(R.id.bookmarks_label);
        final TextView textView = (TextView) title.findViewById(R.id.label);
        final ImageView chevronDown = (ImageView) title.findViewById(R.id.chevron_down);
        title.setOnClickListener(new ExpandListener(bookmarksLayout, PREF_EXPAND_BOOKMARKS));
        textView.setText(R.string.bookmarks);
        chevronDown.setColorFilter(getRadiant().iconColor());
        // When starting collapsed, the header gets a tag and its chevron is rotated 180 degrees
        // with zero duration, so the header matches the collapsed state from the first frame.
        if (!expandBookmarks) {
            title.setTag("");
            Views.rotate(chevronDown, 0.0f, 180.0f, 0);
        }

        List<Bookmark> bookmarks = BookmarkManager.getInstance().getBookmarks();
        for (Bookmark bookmark : bookmarks) {
            addBookmark(bookmark);
        }

        // Collapsing after the rows are added means the collapse applies to the filled container,
        // not to an empty one.
        if (!expandBookmarks) {
            Views.collapse(bookmarksLayout);
        }

        // Runs after the initial rows are built; bookmarks added later reach this fragment through
        // onAddBookmarkEvent.
        BookmarkManager.refresh();
    }

    /**
     * Adds one row for a cloud service, labelled from its name resource; tapping it asks the host
     * activity to start a login for that service.
     */
    private void addCloud(CloudService service) {
        final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.rb_item_cloud_storage, cloudsLayout, false);

        final ImageView iconView = (ImageView) itemView.findViewById(androidx.media.R.id.icon);
        final TextView textView = (TextView) itemView.findViewById(androidx.media.R.id.text);

        iconView.setImageDrawable(service.getIcon());
        textView.setText(getString(service.getNameRes()));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof DrawerActivityCallbacks) {
                    ((DrawerActivityCallbacks) getActivity()).login(service);
                } else {
                    throw new IllegalStateException("Activity must implement " + DrawerActivityCallbacks.class.getName());
                }
            }
        });

        cloudsLayout.addView(itemView);
    }

    /**
     * Builds the cloud section with one row per CloudService value, in the enum's declaration
     * order.
     */
    private void addClouds() {
        final View title = getViewById(R.id.clouds_label);
        final TextView textView = (TextView) title.findViewById(R.id.label);
        final ImageView chevronDown = (ImageView) title.findViewById(R.id.chevron_down);
        title.setOnClickListener(new ExpandListener(cloudsLayout, PREF_EXPAND_CLOUDS));
        textView.setText(R.string.cloud_storage);
        chevronDown.setColorFilter(getRadiant().iconColor());
        if (!expandClouds) {
            title.setTag("");
            Views.rotate(chevronDown, 0.0f, 180.0f, 0);
        }

        for (CloudService cloudService : CloudService.values()) {
            addCloud(cloudService);
        }

        if (!expandClouds) {
            Views.collapse(cloudsLayout);
        }
    }

    /**
     * Shared path for local and cloud storages: inflates a storage row, fills it through
     * updateStorage, then appends it. Both the local loop and StorageAddedEvent end up here.
     */
    private void addStorage(FileProxy file, long size, long free, long used) {
        final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.rb_nav_item_storage, storagesLayout, false);
        updateStorage(itemView, file, size, free, used);

        // Applied on every added row, so a section saved as collapsed stays collapsed while rows
        // keep arriving.
        if (!expandStorages) {
            Views.collapse(storagesLayout);
        }

        storagesLayout.addView(itemView);
    }

    /**
     * Measures a local volume with StatFs. A StatFs failure propagates to addStorages, which
     * catches it and skips the volume.
     */
    private void addStorage(LocalFile file) {
        // The root path "/" is measured through "/system", while the row still shows it as the
        // root directory.
        final String path = file.path.equals("/") ? "/system" : file.path;
        final StatFs statFs = new StatFs(path);
        final long size = StatFsCompat.getTotalBytes(statFs);
        final long free = StatFsCompat.getAvailableBytes(statFs);

        // Used space is derived, e.g. total 32,000,000,000 and available 20,000,000,000 bytes give
        // 12,000,000,000 used.
        final long used = size - free;

        addStorage(file, size, free, used);
    }

    /**
     * Builds the storages section. Local storages from StorageList are added synchronously, then
     * each saved cloud account is handed to a Callable whose result comes back as a
     * StorageAddedEvent. Cloud rows therefore appear after the local rows.
     */
    private void addStorages() {
        final View title = getViewById(R.id.storage_label);
        final TextView textView = (TextView) title.findViewById(R.id.label);
        final ImageView chevronDown = (ImageView) title.findViewById(R.id.chevron_down);
        title.setOnClickListener(new ExpandListener(storagesLayout, PREF_EXPAND_STORAGES));
        textView.setText(R.string.storages);
        chevronDown.setColorFilter(getRadiant().iconColor());
        if (!expandStorages) {
            title.setTag("");
            Views.rotate(chevronDown, 0.0f, 180.0f, 0);
        }

        List<Storage> storages = StorageList.getInstance().getStorages();
        for (Storage storage : storages) {
            // StorageVariant entries are skipped and only logged, so each volume gets at most one
            // row from this loop.
            if (storage instanceof StorageVariant) {
                AppLog.debug("skipped storage variant: " + storage.getPath());
                continue;
            }
            LocalFile file = new LocalFile(storage.getPath());
            try {
                addStorage(file);
            } catch (IllegalArgumentException e) {
                // skip storages that cannot be read
            } catch (Exception e) {
                // Any other failure is logged and the loop continues with the next storage, so one
                // bad volume does not stop the rest.
                AppLog.error(e);
            }
        }

        // One Callable per stored account id; each looks its storage up again by id rather than
        // sharing state with the others.
        for (final String accountId : CloudManager.getInstance().getAccountIds()) {
            f_2.c(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    CloudStorage cloudStorage = CloudManager.getInstance().getStorage(accountId);
                    // Builds a fresh account from the provider's current allocation, login and
                    // name, keeping the same id, and saves it so later reads see the updated
                    // allocation.
                    CloudAccount cloudAccount = new CloudAccount(
                            cloudStorage.getAllocation(),
                            cloudStorage.getUserLogin(),
                            cloudStorage.getUserName(),
                            accountId);
                    CloudFile cloudFile = CloudFile.fromAccountId(accountId);
                    CloudManager.getInstance().saveAccount(cloudAccount);
                    // The event is handled by addStorage(StorageAddedEvent) on the main thread,
                    // which is where the row is actually created.
                    EventBus.getDefault().post(new StorageAddedEvent(cloudFile));
                    return null;
                }
            });
        }
    }

    /**
     * Inflates the premium or free header according to Entitlements, tints the Ken Burns image
     * with the primary color using MULTIPLY, and wires the upgrade and settings buttons. It runs
     * at view creation and again on every OwnedPurchasesEvent.
     */
    private void setupHeader() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final FrameLayout headerWrapper = (FrameLayout) getViewById(R.id.drawer_header_layout);

        // Clearing first lets a rerun swap the free header for the premium one instead of stacking
        // two headers.
        headerWrapper.removeAllViews();
        if (Entitlements.isPremium()) {
            headerWrapper.addView(inflater.inflate(R.layout.rb_nav_drawer_header_premium, headerWrapper, false));
        } else {
            headerWrapper.addView(inflater.inflate(R.layout.rb_nav_drawer_header_free, headerWrapper, false));
        }

        final KenBurnsView header = (KenBurnsView) getViewById(R.id.navigation_header);
        header.setColorFilter(getRadiant().primaryColor(), PorterDuff.Mode.MULTIPLY);

        final Button upgrade = (Button) getViewById(R.id.btn_upgrade);
        // The upgrade button may not exist in the inflated header; when it is absent, no listener
        // is set.
        if (upgrade != null) {
            upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeLauncher.launch(getActivity());
                }
            });
        }

        final ImageView settings = (ImageView) getViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("clicked_settings");
                // Goes through the result launcher, so a RESULT_OK return from settings reaches
                // AdManager.onSettingsClosed.
                settingsActivityResultLauncher.launch(new Intent(getActivity(), SyraRaSettings.class));
            }
        });
    }

    /**
     * Shows the classic section only when the rb_show_classic_button preference is true (default
     * true) and the classic package is not installed; otherwise its header is hidden. It is also
     * re-run after settings re-enable the entry.
     */
    void addSyraRaClassic() {
        View syraRaClassicTitle = getViewById(R.id.classic_label);
        if (Prefs.getInstance().getBoolean("rb_show_classic_button", true)
                && !Packages.isInstalled("com.jrummyapps.rootbrowser.classic")) {

            final TextView textView = (TextView) syraRaClassicTitle.findViewById(R.id.label);
            final ImageView chevronDown = (ImageView) syraRaClassicTitle.findViewById(R.id.chevron_down);
            syraRaClassicTitle.setOnClickListener(new ExpandListener(classicLayout, PREF_EXPAND_CLASSIC));
            textView.setText(R.string.classic_version);
            chevronDown.setColorFilter(getRadiant().iconColor());
            if (!expandClassic) {
                syraRaClassicTitle.setTag("");
                Views.rotate(chevronDown, 0.0f, 180.0f, 0);
            }

            // cloudsLayout is passed only as the parent for layout parameters, with attach false;
            // the row is added to classicLayout below.
            final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.rb_item_cloud_storage, cloudsLayout, false);
            final ImageView iconView = (ImageView) itemView.findViewById(androidx.media.R.id.icon);
            final TextView cloudName = (TextView) itemView.findViewById(androidx.media.R.id.text);

            iconView.setImageResource(R.mipmap.ic_launcher_root_browser);
            cloudName.setText(R.string.root_browser_classic);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent("download_root_browser_classic");
                    // Opens the Play Store listing for the classic package.
                    startActivity(IntentUtils.playStoreIntent("com.jrummyapps.rootbrowser.classic"));
                }
            });

            // Clearing before adding keeps a single row when this method runs again from the
            // settings event.
            classicLayout.removeAllViews();
            classicLayout.addView(itemView);

            if (!expandClassic) {
                Views.collapse(classicLayout);
            }
        } else {
            syraRaClassicTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Receives storages announced from addStorages' cloud Callables and adds a row from the
     * account's allocation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addStorage(StorageAddedEvent event) {
        final CloudAccount cloudAccount = event.file.getAccount();
        final long size = cloudAccount.getAllocation().getTotal();
        final long used = cloudAccount.getAllocation().getUsed();
        // Free space is derived from total minus used, e.g. 15,000,000,000 total and 4,000,000,000
        // used give 11,000,000,000 free.
        final long free = size - used;
        addStorage(event.file, size, free, used);
    }

    /**
     * Appends a row for each newly added bookmark, after the ones built in addBookmarks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddBookmarkEvent(BookmarkAddedEvent event) {
        addBookmark(event.bookmark);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the subscriber methods stay
        // active for the fragment's whole lifetime, not just its view's.
        EventBus.getDefault().register(this);

        // Registration happens in onCreate because the Activity Result API requires launchers to
        // be registered before the fragment is started.
        settingsActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                AdManager.onSettingsClosed();
            }
        });
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onViewCreated}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The drawer layout provides the header wrapper, the four section labels and the four
        // containers that onViewCreated looks up.
        return inflater.inflate(R.layout.rb_nav_drawer, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus no longer holds this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OwnedPurchasesEvent event) {
        setupHeader();
    }

    /**
     * Toggles the classic entry. When enabled, the header and container are made visible again and
     * the section is rebuilt; when disabled, both are hidden at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyraRaSettings.SettingsChangedEvent event) {
        if (event.enabled) {
            // show the classic entry again after a short delay
            Threads.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Visibility is restored first because the disabled branch, or
                    // addSyraRaClassic itself, may have set these views to GONE.
                    View classicButton = getViewById(R.id.classic_label);
                    if (classicButton != null) {
                        classicButton.setVisibility(View.VISIBLE);
                    }
                    if (classicLayout != null) {
                        classicLayout.setVisibility(View.VISIBLE);
                    }
                    // Rebuilds the section, which re-checks the preference and whether the package
                    // is installed, so it can still end up hidden.
                    addSyraRaClassic();
                }
            }, 200);
        } else {
            // The null checks leave the views untouched when the lookups return null.
            View classicButton = getViewById(R.id.classic_label);
            if (classicButton != null) {
                classicButton.setVisibility(View.GONE);
            }
            if (classicLayout != null) {
                classicLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater,
     *                           ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(@Nullable View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expand states are read before any section is built, because every add method consults
        // them.
        expandClassic = Prefs.getInstance().getBoolean(PREF_EXPAND_CLASSIC, true);
        expandStorages = Prefs.getInstance().getBoolean(PREF_EXPAND_STORAGES, true);
        expandClouds = Prefs.getInstance().getBoolean(PREF_EXPAND_CLOUDS, true);
        expandBookmarks = Prefs.getInstance().getBoolean(PREF_EXPAND_BOOKMARKS, true);

        classicLayout = (LinearLayout) getViewById(R.id.classic);
        storagesLayout = (LinearLayout) getViewById(R.id.storages);
        bookmarksLayout = (LinearLayout) getViewById(R.id.bookmarks);
        cloudsLayout = (LinearLayout) getViewById(R.id.clouds);

        // Header first, then the classic entry, storages, bookmarks and clouds; the sections
        // appear in the layout's fixed containers regardless of this order.
        setupHeader();
        addSyraRaClassic();
        addStorages();
        addBookmarks();
        addClouds();
    }

    /**
     * Fills a storage row: sizes in a common unit, a title, a usage percentage bar, an icon and a
     * three-line subtitle. It also wires the click and, for cloud files, the long-click. It is
     * reused to refresh an existing row after showStorageDetails reloads the allocation.
     */
    void updateStorage(View itemView, final FileProxy file, long size, long free, long used) {
        final ImageView iconView = (ImageView) itemView.findViewById(androidx.media.R.id.icon);
        final TextView titleView = (TextView) itemView.findViewById(androidx.media.R.id.title);
        final NumberProgressBar progressBar = (NumberProgressBar) itemView.findViewById(R.id.progress_bar);
        final TextView subtitleView = (TextView) itemView.findViewById(R.id.subtitle);

        // The unit is taken from the formatted total by keeping only its letters, e.g. "12.5 GB"
        // gives "GB", so free and used are shown in the same unit as the total. The formatted
        // total must contain at least one letter.
        final String totalString = Formatter.formatFileSize(getActivity(), size);
        String unitString = "";
        for (char c : totalString.toCharArray()) {
            if (Character.isLetter(c))
                unitString += c;
        }
        // Only the first letter, lower-cased in the English locale, is passed as the unit, e.g.
        // 'g' for "GB".
        final char unit = unitString.toLowerCase(Locale.ENGLISH).charAt(0);
        String freeString = FileUtils.formatWithUnit(free, unit, true) + unitString;
        String usedString = FileUtils.formatWithUnit(used, unit, true) + unitString;

        // When a value rounds to "0" in the total's unit, e.g. a few kilobytes free on a large
        // volume, it falls back to SizeFormatter so it does not read as zero.
        if (freeString.equals("0" + unitString)) {
            freeString = SizeFormatter.format(free);
        }
        if (usedString.equals("0" + unitString)) {
            usedString = SizeFormatter.format(used);
        }

        TextBuilder titleBuilder = new TextBuilder();
        // A local file at "/" gets the root directory label; every other file uses its display
        // name.
        if (file instanceof LocalFile && file.getPath().equals("/")) {
            titleBuilder.append(getString(R.string.root_directory));
        } else {
            titleBuilder.append(FileUtils.getDisplayName(file));
        }
        boolean isCloud = file instanceof CloudFile;
        // Cloud rows add the account's user name in parentheses inside a span after the name, e.g.
        // "Drive (alex)".
        if (isCloud) {
            String userName = ((CloudFile) file).getAccount().getUserName();
            titleBuilder.appendChar(' ');
            titleBuilder.startSpan();
            titleBuilder.appendChar('(');
            titleBuilder.append(userName);
            titleBuilder.appendChar(')');
            titleBuilder.endSpan();
        }

        // Percentage is truncated, e.g. 512 used of 100,000 total gives 0.512, which becomes 0 and
        // is then raised to 1 so a non-empty volume never shows an empty bar. When size is 0 the
        // float result is NaN, which casts to 0 and stays 0.
        int usedPercent = (int) (used * 100.0f / size);
        if (usedPercent == 0 && size > 0) {
            usedPercent = 1;
        }
        final int progress = usedPercent;
        // Cloud rows use the service's icon; local files get their icon from IconProvider.
        Drawable icon = isCloud ? ((CloudFile) file).getService().getIcon() : IconProvider.getInstance().getIcon(file);

        titleView.setText(titleBuilder.build());
        iconView.setImageDrawable(icon);

        // The bar works in percent, so its max is 100, with a 3dp reached and 0.75dp unreached
        // height.
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        progressBar.setReachedBarHeight(DisplayUtils.dpToPx(3f));
        progressBar.setUnreachedBarHeight(DisplayUtils.dpToPx(0.75f));
        final NumberProgressBar progressBarCopy = progressBar;
        // The progress value is applied again from a runnable queued on the bar's message queue,
        // together with the accent text color and progress bar color from the theme.
        progressBarCopy.post(new Runnable() {
            @Override
            public void run() {
                progressBarCopy.setProgress(progress);
                progressBarCopy.setProgressTextColor(getRadiant().accentColor());
                progressBarCopy.setReachedBarColor(getRadiant().progressColor());
            }
        });

        // Three lines, each a label plus value: free, used and total, with the formatted total
        // shown last.
        TextBuilder subtitle = new TextBuilder();
        subtitle.newLine().append(getString(R.string.free)).append(": ").endSpan();
        subtitle.append(freeString).newLine();
        subtitle.append(" ").append(getString(R.string.used)).append(": ").endSpan();
        subtitle.append(usedString).newLine();
        subtitle.append(" ").append(getString(R.string.total)).append(": ").endSpan();
        subtitle.append(totalString);
        subtitleView.setText(subtitle.build());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Host activity opens the storage; a host without DrawerActivityCallbacks makes
                // the click throw.
                if (getActivity() instanceof DrawerActivityCallbacks) {
                    ((DrawerActivityCallbacks) getActivity()).openStorage(file);
                    AdManager.onStorageOpened();
                } else {
                    throw new IllegalStateException("Activity must implement " + DrawerActivityCallbacks.class.getName());
                }
            }
        });

        // Only cloud rows get a long-click menu; local rows have click only.
        if (isCloud) {
            itemView.setOnLongClickListener(new CloudStorageLongClickListener((CloudFile) file));
        }
    }

    /**
     * Popup for a cloud storage row with remove (id 1) and details (id 2); it holds the row's
     * CloudFile and receives the row view on long-click.
     */
    private final class CloudStorageLongClickListener implements View.OnLongClickListener {

        final CloudFile cloudFile;

        public CloudStorageLongClickListener(CloudFile cloudFile) {
            this.cloudFile = cloudFile;
        }

        /**
         * Reloads the account's allocation, then refreshes the row through updateStorage and shows
         * a details dialog with name, login, total and used space. On failure the shared progress
         * is hidden and a toast is shown.
         */
        void showStorageDetails(final View itemView) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(com.tapjoy.sdk.R.string.please_wait));
            Dialogs.showProgress(getActivity());
            f_2.c(new Callable<CloudAccount>() {
                @Override
                public CloudAccount call() throws Exception {
                    CloudStorage cloudStorage = cloudFile.getCloudStorage();
                    CloudAccount cloudAccount = cloudFile.getAccount();
                    // The allocation is re-read from the provider and stored on the account object
                    // before the account is returned for display.
                    cloudAccount.setAllocation(cloudStorage.getAllocation());
                    return cloudAccount;
                }
            }).f(new f.d<CloudAccount, Void>() {
                @Override
                public Void a(f_2<CloudAccount> task) throws Exception {
                    progressDialog.dismiss();
                    // Nothing is updated or shown unless task.k() is true. Otherwise the spinner
                    // is hidden and an error message is shown.
                    if (task.k()) {
                        CloudAccount cloudAccount = task.i();
                        final long size = cloudAccount.getAllocation().getTotal();
                        final long used = cloudAccount.getAllocation().getUsed();
                        // Free is derived here the same way as in addStorage(StorageAddedEvent),
                        // from total minus used.
                        final long free = size - used;
                        // Re-renders the same row in place with the new sizes instead of adding
                        // another row.
                        updateStorage(itemView, cloudFile, size, free, used);

                        TextBuilder builder = new TextBuilder();
                        builder.appendLabel("Name: ").append(cloudAccount.getUserName()).endLine();
                        builder.appendLabel("User: ").append(cloudAccount.getUserLogin()).endLine();
                        builder.appendLabel("Total space: ").append(SizeFormatter.format(size)).endLine();
                        builder.appendLabel("Used space: ").append(SizeFormatter.format(used)).endLine();

                        // The progress is hidden and the dialog shown only while the activity
                        // exists and is not finishing, since a dialog needs a live window.
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            Dialogs.hideProgress(activity);
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.details)
                                    .setMessage(builder.build())
                                    .setPositiveButton(R.string.close, null)
                                    .show();
                        }
                    } else {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            Dialogs.hideProgress(activity);
                        }
                        // The toast is shown even when the activity is gone, after the progress
                        // was hidden where possible.
                        ToastUtils.show("An unknown error occurred.");
                    }
                    return null;
                }
            }, f_2.j);
        }

        /**
         * Removes the account in an AsyncTask on the thread pool executor, then removes the row on
         * the main thread in onPostExecute.
         */
        void removeCloudStorage(final View itemView) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    CloudManager.getInstance().removeAccount(cloudFile.getId());
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The row is removed once the background step returns; removeAccount gives no
                    // result that this code checks.
                    storagesLayout.removeView(itemView);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public boolean onLongClick(final View itemView) {
            // Menu ids 1 and 2 are what the click listener below dispatches on; changing either
            // means changing both.
            PopupMenu popupMenu = new PopupMenu(getActivity(), itemView);
            popupMenu.getMenu().add(0, 1, 0, R.string.remove).setIcon(R.drawable.ic_delete_white_24dp);
            popupMenu.getMenu().add(0, 2, 0, R.string.details).setIcon(R.drawable.ic_information_white_24dp);
            // Icons are forced visible and tinted from the theme before the menu is shown.
            MenuTint menuTint = getRadiant().tintMenu(popupMenu.getMenu());
            menuTint.forceIcons();
            menuTint.apply(getActivity());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 1:
                            removeCloudStorage(itemView);
                            return true;
                        case 2:
                            showStorageDetails(itemView);
                            return true;
                    }
                    // Ids other than 1 and 2 are not handled, so the click is reported as
                    // unconsumed.
                    return false;
                }
            });
            popupMenu.show();
            return true;
        }
    }

    /**
     * Popup for a bookmark row with edit (id 0) and remove (id 1); it holds the bookmark and
     * receives the row view on long-click.
     */
    private final class BookmarkLongClickListener implements View.OnLongClickListener {

        final Bookmark bookmark;

        public BookmarkLongClickListener(Bookmark bookmark) {
            this.bookmark = bookmark;
        }

        @Override
        public boolean onLongClick(final View itemView) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), itemView);
            popupMenu.getMenu().add(0, 0, 0, R.string.edit).setIcon(R.drawable.ic_edit_white_24dp);
            popupMenu.getMenu().add(0, 1, 0, R.string.remove).setIcon(R.drawable.ic_delete_white_24dp);
            MenuTint menuTint = getRadiant().tintMenu(popupMenu.getMenu());
            menuTint.forceIcons();
            menuTint.apply(getActivity());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 0:
                            // The editor reports the chosen name, and only the row's name text is
                            // updated; the path text is left unchanged.
                            BookmarkEditor.edit(getActivity(), bookmark, new BookmarkEditor.BookmarkNameCallback() {
                                @Override
                                public void onNameChosen(String newName) {
                                    TextView bookmarkName = (TextView) itemView.findViewById(R.id.bookmark_name);
                                    bookmarkName.setText(newName);
                                }
                            });
                            break;
                        case 1:
                            // The row is removed only when removeBookmark returns 1; any other
                            // value leaves the row and shows an error toast.
                            int result = BookmarkManager.getInstance().removeBookmark(bookmark);
                            if (result == 1) {
                                bookmarksLayout.removeView(itemView);
                            } else {
                                ToastUtils.show("An unknown error occurred.");
                                AppLog.debug("Error deleting bookmark");
                            }
                            break;
                        // Unknown ids return false; both handled cases fall through to return
                        // true.
                        default:
                            return false;
                    }
                    return true;
                }
            });
            popupMenu.show();
            return true;
        }
    }
}
