/*
 * Robolectric tests for FilePropertiesActivity, started with a LocalFile extra the way the file
 * list starts it. The screen fills its table, checksums, uid list and folder scans on background
 * threads, so each test polls with idleUntil before reading. text flattens a view tree into its
 * texts, one per line, which the tests search for values. Permission changes go through the
 * checkboxes, text_octal and button_apply_chmod, and are checked on the real file. Files live in a
 * TemporaryFolder with POSIX modes set explicitly, so the tests need a file system that supports
 * them.
 */
package com.jrummyapps.android.fileproperties.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.app.DialogFragment;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.jrummyapps.android.fileproperties.models.Uid;
import com.jrummyapps.android.files.LocalFile;
import com.valdaza.root.browserfree.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * The file properties screen, started the way the file list's Properties action starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePropertiesActivityTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Runs the main looper until the background tasks' results have arrived. */
  static void idleUntil(BooleanSupplier condition) throws InterruptedException {
    // The condition is checked before each round, so one already met costs no sleep. After 500
    // rounds of a 10 ms sleep and a looper run, about five seconds, it gives up silently and
    // leaves the assertion that follows to fail. The condition may itself act, as the owner test
    // clicks inside it.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** @return every text shown in the view, one per line */
  static String text(View view) {
    // A TextView, including buttons and edit texts, contributes its own text and is not walked
    // further. Any other view that is not a ViewGroup contributes nothing.
    if (view instanceof TextView) {
      return ((TextView) view).getText() + "\n";
    }
    StringBuilder sb = new StringBuilder();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        sb.append(text(((ViewGroup) view).getChildAt(i)));
      }
    }
    return sb.toString();
  }

  static FilePropertiesActivity start(File file) {
    // The cast selects the Parcelable overload of putExtra for the com.jrummyapps.FILE extra.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePropertiesActivity.class)
        .putExtra("com.jrummyapps.FILE", (Parcelable) new LocalFile(file));
    // setup takes the activity through create, start and resume, so its background loads have
    // begun when this returns.
    return Robolectric.buildActivity(FilePropertiesActivity.class, intent).setup().get();
  }

  private File newFile(String name, String content, String permissions) throws Exception {
    File file = tmp.newFile(name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    // The mode is set explicitly so the expected permissions do not depend on the process umask.
    Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString(permissions));
    return file;
  }

  @Test
  public void showsNameSizeAndPermissionsOfTheFile() throws Exception {
    File file = newFile("notes.txt", "hello world", "rw-r-----");

    FilePropertiesActivity activity = start(file);
    TableLayout table = activity.findViewById(R.id.table_properties);
    // The table fills after a background read, so the test waits for its first row.
    idleUntil(() -> table.getChildCount() > 0);

    assertEquals("notes.txt", activity.getSupportActionBar().getTitle());
    String properties = text(table);
    assertTrue(properties, properties.contains(file.getAbsolutePath()));
    // 11 is the byte length of hello world, formatted the same way the activity formats it.
    assertTrue(properties, properties.contains(Formatter.formatFileSize(activity, 11)));
    // The symbolic mode is followed by a slash and the octal form: rw-r----- is 640.
    assertTrue(properties, properties.contains("-rw-r-----/640"));
  }

  @Test
  public void checksumsTabShowsTheMd5AndComparesAPastedOne() throws Exception {
    File file = newFile("hello.txt", "hello", "rw-r--r--");

    FilePropertiesActivity activity = start(file);
    View md5 = activity.findViewById(R.id.md5layout);
    TextView checksum = md5.findViewById(R.id.textview_checksum);
    // Waits until the checksum text is non-empty, which happens only after the background digest
    // is done.
    idleUntil(() -> checksum.length() > 0);

    assertEquals("5d41402abc4b2a76b9719d911017c592", checksum.getText().toString());
    TextInputLayout input = md5.findViewById(R.id.textinputlayout);
    // An upper-case paste of the same hash counts as the same, so the comparison ignores case.
    // Setting the text alone triggers the comparison.
    input.getEditText().setText("5D41402ABC4B2A76B9719D911017C592");
    assertEquals("Checksums are the same", input.getError().toString());
    assertEquals(0xFF259B24, input.getErrorCurrentTextColors());
    // A different hash switches both the error text and its color.
    input.getEditText().setText("d41d8cd98f00b204e9800998ecf8427e");
    assertEquals("Checksums are different", input.getError().toString());
    assertEquals(0xFFE51C23, input.getErrorCurrentTextColors());
  }

  @Test
  public void permissionsTabChangesTheModeThroughRoot() throws Exception {
    File file = newFile("run.sh", "echo hi", "rw-r-----");

    FilePropertiesActivity activity = start(file);
    // Ticking owner execute on rw-r----- adds 100, turning 640 into 740 before anything is
    // applied.
    activity.findViewById(R.id.permissions_owner_execute).performClick();
    TextView octal = activity.findViewById(R.id.text_octal);
    assertEquals("740", octal.getText().toString());
    activity.findViewById(R.id.button_apply_chmod).performClick();
    // Waits until the rebuilt table shows the new octal; the file on disk is then checked as well.
    idleUntil(() -> text(activity.findViewById(R.id.table_properties)).contains("/740"));

    assertEquals("rwxr-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
    assertTrue(text(activity.findViewById(R.id.table_properties)).contains("-rwxr-----/740"));
  }

  /**
   * The checked IOException is wrapped so the method can be called inside the idleUntil lambda.
   */
  private static String mode(File file) {
    try {
      return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void fileWithUnknownPermissionGetsTheTickedMode() throws Exception {
    // Opened before the file is written: ls finds nothing, so the file's permission stays unknown
    // and the boxes start from the fallback ------rw-.
    File file = new File(tmp.getRoot(), "plan.txt");
    FilePropertiesActivity activity = start(file);
    // The file is created only after the activity has read the path, so the screen keeps its
    // unknown state while the later chmod acts on a file that now exists.
    Files.write(file.toPath(), "todo".getBytes(StandardCharsets.UTF_8));

    // Starting from ------rw-, which is 006, ticking owner read adds 400 and gives 406.
    activity.findViewById(R.id.permissions_owner_read).performClick();
    assertEquals("406", ((TextView) activity.findViewById(R.id.text_octal)).getText().toString());
    activity.findViewById(R.id.button_apply_chmod).performClick();
    // Polls the file on disk itself rather than the table.
    idleUntil(() -> mode(file).equals("r-----rw-"));

    assertEquals("r-----rw-", mode(file));
  }

  @Test
  public void specialBitsShowAsSAndT() throws Exception {
    File file = newFile("tool", "", "rw-r-----");

    FilePropertiesActivity activity = start(file);
    // Owner special is setuid (4000) and others special is sticky (1000). Others execute turns 640
    // into 641, and the two special bits make it 5641.
    activity.findViewById(R.id.permissions_owner_special).performClick();
    activity.findViewById(R.id.permissions_others_execute).performClick();
    activity.findViewById(R.id.permissions_others_special).performClick();

    // Setuid without owner execute shows as an upper-case S in the owner's execute slot. Sticky
    // with others execute shows as a lower-case t.
    assertEquals("-rwSr----t", ((TextView) activity.findViewById(R.id.text_perm)).getText().toString());
    assertEquals("5641", ((TextView) activity.findViewById(R.id.text_octal)).getText().toString());
  }

  @Test
  public void folderShowsItsLargestFilesAndFileTypes() throws Exception {
    File dir = tmp.newFolder("media");
    // The sizes are 3 MiB, 1 MiB and 1 KiB, so the folder holds 4195328 bytes.
    Files.write(new File(dir, "photo.jpg").toPath(), new byte[3 * 1024 * 1024]);
    Files.write(new File(dir, "song.mp3").toPath(), new byte[1024 * 1024]);
    assertTrue(new File(dir, "docs").mkdir());
    Files.write(new File(dir, "docs/readme.txt").toPath(), new byte[1024]);

    FilePropertiesActivity activity = start(dir);
    ViewGroup largeFiles = (ViewGroup) activity.findViewById(R.id.materialviewpager_viewpager);
    idleUntil(() -> text(largeFiles).contains("photo.jpg"));

    String shown = text(largeFiles);
    // Large files: the biggest first, with its share of the folder.
    assertTrue(shown, shown.indexOf("photo.jpg") < shown.indexOf("song.mp3"));
    // photo.jpg's share is 3145728 / 4195328, about 74.98 percent. Showing 74% means the share is
    // truncated, not rounded.
    assertTrue(shown, shown.contains("74%"));
    // File types: one card per group, with its count and size.
    assertTrue(shown, shown.contains("1 files, " + Formatter.formatFileSize(activity, 3 * 1024 * 1024)));
    // The mp3 is counted under the group labeled Music.
    assertTrue(shown, shown.contains("Music"));
  }

  @Test
  public void folderShowsItsScannedSizeInTheTableAndThePie() throws Exception {
    File dir = tmp.newFolder("stuff");
    // 3000 bytes here plus 2000 in sub give 5000 bytes over two files and one folder, the counts
    // the table is expected to show.
    Files.write(new File(dir, "a.bin").toPath(), new byte[3000]);
    assertTrue(new File(dir, "sub").mkdir());
    Files.write(new File(dir, "sub/b.bin").toPath(), new byte[2000]);

    FilePropertiesActivity activity = start(dir);
    String size = Formatter.formatFileSize(activity, 5000);
    TableLayout table = activity.findViewById(R.id.table_properties);
    TextView pie = activity.findViewById(R.id.text_item);
    // The table and the pie label are both filled from the scan, so the test waits until each
    // shows the size.
    idleUntil(() -> text(table).contains(size) && text(pie).contains(size));

    // The rows must appear one after another in this order: Size, Files, Folders.
    assertTrue(text(table), text(table).contains("Size\n" + size + "\nFiles\n2\nFolders\n1\n"));
    assertTrue(text(pie), text(pie).contains(size));

    // A mode change rebuilds the table; the scanned rows come back with it.
    activity.findViewById(R.id.permissions_others_read).performClick();
    // The octal is read after the click, so the expected mode is whatever ticking others read
    // produced from the folder's starting mode.
    String mode = "/" + ((TextView) activity.findViewById(R.id.text_octal)).getText();
    activity.findViewById(R.id.button_apply_chmod).performClick();
    // Waits for both the new mode and the Folders row, since the rebuilt table can show the mode
    // before the scanned rows come back.
    idleUntil(() -> text(table).contains(mode) && text(table).contains("Folders"));
    assertTrue(text(table), text(table).contains(mode));
    assertTrue(text(table), text(table).contains("Size\n" + size + "\nFiles\n2\nFolders\n1\n"));
  }

  @Test
  public void folderWithoutFilesDropsTheScanTabs() throws Exception {
    File dir = tmp.newFolder("empty");
    // The folder holds only a subfolder and no files, so the scan has nothing to list.
    assertTrue(new File(dir, "sub").mkdir());

    FilePropertiesActivity activity = start(dir);
    TabLayout tabs = activity.findViewById(R.id.materialviewpager_pagerTitleStrip);
    // Polls until exactly two tabs remain.
    idleUntil(() -> tabs.getTabCount() == 2);

    assertEquals(2, tabs.getTabCount());
    assertEquals("Properties", tabs.getTabAt(0).getText().toString());
    assertEquals("Permissions", tabs.getTabAt(1).getText().toString());
  }

  @Test
  public void ownerPickedFromTheUidListIsShown() throws Exception {
    File file = newFile("data.db", "", "rw-r-----");

    FilePropertiesActivity activity = start(file);
    // The uid list loads in the background; the button opens the picker once it is there.
    idleUntil(() -> {
      // The click is repeated every round, since a click before the uid list has loaded opens
      // nothing. executePendingTransactions makes the dialog fragment findable at once.
      activity.findViewById(R.id.button_owner).performClick();
      activity.getFragmentManager().executePendingTransactions();
      return activity.getFragmentManager().findFragmentByTag("DordeRaDialog") != null;
    });
    DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DordeRaDialog");
    ListView list = picker.getDialog().findViewById(android.R.id.list);
    int position = 0;
    // The scan has no bound, so it relies on a uid named system being in the list.
    while (!"system".equals(((Uid) list.getAdapter().getItem(position)).name)) {
      position++;
    }
    list.performItemClick(null, position, position);
    // Runs the posted update so text_owner shows the picked name.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("system", ((TextView) activity.findViewById(R.id.text_owner)).getText().toString());
  }

  /** The build's own resource package is an APK without code, which the PackageManager reads. */
  private File newApk() throws Exception {
    Properties config = new Properties();
    // The path to the APK comes from this properties file on the test classpath. The copy, named
    // app.apk, lives in the temp folder.
    config.load(getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
    File apk = new File(tmp.getRoot(), "app.apk");
    Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath());
    return apk;
  }

  @Test
  public void apkOpensOnItsAppDetails() throws Exception {
    File apk = newApk();

    FilePropertiesActivity activity = start(apk);
    TableLayout table = activity.findViewById(R.id.properties_table);
    // An APK uses another table, properties_table. Seeing Version code means the package was read.
    idleUntil(() -> text(table).contains("Version code"));

    TabLayout tabs = activity.findViewById(R.id.materialviewpager_pagerTitleStrip);
    assertEquals("Details", tabs.getTabAt(0).getText().toString());
    String details = text(table);
    // The copied APK is this app's own resource package, so its package name appears.
    assertTrue(details, details.contains("com.valdaza.root.browserfree"));
  }
}
