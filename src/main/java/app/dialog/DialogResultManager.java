package app.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the results of {@link ResultDialogFragment}.
 *
 */
public class DialogResultManager {

    /**
     * Holder class: the instance is created on first getInstance() call, and class initialisation
     * makes that creation happen exactly once.
     */
    private static final class InstanceHolder {
        static final DialogResultManager INSTANCE = new DialogResultManager();
    }

    public static DialogResultManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    final SparseArray<ResultSlot> pendingSlots = new SparseArray<>();
    final AtomicInteger requestCounter = new AtomicInteger(0);

    DialogResultManager() {

    }

    /**
     * Deliver result to the waiting thread
     *
     * @param result the result
     */
    void deliverResult(int requestCode, Object result, boolean canceled) {
        // Unknown or already answered codes are ignored. The result is stored before release, so
        // the thread woken by acquire reads it.
        ResultSlot pending;
        synchronized (pendingSlots) {
            pending = pendingSlots.get(requestCode);
        }
        if (pending == null) return;

        pending.result = result;
        pending.semaphore.release();
        synchronized (pendingSlots) {
            pendingSlots.remove(requestCode);
        }
    }

    /**
     * Show blocking request dialog and return result.
     *
     * @param fragment the fragment to show
     * @return the result
     */
    public <T> T showBlocking(@NonNull final Activity activity, @NonNull final ResultDialogFragment fragment) {
        return this.showBlockingWithCallback(activity, fragment, null);
    }

    /**
     * Show blocking request dialog and return result.
     *
     * @param activity the activity
     * @param fragment the fragment to show
     * @param resultCallback the result callback
     * @return the result
     */
    public <T> T showBlockingWithCallback(@NonNull final Activity activity, @NonNull final ResultDialogFragment fragment, @Nullable ResultCallback<T> resultCallback) {
        /* Create a new request and pending slot */
        final int request = requestCounter.getAndIncrement();
        // Request codes count up from 0, one per dialog shown.
        final ResultSlot<T> pendings = new ResultSlot<>(resultCallback);

        synchronized (pendingSlots) {
            pendingSlots.put(request, pendings);
        }

        /* Show the dialog on the main thread and block the calling thread until the semaphore is released. */
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.show(activity.getFragmentManager(), "blocking-dialog");
                fragment.setRequestCode(request);
            }
        });

        // Blocks only off the main thread, because the dialog itself is shown by a post to the
        // main looper. On the main thread this returns at once, before the post runs, so the
        // result is null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                /* Wait for the request to finish */
                pendings.semaphore.acquire();
            } catch (InterruptedException ignore) {
            }
        }

        return pendings.result;
    }

    private static final class ResultSlot<T> {
        final Semaphore semaphore;
        T result;

        ResultSlot(ResultCallback<T> callback) {
            // No permits at start, so acquire waits until deliverResult releases.
            semaphore = new Semaphore(0, true);
        }
    }
}
