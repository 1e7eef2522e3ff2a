/*
 * Robolectric tests for FileIntentPickerDialog, the open-with sheet. Each test builds a bare
 * AppCompatActivity and shows the sheet for a temp file, in mode 0 to open or mode 1 to share. It
 * finds the row of a target activity in the sheet's list, taps it, and checks what the activity
 * was asked to start. Other apps are faked by registering activities and intent filters with
 * Robolectric's package manager before the sheet queries it. The fields activity and list are set
 * by showSheetAndFind and read by the test that called it.
 */
package com.jrummyapps.android.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.syrara.sqliteeditor.SQLiteTableActivity;
import com.jrummyapps.texteditor.activities.TextEditorActivity;
import com.squareup.picasso.PicassoProvider;
import com.valdaza.root.browserfree.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The open-with sheet as the file listing shows it for a tapped file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileIntentPickerDialogTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private AppCompatActivity activity;
  private ListView list;

  /** Shows the sheet in the given mode and returns the row of the named activity in its list. */
  private int showSheetAndFind(File file, String target, int mode) {
    // Android installs the manifest's providers at start; Picasso gets its context from its own.
    Robolectric.setupContentProvider(PicassoProvider.class);
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    // The theme is set before setup creates the activity, because the AppCompat views in the sheet
    // need an AppCompat theme when they are inflated.
    controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    activity = controller.setup().get();

    FileIntentPickerDialog.builder(new LocalFile(file)).setMode(mode).show(activity);
    // Runs posted work so the dialog is showing before the latest dialog is read.
    shadowOf(Looper.getMainLooper()).idle();

    Dialog sheet = ShadowDialog.getLatestDialog();
    list = sheet.findViewById(android.R.id.list);
    ListAdapter rows = list.getAdapter();
    // Stays -1 when no row matches. Rows that are not a ResolveInfo are skipped, and if the class
    // name occurs twice the later row wins.
    int found = -1;
    for (int i = 0; i < rows.getCount(); i++) {
      Object row = rows.getItem(i);
      if (row instanceof ResolveInfo
          && ((ResolveInfo) row).activityInfo.name.equals(target)) {
        found = i;
      }
    }
    return found;
  }

  /** Installs another app's activity that answers the filter. */
  private static void install(ComponentName component, IntentFilter filter) throws Exception {
    ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    // An already registered component is kept, so installing it twice only adds another filter.
    packages.addActivityIfNotPresent(component);
    packages.addIntentFilterForActivity(component, filter);
  }

  @Test
  public void sheetListsTheInAppEditorForATextFileAndOpensIt() throws Exception {
    File file = tmp.newFile("readme.txt");
    Files.write(file.toPath(), "read me".getBytes(StandardCharsets.UTF_8));
    // In open mode the app's own text editor is expected among the rows alongside other apps.
    int editor = showSheetAndFind(file, TextEditorActivity.class.getName(), 0);
    assertTrue("the in-app editor is listed", editor >= 0);

    // Position and id are both the row index; no row view is passed.
    list.performItemClick(null, editor, editor);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(TextEditorActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    // The started intent's data is the file's share Uri, not a plain file path.
    assertEquals(new LocalFile(file).getShareUri(), started.getData());
  }

  @Test
  public void unpaidUserPickingTheSqliteEditorMeetsTheUpgradeOffer() throws Exception {
    File file = tmp.newFile("contacts.db");
    // The file is left empty; its .db name is all this test supplies.
    int sqlite = showSheetAndFind(file, SQLiteTableActivity.class.getName(), 0);
    assertTrue("the SQLite editor is listed for a database", sqlite >= 0);

    list.performItemClick(null, sqlite, sqlite);
    shadowOf(Looper.getMainLooper()).idle();

    // No activity is started. The latest dialog is instead a showing AlertDialog whose message is
    // upgrade_message.
    assertNull(shadowOf(activity).getNextStartedActivity());
    Dialog offer = ShadowDialog.getLatestDialog();
    assertTrue(offer instanceof AlertDialog && offer.isShowing());
    assertEquals(activity.getString(R.string.upgrade_message),
        ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
  }

  @Test
  public void shareModeSendsTheFileToThePickedAppAndSavesNoDefault() throws Exception {
    File file = tmp.newFile("share.txt");
    Files.write(file.toPath(), "shared text".getBytes(StandardCharsets.UTF_8));
    ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
    // The filter declares SEND for text/plain, which matches share.txt.
    install(mail, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
    int row = showSheetAndFind(file, mail.getClassName(), 1);

    list.performItemClick(null, row, row);
    // Tapping a row only selects it; button_always then launches. In share mode, no default
    // component is stored for the file afterwards.
    ShadowDialog.getLatestDialog().findViewById(R.id.button_always).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, started.getAction());
    assertEquals(mail, started.getComponent());
    assertNull(FileAppLauncher.getInstance().getDefaultComponent(file));
  }

  @Test
  public void switchingToShareAfterAPickLeavesNothingPicked() throws Exception {
    File file = tmp.newFile("notes.txt");
    ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
    install(viewer, new IntentFilter(Intent.ACTION_VIEW, "text/plain"));
    // The test starts in open mode with a VIEW filter, so the viewer row exists to be picked
    // before switching to share.
    int row = showSheetAndFind(file, viewer.getClassName(), 0);

    list.performItemClick(null, row, row);
    Dialog sheet = ShadowDialog.getLatestDialog();
    // The share button switches this same sheet to sharing, and its title becomes share_using.
    sheet.findViewById(R.id.share_button).performClick();
    // Two seconds of looper time let the switch finish before the sheet is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

    assertEquals(activity.getString(R.string.share_using),
        ((TextView) sheet.findViewById(R.id.title)).getText().toString());
    // The earlier pick is cleared, so button_always is disabled and clicking it starts nothing.
    assertFalse(sheet.findViewById(R.id.button_always).isEnabled());
    sheet.findViewById(R.id.button_always).performClick();
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
