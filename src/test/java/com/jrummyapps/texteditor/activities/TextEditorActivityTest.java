/*
 * Opens files in TextEditorActivity through VIEW intents with file Uris and checks what the
 * content frame shows: CodeEditorFragment for text, HexDumpFragment for binary data. Loading,
 * saving and searching finish off the main thread, so each test waits with waitFor until the
 * expected fragment, file content or selection appears. Menu items are clicked through the
 * activity's shadow, and the encoding picker is found as the dialog fragment tagged
 * "EncodingPickerDialog". Further tests cover undo across an encoding change, a permission result
 * with empty arrays, and the settings path that enables the home launcher component.
 */
package com.jrummyapps.texteditor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.jrummyapps.android.codeeditor.widget.CodeEditText;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.valdaza.root.browserfree.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import editor.CodeEditorFragment;
import editor.HexDumpFragment;
import editor.TextEditorPrefsFragment;
import launcher.HomeLauncherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The text editor as another app or the open-with sheet starts it: a VIEW intent for a file.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s, so background work
   * can post its results. A timeout falls through to the asserts that follow, and the final idle
   * runs what the last round posted.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Returns null when the file cannot be read, so a waitFor condition comparing it stays false
   * instead of throwing.
   */
  private static String read(File file) {
    try {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }

  private static TextEditorActivity open(File file) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    return Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
  }

  private static Fragment content(TextEditorActivity activity) {
    // The fragment in content_frame changes once the file has loaded, which is what the tests wait
    // for.
    return activity.getFragmentManager().findFragmentById(R.id.content_frame);
  }

  private static CodeEditText editor(TextEditorActivity activity) {
    return ((CodeEditor) activity.findViewById(R.id.editor)).getEditor();
  }

  /** Opens the editor's encoding picker from its menu item. */
  private static AlertDialog encodingPicker(TextEditorActivity activity) {
    shadowOf(activity).clickMenuItem(R.id.action_encoding);
    shadowOf(Looper.getMainLooper()).idle();
    // The picker is a framework DialogFragment whose dialog is the AppCompat AlertDialog; the
    // tests drive that dialog's list and buttons.
    return (AlertDialog) ((DialogFragment) activity.getFragmentManager()
        .findFragmentByTag("EncodingPickerDialog")).getDialog();
  }

  @Test
  public void opensEditsAndSavesTextFile() throws Exception {
    File file = tmp.newFile("notes.txt");
    Files.write(file.toPath(), "hello\nworld\n".getBytes(StandardCharsets.UTF_8));

    TextEditorActivity activity = open(file);
    waitFor(() -> content(activity) instanceof CodeEditorFragment);
    assertEquals("hello\nworld\n", editor(activity).getText().toString());

    // Inserting at 0 gives "edited hello\nworld\n"; the save finishes in the background, so the
    // test waits until the file on disk matches.
    editor(activity).getText().insert(0, "edited ");
    shadowOf(activity).clickMenuItem(R.id.action_save);
    waitFor(() -> "edited hello\nworld\n".equals(read(file)));

    assertEquals("edited hello\nworld\n", read(file));
  }

  @Test
  public void undoAndRedoFromTheMenu() throws Exception {
    File file = tmp.newFile("undo.txt");
    Files.write(file.toPath(), "one".getBytes(StandardCharsets.UTF_8));
    TextEditorActivity activity = open(file);
    waitFor(() -> content(activity) instanceof CodeEditorFragment);

    editor(activity).getText().append(" two");
    // Undo removes the appended " two" and redo puts it back, each through its menu item.
    shadowOf(activity).clickMenuItem(R.id.action_undo);
    assertEquals("one", editor(activity).getText().toString());
    shadowOf(activity).clickMenuItem(R.id.action_redo);
    assertEquals("one two", editor(activity).getText().toString());
  }

  @Test
  public void undoAfterAnEncodingChangeLeavesTheNewTextAlone() throws Exception {
    File file = tmp.newFile("smile.txt");
    Files.write(file.toPath(),
        "Smile \uD83D\uDE00 please, this line is long enough.\n".getBytes(StandardCharsets.UTF_8));
    TextEditorActivity activity = open(file);
    waitFor(() -> content(activity) instanceof CodeEditorFragment);
    // The "!" is typed before the encoding switch, so it belongs to the undo history that the
    // switch makes longer than the new text.
    editor(activity).getText().append("!");

    // US-ASCII turns the two-char emoji into one '?', so the text gets shorter than the history.
    AlertDialog picker = encodingPicker(activity);
    ListView list = picker.getListView();
    // Clicks the row whose item is "US-ASCII" so it is checked before OK is pressed.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if ("US-ASCII".equals(list.getAdapter().getItem(i))) {
        list.performItemClick(null, i, i);
      }
    }
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(activity).clickMenuItem(R.id.action_undo);

    // After undo the text still has both the '?' and the earlier "!", so undo touched nothing from
    // before the change.
    assertEquals("Smile ? please, this line is long enough.\n!",
        editor(activity).getText().toString());
  }

  @Test
  public void okInTheEncodingPickerWithNothingCheckedKeepsTheEncoding() throws Exception {
    File file = tmp.newFile("thai.txt");
    // Thai text in TIS-620, which the detector names "TIS620", a name the picker does not list.
    String thai = "\u0E20\u0E32\u0E29\u0E32\u0E44\u0E17\u0E22\u0E40\u0E1B\u0E47\u0E19"
        + "\u0E20\u0E32\u0E29\u0E32\u0E23\u0E32\u0E0A\u0E01\u0E32\u0E23\n";
    Files.write(file.toPath(), (thai + thai + thai + thai).getBytes("TIS-620"));
    TextEditorActivity activity = open(file);
    waitFor(() -> content(activity) instanceof CodeEditorFragment);
    CodeEditorFragment fragment = (CodeEditorFragment) content(activity);
    String before = fragment.getEncoding();

    // OK with no row checked, since the detected name is not in the list.
    encodingPicker(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // Encoding and text stay as loaded: the name "TIS620" and the four copies of the line decoded
    // from TIS-620.
    assertEquals("TIS620", before);
    assertEquals(before, fragment.getEncoding());
    assertEquals(thai + thai + thai + thai, editor(activity).getText().toString());
  }

  @Test
  public void interruptedStorageRequestShowsTheStorageSnackbar() {
    // A file that can be neither read nor written makes the editor ask for storage access.
    TextEditorActivity activity = open(new File(tmp.getRoot(), "missing.txt"));
    // The request code is taken from the request the editor made, so the result reaches that
    // request's handler.
    int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;

    // Android delivers empty arrays when the user's permission interaction is interrupted; the
    // editor must still show its storage snackbar.
    activity.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
    shadowOf(Looper.getMainLooper()).idle();

    TextView message = activity.findViewById(R.id.snackbar_text);
    assertEquals(activity.getString(R.string.write_external_storage_snackbar_message),
        message.getText().toString());
  }

  @Test
  public void findSelectsTheFirstMatchOfTheSubmittedWord() throws Exception {
    File file = tmp.newFile("find.txt");
    // One line: a match is reached whatever the number of lines.
    Files.write(file.toPath(), "alpha beta gamma beta".getBytes(StandardCharsets.UTF_8));
    TextEditorActivity activity = open(file);
    waitFor(() -> content(activity) instanceof CodeEditorFragment);

    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    MenuItem find = toolbar.getMenu().findItem(R.id.action_find);
    // Expanding the item creates its SearchView; setQuery with true submits the word and starts
    // the search.
    find.expandActionView();
    ((SearchView) find.getActionView()).setQuery("beta", true);
    // In "alpha beta gamma beta" the first "beta" spans characters 6 to 10; the one at 17 must not
    // be chosen.
    waitFor(() -> editor(activity).getSelectionStart() == 6);

    assertEquals(6, editor(activity).getSelectionStart());
    assertEquals(10, editor(activity).getSelectionEnd());
  }

  @Test
  public void showsBinaryFileAsHexDump() throws Exception {
    File file = tmp.newFile("data.bin");
    byte[] bytes = new byte[20];
    for (int i = 0; i < bytes.length; i++) {
      // Each byte equals its index except byte 17, which is '<', the only printable byte.
      bytes[i] = (byte) (i == 17 ? '<' : i);
    }
    Files.write(file.toPath(), bytes);

    TextEditorActivity activity = open(file);
    waitFor(() -> content(activity) instanceof HexDumpFragment);
    ListView rows = ((HexDumpFragment) content(activity)).getListView();
    // 20 bytes make two rows. The second starts at offset 0x10, so each row holds 16 bytes and the
    // second holds the last four: 10, 3C, 12, 13.
    assertEquals(2, rows.getAdapter().getCount());
    TextView second = (TextView) rows.getAdapter().getView(1, null, rows);
    // offset, the bytes as hex, then the bytes as text with control bytes masked
    assertEquals("00000010 103C1213 .<..", second.getText().toString());
  }

  @Test
  public void settingsItemOpensEditorSettingsWhoseLauncherOptionEnablesTheLauncher() {
    // Started with no intent, so no file is opened; only the navigation drawer is used.
    TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
    ((NavigationView) editor.findViewById(R.id.navigation_drawer)).getMenu()
        .performIdentifierAction(R.id.action_settings, 0);
    Intent started = shadowOf(editor).getNextStartedActivity();
    assertEquals(TextEditorSettings.class.getName(), started.getComponent().getClassName());
    TextEditorSettings settings =
        Robolectric.buildActivity(TextEditorSettings.class, started).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    TextEditorPrefsFragment prefs = null;
    // Keeps the last TextEditorPrefsFragment among the settings activity's framework fragments.
    for (Fragment fragment : settings.getFragmentManager().getFragments()) {
      if (fragment instanceof TextEditorPrefsFragment) {
        prefs = (TextEditorPrefsFragment) fragment;
      }
    }
    ListView list = prefs.getView().findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Rows are matched by identity with the launcher preference. Clicking that row must leave
      // HomeLauncherActivity enabled in the package manager.
      if (list.getAdapter().getItem(i) == prefs.findPreference("launcher_texteditoractivity")) {
        list.performItemClick(null, i, i);
      }
    }
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, settings.getPackageManager()
        .getComponentEnabledSetting(new ComponentName(settings, HomeLauncherActivity.class)));
  }
}
