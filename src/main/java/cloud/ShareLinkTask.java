/*
 * Creates a share link for one cloud file off the main thread and offers it through the system
 * share chooser. onPreExecute shows a progress dialog. doInBackground asks the file's storage for
 * a link and wraps it in a text/plain SEND intent. onPostExecute dismisses the dialog and either
 * starts the chooser or shows an error toast.
 */
package cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import java.lang.ref.WeakReference;

import app.util.Logger;
import app.util.ToastUtils;

public class ShareLinkTask extends AsyncTask<CloudFile, Void, Intent> {

    /**
     * Weak so a running task does not keep a closed activity alive. onPreExecute still assumes the
     * activity is present.
     */
    private WeakReference<Activity> activityRef;
    private ProgressDialog progressDialog;

    public ShareLinkTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static void share(Activity activity, CloudFile file) {
        new ShareLinkTask(activity)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
    }

    @Override
    protected Intent doInBackground(CloudFile... params) {
        try {
            CloudFile file = params[0];
            String shareLink = file.getStorage().createShareLink(file.getPath());
            if (shareLink == null) {
                return null;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TITLE, file.getName());
            intent.putExtra(Intent.EXTRA_TEXT, shareLink);
            intent.setType("text/plain");
            return intent;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Intent intent) {
        // The dialog is dismissed whether or not the activity is still there; a detached window is
        // ignored.
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            Logger.error(e);
        }

        Activity activity = activityRef.get();
        // A finishing or collected activity gets neither chooser nor toast.
        if (activity != null && !activity.isFinishing()) {
            if (intent == null) {
                ToastUtils.show("Error creating share link");
            } else {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_using)));
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Activity activity = activityRef.get();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.show();
    }
}
