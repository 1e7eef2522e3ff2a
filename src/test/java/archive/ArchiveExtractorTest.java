package archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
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
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveExtractorTest {

  private static void idle() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
  }

  private static List<String> shown(GridView grid) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      names.add(((TextView) grid.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
    }
    return names;
  }

  /** A zip opened as a folder lists its folders; a file tapped inside is extracted and offered to open. */
  @Test
  public void tappingAnEntryInsideAZipExtractsIt() throws Exception {
    Robolectric.setupContentProvider(PicassoProvider.class);
    File zip = new File(Environment.getExternalStorageDirectory(), "docs.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("docs/a.txt"));
      out.write("alpha".getBytes(StandardCharsets.UTF_8));
      out.closeEntry();
    }
    SyraRa main = Robolectric.buildActivity(SyraRa.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip.getParentFile())))
        .setup().get();
    idle();
    // "Browse archive" in the open-with sheet opens the zip as a folder.
    main.getFileListingFragment().openDirectory(new LocalFile(zip));
    idle();
    GridView grid = main.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);
    assertEquals(Arrays.asList("docs"), shown(grid));

    grid.performItemClick(grid.getChildAt(0), 0, 0);
    idle();
    assertEquals(Arrays.asList("a.txt"), shown(grid));
    File extracted = ArchiveExtractor.targetFor((ArchiveEntry) main.getFileListingFragment().getAdapter().getItem(0));
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    Intent intent = FileOperationServiceTest.startedService();
    Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
    for (int i = 0; i < 1000 && extracted.length() < 5; i++) {
      Thread.sleep(10);
    }
    idle();

    assertEquals("alpha", new String(Files.readAllBytes(extracted.toPath()), StandardCharsets.UTF_8));
    assertNotNull(main.getFragmentManager().findFragmentByTag("FileIntentPickerDialog"));
  }
}
