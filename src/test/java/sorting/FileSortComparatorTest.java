package sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSortComparatorTest {

  @Rule public TemporaryFolder temp = new TemporaryFolder();

  private List<FileProxy> files() throws Exception {
    List<FileProxy> files = new ArrayList<>();
    for (String name : new String[] {"track10.mp3", "zeta", "track2.mp3", "Alpha"}) {
      File file = new File(temp.getRoot(), name);
      assertTrue(name.startsWith("track") ? file.createNewFile() : file.mkdir());
      files.add(new LocalFile(file));
    }
    return files;
  }

  private static List<String> names(List<FileProxy> files) {
    List<String> names = new ArrayList<>();
    for (FileProxy file : files) {
      names.add(file.getName());
    }
    return names;
  }

  @Test
  public void foldersComeFirstOnlyWhenAskedFor() throws Exception {
    List<FileProxy> files = files();

    FileSortComparator.sort(files, 0, true);
    assertEquals(Arrays.asList("Alpha", "zeta", "track2.mp3", "track10.mp3"), names(files));

    FileSortComparator.sort(files, 0, false);
    assertEquals(Arrays.asList("Alpha", "track2.mp3", "track10.mp3", "zeta"), names(files));
  }
}
