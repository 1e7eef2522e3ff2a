/*
 * Turns a local or cloud file into a pinned home-screen shortcut, and turns the launching intent
 * back into a file. addShortcut builds an ACTION_OPEN_SHORTCUT intent holding the file's path,
 * name, directory flag and, for cloud files, an account key plus cached metadata. It then renders
 * a 96x96 icon and passes both to requestPinShortcut. fromShortcutIntent reads the same extra keys
 * back, so the key constants must stay in step with both directions.
 */
package app.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import app.icons2.IconManager;

import app.util.BitmapUtils;
import app.util.FileHasher;
import app.util.Logger;

import cloud.CloudAccount;
import cloud.CloudAccountManager;

public class ShortcutHelper {

    /**
     * These extra keys are written by the build methods and read back by requestPinShortcut and
     * fromShortcutIntent; renaming one breaks shortcuts that are already pinned.
     */
    private static final String ACTION_OPEN_SHORTCUT = "com.jrummyapps.rootbrowser.ACTION_OPEN_SHORTCUT";
    private static final String SHORTCUT_FILENAME = "shortcut_filename";
    private static final String SHORTCUT_PATH = "shortcut_path";
    private static final String SHORTCUT_DIR = "shortcut_is_directory";
    private static final String SHORTCUT_CLOUD = "shortcut_cloud";
    private static final String SHORTCUT_CLOUD_ACCOUNT_INFO_KEY = "shortcut_cloud_account_info_key";
    private static final String SHORTCUT_LAST_MODIFIED = "shortcut_last_modified";
    private static final String SHORTCUT_LENGTH = "shortcut_length";

    /**
     * Returns false without pinning for any FileProxy that is neither a LocalFile nor a CloudFile;
     * otherwise it returns requestPinShortcut's result.
     */
    public static boolean addShortcut(Activity activity, FileProxy file, Drawable icon) {
        final Intent data;
        if (file instanceof LocalFile) {
            data = buildLocalShortcutIntent(activity, (LocalFile) file);
        } else if (file instanceof CloudFile) {
            data = buildCloudShortcutIntent(activity, (CloudFile) file);
        } else {
            return false;
        }

        Bitmap bitmap;
        // Cloud directories always use the provider's icon and ignore the icon argument;
        // everything else uses the given icon, or IconManager's file icon when it is null.
        if (file instanceof CloudFile && file.isDirectory()) {
            bitmap = BitmapUtils.toBitmap(((CloudFile) file).getProvider().getIcon());
        } else {
            bitmap = BitmapUtils.toBitmap(icon == null
                ? IconManager.getInstance().getFileIcon(file)
                : icon);
        }

        Logger.debug("thumbnail dimensions: %dx%d", bitmap.getWidth(), bitmap.getHeight());

        // Forces a 96x96 icon without bilinear filtering, which stretches non-square sources; at
        // four bytes per pixel that is 96*96*4 = 36864 bytes.
        bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
        int bitmapSize = bitmap.getByteCount();
        Logger.debug("Bitmap size: " + FileHasher.formatSize(bitmapSize) + " (" + bitmapSize + ")");
        Logger.debug("icon dimensions: %dx%d", bitmap.getWidth(), bitmap.getHeight());

        return requestPinShortcut(activity, data, file.getName(), bitmap);
    }

    public static boolean requestPinShortcut(Context context, Intent intent, String label, Bitmap iconBitmap) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // The shortcut id is built from the file's path and cloud account key, so files with the
            // same name in different folders get distinct ids.
            String path = intent.getStringExtra(SHORTCUT_PATH);
            String accountKey = intent.getStringExtra(SHORTCUT_CLOUD_ACCOUNT_INFO_KEY);
            // For example, local path /sdcard/a.txt gives id /sdcard/a.txt, cloud path /docs with
            // key K gives K:/docs, and an intent without a path falls back to the label.
            String id = path == null ? label : (accountKey == null ? path : accountKey + ":" + path);
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, id)
                .setIntent(intent)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithBitmap(iconBitmap))
                .build();
            // No callback intent is passed, so the app is not told whether the user accepted; true
            // only means the request was issued.
            ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null);
            return true;
        } else {
            return false;
        }
    }

    private static Intent buildLocalShortcutIntent(Context context, LocalFile reference) {
        Intent data = new Intent(context, SyraRa.class);
        data.setAction(ACTION_OPEN_SHORTCUT);
        data.putExtra(SHORTCUT_FILENAME, reference.getName());
        data.putExtra(SHORTCUT_PATH, reference.getPath());
        data.putExtra(SHORTCUT_DIR, reference.isDirectory());
        // Only local shortcuts carry a data URI, taken from the file's share URI; cloud intents
        // leave data unset.
        data.setData(reference.getShareUri());
        return data;
    }

    /**
     * Besides the account key built from provider and login, it stores the last-modified time and
     * length so fromShortcutIntent can rebuild the CloudFile metadata from the intent alone.
     */
    private static Intent buildCloudShortcutIntent(Context context, CloudFile cloudStorageFile) {
        String key = CloudAccountManager.buildKey(cloudStorageFile.getProvider(),
            cloudStorageFile.getAccount().getLogin());
        Intent data = new Intent(context, SyraRa.class);
        data.setAction(ACTION_OPEN_SHORTCUT);
        data.putExtra(SHORTCUT_FILENAME, cloudStorageFile.getName());
        data.putExtra(SHORTCUT_PATH, cloudStorageFile.getPath());
        data.putExtra(SHORTCUT_DIR, cloudStorageFile.isDirectory());
        data.putExtra(SHORTCUT_CLOUD, true);
        data.putExtra(SHORTCUT_CLOUD_ACCOUNT_INFO_KEY, key);
        data.putExtra(SHORTCUT_LAST_MODIFIED, cloudStorageFile.lastModified());
        data.putExtra(SHORTCUT_LENGTH, cloudStorageFile.length());
        return data;
    }

    @Nullable
    public static FileProxy fromShortcutIntent(Intent intent) {
        // Any other action, or a cloud shortcut whose account cannot be loaded, yields null.
        if (ACTION_OPEN_SHORTCUT.equals(intent.getAction())) {
            String path = intent.getStringExtra(SHORTCUT_PATH);
            // A missing cloud flag counts as local, so the path alone becomes a LocalFile.
            final boolean cloud = intent.getBooleanExtra(SHORTCUT_CLOUD, false);
            if (!cloud) {
                return new LocalFile(path);
            } else {
                String info = intent.getStringExtra(SHORTCUT_CLOUD_ACCOUNT_INFO_KEY);
                CloudAccount account = CloudAccountManager.getInstance().loadAccount(info);
                if (account != null) {
                    // Register the account if it is not known yet
                    if (CloudAccountManager.getInstance().getAccountInfo(account.getToken()) == null) {
                        CloudAccountManager.getInstance().putAccount(account);
                    }
                    String filename = intent.getStringExtra(SHORTCUT_FILENAME);
                    // If the extras are absent, the defaults are directory true and last-modified
                    // and length 0.
                    boolean dir = intent.getBooleanExtra(SHORTCUT_DIR, true);
                    long lastModified = intent.getLongExtra(SHORTCUT_LAST_MODIFIED, 0);
                    long length = intent.getLongExtra(SHORTCUT_LENGTH, 0);
                    // The CloudFile is bound to the loaded account's token, the same token checked
                    // and registered above.
                    return new CloudFile(CloudFile.createMetaData(path, filename, dir, lastModified, (int) length), account.getToken());
                }
            }
        }
        return null;
    }

}
