/*
 * Static helpers that turn file lists, byte sizes and durations into display text, choose labels
 * and icons for the file browser, and compute sizes of local, archive and cloud files. Labels are
 * read from string resources through AppContext.getContext(), and the launcher icon choice comes
 * from PreferenceStore. Local and cloud directory sizes are summed by recursing into their
 * children. A local file the process cannot read gets its details from a root listing when su is
 * available. The only shared state is one English number formatter, held in a nested class.
 */
package app.files;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.LsCommands;
import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.syrara.settings.LauncherIconPreference;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import errors.NavigationException;
import root.RootUtils;
import app.core.AppContext;
import storage.StorageUtils;
import app.util.FileHasher;
import app.util.Logger;
import lister.FileLister;
import prefs.PreferenceStore;

@SuppressWarnings("unused")
public class FileActions {

    /**
     * Builds text such as "3 folders, 1 file" by counting directories and non-directories in one
     * pass. A part is left out when its count is zero, and a null or empty list gives an empty
     * string.
     */
    public static String describeFolderAndFileCount(List<FileProxy> files) {
        if (files == null || files.isEmpty()) {
            return "";
        }
        int fileCount = 0;
        int folderCount = 0;
        for (FileProxy proxy : files) {
            if (proxy.isDirectory()) {
                folderCount++;
            } else {
                fileCount++;
            }
        }
        StringBuilder description = new StringBuilder();
        // Counts above 999 go through the shared English formatter to get grouping, so 1500
        // folders gives "1,500 folders". Smaller counts use String.format with the default locale,
        // and a count of exactly one picks the singular string.
        if (folderCount > 999) {
            description.append(Formats.numberFormat.format(folderCount))
                    .append(' ')
                    .append(AppContext.getContext().getString(R.string.folders).toLowerCase(Locale.getDefault()));
        } else if (folderCount == 1) {
            description.append(String.format(
                    Locale.getDefault(),
                    "%d %s",
                    folderCount,
                    AppContext.getContext().getString(R.string.folder).toLowerCase(Locale.getDefault())
            ));
        } else if (folderCount > 0) {
            description.append(String.format(
                    Locale.getDefault(),
                    "%d %s",
                    folderCount,
                    AppContext.getContext().getString(R.string.folders).toLowerCase(Locale.getDefault())
            ));
        }
        // The separator appears only when both parts are present, so a list of files alone has no
        // leading comma.
        if (folderCount > 0 && fileCount > 0) {
            description.append(", ");
        }
        // The file part uses the same three cases as the folder part: grouped above 999, singular
        // for one, plural otherwise.
        if (fileCount > 999) {
            description.append(Formats.numberFormat.format(fileCount))
                    .append(' ')
                    .append(AppContext.getContext().getString(R.string.files).toLowerCase(Locale.getDefault()));
        } else if (fileCount == 1) {
            description.append(String.format(
                    Locale.getDefault(),
                    "%d %s",
                    fileCount,
                    AppContext.getContext().getString(R.string.file).toLowerCase(Locale.getDefault())
            ));
        } else if (fileCount > 0) {
            description.append(String.format(
                    Locale.getDefault(),
                    "%d %s",
                    fileCount,
                    AppContext.getContext().getString(R.string.files).toLowerCase(Locale.getDefault())
            ));
        }
        return description.toString();
    }

    /**
     * Formats size in the unit named by unit, ignoring case, with at most one decimal digit and no
     * unit suffix. The letter 'b' returns the byte count unchanged.
     */
    public static String formatSize(long size, char unit, boolean dec) {
        DecimalFormat formatter = new DecimalFormat("#.#");
        if (Character.toLowerCase(unit) == 'b') {
            return formatter.format((double) size);
        }
        char[] units = {'k', 'm', 'g', 't', 'p', 'e', 'z', 'y'};
        // The divisor is 1024 when dec is true and 1000 otherwise. A letter's index in units sets
        // the power, so 'm' with dec true turns 3145728 into 3145728 / 1024^2, which is "3".
        int factor = dec ? 1024 : 1000;
        for (int i = 0; i < units.length; i++) {
            if (Character.toLowerCase(unit) == units[i]) {
                return formatter.format(size / Math.pow(factor, i + 1));
            }
        }
        // A unit letter outside the list falls back to FileHasher.formatSize.
        return FileHasher.formatSize(size);
    }

    /**
     * Turns a count of seconds into h:m:ss. Hours are left out when zero, and minutes are never
     * zero-padded. For example, 3725 splits into 1 h, 2 min and 5 s, giving "1:2:05", and 65 gives
     * "1:05".
     */
    public static String formatDuration(int duration) {
        int hrs = duration / 3600;
        int remaining = duration - hrs * 3600;
        int mins = remaining / 60;
        remaining = remaining - mins * 60;
        int secs = remaining;
        StringBuffer vText = new StringBuffer();
        if (hrs > 0) {
            vText.append(hrs).append(":");
        }
        vText.append(mins).append(":");
        // Seconds are padded to two digits, so 5 s shows as "05".
        if (secs < 10) {
            vText.append('0');
        }
        vText.append(secs);
        return vText.toString();
    }

    /**
     * Formats a span of milliseconds as minutes and seconds. Anything over 60 whole minutes
     * collapses to the fixed text "1 hour".
     */
    public static String formatClock(long clock) {
        long mins = TimeUnit.MINUTES.convert(clock, TimeUnit.MILLISECONDS);
        if (mins > 60) {
            return "1 hour";
        }
        // This is what is left after the whole minutes, so it always lies below 60000.
        long millis = clock - TimeUnit.MILLISECONDS.convert(mins, TimeUnit.MINUTES);
        // With no whole minutes, a remainder of up to 1000 ms is shown in hundredths. For example, 450 ms gives
        // "00:00:45", 50 ms gives "00:00:05", and under 10 ms gives "00:00".
        if (mins == 0 && millis <= 1000) {
            int msec = (int) (millis / 10);
            if (msec <= 0) {
                return "00:00";
            } else if (msec < 10) {
                return String.format(Locale.US, "00:00:0%d", msec);
            } else {
                return String.format(Locale.US, "00:00:%d", msec);
            }
        }
        // Whole seconds of the remainder. For 125000 ms, mins is 2, millis is 5000 and secs is 5,
        // which gives "2:05". For 1500 ms, mins is 0 and the result is "00:01".
        long secs = TimeUnit.SECONDS.convert(millis, TimeUnit.MILLISECONDS);
        StringBuilder text = new StringBuilder();
        if (mins > 0) {
            text.append(String.format(Locale.US, "%d:", mins));
        } else {
            text.append(String.format(Locale.US, "00:", mins));
        }
        if (secs < 10) {
            text.append(String.format(Locale.US, "0%d", secs));
        } else {
            text.append(String.format(Locale.US, "%d", secs));
        }
        return text.toString();
    }

    /**
     * Gives package and archive types a fixed label. Any other type, JAR included, gets the name
     * of the storage that holds the file.
     */
    public static String getFileTypeLabel(LocalFile file) {
        switch (file.getFileType()) {
            case APK:
                return AppContext.getContext().getString(R.string.android_package);
            case ZIP:
                return AppContext.getContext().getString(R.string.zip_archive);
            case SEVENZIP:
                return AppContext.getContext().getString(R.string.sevenzip_archive);
            case RAR:
                return AppContext.getContext().getString(R.string.rar_archive);
            case TAR:
                return AppContext.getContext().getString(R.string.tar_archive);
            default:
                return StorageUtils.getStorageName(file);
        }
    }

    /**
     * Builds extra "open with" entries that point at this app's own activities, filled in by hand
     * rather than queried from the package manager. An APK gets up to two entries, an archive type
     * gets one, and any other type gets an empty list. An entry whose target component is not
     * found is logged and left out.
     */
    public static List<ResolveInfo> getOpenWithOptions(Context context, LocalFile file) {
        List<ResolveInfo> options = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        String myPkgName = context.getPackageName();
        FileType type = file.getFileType();
        switch (type) {
            case APK:
                // The label resource, the resolved text and the icon are set on the ResolveInfo
                // and then copied onto the fetched ActivityInfo, so a label or icon loaded from
                // either one matches.
                ResolveInfo infoApp = new ResolveInfo();
                infoApp.resolvePackageName = myPkgName;
                infoApp.icon = R.mipmap.ic_launcher_file_manager;
                infoApp.labelRes = R.string.app_details;
                infoApp.nonLocalizedLabel = context.getString(R.string.app_details);
                try {
                    ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(context, FilePropertiesActivity.class), 0);
                    activityInfo.nonLocalizedLabel = infoApp.nonLocalizedLabel;
                    activityInfo.labelRes = infoApp.labelRes;
                    activityInfo.icon = infoApp.icon;
                    infoApp.activityInfo = activityInfo;
                    // The entry is added only after its activityInfo is set, so no returned entry
                    // lacks one.
                    options.add(infoApp);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error(e);
                }
                ResolveInfo info = new ResolveInfo();
                info.resolvePackageName = myPkgName;
                info.icon = android.R.drawable.sym_def_app_icon;
                info.labelRes = R.string.browse_apk;
                info.nonLocalizedLabel = context.getString(R.string.browse_apk);
                try {
                    ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(context, SyraRa.class), 0);
                    activityInfo.nonLocalizedLabel = info.nonLocalizedLabel;
                    activityInfo.labelRes = info.labelRes;
                    activityInfo.icon = info.icon;
                    info.activityInfo = activityInfo;
                    options.add(info);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error(e);
                }
                break;
            case ZIP:
            case SEVENZIP:
            case RAR:
            case TAR:
            case JAR:
                // All five archive types share one entry and one target activity; only the icon
                // depends on the type.
                ResolveInfo archive = new ResolveInfo();
                archive.resolvePackageName = myPkgName;
                if (type == FileType.RAR) {
                    archive.icon = R.drawable.rar;
                } else if (type == FileType.TAR) {
                    archive.icon = R.drawable.tar;
                } else if (type == FileType.ZIP || type == FileType.SEVENZIP) {
                    archive.icon = R.drawable.zip;
                } else if (type == FileType.JAR) {
                    archive.icon = R.drawable.jar;
                }
                archive.labelRes = R.string.browse_archive;
                archive.nonLocalizedLabel = context.getString(R.string.browse_archive);
                try {
                    ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(context, SyraRa.class), 0);
                    activityInfo.nonLocalizedLabel = archive.nonLocalizedLabel;
                    activityInfo.labelRes = archive.labelRes;
                    activityInfo.icon = archive.icon;
                    archive.activityInfo = activityInfo;
                    options.add(archive);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error(e);
                }
                break;
        }
        return options;
    }

    /**
     * Reads the launcher icon key from preferences, with the default key as fallback. The default
     * key and any unrecognised key both give the standard root browser icon.
     */
    public static Drawable getLauncherIcon(Context context) {
        String icon = PreferenceStore.getInstance().getString("root_browser_launcher_icon", LauncherIconPreference.LauncherIcon.DEFAULT.key);
        if (LauncherIconPreference.LauncherIcon.DEFAULT.key.equals(icon)) {
            return ContextCompat.getDrawable(context, R.mipmap.ic_launcher_root_browser);
        } else if (LauncherIconPreference.LauncherIcon.CABINET.key.equals(icon)) {
            return ContextCompat.getDrawable(context, R.mipmap.ic_launcher_file_manager);
        } else if (LauncherIconPreference.LauncherIcon.CLASSIC.key.equals(icon)) {
            return ContextCompat.getDrawable(context, R.mipmap.ic_launcher_root_browser_classic);
        } else {
            return ContextCompat.getDrawable(context, R.mipmap.ic_launcher_root_browser);
        }
    }

    /**
     * Returns a label for where currentDir lives. "/" gets the root directory text and other local
     * directories get their storage name. A local file, or an archive entry through its archive
     * path, gets the type label. A cloud file gets its provider's title.
     */
    public static String getStorageLabel(FileProxy currentDir) {
        try {
            if (currentDir instanceof LocalFile) {
                LocalFile file = (LocalFile) currentDir;
                if (file.isDirectory()) {
                    if (file.path.equals("/")) {
                        return AppContext.getContext().getString(R.string.root_directory);
                    } else {
                        return StorageUtils.getStorageName(file);
                    }
                } else {
                    return getFileTypeLabel(file);
                }
            } else if (currentDir instanceof ArchiveEntry) {
                return getFileTypeLabel(new LocalFile(((ArchiveEntry) currentDir).getArchivePath()));
            } else if (currentDir instanceof CloudFile) {
                return AppContext.getContext().getString(((CloudFile) currentDir).getProvider().getTitleResId());
            } else {
                // An unknown proxy type throws here so that the catch below logs it. Like any
                // other failure in these branches, it ends with the generic "my files" label.
                throw new NavigationException("Cannot get storage label for " + currentDir.getClass().getName());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return AppContext.getContext().getString(R.string.my_files);
    }

    /**
     * Checks whether the first file is the parent directory of the second one. Both files must be
     * of the same type; cloud files must also belong to the same account.
     *
     * @param parent the possible parent directory.
     * @param child the possible child file.
     * @return true if {@code parent} is the parent of {@code child}, false if not
     */
    public static boolean isParentOf(FileProxy parent, FileProxy child) {
        if (parent == null || child == null) {
            return false;
        }
        // Comparing exact classes rejects mixed types, including two different subclasses of one
        // base, before any path is compared.
        if (!parent.getClass().equals(child.getClass())) {
            return false;
        }
        if (parent instanceof LocalFile && child instanceof LocalFile) {
            // Only the direct parent counts: the parent's path must equal the child's getParent(),
            // so a grandparent returns false.
            if (parent.getPath().equals(child.getParent())) {
                return true;
            }
        } else if (parent instanceof CloudFile && child instanceof CloudFile) {
            // Cloud files must also share an account, so equal paths in two accounts do not match.
            if (parent.getPath().equals(child.getParent()) && ((CloudFile) parent).getAccount().equals(((CloudFile) child).getAccount())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares era, year and day of year using the default time zone, so a timestamp from the same
     * date in another year returns false.
     */
    public static boolean isToday(long millis) {
        final Calendar calTarget = Calendar.getInstance();
        final Calendar calNow = Calendar.getInstance();
        calTarget.setTimeInMillis(millis);
        calNow.setTimeInMillis(System.currentTimeMillis());
        return (calTarget.get(Calendar.ERA) == calNow.get(Calendar.ERA) &&
                calTarget.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) &&
                calTarget.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR));
    }

    public static long getEntrySize(ArchiveEntry entry) {
        return entry.length();
    }

    /**
     * Dispatches on the proxy type. Local and cloud directories are summed recursively, while
     * archive entries and any other kind report their own length.
     */
    public static long getFileSize(FileProxy file) {
        if (file instanceof LocalFile) {
            return getLocalFileSize((LocalFile) file);
        }
        if (file instanceof CloudFile) {
            return getCloudFileSize((CloudFile) file);
        }
        if (file instanceof ArchiveEntry) {
            return getEntrySize((ArchiveEntry) file);
        }
        return file.length();
    }

    /**
     * For a directory, sums the lengths of all files in the tree, recursing into subdirectories. A
     * null listing adds nothing. For a plain file, it returns that file's own length.
     */
    public static long getLocalFileSize(LocalFile file) {
        long size = 0;
        if (file.isDirectory()) {
            LocalFile[] files = file.listFiles();
            if (files != null) {
                for (LocalFile fi : files) {
                    if (fi.isDirectory()) {
                        size += getLocalFileSize(fi);
                    } else {
                        // unreadable files get their details through root
                        if (!fi.canRead() && RootUtils.isSuAvailable() && fi.getEntry() == null) {
                            // The fetched entry is attached to the file object, and the getEntry()
                            // check ensures the root listing runs at most once per object before
                            // length() reads it.
                            fi.withEntry(LsCommands.getEntry(fi.path));
                        }
                        size += fi.length();
                    }
                }
            }
        } else {
            // Same root lookup as inside the loop, applied to a single file.
            if (!file.canRead() && RootUtils.isSuAvailable() && file.getEntry() == null) {
                file.withEntry(LsCommands.getEntry(file.path));
            }
            size += file.length();
        }
        return size;
    }

    /**
     * Sums a cloud directory by listing each level and recursing into subdirectories. An exception
     * is logged, and the sum gathered so far at that level is returned. A failure inside one
     * child's recursion is caught there, so its siblings are still counted.
     */
    public static long getCloudFileSize(CloudFile file) {
        long size = 0;
        if (file.isDirectory()) {
            try {
                // The listing runs on the current thread, so this blocks once for every directory
                // level.
                List<FileProxy> files = new FileLister().listFiles(file);
                if (files != null) {
                    for (FileProxy fi : files) {
                        if (fi.isDirectory()) {
                            // Children of a cloud directory are cast to CloudFile for the
                            // recursive call.
                            size += getCloudFileSize((CloudFile) fi);
                        } else {
                            size += fi.length();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            size += file.length();
        }
        return size;
    }

    /**
     * Removes the files considered as hidden from the list of files
     *
     * @param files the list of files.
     */
    public static void removeHidden(List<FileProxy> files) {
        // Removing through the iterator lets the list shrink during the loop without a
        // ConcurrentModificationException. The list must support remove().
        for (Iterator<FileProxy> iterator = files.iterator(); iterator.hasNext(); ) {
            FileProxy fi = iterator.next();
            if (fi.isHidden()) {
                iterator.remove();
            }
        }
    }

    /**
     * Creates a notification channel with the id name only if none exists, then returns the id.
     * This makes it cheap to call before building each notification. An existing channel keeps its
     * settings, because the title, light colour and visibility below apply only on creation.
     */
    public static String ensureChannel(Context context, String name, String title) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = nm.getNotificationChannel(name);
        if (channel == null) {
            // IMPORTANCE_LOW shows the channel's notifications without a sound.
            channel = new NotificationChannel(name, title, NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.RED);
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            nm.createNotificationChannel(channel);
        }
        return name;
    }

    /**
     * Holder class, so the formatter is created only when a count above 999 is first formatted.
     * The English locale keeps the comma as the grouping separator whatever the device locale is.
     */
    private static final class Formats {
        static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
    }
}
