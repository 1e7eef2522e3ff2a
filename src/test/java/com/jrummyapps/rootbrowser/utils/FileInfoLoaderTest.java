/*
 * Lists a real folder through FileLister and checks the two info lines each listed entry carries
 * in its extras. "primary_info" holds a formatted size for a file and an entry count for a folder,
 * and "secondary_info" holds permissions or, for a file under external storage, a time. The helper
 * list keys the results by name so each test can pick out single entries.
 */
package com.jrummyapps.rootbrowser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;
import java.util.Map;

import lister.FileLister;
import util.DateFormats;

/**
 * The size/count and date/permissions lines of the file list, as the listing fills them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileInfoLoaderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Keys each listed entry by its name so tests can look entries up; a later entry with the same
   * name would replace an earlier one.
   */
  private static Map<String, FileProxy> list(File dir) throws Exception {
    Map<String, FileProxy> files = new HashMap<>();
    for (FileProxy file : new FileLister().listFiles(new LocalFile(dir))) {
      files.put(file.getName(), file);
    }
    return files;
  }

  @Test
  public void rootFolderShowsSizeCountAndPermissions() throws Exception {
    File dir = tmp.newFolder("system");
    File file = new File(dir, "build.prop");
    Files.write(file.toPath(), new byte[2048]);
    // Fixed permissions make the expected string exact; the listing puts '-' in front for a
    // regular file, giving "-rw-r--r--".
    Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
    // lib ends up with two entries, the folder a and the file b.so, so its count reads "2 files"
    // with the subfolder counted as well.
    assertTrue(new File(dir, "lib/a").mkdirs());
    assertTrue(new File(dir, "lib/b.so").createNewFile());

    Map<String, FileProxy> files = list(dir);

    FileProxy prop = files.get("build.prop");
    assertEquals(Formatter.formatShortFileSize(context, 2048), prop.getExtras().getString("primary_info"));
    assertEquals("-rw-r--r--", prop.getExtras().getString("secondary_info"));
    assertEquals("2 files", files.get("lib").getExtras().getString("primary_info"));
  }

  @Test
  public void userStorageShowsTheTimeOfTodaysFiles() throws Exception {
    // Unlike the temporary folder above, a folder under external storage gets the modification
    // time as the second line; the file is written just now, so its time falls on today.
    File dir = new File(Environment.getExternalStorageDirectory(), "notes");
    assertTrue(dir.mkdirs());
    File file = new File(dir, "today.txt");
    Files.write(file.toPath(), new byte[10]);

    FileProxy listed = list(dir).get("today.txt");

    assertEquals(DateFormats.getTimeFormat().format(file.lastModified()),
        listed.getExtras().getString("secondary_info"));
  }
}
