/*
 * Checks that the reader screen shows the progress a background load reports. The load's AsyncTask
 * is held until the screen is ready, then run on the test thread.
 */
package app.fileio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.jrummyapps.android.files.LocalFile;
import com.valdaza.root.browserfree.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import editor.FileReaderFragment;

@RunWith(RobolectricTestRunner.class)
public class FileLoadTaskTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void tearDown() {
    // Restores AsyncTask's executor so that later tests run their tasks normally.
    ShadowPausedAsyncTask.reset();
  }

  /** The loader's progress, posted on the app's one bus, reaches the reader screen. */
  @Test
  public void readerShowsTheLoadersProgress() throws Exception {
    File file = folder.newFile("notes.txt");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // 40000 zero bytes give the load data to report progress on.
      out.write(new byte[40000]);
    }
    // The load is held until the reader shows its progress views (after 300 ms).
    List<Runnable> loads = new ArrayList<>();
    // Queued runnables are collected instead of run, so nothing loads until loads.get(0) below.
    ShadowPausedAsyncTask.overrideExecutor(loads::add);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FileReaderFragment reader = FileReaderFragment.newInstance(new LocalFile(file));
    // commitNow adds the fragment synchronously, so its view exists before the looper is advanced.
    activity.getFragmentManager().beginTransaction().add(android.R.id.content, reader).commitNow();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

    loads.get(0).run();
    // Runs the progress and result that the load posted to the main thread.
    shadowOf(Looper.getMainLooper()).idle();

    TextView progress = reader.getView().findViewById(R.id.progress_text);
    assertEquals("100%", progress.getText().toString());
  }
}
