package filesearch;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.os.Environment;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import archive2.TarArchive;

@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

  private static List<String> names(SearchTask task, FileProxy start) throws Exception {
    List<String> names = new ArrayList<>();
    for (FileProxy file : task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start).get(10, TimeUnit.SECONDS)) {
      names.add(file.getName());
    }
    return names;
  }

  @Test
  public void findsFoldersAndFilesByPartOfTheirName() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    new File(root, "music/holiday").mkdirs();
    new File(root, "music/holiday/day1.mp3").createNewFile();
    new File(root, "music/notes.txt").createNewFile();

    assertEquals(Arrays.asList("holiday", "day1.mp3"), names(new SearchTask("day"), new LocalFile(root)));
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
