package filesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.rootbrowser.filelisting.FileListingPresenter;
import com.valdaza.root.browserfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import archive2.TarArchive;

@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

  private static void idle() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
  }

  private static List<String> names(SearchTask task, FileProxy start) throws Exception {
    List<String> names = new ArrayList<>();
    for (FileProxy file : task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start).get(10, TimeUnit.SECONDS)) {
      names.add(file.getName());
    }
    return names;
  }

  /** The query submitted in the search box lists every folder and file whose name has it. */
  @Test
  public void searchShowsFoldersAndFilesByPartOfTheirName() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    new File(root, "music/holiday").mkdirs();
    new File(root, "music/holiday/day1.mp3").createNewFile();
    new File(root, "music/notes.txt").createNewFile();
    SyraRa main = Robolectric.buildActivity(SyraRa.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(root)))
        .setup().get();
    idle();

    ((FileListingPresenter) main.getFileListingFragment().getPresenter()).search("day");
    idle();

    GridView grid = main.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
    }
    assertEquals(Arrays.asList("holiday", "day1.mp3"), shown);
  }

  /** Files that match inside an archive stay in the results, not only folders. */
  @Test
  public void findsFilesInsideAnArchive() throws Exception {
    File tar = new File(Environment.getExternalStorageDirectory(), "docs.tar");
    try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
      for (String name : new String[] {"docs/", "docs/plan.txt", "docs/notes.txt"}) {
        out.putArchiveEntry(new TarArchiveEntry(name));
        out.closeArchiveEntry();
      }
    }
    LocalFile archive = new LocalFile(tar);

    assertEquals(Arrays.asList("plan.txt"),
        names(new SearchTask("plan").withArchive(new TarArchive(archive).open()), archive));
  }
}
