/*
 * Maps java.io.File paths on mounted storage to Storage Access Framework DocumentFile objects so
 * files can be read, written and created through a ContentResolver. For a mount point it first
 * checks a per-path cache, then persisted tree grants, and otherwise, from a background thread
 * only, posts a dialog to the main thread and blocks until a picked tree URI is delivered through
 * handleActivityResult or a dialog callback into setPickedUri. A picked tree must match the mount
 * directory's name and modification time; its grant is then persisted and its root cached. Path
 * lookups walk down from that root one segment at a time.
 */
package storage.access;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.MountPoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import app.util.Logger;
import app.util.MimeTypes;
import app.core.ActivityTracker;
import app.core.AppContext;
import storage.StorageUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StorageAccessManager {


    /**
     * The dialog callbacks reach the waiting caller through getInstance(), so they must reach this
     * same object and its uriHolder.
     */
    private static final StorageAccessManager instance = new StorageAccessManager();


    /**
     * Keyed by mount point path; a value may be null, because cacheDocumentRoot stores whatever
     * fromTreeUri returns.
     */
    private final HashMap<String, DocumentFile> documentCache = new HashMap<>();


    /**
     * Monitor and mailbox: the thread blocked in resolveMountRoot waits on it, and setPickedUri
     * stores a URI, or null on cancel or failure, and then notifies.
     */
    private final UriHolder uriHolder = new UriHolder();


    private Uri findPersistedUri(UriPermission permission, String path) {
        // Only write grants count; the URI must then also pass validateUri for this mount path.
        if (!permission.isWritePermission()) return null;
        return validateUri(permission.getUri(), path);
    }


    /**
     * Returns uri only when DocumentFile.fromTreeUri gives non-null, its getName() equals the name of path and its lastModified()
     * equals File.lastModified(); otherwise null. For a missing path lastModified() is 0.
     */
    private Uri validateUri(Uri uri, String path) {
        DocumentFile documentRef = DocumentFile.fromTreeUri(AppContext.getContext(), uri);
        if (documentRef == null) return null;

        File file = new File(path);
        if (!file.getName().equals(documentRef.getName())) return null;

        // A matching name alone could accept a same-named folder elsewhere; equal modification
        // times tie the tree to this mount directory. Example: a mount at /storage/ABCD-1234 needs
        // a tree named ABCD-1234 whose lastModified equals that File's.
        if (file.lastModified() == documentRef.lastModified()) {
            return uri;
        }
        return null;
    }


    private Uri findPersistedUriForMount(MountPoint mountPoint) {
        // The first write grant in list order that validates is used.
        List<UriPermission> permissions = AppContext.getContext().getContentResolver().getPersistedUriPermissions();
        String path = mountPoint.getPath();
        for (UriPermission permission : permissions) {
            Uri uri = findPersistedUri(permission, path);
            if (uri == null) continue;
            return uri;
        }
        return null;
    }


    private DocumentFile resolveMountRoot(MountPoint mountPoint) {
        String path = mountPoint.getPath();
        // Checking the key rather than the value is what makes a stored null final for this path.
        if (documentCache.containsKey(path)) {
            return documentCache.get(path);
        }


        Uri persistedUri = findPersistedUriForMount(mountPoint);
        if (persistedUri != null) {
            return cacheDocumentRoot(persistedUri, path);
        }


        // The wait below would block the main thread, which is the thread that has to show the
        // dialog and deliver the pick, so it would never wake; callers on the UI thread get null
        // instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.debug("Cannot request the storage permission from the UI thread.");
            return null;
        }


        // Readable label of the storage, shown in the dialog message.
        String storageName = StorageUtils.getStorageName(new LocalFile(path));
        // First prompt uses R.string.storage_access_message; after a pick that fails validateUri
        // the prompt is shown again with R.string.storage_access_wrong_pick.
        int resId = R.string.storage_access_message;
        // Show the dialog and block until the picked tree URI is delivered, asking again on a wrong pick
        while (true) {
            try {
                while (true) {
                    try {
                        synchronized (uriHolder) {
                            // The task is posted while this thread holds the monitor; setPickedUri
                            // needs the same lock, so even an immediate answer cannot notify
                            // before wait() has released the lock, and the URI is not lost.
                            AppContext.getHandler().post(new PermissionRequestTask(storageName, resId));
                            uriHolder.wait();
                            // Null means cancel, no current activity, a dialog error or no picker
                            // app; it is turned into an InterruptedException so the single catch
                            // below logs it and returns null, as it does for a real interrupt.
                            if (uriHolder.uri == null) {
                                throw new InterruptedException();
                            } else if (validateUri(uriHolder.uri, path) != null) {
                                return cacheDocumentRoot(uriHolder.uri, path);
                            }
                            resId = R.string.storage_access_wrong_pick;
                        }
                    } catch (InterruptedException e) {
                        Logger.warn("Requesting the storage permission was interrupted.", e);
                        return null;
                    }
                }
            } catch (IllegalStateException e) {
                // The exception is logged and the outer loop starts the request over.
                Logger.error("Error showing dialog. Did the Activity get destroyed?", e);
            }
        }
    }


    public static StorageAccessManager getInstance() {
        return instance;
    }


    /**
     * Persists read and write on the tree so findPersistedUriForMount finds it after a restart. A
     * null from DocumentFile.fromTreeUri is cached too, so later calls for this path return null without prompting.
     */
    private DocumentFile cacheDocumentRoot(Uri uri, String path) {
        AppContext.getContext().getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The tree URI's root document, which becomes the cached root for this mount path.
        DocumentFile documentRef = DocumentFile.fromTreeUri(AppContext.getContext(), uri);
        documentCache.put(path, documentRef);
        return documentRef;
    }


    /**
     * Walks from the mount root one segment at a time with findFile(). Null if no mount point matches, no
     * root is granted, or any segment is missing.
     */
    public DocumentFile getDocumentFile(File file) {
        String path = file.getAbsolutePath();
        MountPoint mountPoint = MountPoint.findMountPointOrNull(path);
        if (mountPoint == null) return null;

        DocumentFile documentRef = resolveMountRoot(mountPoint);
        if (documentRef == null) return null;


        if (path.equals(mountPoint.getPath())) {
            return documentRef;
        }


        String[] filenames;
        try {
            // Example: with mount /storage/emulated/0 and path /storage/emulated/0/Docs/a.txt,
            // skipping the mount path plus one separator leaves Docs/a.txt, split into the
            // segments Docs and a.txt.
            filenames = path.substring(mountPoint.getPath().length() + 1).split(File.separator);
        } catch (IndexOutOfBoundsException e) {
            // Reached when the path is not longer than the mount path plus a separator.
            return null;
        }


        for (String filename : filenames) {
            // findFile matches a child of the current document by display name, so each segment is
            // looked up inside the previous one.
            documentRef = documentRef.findFile(filename);
            if (documentRef == null) return null;
        }

        return documentRef;
    }


    public InputStream openInputStream(File file) throws IOException {
        DocumentFile documentRef;
        // An existing file is only looked up; a missing one is created first, along with any
        // missing parent folders, so the stream is opened on a new document.
        if (file.exists()) {
            documentRef = getDocumentFile(file);
        } else {
            documentRef = getOrCreateDocumentFile(file);
        }

        if (documentRef == null) {
            // Null covers no matching mount point, no granted root, a missing segment or a failed
            // create.
            throw new IOException("Error creating or finding document for " + file);
        }

        ContentResolver cr = AppContext.getContext().getContentResolver();
        return cr.openInputStream(documentRef.getUri());
    }


    public OutputStream openOutputStream(File file, boolean append) throws IOException {
        DocumentFile documentRef;
        if (file.exists()) {
            documentRef = getDocumentFile(file);
        } else {
            documentRef = getOrCreateDocumentFile(file);
        }

        if (documentRef == null) {
            throw new IOException("Error creating or finding document for " + file);
        }

        ContentResolver cr = AppContext.getContext().getContentResolver();
        if (append) {
            // Mode "wa" opens for writing at the end; the one-argument form uses the default write
            // mode "w".
            return cr.openOutputStream(documentRef.getUri(), "wa");
        } else {
            return cr.openOutputStream(documentRef.getUri());
        }
    }


    /**
     * Like getOrCreateDocumentFile, except every missing segment, the last included, goes through
     * createDirectory().
     */
    public DocumentFile getOrCreateDocument(File file) {
        String path = file.getAbsolutePath();
        MountPoint mountPoint = MountPoint.findMountPointOrNull(path);
        if (mountPoint == null) return null;

        DocumentFile ref = resolveMountRoot(mountPoint);
        if (ref == null) return null;


        if (path.equals(mountPoint.getPath())) {
            return ref;
        }

        String[] filenames;
        try {
            String remaining = path.substring(mountPoint.getPath().length() + 1);
            filenames = remaining.split(File.separator);
        } catch (Exception e) {
            Logger.error("Failed to get filenames array from " + path, e);
            return null;
        }

        for (String filename : filenames) {
            DocumentFile file1 = ref.findFile(filename);
            if (file1 == null) {
                file1 = ref.createDirectory(filename);
            }
            // The found or created folder becomes the parent searched for the next segment.
            ref = file1;
        }

        return ref;
    }


    /**
     * Resolves the path, creating missing middle segments as directories and a missing last
     * segment as a file typed by MimeTypes for this File. Example: for Docs/new/a.txt where only
     * Docs exists, new is made with createDirectory and a.txt with createFile.
     */
    public DocumentFile getOrCreateDocumentFile(File file) {
        String path = file.getAbsolutePath();
        MountPoint mountPoint = MountPoint.findMountPointOrNull(path);
        if (mountPoint == null) return null;

        DocumentFile ref = resolveMountRoot(mountPoint);
        if (ref == null) return null;


        if (path.equals(mountPoint.getPath())) {
            return ref;
        }


        String[] filenames;
        try {
            String remaining = path.substring(mountPoint.getPath().length() + 1);
            filenames = remaining.split(File.separator);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }


        // Kept so the loop can tell the last segment, which is the file itself, from the folders
        // before it.
        final int count = filenames.length;
        for (int i = 0; i < count; ++i) {
            String name = filenames[i];

            // An existing entry of any kind is reused, even when the last segment names a
            // directory.
            DocumentFile file1 = ref.findFile(name);
            if (file1 == null) {
                if (i == count - 1) {
                    // last part of the path is the required file
                    String type = MimeTypes.getInstance().getMimeType(file);
                    file1 = ref.createFile(type, name);
                } else {
                    // a folder in the middle of the path
                    file1 = ref.createDirectory(name);
                }
            }
            ref = file1;
        }

        return ref;
    }


    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 69 is the one the dialog passes to startActivityForResult; a missing Intent
        // is passed on as a null URI, which ends the wait with null.
        if (requestCode == 69) {
            setPickedUri(data == null ? null : data.getData());
        }
        // True tells the caller this result was consumed here.
        return requestCode == 69;
    }


    void setPickedUri(Uri uri) {
        synchronized (uriHolder) {
            uriHolder.uri = uri;
            // notify() wakes a single waiting thread, which reads uri after it gets the lock back.
            uriHolder.notify();
        }
    }


    /**
     * Mutable box whose uri is written only inside synchronized(uriHolder).
     */
    final class UriHolder {


        Uri uri;
    }


    /**
     * Runs on the main thread through the handler and shows the dialog on whichever activity
     * ActivityTracker reports as current.
     */
    private final class PermissionRequestTask implements Runnable {

        private final String directoryName;
        private final int titleResId;

        PermissionRequestTask(String directoryName, int titleResId) {
            this.directoryName = directoryName;
            this.titleResId = titleResId;
        }

        @Override
        public void run() {
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            if (activity == null) {

                // With no activity to host the dialog, answering null at once lets the waiting
                // thread return rather than wait indefinitely.
                setPickedUri(null);
                return;
            }
            try {
                StoragePermissionDialog.newInstance(directoryName, titleResId)
                        .show(activity.getFragmentManager(), "RequestStoragePermissionDialog");
            } catch (IllegalStateException e) {
                Logger.error("Error showing dialog. Did the Activity get destroyed?", e);
                // Showing failed, so the waiting thread is woken with null.
                setPickedUri(null);
            }
        }
    }


    public static class StoragePermissionDialog extends DialogFragment {

        /**
         * Arguments go in a Bundle so they survive the fragment being recreated.
         */
        public static StoragePermissionDialog newInstance(String directoryName, int titleResId) {
            StoragePermissionDialog dialog = new StoragePermissionDialog();
            Bundle args = new Bundle();
            args.putInt("title_res_id", titleResId);
            args.putString("storage_label", directoryName);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String storageName = getArguments().getString("storage_label");
            // Falls back to R.string.storage_access_message when the argument is absent.
            final int messageResId = getArguments().getInt("title_res_id", R.string.storage_access_message);
            // Both the fragment and the AlertDialog are non-cancelable, so back presses and
            // outside taps do nothing; the only exits are the two buttons, one ending the wait and
            // the other starting the picker.
            setCancelable(false);
            return new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(R.string.storage_access_title)
                    .setMessage(getString(messageResId, storageName, AppContext.getAppName()))
                    .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            StorageAccessManager.getInstance().setPickedUri(null);
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                // The flags request a persistable read and write grant, which
                                // cacheDocumentRoot then takes with takePersistableUriPermission.
                                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // The picked tree comes back as an activity result with request
                                // code 69, the value handleActivityResult checks for.
                                getActivity().startActivityForResult(intent, 69);
                            } catch (ActivityNotFoundException e) {
                                // No app can handle the tree picker, so the wait ends with null.
                                StorageAccessManager.getInstance().setPickedUri(null);
                            }
                        }
                    })
                    .create();
        }
    }
}
