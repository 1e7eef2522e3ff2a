/*
 * Extracts one archive entry into a cache folder and then opens it, or posts a notification that
 * reopens SyraRa with the file. extract opens an already cached file at once. Otherwise it
 * registers on EventBus and starts an EXTRACT operation, then waits for a StateChangeEvent
 * reporting FINISHED or CANCELED and unregisters in both cases. An OperationIdEvent for the same
 * operation records a time in dialogHiddenAt, which openFile uses to choose a notification over
 * the picker.
 */
package archive;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import app.core.AppContext;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.filepicker.FileIntentPickerDialog;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.rootbrowser.operations.FileOperation;
import com.jrummyapps.rootbrowser.operations.FileOperationDialog;
import com.jrummyapps.rootbrowser.operations.OperationInfo;
import com.jrummyapps.rootbrowser.operations.OperationListener;

import app.files.AndroidUtils;
import app.files.FileActions;
import app.files.IconLoader;
import app.files.NotificationChannels;

import app.compat.PendingIntentFlags;

import dialogs.DialogHelper;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import app.util.Logger;

import java.io.File;
import java.io.IOException;

public class ArchiveExtractor {

    /**
     * Root for all extracted entries; it is built when the class loads, so AppContext must already
     * hold a context.
     */
    private static final LocalFile extractCacheDir = new LocalFile(AppContext.getContext().getExternalCacheDir(), "extract");

    final ArchiveEntry entry;
    final LocalFile target;

    /**
     * Set only when an extraction starts; events carrying another operation id are ignored.
     */
    OperationInfo operation;
    /**
     * Zero until the progress dialog for this operation is hidden, then that time in milliseconds.
     */
    long dialogHiddenAt;
    /**
     * Selects picker mode 1 when true and mode 0 otherwise.
     */
    boolean autoOpen;

    public ArchiveExtractor(ArchiveEntry entry) {
        this(entry, targetFor(entry));
    }

    public ArchiveExtractor(ArchiveEntry entry, LocalFile target) {
        this.entry = entry;
        this.target = target;
    }

    // The entry is extracted below a cache folder named after its archive's path.
    public static LocalFile targetFor(ArchiveEntry entry) {
        // With archive "/sdcard/a.zip" and entry "docs/r.txt", this gives
        // extract/sdcard/a.zip/docs/r.txt under the cache directory.
        LocalFile archiveDir = new LocalFile(extractCacheDir, entry.getArchivePath());
        return new LocalFile(archiveDir, entry.getPath());
    }

    // Opens the file in the browser, or posts a notification if it is not in the foreground
    // or the progress dialog was minimized.
    private void openFile() {
        Activity activity = AppContext.currentActivity();
        if (activity instanceof SyraRa && !activity.isFinishing()) {
            // If the dialog was hidden more than 200 ms before the extraction ended, a
            // notification is posted instead of the picker.
            if (dialogHiddenAt > 0) {
                long dt = System.currentTimeMillis() - dialogHiddenAt;
                Logger.debug("Time since dialog was minimized: " + dt);
                if (dt > 200) {
                    showNotification();
                    return;
                }
            }
            // In pick mode the file is handed back through DialogHelper.pickFile instead of being
            // opened.
            if (DialogHelper.isPickMode()) {
                DialogHelper.pickFile((SyraRa) activity, target);
            } else {
                FileIntentPickerDialog.builder(target)
                        .addOpenWithApps(FileActions.getOpenWithOptions(activity, target))
                        .setMode(autoOpen ? 1 : 0)
                        .show(activity);
            }
        } else {
            showNotification();
        }
    }

    /**
     * Returns silently when notifications are disabled; if the app icon lookup fails, the large
     * icon stays null.
     */
    private void showNotification() {
        Context context = AppContext.getContext();
        if (!AndroidUtils.areNotificationsEnabled(context)) {
            return;
        }
        Bitmap icon = null;
        try {
            icon = IconLoader.getInstance(context).getAppIconByPackage(context.getPackageName());
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        Intent intent = new Intent(context, SyraRa.class);
        intent.putExtra("OPEN_LOCAL_FILE", (Parcelable) target);
        // SINGLE_TOP lets an instance of SyraRa already at the top receive the file instead of
        // starting a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same time-based hash serves as the request code and the notification id, so
        // successive notifications get separate PendingIntents instead of overwriting one another.
        int notificationId = String.valueOf(System.currentTimeMillis()).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntentFlags.of(PendingIntent.FLAG_UPDATE_CURRENT));
        String channelId = NotificationChannels.getGeneralChannelId(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_open_file_notification)
                .setLargeIcon(icon)
                .setContentTitle(target.getName())
                .setContentText(context.getString(R.string.touch_to_open))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    /**
     * Canonical paths resolve ".." and symbolic links. A separator is required after the base, so
     * "/cache/ab" is not inside "/cache/a". Any IOException counts as outside.
     */
    private static boolean isWithin(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void extract(final Activity activity) {
        LocalFile archiveDir = new LocalFile(extractCacheDir, entry.getArchivePath());
        // An entry path that resolves outside the archive's folder, for example through "../",
        // stops the extraction before anything is written.
        if (!isWithin(archiveDir, new LocalFile(archiveDir, entry.getPath()))) {
            Logger.debug("Entry path leaves the extraction folder: " + entry.getPath());
            return;
        }
        if (target.exists()) {
            openFile();
        } else {
            // Registered before the operation starts so no state event is missed; only this branch
            // registers, which matches the two unregister calls in onEvent.
            EventBus.getDefault().register(this);
            target.getParentFile().mkdirs();
            operation = new OperationInfo.OperationBuilder(OperationInfo.OperationType.EXTRACT)
                    .setSources(new LocalFile(entry.getArchivePath()))
                    .setTargets(new LocalFile(extractCacheDir, entry.getArchivePath()))
                    .build();
            // The whole archive is the source, its cache folder is the target, and the entry path
            // is passed as the operation's argument.
            operation.setArguments(entry.getPath());
            operation.start(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileOperationDialog.OperationIdEvent event) {
        if (operation != null && event.operationId == operation.getOperationId()) {
            dialogHiddenAt = System.currentTimeMillis();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileOperation.StateChangeEvent event) {
        if (operation != null && event.operation.getOperationId() == operation.getOperationId()) {
            OperationListener.OperationState state = event.state;
            if (state == OperationListener.OperationState.CANCELED) {
                target.delete();
                EventBus.getDefault().unregister(this);
            } else if (state == OperationListener.OperationState.FINISHED) {
                target.setLastModified(entry.lastModified());
                openFile();
                EventBus.getDefault().unregister(this);
            }
        }
    }
}
