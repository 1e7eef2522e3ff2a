/*
 * Drives FileOperationService end to end under Robolectric, writing files under emulated external
 * storage and checking disk contents, per-source error slots and the refreshed grid. Each test
 * builds an OperationInfo either directly or by tapping through the SyraRa file listing
 * (long-press, menu item, dialog button, paste button). It then takes the service start intent,
 * runs the service itself and polls until the operation's status is COMPLETE. The helpers share
 * the main looper: UI steps idle it so posted work runs, and the completion wait idles it again so
 * main-thread callbacks land before assertions. startedService must take the intent before
 * runService builds the service from it.
 */
package com.jrummyapps.rootbrowser.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AlertDialog;


import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.rootbrowser.filelisting.FileListingFragment;
import com.valdaza.root.browserfree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tukaani.xz.XZInputStream;

import archive.ArchiveFormat2;
import archive.CompressionLevel;
import archive.CompressionType;
import archive2.TarArchive;

@RunWith(RobolectricTestRunner.class)
public class FileOperationServiceTest {

  /**
   * A bare Activity, used only as the context handed to OperationInfo.start in run; the UI tests
   * use SyraRa instead.
   */
  private Activity activity;
  /**
   * Storage folder every test writes into; startMain opens the listing on it, so files written
   * here before startMain appear in the grid.
   */
  private File root;

  @Before
  public void setUp() {
    // setup drives the activity through its lifecycle so start() is given a live activity.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    root = Environment.getExternalStorageDirectory();
  }

  /**
   * Creates any missing parent folders, so nested paths such as "trip/a.txt" work, and overwrites
   * an existing file; the same File is returned so callers can keep it.
   */
  private static File write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return file;
  }

  /**
   * Reads the whole file as UTF-8, the same charset write uses.
   */
  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Waits for the operation to be handed to the service. */
  public static Intent startedService() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = null;
    // Up to 500 rounds with 10 ms sleeps, about five seconds; each round first runs pending
    // main-thread work, so a start posted there is dispatched before the shadow is asked for the
    // next started service.
    for (int i = 0; i < 500 && intent == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      intent = shadowOf(app).getNextStartedService();
      Thread.sleep(10);
    }
    // Fails the test here rather than handing a null intent to runService.
    assertNotNull("the service was not started", intent);
    return intent;
  }

  /** Lets the service run the operation to its end. */
  private OperationInfo runService(Intent intent) throws Exception {
    // awaitCompletion polls the status of this object taken from the "operation" extra, so it is
    // read before the service runs.
    OperationInfo operation = intent.getParcelableExtra("operation");
    // Started as a first start with flags 0 and start id 1; the work goes on the operation's own
    // thread, so this returns before the operation ends.
    Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
    return awaitCompletion(operation);
  }

  /** Waits for the operation's thread to complete it, then runs what it posted to the main thread. */
  private static OperationInfo awaitCompletion(OperationInfo operation) throws Exception {
    // At most 1000 rounds of 10 ms, about ten seconds; the status is read from the test thread
    // while the worker sets it.
    for (int i = 0; i < 1000 && operation.status != OperationInfo.OperationStatus.COMPLETE; i++) {
      Thread.sleep(10);
    }
    // A timeout shows up here as an assertion naming the status actually reached.
    assertEquals(OperationInfo.OperationStatus.COMPLETE, operation.status);
    // Runs what the worker posted to the main thread, so callers see closed dialogs and refreshed
    // listings.
    shadowOf(Looper.getMainLooper()).idle();
    return operation;
  }

  private OperationInfo runStartedOperation() throws Exception {
    return runService(startedService());
  }

  /**
   * start hands the operation to the service from the plain activity; the rest waits for that
   * intent and runs it.
   */
  private OperationInfo run(OperationInfo operation) throws Exception {
    operation.start(activity);
    return runStartedOperation();
  }

  /** Zips the folder into the target through the service. */
  private void zip(File folder, LocalFile zip) throws Exception {
    // Prepares zips outside the UI, with the folder as the only source and the zip file as the
    // target.
    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.COMPRESS)
        .setSources(new LocalFile(folder))
        .setTargets(zip)
        .build()
        .setArchiveFormat(ArchiveFormat2.ZIP)
        .setCompressionLevel(CompressionLevel.DEFAULT));
  }

  private static void idle() throws InterruptedException {
    // Twenty rounds, each advancing the main looper clock by 100 ms and sleeping 50 ms: two
    // seconds of looper time and about one of real time, so delayed posts and background listing
    // loads can finish.
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
  }

  /**
   * Only the child views that currently exist are searched, and the returned value is a child
   * index; the AssertionError lets a bare call serve as a check that a name is shown.
   */
  private static int position(GridView grid, String name) {
    for (int i = 0; i < grid.getChildCount(); i++) {
      TextView label = grid.getChildAt(i).findViewById(R.id.file_name);
      if (label.getText().toString().equals(name)) {
        return i;
      }
    }
    throw new AssertionError(name + " is not shown");
  }

  /** Opens the main screen on the storage folder. */
  private SyraRa startMain() throws Exception {
    // An ACTION_VIEW intent with the file Uri of root makes the listing open on the storage
    // folder.
    SyraRa main = Robolectric.buildActivity(SyraRa.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(root)))
        .setup().get();
    idle();
    return main;
  }

  private static GridView grid(SyraRa main) {
    return main.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);
  }

  /** Long-presses the named file, then picks the menu item. */
  private static void selectAndPick(SyraRa main, String name, int menuItem) {
    GridView grid = grid(main);
    int index = position(grid, name);
    // Calls the fragment's long-click handler directly, with the child index as position and 0 as
    // id, so the menu item then applies to that file.
    main.getFileListingFragment().onItemLongClick(grid, grid.getChildAt(index), index, 0);
    // Clicks the menu item through the activity's shadow; one idle lets the resulting work run.
    shadowOf(main).clickMenuItem(menuItem);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void open(SyraRa main, String name) throws Exception {
    GridView grid = grid(main);
    int index = position(grid, name);
    // A plain click on a folder opens it; idle lets the new listing load.
    grid.performItemClick(grid.getChildAt(index), index, 0);
    idle();
  }

  private static AlertDialog dialog(SyraRa main, String tag) {
    // The dialogs are framework DialogFragments found by tag; a missing tag gives a null fragment
    // and the call fails before any button is clicked.
    return (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  /** Select a folder, Copy, open another folder, tap the paste button. */
  @Test
  public void pasteCopiesAFolderWithItsContents() throws Exception {
    File folder = new File(root, "photos");
    write(new File(folder, "trip/a.txt"), "alpha");
    new File(root, "backup").mkdirs();
    SyraRa main = startMain();

    // After Copy, opening backup makes it the folder the paste button acts on.
    selectAndPick(main, "photos", R.id.action_copy);
    open(main, "backup");
    main.findViewById(R.id.fab_apply).performClick();
    // The intent is taken before the service runs, so the progress dialog can be checked while the
    // copy is pending.
    Intent intent = startedService();
    assertNotNull(main.getFragmentManager().findFragmentByTag("FileOperationDialog"));
    runService(intent);
    idle();

    assertEquals("alpha", read(new File(root, "backup/photos/trip/a.txt")));
    // Copying keeps the source folder and its contents.
    assertTrue(new File(folder, "trip/a.txt").exists());
    // Throws unless photos is still listed after the refresh.
    position(grid(main), "photos");
    // The progress dialog closes when the service reports the end.
    assertNull(main.getFragmentManager().findFragmentByTag("FileOperationDialog"));
  }

  /** Pasting onto a file of the same name asks; "Keep both" copies under a free name. */
  @Test
  public void keepBothCopiesUnderAFreeName() throws Exception {
    // Both files are named a.txt, so pasting into backup collides.
    write(new File(root, "a.txt"), "new");
    write(new File(root, "backup/a.txt"), "old");
    SyraRa main = startMain();

    selectAndPick(main, "a.txt", R.id.action_copy);
    open(main, "backup");
    main.findViewById(R.id.fab_apply).performClick();
    idle();
    // The positive button is the Keep both choice; only then is the operation started.
    dialog(main, "ConflictResolutionDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    runStartedOperation();
    idle();

    assertEquals("old", read(new File(root, "backup/a.txt")));
    // The free name adds " (1)" before the extension, and the existing file keeps its content.
    assertEquals("new", read(new File(root, "backup/a (1).txt")));
    position(grid(main), "a (1).txt");
  }

  /** Delete asks first, then removes the folder from the disk and the listing. */
  @Test
  public void deleteRemovesAFolderWithItsContents() throws Exception {
    File folder = new File(root, "old");
    write(new File(folder, "sub/b.txt"), "b");
    SyraRa main = startMain();

    selectAndPick(main, "old", R.id.action_delete);
    // The delete starts only after the confirm dialog's positive button.
    dialog(main, "ConfirmDeleteDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    runStartedOperation();
    idle();

    assertFalse(folder.exists());
    // Storage held only the deleted folder, so the refreshed grid is empty.
    assertEquals(0, grid(main).getChildCount());
  }

  /** Archive a folder as a zip through the dialog, then Extract it and paste in the same folder. */
  @Test
  public void zipIsMadeAndExtractedBesideItself() throws Exception {
    write(new File(root, "docs/a.txt"), "alpha");
    SyraRa main = startMain();

    selectAndPick(main, "docs", R.id.action_archive);
    // Accepts the archive dialog as it opens; the result is listed as docs.zip.
    dialog(main, "ArchiveDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    OperationInfo compress = runStartedOperation();
    idle();
    // errors holds one slot per source, in source order; slot 0 is the single folder.
    assertNull(compress.errors[0]);
    selectAndPick(main, "docs.zip", R.id.action_extract);
    main.findViewById(R.id.fab_apply).performClick();
    runStartedOperation();
    idle();

    // A folder named docs already sits beside the zip, so the output folder becomes "docs (1)" and
    // holds the archive's own docs folder.
    assertEquals("alpha", read(new File(root, "docs (1)/docs/a.txt")));
    position(grid(main), "docs (1)");
  }

  /** Extract, open another folder, paste: the archive's folder lands there and only it is listed. */
  @Test
  public void zipIsExtractedIntoAnotherFolder() throws Exception {
    File folder = new File(root, "docs");
    write(new File(folder, "a.txt"), "alpha");
    // The zip is made through the service before the listing opens, so it is shown at start.
    zip(folder, new LocalFile(root, "docs.zip"));
    new File(root, "out").mkdirs();
    SyraRa main = startMain();

    selectAndPick(main, "docs.zip", R.id.action_extract);
    open(main, "out");
    main.findViewById(R.id.fab_apply).performClick();
    runStartedOperation();
    idle();

    // Extracting into out makes a folder named after the archive, which holds the archived docs
    // folder.
    assertEquals("alpha", read(new File(root, "out/docs/docs/a.txt")));
    assertEquals(0, position(grid(main), "docs"));
    assertEquals(1, grid(main).getChildCount());
  }

  @Test
  public void cutAndPasteMovesTheFile() throws Exception {
    File file = write(new File(root, "notes.txt"), "beta");
    File dest = new File(root, "archive");
    dest.mkdirs();

    // Runs a move without the UI, with the destination given as a local target.
    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.MOVE)
        .setSources(new LocalFile(file))
        .setLocalTarget(new LocalFile(dest))
        .build());

    assertEquals("beta", read(new File(dest, "notes.txt")));
    assertFalse(file.exists());
  }

  /** Open a zip, select an entry, Extract, open another folder, paste: it lands there by name. */
  @Test
  public void selectedEntriesAreExtractedByName() throws Exception {
    File folder = new File(root, "docs");
    write(new File(folder, "a.txt"), "alpha");
    write(new File(folder, "b.txt"), "beta");
    LocalFile zip = new LocalFile(root, "docs.zip");
    zip(folder, zip);
    File dest = new File(root, "picked");
    dest.mkdirs();
    SyraRa main = startMain();

    // The zip is opened like a folder, and its docs folder is then opened by name.
    main.getFileListingFragment().openDirectory(zip);
    idle();
    open(main, "docs");
    // Selects one entry inside the archive; a.txt stays unselected.
    selectAndPick(main, "b.txt", R.id.action_extract);
    main.getFileListingFragment().openDirectory(new LocalFile(dest));
    idle();
    main.findViewById(R.id.fab_apply).performClick();
    runStartedOperation();

    // Only the picked entry lands, with no folder from the archive around it.
    assertArrayEquals(new String[] {"b.txt"}, dest.list());
    assertEquals("beta", read(new File(dest, "b.txt")));
  }

  /** A damaged archive ends the extraction with an error and leaves no folder behind. */
  @Test
  public void damagedZipReportsAnError() throws Exception {
    // Text written under a .zip name, so extraction must fail on its content.
    LocalFile zip = new LocalFile(write(new File(root, "bad.zip"), "not a zip"));

    OperationInfo extract = run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.EXTRACT)
        .setSources(zip)
        .setLocalTarget(new LocalFile(root))
        .build());

    assertNotNull(extract.errors[0]);
    // No folder named after the archive without its extension is left behind.
    assertFalse(new File(root, "bad").exists());
  }

  /** A damaged tar beside a good zip: the tar's own slot holds the error, the zip's stays clear. */
  @Test
  public void damagedTarErrorIsKeptForTheTar() throws Exception {
    File folder = new File(root, "docs");
    write(new File(folder, "a.txt"), "alpha");
    LocalFile zip = new LocalFile(root, "docs.zip");
    zip(folder, zip);
    // Sources are given as zip then tar, so slot 0 belongs to the zip and slot 1 to the tar.
    LocalFile tar = new LocalFile(write(new File(root, "bad.tar.gz"), "not a tar"));
    File out = new File(root, "out");
    out.mkdirs();

    OperationInfo extract = run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.EXTRACT)
        .setSources(zip, tar)
        .setTargets(new LocalFile(out))
        .build());

    assertNull(extract.errors[0]);
    assertNotNull(extract.errors[1]);
    // The zip's contents land directly in out, even though the tar failed.
    assertEquals("alpha", read(new File(out, "docs/a.txt")));
  }

  /** A tar.gz is listed as the archive browser lists it, and extracted. */
  @Test
  public void tarGzIsMadeListedAndExtracted() throws Exception {
    File folder = new File(root, "docs");
    write(new File(folder, "a.txt"), "alpha");
    LocalFile tgz = new LocalFile(root, "docs.tar.gz");

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.COMPRESS)
        .setSources(new LocalFile(folder))
        .setTargets(tgz)
        .build()
        .setArchiveFormat(ArchiveFormat2.TAR)
        .setCompressionType(CompressionType.GZIP));

    // Lists the made archive with the app's own tar reader, by the path of the archived folder.
    TarArchive archive = new TarArchive(tgz).open();
    assertEquals("a.txt", archive.listEntries("docs").get(0).getName());

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.EXTRACT)
        .setSources(tgz)
        .setLocalTarget(new LocalFile(root))
        .build());

    // The extraction folder is named after the archive minus its ".gz", holding the archived docs
    // folder.
    assertEquals("alpha", read(new File(root, "docs.tar/docs/a.txt")));
  }

  /** An operation's state changes reach its listener on the main thread, not the worker's. */
  @Test
  public void stateChangesReachTheListenerOnTheMainThread() throws Exception {
    File file = write(new File(root, "a.txt"), "alpha");
    final List<Boolean> onMainThread = new ArrayList<>();
    OperationInfo delete = new OperationInfo.OperationBuilder(OperationInfo.OperationType.DELETE)
        .setSources(new LocalFile(file))
        .build();
    // Bypasses the service: the listener records, for each state change, whether it ran on the
    // main looper.
    FileOperationService.createOperation(delete, new OperationListener() {
      @Override
      public void onStateChanged(OperationState state, OperationInfo info) {
        onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
      }
    }).start();
    // awaitCompletion idles the main looper, so callbacks posted by the worker run before the
    // checks.
    awaitCompletion(delete);

    assertFalse(file.exists());
    // At least one callback must have run, and none off the main thread.
    assertFalse(onMainThread.isEmpty());
    assertFalse(onMainThread.contains(false));
  }

  /** The tar is finished before xz compresses it, so nothing is cut off. */
  @Test
  public void tarXzHoldsTheWholeTar() throws Exception {
    File folder = new File(root, "docs");
    write(new File(folder, "a.txt"), "alpha");
    LocalFile txz = new LocalFile(root, "docs.tar.xz");

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.COMPRESS)
        .setSources(new LocalFile(folder))
        .setTargets(txz)
        .build()
        .setArchiveFormat(ArchiveFormat2.TAR)
        .setCompressionType(CompressionType.XZ));

    // Reads the archive back with commons-compress and the xz library rather than the app's
    // readers.
    try (TarArchiveInputStream in = new TarArchiveInputStream(new XZInputStream(new FileInputStream(txz)))) {
      // The folder entry comes first, then the file inside it.
      assertEquals("docs/", in.getNextTarEntry().getName());
      assertEquals("docs/a.txt", in.getNextTarEntry().getName());
      byte[] data = new byte[5];
      // Reads exactly the five bytes of "alpha", so a cut-off tar fails here.
      assertEquals(5, in.read(data));
      assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), data);
    }
    assertFalse(new File(root, "docs.tar.xz.tmp.tar").exists());
  }

  /** With su, a link is made with ln -s in a folder outside user storage. */
  @Test
  public void symlinkPointsAtTheFile() throws Exception {
    File file = write(new File(root, "data.txt"), "gamma");
    // A temporary folder outside root, where the link is made.
    File dir = Files.createTempDirectory("links").toFile();

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.SYMLINK)
        .setSources(new LocalFile(file))
        .setLocalTarget(new LocalFile(dir))
        .build());

    File link = new File(dir, "data.txt");
    assertTrue(Files.isSymbolicLink(link.toPath()));
    // Reading through the link yields the target's content.
    assertEquals("gamma", read(link));
  }

  /** A solid 7z made by the 7z tool (a.txt, b.txt in one block: b.txt has no packed size) is extracted whole. */
  @Test
  public void solidSevenZipIsExtracted() throws Exception {
    File file = new File(root, "docs.7z");
    // The archive is binary, so it is written raw with Files.write instead of the UTF-8 write
    // helper.
    Files.write(file.toPath(), Base64.getDecoder().decode("N3q8ryccAATmAEjnVwAAAAAAAAAgAAAAAAAAAIoqaXsBAAlhYWFhYWJiYmJiAAAAgTMHrg/Ox1yBCSqu06qFJig"
        + "V5+7h5KJ207NQS5NuAT6KaQNzNq+PTWq4Z+PKN35kwabwVfID05kijOdN+xHFmS6hlZZfswAXBg4BCUkABwsBAAEjAwEBBV0AEAAADFYKASKwjaIAAA=="));

    OperationInfo extract = run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.EXTRACT)
        .setSources(new LocalFile(file))
        .setLocalTarget(new LocalFile(root))
        .build());

    assertNull(extract.errors[0]);
    // b.txt is the entry without a packed size, so its content shows the block was extracted
    // whole.
    assertEquals("bbbbb", read(new File(root, "docs/b.txt")));
  }
}
