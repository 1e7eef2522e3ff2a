package com.jrummyapps.rootbrowser.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import org.robolectric.RuntimeEnvironment;

import com.jrummyapps.android.files.LocalFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import util.DateFormats;

/**
 * The size/count and date/permissions lines of the file list.
 */
@RunWith(RobolectricTestRunner.class)
public class FileInfoLoaderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void rootFolderShowsSizeCountAndPermissions() throws Exception {
    File dir = tmp.newFolder("system");
    File file = new File(dir, "build.prop");
    Files.write(file.toPath(), new byte[2048]);
    Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
    File sub = new File(dir, "lib");
    assertEquals(true, new File(sub, "a").mkdirs());
    assertEquals(true, new File(sub, "b.so").createNewFile());

    LocalFile localFile = new LocalFile(file);
    LocalFile localSub = new LocalFile(sub);
    FileInfoLoader.populateInfo(localFile);
    FileInfoLoader.populateInfo(localSub);

    assertEquals(Formatter.formatShortFileSize(context, 2048), localFile.getExtras().getString("primary_info"));
    assertEquals("-rw-r--r--", localFile.getExtras().getString("secondary_info"));
    assertEquals("2 files", localSub.getExtras().getString("primary_info"));
  }

  @Test
  public void userStorageShowsTheTimeOfTodaysFiles() throws Exception {
    File file = new File(Environment.getExternalStorageDirectory(), "today.txt");
    Files.write(file.toPath(), new byte[10]);

    LocalFile localFile = new LocalFile(file);
    FileInfoLoader.populateInfo(localFile);

    assertEquals(DateFormats.getTimeFormat().format(file.lastModified()),
        localFile.getExtras().getString("secondary_info"));
  }
}
