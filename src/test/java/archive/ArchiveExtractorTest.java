/*
 * Robolectric tests for browsing a zip as a folder. Each test writes docs.zip to external storage
 * and opens the SyraRa activity on the zip's parent folder. The listing fragment then opens the
 * zip itself, and the test inspects the grid it draws. Tapping a file entry starts
 * FileOperationService. The tests capture that start intent, then build and run the service
 * themselves. Listing and extraction finish on background threads that post back to the main
 * looper, so every step is followed by idle.
 */
package archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.GridView;
import android.widget.TextView;

import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.rootbrowser.operations.FileOperationService;
import com.jrummyapps.rootbrowser.operations.FileOperationServiceTest;
import com.squareup.picasso.PicassoProvider;
import com.valdaza.root.browserfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveExtractorTest {

  /**
   * Never exits early. It runs twenty rounds, each advancing the main looper's clock by 100 ms and
   * running what is due, then sleeping 50 ms of real time so worker threads can post results. That
   * gives two seconds of looper time and one second of wall time in all.
   */
  private static void idle() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
  }

  /**
   * Only children the grid has actually created are counted, so the names come in on-screen order
   * and an entry the grid has not laid out would be missing.
   */
  private static List<String> shown(GridView grid) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      names.add(((TextView) grid.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
    }
    return names;
  }

  /** Writes docs.zip in external storage: entry names, each followed by its text. */
  private static File zip(String... namesAndTexts) throws Exception {
    // The file name is fixed, so a second call in one test overwrites the first archive. Arguments
    // must come in name/text pairs: an odd count throws ArrayIndexOutOfBoundsException on the
    // missing text.
    File zip = new File(Environment.getExternalStorageDirectory(), "docs.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      for (int i = 0; i < namesAndTexts.length; i += 2) {
        out.putNextEntry(new ZipEntry(namesAndTexts[i]));
        out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
      }
    }
    return zip;
  }

  /** Opens the browser on the zip's folder, then the zip itself as a folder. */
  private static SyraRa browse(File zip) throws Exception {
    // The provider is registered by hand before the activity is built, so the image loader has a
    // context before the listing draws anything.
    Robolectric.setupContentProvider(PicassoProvider.class);
    // The VIEW intent carries the folder holding the zip as a file Uri, so the activity first
    // lists that folder.
    SyraRa main = Robolectric.buildActivity(SyraRa.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip.getParentFile())))
        .setup().get();
    idle();
    // "Browse archive" in the open-with sheet opens the zip as a folder.
    main.getFileListingFragment().openDirectory(new LocalFile(zip));
    idle();
    return main;
  }

  private static GridView grid(SyraRa main) {
    // The tests keep the returned grid across folder changes and read the new rows from it, so
    // they rely on the listing reusing this one view.
    return main.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);
  }

  /** A zip opened as a folder lists its folders; a file tapped inside is extracted and offered to open. */
  @Test
  public void tappingAnEntryInsideAZipExtractsIt() throws Exception {
    // The single entry sits under docs/, so the archive's root shows only the folder docs and not
    // the file.
    SyraRa main = browse(zip("docs/a.txt", "alpha"));
    GridView grid = grid(main);
    assertEquals(Arrays.asList("docs"), shown(grid));

    // Tapping the folder row opens it in place, and the same grid then lists its entries.
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    idle();
    assertEquals(Arrays.asList("a.txt"), shown(grid));
    // The extraction target is worked out from the adapter's first item before the tap, so the
    // wait below can poll that exact file.
    File extracted = ArchiveExtractor.targetFor((ArchiveEntry) main.getFileListingFragment().getAdapter().getItem(0));
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    // The second tap asks for extraction through the service; startedService returns the intent it
    // was started with, and the next line runs the service on it with flags 0 and start id 1.
    Intent intent = FileOperationServiceTest.startedService();
    Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
    // Polls at most 1000 times 10 ms, ten seconds, until the file holds at least the five bytes of
    // alpha. A timeout does not fail here; the assertion below does.
    for (int i = 0; i < 1000 && extracted.length() < 5; i++) {
      Thread.sleep(10);
    }
    idle();

    assertEquals("alpha", new String(Files.readAllBytes(extracted.toPath()), StandardCharsets.UTF_8));
    // With the browsing activity still in front, the finished extraction shows the open-with sheet
    // under the tag FileIntentPickerDialog.
    assertNotNull(main.getFragmentManager().findFragmentByTag("FileIntentPickerDialog"));
  }

  /** Entries opened while another screen is in front are offered in notifications, each opening its own file. */
  @Test
  public void eachNotificationOpensItsOwnEntry() throws Exception {
    // Two entries at the archive root fill grid positions 0 and 1. Both are tapped before either
    // service runs, so the two extractions are pending at once.
    GridView grid = grid(browse(zip("a.txt", "a.txt", "b.txt", "b.txt")));
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    Intent first = FileOperationServiceTest.startedService();
    grid.performItemClick(grid.getChildAt(1), 1, 0);
    Intent second = FileOperationServiceTest.startedService();
    // Another screen comes to the front before the extractions end.
    Robolectric.buildActivity(Activity.class).setup();
    // Each captured intent runs in its own service instance, with an idle after each so its
    // notification is posted before the next one starts.
    for (Intent intent : Arrays.asList(first, second)) {
      Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
      idle();
    }

    NotificationManager manager = (NotificationManager) grid.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    List<String> opened = new ArrayList<>();
    // Only notifications whose content intent carries OPEN_LOCAL_FILE are kept, each paired as its
    // title and the name of the file it would open.
    for (Notification n : shadowOf(manager).getAllNotifications()) {
      Intent intent = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
      if (intent != null && intent.hasExtra("OPEN_LOCAL_FILE")) {
        LocalFile file = intent.getParcelableExtra("OPEN_LOCAL_FILE");
        opened.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " opens " + file.getName());
      }
    }
    // Sorted so the check does not depend on the order in which the manager returns notifications.
    Collections.sort(opened);
    assertEquals(Arrays.asList("a.txt opens a.txt", "b.txt opens b.txt"), opened);
  }

  /** An entry in a zip opened as a folder is listed with its real size, not its compressed size. */
  @Test
  public void entryIsListedWithItsRealSize() throws Exception {
    // A thousand repeated a characters deflate to far fewer bytes, so a row showing the compressed
    // size would not match the formatted 1000.
    GridView grid = grid(browse(zip("a.txt", new String(new char[1000]).replace('\0', 'a'))));

    assertEquals(Arrays.asList("a.txt"), shown(grid));
    // The expected text goes through the same formatter, so the check holds whatever unit text the
    // locale uses.
    assertEquals(Formatter.formatShortFileSize(grid.getContext(), 1000),
        ((TextView) grid.getChildAt(0).findViewById(R.id.primary_info)).getText().toString());
  }
}
