/*
 * Opens a cloud file through a cached local copy. open compares the copy with the cloud file and
 * then downloads, opens or asks the user; showConflictDialog can download over the copy or upload
 * it to the cloud. Each copy is an OperationInfo started after this object registers on the
 * EventBus. The StateChangeEvent handler matches events by operation id, stamps the local copy
 * with the cloud time on success, calls openLocal and unregisters. openLocal either shows a dialog
 * in the front SyraRa activity or posts a notification carrying the local file.
 */
package cloud;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.filepicker.FileIntentPickerDialog;
import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.operations.FileOperation;
import com.jrummyapps.rootbrowser.operations.FileOperationDialog;
import com.jrummyapps.rootbrowser.operations.OperationInfo;
import com.jrummyapps.rootbrowser.operations.OperationListener;

import org.greenrobot.eventbus.Subscribe;
import app.compat.PendingIntentFlags;
import app.core.AppContext;
import app.files.AndroidUtils;
import app.files.FileActions;
import app.files.IconLoader;
import app.files.NotificationChannels;
import org.greenrobot.eventbus.EventBus;
import app.util.Logger;
import dialogs.DialogHelper;

import org.greenrobot.eventbus.ThreadMode;

public class CloudFileOpener {

    final CloudFile cloudFile;
    final LocalFile localFile;
    /**
     * The copy currently running for this opener. Events for any other operation id are ignored.
     */
    OperationInfo operation;
    /**
     * True once an upload was chosen. The event handler then keeps the local copy on cancel or
     * failure and takes the modification time from the upload target.
     */
    boolean uploading;
    /**
     * Time of the last OperationIdEvent for this copy, read by openLocal as the moment the
     * progress dialog was minimized. Zero means it never was.
     */
    long lastMinimizedTime;
    /**
     * Selects mode 1 of the file picker dialog instead of mode 0.
     */
    boolean pickerOption;

    public CloudFileOpener(CloudFile cloudFile) {
        this(cloudFile, getLocalFile(cloudFile));
    }

    public CloudFileOpener(CloudFile cloudFile, LocalFile localFile) {
        this.cloudFile = cloudFile;
        this.localFile = localFile;
    }

    private void showConflictDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.files_are_different)
                .setMessage(R.string.message_cloud_file_modified)
                .setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The differing copy is removed before the download replaces it.
                        localFile.delete();
                        operation = new OperationInfo.OperationBuilder(OperationInfo.OperationType.COPY)
                                .setSources(cloudFile)
                                .setTargets(localFile)
                                .build();
                        // Presets the conflict entry of the first and only source: no existing
                        // target, and OVERWRITE as its action.
                        operation.getExists()[0] = false;
                        operation.getActions()[0] = OperationInfo.ConflictAction.OVERWRITE;
                        // Registered before start so the FINISHED or CANCELED event of this copy
                        // reaches the handler, which then unregisters.
                        EventBus.getDefault().register(CloudFileOpener.this);
                        operation.start(activity);
                    }
                })
                .setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the copy starts, so the event handler already sees it when
                        // the copy ends.
                        uploading = true;
                        operation = new OperationInfo.OperationBuilder(OperationInfo.OperationType.COPY)
                                .setSources(localFile)
                                .setTargets(cloudFile)
                                .build();
                        operation.getExists()[0] = false;
                        operation.getActions()[0] = OperationInfo.ConflictAction.OVERWRITE;
                        EventBus.getDefault().register(CloudFileOpener.this);
                        operation.start(activity);
                    }
                })
                .setNeutralButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the differing local copy as it is, with no copy and no EventBus
                        // registration.
                        CloudFileOpener.this.openLocal();
                    }
                })
                .show();
    }

    /**
     * Maps a cloud file into the external cache as provider key, then login, then cloud path. For
     * example, Dropbox login ann with path /docs/a.txt gives the cache dir plus
     * dropbox/ann/docs/a.txt, so each provider and login gets its own folder.
     */
    public static LocalFile getLocalFile(CloudFile cloudFile) {
        Context context = AppContext.getContext();
        CloudAccount cloudAccount = cloudFile.getAccount();
        CloudProvider cloudProvider = cloudFile.getProvider();
        LocalFile parentDir = new LocalFile(context.getExternalCacheDir(), cloudProvider.getKey() + "/" + cloudAccount.getLogin());
        return new LocalFile(parentDir, cloudFile.getPath());
    }

    /**
     * Used when the file cannot be shown in the app right now. Tapping the notification brings up
     * SyraRa with the file to open.
     */
    private void showOpenNotification() {
        Context context = AppContext.getContext();
        if (!AndroidUtils.areNotificationsEnabled(context)) return;
        Bitmap icon = null;
        try {
            // The app's own icon becomes the large icon. If the lookup fails it stays null and the
            // notification has no large icon.
            icon = IconLoader.getInstance(context).getAppIconByPackage(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        Intent intent = new Intent(context, SyraRa.class);
        intent.putExtra("OPEN_LOCAL_FILE", (Parcelable) localFile);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same number serves as request code and notification id, so each notification gets
        // its own PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite the extra of an
        // earlier one.
        int notificationId = String.valueOf(System.currentTimeMillis()).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntentFlags.of(PendingIntent.FLAG_UPDATE_CURRENT));
        String channelId = NotificationChannels.getGeneralChannelId(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_open_file_notification)
                .setLargeIcon(icon)
                .setContentTitle(localFile.getName())
                .setContentText(context.getString(R.string.touch_to_open))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * There are three cases: with no local copy it downloads and then opens from the FINISHED
     * event, a copy with an equal modification time and an equal length is opened as current, and
     * anything else gets the conflict dialog. Times match after a download because the FINISHED
     * handler copies the cloud time onto the local file.
     */
    public void open(final Activity activity) {
        if (localFile.exists() == false) {
            Logger.debug("Downloading " + cloudFile + " to " + localFile);
            // Parent folders are created first so the download has somewhere to write.
            localFile.getParentFile().mkdirs();
            EventBus.getDefault().register(this);
            OperationInfo.OperationBuilder operationBuilder = new OperationInfo.OperationBuilder(OperationInfo.OperationType.COPY)
                    .setSources(cloudFile)
                    .setTargets(localFile);
            operation = operationBuilder.build();
            operation.start(activity);

        } else if (cloudFile.lastModified() == localFile.lastModified() && cloudFile.length() == localFile.length()) {
            Logger.debug("The file is already downloaded. Opening local copy.");
            openLocal();

        } else {
            Logger.debug("lastModified: source: %d target: %d", cloudFile.lastModified(), localFile.lastModified());
            Logger.debug("length: source: %d target: %d", cloudFile.length(), localFile.length());
            showConflictDialog(activity);
        }
    }

    /**
     * Shows a dialog only when a live SyraRa is in front; otherwise it posts a notification.
     */
    void openLocal() {
        Activity activity = AppContext.currentActivity();
        // Dialogs need a live SyraRa as the current activity. Any other activity, or one that is
        // finishing, falls back to a notification.
        if (!(activity instanceof SyraRa) || activity.isFinishing()) {
            showOpenNotification();
            return;
        }
        if (lastMinimizedTime > 0) {
            long timeSinceMinimized = System.currentTimeMillis() - lastMinimizedTime;
            Logger.debug("Time since dialog was minimized: " + timeSinceMinimized);

            // Example: a dialog minimized 150 ms before the copy finished still gets the dialog,
            // while one minimized 500 ms before gets a notification.
            if (timeSinceMinimized > 200) {
                showOpenNotification();
                return;
            }
        }
        // In pick mode the local file goes back to the pick flow instead of the open-with picker.
        if (DialogHelper.isPickMode()) {
            DialogHelper.pickFile((SyraRa) activity, localFile);

        } else {
            FileIntentPickerDialog.builder(localFile)
                    .addOpenWithApps(FileActions.getOpenWithOptions(activity, localFile))
                    .setMode(pickerOption ? 1 : 0)
                    .show(activity);
        }
    }

    /**
     * Returns this so the call can be chained before open.
     */
    public CloudFileOpener setPickerOption(boolean option) {
        pickerOption = option;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileOperationDialog.OperationIdEvent event) {
        // Matches by operation id, so dialogs of other copies leave lastMinimizedTime alone.
        if (operation != null && event.operationId == operation.getOperationId()) {
            lastMinimizedTime = System.currentTimeMillis();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileOperation.StateChangeEvent event) {
        // Only CANCELED and FINISHED act; other states keep the subscription.
        if (operation != null && event.operation.getOperationId() == operation.getOperationId()) {
            OperationListener.OperationState state = event.state;
            if (state == OperationListener.OperationState.CANCELED) {
                // Drops whatever a cancelled download left, so the next open downloads again.
                if (!uploading) localFile.delete();
                EventBus.getDefault().unregister(CloudFileOpener.this);
            } else if (state == OperationListener.OperationState.FINISHED) {
                // Only the first entry is checked, as each copy here has a single source.
                if (event.operation.getErrors()[0] == null) {
                    // Set the last modified so we can determine whether the cloud file has been modified
                    localFile.setLastModified((uploading ? event.operation.getTargets()[0] : cloudFile).lastModified());
                    openLocal();
                } else {
                    // A failed copy opens nothing; a failed download is dropped, so the next open downloads again.
                    if (!uploading) localFile.delete();
                }
                // Unregistered on success and failure alike, so the bus no longer holds this
                // opener.
                EventBus.getDefault().unregister(CloudFileOpener.this);
            }
        }
    }
}
