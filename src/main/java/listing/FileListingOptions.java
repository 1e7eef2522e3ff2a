/*
 * Holds the list style, resize factor and sort order for one directory, read and written either
 * under per-directory keys in a named preference store or under plain keys in the global default
 * store. The constructor derives the three per-directory keys from the directory, picks the store
 * for each setting by whether those keys exist, then loads the values. Style and resize factor
 * share one store choice and sort order has its own. Setters update the field and write to
 * whichever store is selected, and the two setUses methods switch that choice.
 */
package listing;

import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import cloud.CloudProvider;

import java.io.File;

import app.core.AppContext;
import prefs.PreferenceStore;

public class FileListingOptions {

    /**
     * Store for per-directory keys; the global store from PreferenceStore.getInstance() holds the
     * unprefixed defaults.
     */
    private static final PreferenceStore prefs = PreferenceStore.from(AppContext.getContext())
            .named("file_listing_options")
            .build();

    private String styleKey;
    private String sortKey;
    private String resizeKey;

    /**
     * True when style and resize factor use the global unprefixed keys rather than this
     * directory's keys.
     */
    private boolean usesLocalPrefs;
    private boolean usesLocalSortPrefs;
    private ListStyle style;
    private double resizeFactor;
    private int sortOrder;

    public FileListingOptions(FileProxy directory) {
        this.styleKey = buildKey("rb_list_style", directory);
        this.sortKey = buildKey("rb_sort_order", directory);
        this.resizeKey = buildKey("rb_resize_factor", directory);

        // Global only when neither per-directory key exists; if just one was saved, both read
        // per-directory keys and the missing one falls back to its default (LIST or 1).
        this.usesLocalPrefs = !prefs.contains(styleKey) && !prefs.contains(resizeKey);
        this.usesLocalSortPrefs = !(prefs.contains(sortKey));
        this.style = loadStyle(styleKey, usesLocalPrefs, ListStyle.LIST);
        this.sortOrder = loadSortOrder(sortKey, usesLocalSortPrefs, 0);
        this.resizeFactor = loadResizeFactor(resizeKey, usesLocalPrefs, 1);
    }

    /**
     * Matches the stored string against each ListStyle key; a missing or unknown value returns the
     * default.
     */
    private ListStyle loadStyle(String key, boolean usesLocalPrefs, ListStyle defaultValue) {
        String style = usesLocalPrefs
                ? PreferenceStore.getInstance().getString("rb_list_style", null)
                : prefs.getString(key, null);

        if (style != null) {
            for (ListStyle _style : ListStyle.values()) {
                if (_style.getKey().equals(style)) {
                    return _style;
                }
            }
        }

        return defaultValue;
    }

    private String buildKey(String key, FileProxy directory) {
        String value;
        if (directory instanceof File) {
            value = "file://" + directory.getPath();
        } else if (directory instanceof ArchiveEntry) {
            ArchiveEntry archiveEntry = (ArchiveEntry) directory;
            value = "archive://" + archiveEntry.getPath() + "@" + archiveEntry.getArchivePath();
        } else if (directory instanceof CloudFile) {
            CloudFile cloudFile = (CloudFile) directory;
            value = CloudProvider.fromStorage(cloudFile.getStorage()).getKey() + "://" + cloudFile.getPath();
        } else {
            value = "file://" + (directory == null ? "null" : directory.getPath());
        }
        return key + value;
    }

    private double loadResizeFactor(String key, boolean usesLocalPrefs, double defaultValue) {
        return usesLocalPrefs
                ? PreferenceStore.getInstance().getDouble("rb_resize_factor", defaultValue)
                : prefs.getDouble(key, defaultValue);
    }

    private int loadSortOrder(String key, boolean usesLocalPrefs, int defaultValue) {
        return usesLocalPrefs
                ? PreferenceStore.getInstance().getInt("rb_sort_order", defaultValue)
                : prefs.getInt(key, defaultValue);
    }

    /**
     * Folder-first and the display toggles below are global only, with no per-directory keys.
     */
    public static boolean isFoldersFirst() {
        return PreferenceStore.getInstance().getBoolean("rb_list_folders_first", true);
    }

    public static void setFoldersFirst(boolean value) {
        PreferenceStore.getInstance().putBoolean("rb_list_folders_first", value);
    }

    public static void setShowAppFolderIcons(boolean value) {
        PreferenceStore.getInstance().putBoolean("rb_show_app_folder_icons", value);
    }

    public static void setShowDirectorySize(boolean value) {
        PreferenceStore.getInstance().putBoolean("rb_show_directory_size", value);
    }

    public static void setShowHiddenFiles(boolean value) {
        PreferenceStore.getInstance().putBoolean("rb_show_hidden_files", value);
    }

    public static boolean isShowAppFolderIcons() {
        return PreferenceStore.getInstance().getBoolean("rb_show_app_folder_icons", true);
    }

    public static boolean isShowDirectorySize() {
        return PreferenceStore.getInstance().getBoolean("rb_show_directory_size", false);
    }

    public static boolean isShowHiddenFiles() {
        return PreferenceStore.getInstance().getBoolean("rb_show_hidden_files", true);
    }

    public ListStyle getStyle() {
        return style;
    }

    public double getResizeFactor() {
        return resizeFactor;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isUsingLocalPrefs() {
        return usesLocalPrefs;
    }

    public boolean isUsingLocalSortPrefs() {
        return usesLocalSortPrefs;
    }

    public void setStyle(ListStyle style) {
        this.style = style;
        if (usesLocalPrefs) {
            PreferenceStore.getInstance().putString("rb_list_style", style.getKey());
        } else {
            prefs.putString(styleKey, style.getKey());
        }
    }

    public void setUsesLocalPrefs(boolean usesLocalPrefs) {
        // Only the per-directory-to-global switch moves data: the flag is set first so setStyle
        // and setResizeFactor write to the global keys once the per-directory keys are removed.
        // Switching to per-directory writes nothing, so until a setter runs, a fresh instance for
        // this directory still finds no keys and reads the global values.
        if (!this.usesLocalPrefs && usesLocalPrefs) {
            // Drop the per-directory keys and store the current values in the defaults
            this.usesLocalPrefs = usesLocalPrefs;
            prefs.remove(styleKey);
            prefs.remove(resizeKey);
            setStyle(this.style);
            setResizeFactor(this.resizeFactor);
        } else {
            this.usesLocalPrefs = usesLocalPrefs;
        }
    }

    public void setResizeFactor(double resizeFactor) {
        this.resizeFactor = resizeFactor;
        if (usesLocalPrefs) {
            PreferenceStore.getInstance().putDouble("rb_resize_factor", resizeFactor);
        } else {
            prefs.putDouble(resizeKey, resizeFactor);
        }
    }

    /**
     * Writes under rb_sort_order globally or under this directory's sort key, following
     * usesLocalSortPrefs, not usesLocalPrefs.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        if (usesLocalSortPrefs) {
            PreferenceStore.getInstance().putInt("rb_sort_order", sortOrder);
        } else {
            prefs.putInt(sortKey, sortOrder);
        }
    }

    public void setUsesLocalSortPrefs(boolean usesLocalSortPrefs) {
        // Same transition rule as setUsesLocalPrefs, for the sort order alone.
        if (!this.usesLocalSortPrefs && usesLocalSortPrefs) {
            // Drop the per-directory key and store the current value in the defaults
            this.usesLocalSortPrefs = usesLocalSortPrefs;
            prefs.remove(sortKey);
            setSortOrder(this.sortOrder);
        } else {
            this.usesLocalSortPrefs = usesLocalSortPrefs;
        }
    }
}
