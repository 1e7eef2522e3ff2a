/*
 * Drives a rename from the file list to the disk. It long-clicks the item, chooses Rename, types a
 * name and confirms, then runs the file operation service with the intent the dialog started.
 * Finally it checks both the file and the list.
 */
package app.files2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.rootbrowser.SyraRa;
import com.jrummyapps.rootbrowser.operations.FileOperationService;
import com.jrummyapps.rootbrowser.operations.FileOperationServiceTest;
import com.valdaza.root.browserfree.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenameFileDialogTest {

  private static void idle() throws InterruptedException {
    // Twenty rounds of 100 ms of looper time and a 50 ms real sleep let background work and the
    // main-thread callbacks it posts take turns.
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
  }

  /** Rename, type the new name, OK: the file is moved to the new name. */
  @Test
  public void renameGivesTheFileTheTypedName() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    File notes = new File(root, "notes.txt");
    // The item at position 0 is taken to be this file.
    notes.createNewFile();
    SyraRa main = Robolectric.buildActivity(SyraRa.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(root)))
        .setup().get();
    idle();
    GridView grid = main.getFileListingFragment().getView().findViewById(R.id.quick_return_grid_view);

    main.getFileListingFragment().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
    shadowOf(main).clickMenuItem(R.id.action_rename);
    shadowOf(Looper.getMainLooper()).idle();
    RenameFileDialog dialog = (RenameFileDialog) main.getFragmentManager().findFragmentByTag("RenameFileDialog");
    dialog.nameInput.setText("plans.txt");
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Robolectric only records a started service, so the service is built and started here with
    // the recorded intent.
    Intent intent = FileOperationServiceTest.startedService();
    Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
    // Polls up to 1000 times at 10 ms, about ten seconds, for the file to leave its old name.
    for (int i = 0; i < 1000 && notes.exists(); i++) {
      Thread.sleep(10);
    }
    // Lets the list refresh, so that its first row shows the new name.
    idle();

    assertFalse(notes.exists());
    assertEquals("plans.txt", ((TextView) grid.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
  }
}
