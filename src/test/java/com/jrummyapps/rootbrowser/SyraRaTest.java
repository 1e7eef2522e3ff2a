/*
 * Robolectric tests that drive the SyraRa main screen. Each test builds folders under the emulated
 * external storage and starts the activity with an ACTION_VIEW intent on a folder's file URI. It
 * then calls idle() so the listing's background work can post its result to the main looper. Two
 * helpers read the result: listedNames reads the adapter's items, and shownNames reads the labels
 * of the grid's laid-out children. Interaction goes through the fragment's click and long-click
 * handlers, shadow menu clicks and onBackPressed. Assertions check the presenter's current file,
 * dialogs found by fragment tag, toasts, the hint view in the decor view and pinned shortcuts.
 */
package com.jrummyapps.rootbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.rootbrowser.filelisting.FileListingFragment;
import com.valdaza.root.browserfree.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import prefs.PreferenceStore;
import showcase.HintView;

@RunWith(RobolectricTestRunner.class)
public class SyraRaTest {

  /**
   * Creates the folder under external storage and fills it: a child ending in "/" becomes a
   * subfolder, any other child becomes an empty file. The slash is stripped from the name, so
   * "Videos/" yields a folder named "Videos".
   */
  private static File makeFolder(String name, String... children) throws Exception {
    File folder = new File(Environment.getExternalStorageDirectory(), name);
    // mkdirs returns false if the folder already exists, so each folder name must be new within a
    // test.
    assertTrue(folder.mkdirs());
    for (String child : children) {
      File file = new File(folder, child.replace("/", ""));
      // Both mkdir and createNewFile return false for a name that already exists, so a duplicate
      // child fails here.
      assertTrue(child.endsWith("/") ? file.mkdir() : file.createNewFile());
    }
    return folder;
  }

  /**
   * setup() takes the activity through create, start and resume with the folder URI as its data.
   * The idle that follows lets the first listing arrive before the caller reads it.
   */
  private static SyraRa start(File folder) throws InterruptedException {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(folder));
    SyraRa activity = Robolectric.buildActivity(SyraRa.class, intent).setup().get();
    idle();
    return activity;
  }

  /**
   * Lets the listing's background task finish and its result reach the main thread.
   */
  private static void idle() throws InterruptedException {
    // Twenty rounds, each advancing the looper clock by 100 ms and sleeping 50 ms of real time.
    // That is about one second of wall time for worker threads and two seconds of looper time for
    // their posted results.
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
  }

  private static List<String> listedNames(SyraRa activity) {
    List<String> names = new ArrayList<>();
    // Reads every adapter item, laid out or not, so it also works when the grid has no children to
    // show.
    for (FileProxy file : activity.getFileListingFragment().getAdapter().getItems()) {
      names.add(file.getName());
    }
    return names;
  }

  private static List<String> shownNames(SyraRa activity) {
    GridView grid = activity.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);
    List<String> names = new ArrayList<>();
    // Only children the grid has laid out are counted, so names scrolled out of view are missing.
    for (int i = 0; i < grid.getChildCount(); i++) {
      View item = grid.getChildAt(i);
      names.add(((TextView) item.findViewById(R.id.file_name)).getText().toString());
    }
    return names;
  }

  /** Long-presses the first file and tells whether the multi-select hint then covers the window. */
  private static boolean selectShowsHint(SyraRa activity) throws InterruptedException {
    GridView grid = activity.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);
    // Calls the fragment's long-click handler directly for position 0 with id 0, the first
    // laid-out child.
    activity.getFileListingFragment().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
    idle();
    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    // The hint counts as shown only if a HintView sits directly in the decor view; a deeper one is
    // not found.
    for (int i = 0; i < decor.getChildCount(); i++) {
      if (decor.getChildAt(i) instanceof HintView) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void selectingShowsTheHintOnlyTheFirstTime() throws Exception {
    File folder = makeFolder("Docs", "a.txt");

    assertTrue(selectShowsHint(start(folder)));
    // The second start creates a new activity on the same folder, so whatever records that the
    // hint was shown must outlive the first activity.
    assertFalse(selectShowsHint(start(folder)));
  }

  @Test
  public void startedWithAFolderListsItsNames() throws Exception {
    File folder = makeFolder("Holiday", "beach.jpg", "notes.txt", "Videos/");

    SyraRa activity = start(folder);

    // The expected order puts the folder "Videos" ahead of the two files. The path check confirms
    // the presenter opened the folder from the intent data.
    assertEquals(Arrays.asList("Videos", "beach.jpg", "notes.txt"), shownNames(activity));
    assertEquals(folder.getPath(), activity.getFileListingFragment().getPresenter().getCurrentFile().getPath());
  }

  @Test
  public void hiddenFilesAreLeftOutWhenTheyAreNotToBeShown() throws Exception {
    // Set before start so the first listing already reads the preference.
    PreferenceStore.getInstance().putBoolean("rb_show_hidden_files", false);
    File folder = makeFolder("Work", ".cache", "report.pdf");

    SyraRa activity = start(folder);

    // ".cache" was created as an empty file, and only "report.pdf" should reach the adapter.
    assertEquals(Arrays.asList("report.pdf"), listedNames(activity));
  }

  @Test
  public void backReturnsToTheFolderOpenedBefore() throws Exception {
    File folder = makeFolder("Music", "Albums/", "song.mp3");
    SyraRa activity = start(folder);
    FileListingFragment listing = activity.getFileListingFragment();
    GridView grid = listing.getView().findViewById(R.id.quick_return_grid_view);

    // Child 0 is "Albums", matching the order asserted at the end of this test. Opening it shows
    // an empty listing.
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    idle();
    assertEquals("Albums", listing.getPresenter().getCurrentFile().getName());
    assertTrue(listedNames(activity).isEmpty());

    // Back must reopen the parent and reload its listing, not just keep the empty one.
    activity.onBackPressed();
    idle();
    assertEquals(folder.getPath(), listing.getPresenter().getCurrentFile().getPath());
    assertEquals(Arrays.asList("Albums", "song.mp3"), listedNames(activity));
  }

  /** A folder outside user storage is listed through su; an empty one is shown empty. */
  @Test
  public void emptyFolderReadThroughSuIsShownEmpty() throws Exception {
    // A temp directory lies outside external storage, which is the case the method's doc says goes
    // through su.
    File folder = Files.createTempDirectory("system").toFile();
    assertTrue(new File(folder, "Empty").mkdir());
    assertTrue(new File(folder, "a.txt").createNewFile());
    SyraRa activity = start(folder);
    GridView grid = activity.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);

    // Child 0 is taken to be the "Empty" folder. The check below expects no entries and no toast,
    // so an empty su result must not be reported as a message.
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    idle();

    assertTrue(listedNames(activity).isEmpty());
    assertNull(ShadowToast.getLatestToast());
  }

  /** New folder: Save stays off until a name is typed. */
  @Test
  public void newFolderCannotBeSavedWithoutAName() throws Exception {
    SyraRa activity = start(makeFolder("Docs"));

    // Opens the new-folder dialog through the activity's options menu. The idle lets the dialog
    // fragment be added.
    shadowOf(activity).clickMenuItem(R.id.action_new_folder);
    idle();

    DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CreateFileDialog");
    // With the name field still empty, the positive button must be disabled.
    assertFalse(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
  }

  /** Music, Albums, Music again (through its path bar label), Albums again: back twice lands in Albums. */
  @Test
  public void backTwiceRetracesAFolderVisitedTwice() throws Exception {
    File folder = makeFolder("Music", "Albums/");
    SyraRa activity = start(folder);
    FileListingFragment listing = activity.getFileListingFragment();
    GridView grid = listing.getView().findViewById(R.id.quick_return_grid_view);
    // Holds one label per path segment with separators between them, which is why the Music label
    // is the third child from the end.
    ViewGroup pathBar = listing.getView().findViewById(R.id.navigation_bar_layout);

    grid.performItemClick(grid.getChildAt(0), 0, 0);
    idle();
    // The bar ends with "Music", a separator and "Albums".
    TextView musicLabel = (TextView) pathBar.getChildAt(pathBar.getChildCount() - 3);
    assertEquals("Music", musicLabel.getText().toString());
    // History is now Music, Albums, Music. Opening Albums again gives Music, Albums, Music,
    // Albums. Back once lands in Music and back twice in Albums, which is what is asserted.
    musicLabel.performClick();
    idle();
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    idle();

    activity.onBackPressed();
    idle();
    activity.onBackPressed();
    idle();
    assertEquals("Albums", listing.getPresenter().getCurrentFile().getName());
  }

  /** A file sent to the running app opens its folder and offers apps to open it with. */
  @Test
  public void viewingAFileInTheRunningAppOpensItsFolder() throws Exception {
    File folder = makeFolder("Docs", "notes.txt");
    // The controller is kept so that a second intent can reach this same running instance. It
    // first shows "Music".
    ActivityController<SyraRa> controller = Robolectric.buildActivity(
        SyraRa.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(makeFolder("Music")))).setup();
    idle();

    // newIntent delivers the file URI to the running activity. It should open the file's parent
    // folder and add the FileIntentPickerDialog.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder, "notes.txt"))));
    idle();

    SyraRa activity = controller.get();
    assertEquals(folder.getPath(), activity.getFileListingFragment().getPresenter().getCurrentFile().getPath());
    assertNotNull(activity.getFragmentManager().findFragmentByTag("FileIntentPickerDialog"));
  }

  /** Two files named alike in different folders each keep a pinned shortcut to their own path. */
  @Test
  public void pinningSameNamedFilesKeepsAShortcutForEach() throws Exception {
    ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
    // Makes the shadow report pin support, so pin requests are recorded rather than refused.
    shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
    File rock = makeFolder("Rock", "song.mp3");
    File jazz = makeFolder("Jazz", "song.mp3");

    for (File folder : Arrays.asList(rock, jazz)) {
      SyraRa activity = start(folder);
      GridView grid = activity.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);
      // The long-press enters selection mode so that the create-shortcut menu item applies to the
      // first file.
      activity.getFileListingFragment().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
      shadowOf(activity).clickMenuItem(R.id.action_create_shortcut);
    }

    List<String> paths = new ArrayList<>();
    for (ShortcutInfo shortcut : shortcuts.getPinnedShortcuts()) {
      // Each pinned shortcut carries the target path in its "shortcut_path" extra. Equal names
      // still give distinct paths.
      paths.add(shortcut.getIntent().getStringExtra("shortcut_path"));
    }
    // sort(null) uses natural String order. "Jazz" sorts before "Rock", so the check does not
    // depend on the order the pins were recorded.
    paths.sort(null);
    assertEquals(Arrays.asList(jazz + "/song.mp3", rock + "/song.mp3"), paths);
  }
}
