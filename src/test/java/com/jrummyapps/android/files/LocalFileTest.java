/*
 * Robolectric tests for LocalFile listing, metadata, permissions and checksum. Folders under
 * external storage are listed without a directory entry. Folders elsewhere are read with ls
 * through su, which gives each file an entry carrying size, time, type and link target. Names are
 * sorted before comparing, so the tests do not depend on listFiles' order.
 */
package com.jrummyapps.android.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LocalFile as the listings use it. Root paths run through the su stand-in (stubs/bin on PATH).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static File write(File dir, String name, String text) throws Exception {
    File file = new File(dir, name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private static String[] sortedNames(LocalFile[] files) {
    String[] names = new String[files.length];
    for (int i = 0; i < files.length; i++) {
      names[i] = files[i].getName();
    }
    Arrays.sort(names);
    return names;
  }

  @Test
  public void listsFolderOnUserStorageWithoutRoot() throws Exception {
    File dir = new File(Environment.getExternalStorageDirectory(), "listing");
    assertTrue(new File(dir, "sub").mkdirs());
    write(dir, "a.txt", "hello");
    write(dir, ".hidden", "");

    // The folder is under Environment.getExternalStorageDirectory, the case listed without su, so
    // no file gets an entry.
    LocalFile[] files = new LocalFile(dir).listFiles();

    // Dot files are listed too.
    assertArrayEquals(new String[]{".hidden", "a.txt", "sub"}, sortedNames(files));
    for (LocalFile file : files) {
      assertNull(file.getEntry());
      assertEquals(file.getName().equals("sub"), file.isDirectory());
    }
  }

  @Test
  public void listsFolderOutsideUserStorageWithRoot() throws Exception {
    File dir = tmp.newFolder("system");
    File sub = new File(dir, "sub");
    assertTrue(sub.mkdir());
    write(dir, "a.txt", "hello");
    // A symbolic link to sub, which checks link detection and the link's target.
    Files.createSymbolicLink(new File(dir, "link").toPath(), sub.toPath());

    LocalFile[] files = new LocalFile(dir).listFiles();

    assertArrayEquals(new String[]{"a.txt", "link", "sub"}, sortedNames(files));
    for (LocalFile file : files) {
      // read with ls through su
      assertNotNull(file.getEntry());
      if (file.getName().equals("a.txt")) {
        assertEquals(5, file.length());
        assertFalse(file.isDirectory());
        // Times are compared to the minute by integer division by 60000 ms.
        assertEquals(new File(dir, "a.txt").lastModified() / 60000, file.lastModified() / 60000);
      } else if (file.getName().equals("link")) {
        assertTrue(file.isSymlink());
        // A link to a folder counts as a directory, and its target is reported as the path of sub.
        assertTrue(file.isDirectory());
        assertEquals(sub.getPath(), file.getSymlinkTarget());
      } else {
        assertTrue(file.isDirectory());
        assertFalse(file.isSymlink());
      }
    }
  }

  @Test
  public void readsPermissionsAndChecksum() throws Exception {
    File file = write(tmp.getRoot(), "hello.txt", "hello");
    Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r-----"));

    LocalFile localFile = new LocalFile(file);
    FilePermission permission = localFile.getPermission();

    // symbolic includes the leading type character, a dash for a regular file; mode is the octal
    // form held as a string.
    assertEquals("-rw-r-----", permission.symbolic);
    assertEquals("640", permission.mode);
    assertEquals("5d41402abc4b2a76b9719d911017c592", localFile.getMd5());
  }

  @Test
  public void missingPathHasNoPermissionOrListing() {
    LocalFile missing = new LocalFile(tmp.getRoot(), "missing");

    // A path that does not exist gives null for both, not an empty array, so callers must check
    // for null.
    assertNull(missing.getPermission());
    assertNull(missing.listFiles());
  }
}
