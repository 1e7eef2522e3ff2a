/*
 * Works out an icon URI for a LocalFile and loads it into an ImageView. resolveUri tries several
 * sources in turn: a table of well-known folder names mapped to the default app for an intent,
 * then the bundled folder-to-package database, which falls back to a web icon URL when the package
 * is not installed. After that come uid_N folder names, regular expressions over system and app
 * paths, and /proc/<pid>, which is looked up in a short-lived process-name table. Results are URIs
 * with cmp:, pkg:, apk: or web schemes, and Uri.EMPTY stands for no match. getIconUri turns
 * Uri.EMPTY into null, and one shared instance is built lazily through InstanceHolder.
 */
package app.icons;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.files.LocalFile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppContext;
import storage.StorageUtils;
import com.jrummyapps.rootbrowser.packagemonitor.AndroidPackageMonitor;

import app.util.Logger;
import app.util.PackageNames;

public class AppIconProvider
{
    /**
     * Group 3 is the last path segment after a data or obb directory, so
     * "/storage/emulated/0/Android/data/com.example.app" gives "com.example.app"; the $ anchor
     * keeps deeper paths inside that folder from matching.
     */
    private static final Pattern APP_DATA_PATH_PATTERN = Pattern.compile(
            "(/data/data|/Android/data|/Android/obb|extSdCard/data|/extSdCard/obb|/data/dalvik-cache/profiles|/data/user/0)(/)([\\w\\-. ]+$)");
    /**
     * Group 2 is the folder name directly under a system app directory, later used to look for
     * "<name>.apk" inside that folder.
     */
    private static final Pattern SYSTEM_APP_PATH_PATTERN = Pattern.compile("^(/system/app/|/system/priv-app/|/system/app-private)([\\w\\. ]+)");
    /**
     * Requires a single-digit suffix: "/data/app/com.example.app-1" gives group 3
     * "com.example.app", while a two-digit suffix does not match.
     */
    private static final Pattern APP_PACKAGE_PATH_PATTERN = Pattern.compile("^(/data/app|/data/app-lib|/mnt/asec)(/)([\\w\\. ]+)(-\\d$)");
    private static final Pattern MULTI_DEX_PATH_PATTERN = Pattern.compile("(data|mnt)(@)(\\w+)(@)([\\w\\. ]+)(|-\\d)(@)([\\w\\-. ]+\\.apk)(@)(classes.dex)");
    /**
     * The top-level app directories themselves, which get the platform default app icon.
     */
    private static final Pattern SYSTEM_APP_DIR_PATTERN = Pattern.compile("^(/data/app|/data/app-private|/system/app|/system/priv-app|/system/app-private|/mnt/asec)$");
    /**
     * Group 1 is the pid, for example 1234 from "/proc/1234".
     */
    private static final Pattern PROC_PID_PATTERN = Pattern.compile("^/proc/([0-9]+)$");
    /**
     * Folder names such as "uid_10057"; the digits are compared with installed packages' uids.
     */
    private static final Pattern UID_PATTERN = Pattern.compile("^uid_(\\d+)$");
    /**
     * Maps a folder name, in the form getFolderName builds, to an icon URI; it is filled once in
     * the constructor.
     */
    private final Map<String, Uri> defaultUris;
    /**
     * Maps pid to process name; getRunningProcessNames rebuilds it, and a timer clears it three
     * seconds after each rebuild.
     */
    SparseArray<String> runningProcessNames;
    /**
     * Null when the asset database could not be opened; resolveUri then skips every folder-name
     * lookup, defaultUris included.
     */
    private AppFolderDatabase database;
    /**
     * Holds the last resolved URI per path; all access goes through synchronized(uriCache) in
     * getIconUri.
     */
    private final LruCache<String, Uri> uriCache;
    /**
     * Guards the rebuild of runningProcessNames.
     */
    private final Object lock = new Object();

    /**
     * Reached only through InstanceHolder. Opening the database may copy the bundled asset, and
     * buildDefaultUris queries the package manager for several intents, so the first getInstance
     * call does this I/O.
     */
    AppIconProvider()
    {
        database = AppFolderDatabase.getInstance();
        defaultUris = buildDefaultUris();
        // Bounded by entry count: at most 1000 entries, keyed by file.path.
        uriCache = new LruCache<>(1000);
    }

    /**
     * Picks one activity for the intent. It takes the user's default handler unless that is the
     * system chooser (ResolverActivity), then the first match whose package starts with one of the
     * listed prefixes, then the first match that is neither the chooser nor the Bluetooth package.
     * Returns null when nothing qualifies or when any exception is thrown, which is logged.
     */
    private static ComponentName resolveComponent(PackageManager pm, Intent intent)
    {
        try
        {
            final ResolveInfo defaultAppInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (defaultAppInfo != null
                    && !"com.android.internal.app.ResolverActivity".equals(defaultAppInfo.activityInfo.name))
            {
                return new ComponentName(defaultAppInfo.activityInfo.packageName, defaultAppInfo.activityInfo.name);
            }

            List<ResolveInfo> availableApps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (!availableApps.isEmpty())
            {
                String[] preferences = new String[]{
                        "com.android.", "com.htc.", "com.sec.", "com.motorola."
                };

                // The prefix loop is the outer one, so an earlier prefix wins even when an app
                // with a later prefix comes first in the list.
                for (String prefix : preferences)
                {
                    for (final ResolveInfo info : availableApps)
                    {
                        if (info.activityInfo.packageName.startsWith(prefix))
                        {
                            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                        }
                    }
                }

                for (final ResolveInfo info : availableApps)
                {
                    if (!"com.android.internal.app.ResolverActivity".equals(info.activityInfo.name)
                            && !"com.android.bluetooth".equals(info.activityInfo.packageName))
                    {
                        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Keys must equal getFolderName's output, so nested keys use "/" as in "DCIM/Camera". A
     * category is added only when a handler resolves; music falls back through three intents, and
     * "wallpaper" is added only on the gallery intent fallback path.
     */
    private static HashMap<String, Uri> buildDefaultUris()
    {
        final PackageManager packageManager = AppContext.getContext().getPackageManager();

        HashMap<String, Uri> map = new HashMap<>();

        ComponentName cn = resolveComponent(packageManager, new Intent(android.provider.AlarmClock.ACTION_SET_ALARM));
        if (cn != null)
        {
            map.put("Alarms", componentUri(cn));
        }

        cn = resolveComponent(packageManager, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        if (cn != null)
        {
            Uri uri = componentUri(cn);
            map.put("DCIM", uri);
            map.put("DCIM/Camera", uri);
        }

        Intent docIntent = new Intent();
        docIntent.setDataAndType(null, "application/msword");
        cn = resolveComponent(packageManager, docIntent);
        if (cn != null)
        {
            Uri uri = componentUri(cn);
            map.put("Documents", uri);
            map.put("My Documents", uri);
        }

        // setDataAndType(null, ...) clears the data URI given to the constructor, so the lookup
        // uses only the MIME type.
        Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("xyz.mp4"));
        videoIntent.setDataAndType(null, "video/mp4");
        cn = resolveComponent(packageManager, videoIntent);
        if (cn != null)
        {
            map.put("Movies", componentUri(cn));
        }

        cn = resolveComponent(packageManager, new Intent(Intent.CATEGORY_APP_MUSIC));
        if (cn == null)
        {
            cn = resolveComponent(packageManager, new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER));
        }
        if (cn == null)
        {
            Intent musicIntent = new Intent(Intent.ACTION_VIEW);
            musicIntent.setDataAndType(null, "audio/mp3");
            cn = resolveComponent(packageManager, musicIntent);
        }
        if (cn != null)
        {
            Uri uri;
            if (cn.getPackageName().equals("com.google.android.music"))
            {
                //Google Play Music uses a fixed web icon, 96px wide
                uri = Uri.parse("https://lh6.ggpht.com/z9fJpYzn7Xq_WhyHdKnY00lpwlQsfRsGn7aCszH--ga9rHkT49Ysg7OYDVVXmaW6ejc=w96");
            }
            else
            {
                uri = componentUri(cn);
            }
            map.put("Music", uri);
            map.put("Ringtones", uri);
            map.put("Podcasts", uri);
            map.put("Notifications", uri);
            map.put("Playlists", uri);
            map.put("Voice Recorder", uri);
        }

        try
        {
            // Throws NameNotFoundException when the package is absent, which sends control to the
            // intent fallback in the catch block.
            packageManager.getApplicationInfo("com.android.gallery3d", 0);

            Uri uri = packageUri("com.android.gallery3d");
            map.put("Pictures", uri);
            map.put("Pictures/Screenshots", uri);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            //Default gallery isnt on device, query with intent
            Intent imageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("xyz.png"));
            imageIntent.setType("image/*");
            cn = resolveComponent(packageManager, imageIntent);
            if (cn != null)
            {
                Uri uri = componentUri(cn);
                map.put("Pictures", uri);
                map.put("Pictures/Screenshots", uri);
                map.put("wallpaper", uri);
            }
        }

        Intent mmsIntent = new Intent(Intent.ACTION_VIEW);
        mmsIntent.setData(Uri.parse("sms:"));
        cn = resolveComponent(packageManager, mmsIntent);
        if (cn != null)
        {
            // ".mmsyscache" gets whatever app handles sms: URIs.
            map.put(".mmsyscache", componentUri(cn));
        }

        return map;
    }

    /**
     * The instance is created on the first call; class initialisation makes that creation
     * thread-safe.
     */
    public static AppIconProvider getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Rebuilds the pid map when it is null or empty, checking again inside the lock so two callers
     * don't both rebuild. Services are read first and app processes second, so for a pid that is
     * in both lists the app process name wins. Names are cut at the first colon:
     * "com.example:remote" becomes "com.example".
     */
    private SparseArray<String> getRunningProcessNames()
    {
        if (runningProcessNames == null || runningProcessNames.size() == 0)
        {
            synchronized (lock)
            {
                if (runningProcessNames == null || runningProcessNames.size() == 0)
                {
                    runningProcessNames = new SparseArray<>();

                    ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);

                    List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

                    String name;
                    for (ActivityManager.RunningServiceInfo service : services)
                    {
                        name = service.process.split(":")[0];
                        runningProcessNames.put(service.pid, name);
                    }

                    List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();

                    for (ActivityManager.RunningAppProcessInfo app : apps)
                    {
                        name = app.processName.split(":")[0];
                        runningProcessNames.put(app.pid, name);
                    }

                    //Keep process names in a cache for 3 seconds
                    new Timer().schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Clearing instead of setting null means the next call sees size 0 and
                            // rebuilds.
                            runningProcessNames.clear();
                        }
                    }, 3000);
                }
            }
        }
        return runningProcessNames;
    }

    /**
     * Returns null outside primary or secondary storage. For example, <storage>/Foo gives "Foo",
     * <storage>/DCIM/Camera gives "DCIM/Camera", and <storage>/Foo/Bar gives null because Foo is
     * not a standard directory.
     */
    @Nullable
    private String getFolderName(LocalFile file)
    {
        //Lookup key for the app folder database: the folder's own name, or
        //"<standard dir>/<name>" for folders inside DCIM, Download, Pictures, Music or Movies
        String folderName = null;
        if (StorageUtils.isInPrimaryStorage(file) || StorageUtils.isInSecondaryStorage(file))
        {
            final LocalFile parent = file.getParentFile();
            if (StorageUtils.isPrimaryStorageRoot(parent) || StorageUtils.isSecondaryStorageRoot(parent))
            {
                folderName = file.name;
            }
            else if (StorageUtils.isInPrimaryStorage(parent) || StorageUtils.isInSecondaryStorage(parent))
            {
                String parentName = parent.name;
                if (parentName.equals(Environment.DIRECTORY_DCIM)
                        || parentName.equals(Environment.DIRECTORY_DOWNLOADS)
                        || parentName.equals(Environment.DIRECTORY_PICTURES)
                        || parentName.equals(Environment.DIRECTORY_MUSIC)
                        || parentName.equals(Environment.DIRECTORY_MOVIES))
                {
                    folderName = parentName + File.separator + file.name;
                }
            }
        }
        return folderName;
    }

    private Uri resolveUri(LocalFile file)
    {
        Uri uri = Uri.EMPTY;
        if (file.isDirectory())
        {
            String folderName;
            if (database != null && (folderName = getFolderName(file)) != null)
            {
                // A built-in default wins over the database for the same folder name.
                if (defaultUris != null && defaultUris.containsKey(folderName))
                {
                    uri = defaultUris.get(folderName);
                }
                else if (database != null)
                {
                    String packageName;
                    if ((packageName = database.getPackageForFolder(folderName)) != null)
                    {
                        // An installed app supplies its own icon; otherwise the database's stored
                        // web icon is used, if there is one.
                        if (PackageNames.isInstalled(packageName))
                        {
                            uri = packageUri(packageName);
                        }
                        else
                        {
                            String playIconUrl;
                            if ((playIconUrl = database.getPlayIconUrl(packageName)) != null)
                            {
                                uri = Uri.parse(playIconUrl);
                            }
                        }
                    }
                }
            }

            //Not found by folder name, try the known system and app paths
            Matcher matcher;
            String packageName;
            if (uri == Uri.EMPTY && (matcher = UID_PATTERN.matcher(file.name)).matches())
            {
                int uid = Integer.parseInt(matcher.group(1));
                // The first package with that uid wins, so packages that share a uid resolve to
                // whichever the monitor lists first.
                for (PackageInfo pkg : AndroidPackageMonitor.getInstance().getPackages())
                {
                    if (pkg.applicationInfo.uid == uid)
                    {
                        uri = packageUri(pkg.packageName);
                        break;
                    }
                }
            }

            if (uri == Uri.EMPTY)
            {
                if ((matcher = APP_DATA_PATH_PATTERN.matcher(file.path)).find())
                {
                    packageName = matcher.group(3);
                    uri = packageUri(packageName);
                }
                else if ((matcher = APP_PACKAGE_PATH_PATTERN.matcher(file.path)).find())
                {
                    packageName = matcher.group(3);
                    uri = packageUri(packageName);

                }
                else if (SYSTEM_APP_DIR_PATTERN.matcher(file.path).matches())
                {
                    // Points to the platform's built-in default app icon drawable.
                    uri = Uri.parse("android.resource://" + "android" + "/" + "drawable" + "/" + "sym_def_app_icon");
                }
                else if ((matcher = PROC_PID_PATTERN.matcher(file.path)).matches())
                {
                    int pid = Integer.parseInt(matcher.group(1));
                    SparseArray<String> processNames = getRunningProcessNames();
                    String packageName1 = processNames.get(pid);
                    if (packageName1 != null)
                    {
                        uri = packageUri(packageName1);
                    }
                }
                else if ((matcher = SYSTEM_APP_PATH_PATTERN.matcher(file.path)).find())
                {
                    // Looks under file.path for the group 2 name plus ".apk"; for example, group
                    // "Foo" gives "Foo.apk".
                    String apkName = matcher.group(2) + ".apk";
                    File apkFile = new File(file.path, apkName);
                    if (apkFile.exists())
                    {
                        // apk: followed by the absolute path of the APK found inside the folder.
                        uri = Uri.parse("apk:" + apkFile.getAbsolutePath());
                    }
                }
            }

            // For such directories the name goes through MULTI_DEX_PATH_PATTERN, and group 5, for
            // example "com.example", becomes a pkg: URI.
            if (uri == Uri.EMPTY && file.path.endsWith(".apk@classes.dex"))
            {
                //File is an apk dex file
                if ((matcher = MULTI_DEX_PATH_PATTERN.matcher(file.name)).find())
                {
                    packageName = matcher.group(5);
                    uri = packageUri(packageName);
                }
            }
        }
        else if (file.path.endsWith(".apk@classes.dex"))
        {
            String path = '/' + file.name.replace("@classes.dex", "")
                    .replaceAll("@", "/");
            uri = Uri.parse("apk:" + path);
        }

        return uri;
    }

    /**
     * Produces "cmp:<package>/<class>", for example cmp:com.example/com.example.Main.
     */
    private static Uri componentUri(ComponentName cn)
    {
        return Uri.parse("cmp:" + cn.getPackageName() + '/' + cn.getClassName());
    }

    /**
     * Produces "pkg:<package name>", for example pkg:com.example.
     */
    private static Uri packageUri(String packageName)
    {
        return Uri.parse("pkg:" + packageName);
    }

    /**
     * Returns null when no icon is found. A cached Uri.EMPTY returns null without resolving again;
     * every other case, a cached real URI included, runs resolveUri again and stores the new
     * result. Holding the cache monitor means resolutions, database queries included, run one at a
     * time.
     */
    @Nullable
    public Uri getIconUri(@NonNull LocalFile file)
    {
        synchronized (uriCache)
        {
            Uri uri = uriCache.get(file.path);
            if (uri == Uri.EMPTY)
            {
                return null;
            }
            else
            {
                uri = resolveUri(file);
                uriCache.put(file.path, uri);
                if (uri == Uri.EMPTY)
                {
                    return null;
                }
            }
            return uri;
        }
    }

    /**
     * A null URI, which is what getIconUri returns for no icon, hides the view; otherwise the view
     * is shown and Picasso loads the URI into it without the fade-in.
     */
    public void loadIcon(ImageView imageView, Uri uri)
    {
        if (uri == null)
        {
            imageView.setVisibility(View.GONE);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(uri)
                    .noFade()
                    .into(imageView);
        }
    }

    /**
     * Initialised on first access to INSTANCE, which gives the lazy creation behind getInstance.
     */
    private static class InstanceHolder
    {
        static final AppIconProvider INSTANCE = new AppIconProvider();
    }
}
