/*
 * Shows a loading screen while a file is read in the background. onViewCreated starts FileLoadTask
 * for the file passed in the arguments and posts showProgress to the app handler with a 300 ms
 * delay. Progress events from the event bus update the percentage text only after showProgress has
 * run. The fragment is registered on the bus from onCreate to onDestroy, and onDestroy also
 * removes any pending showProgress so it cannot run after destruction.
 */
package editor;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppContext;
import app.fileio.FileLoadTask;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import base.BaseFragment;

public class FileReaderFragment extends BaseFragment {

  CircularProgressBar progressBar;
  TextView progressText;

  /**
   * Set only by showProgress; until it is true, onEvent ignores progress events.
   */
  boolean progressShown;
  private final Runnable showProgress = new Runnable() {
    @Override
    public void run() {
      progressShown = true;
      progressBar.setVisibility(View.VISIBLE);
      progressText.setVisibility(View.VISIBLE);
    }
  };

  /**
   * The file travels in the arguments bundle, so it is still available when the system re-creates
   * the fragment.
   */
  public static FileReaderFragment newInstance(LocalFile file) {
    FileReaderFragment fileReaderFragment = new FileReaderFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    fileReaderFragment.setArguments(args);
    return fileReaderFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.editor__fragment_file_reader, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    Handler handler = AppContext.getHandler();
    // Without this, a load destroyed within 300 ms would still run showProgress later against the
    // destroyed fragment's views.
    handler.removeCallbacks(showProgress);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileLoadTask.FileLoadProgressEvent event) {
    if (progressShown) {
      // For progress 42 this shows "42%"; Locale.US keeps the digits ASCII whatever the device
      // locale is.
      progressText.setText(String.format(Locale.US, "%d%%", event.progress));
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    progressText = (TextView) findView(R.id.progress_text);
    progressBar = (CircularProgressBar) findView(R.id.progress);

    // Only on first creation: a fragment restored from saved state neither restarts the load nor
    // schedules the indicator again.
    if (savedInstanceState == null) {
      LocalFile file = getArguments().getParcelable("com.jrummyapps.FILE");
      FileLoadTask.start(file);
      Handler handler = AppContext.getHandler();
      handler.postDelayed(showProgress, 300);
    }
  }
}
