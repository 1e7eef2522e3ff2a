package com.jrummyapps.android.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.texteditor.activities.TextEditorActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The open-with sheet as the file listing shows it for a tapped file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileIntentPickerDialogTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void sheetListsTheInAppEditorForATextFileAndOpensIt() throws Exception {
    File file = tmp.newFile("readme.txt");
    Files.write(file.toPath(), "read me".getBytes(StandardCharsets.UTF_8));
    // Android installs the manifest's providers at start; Picasso gets its context from its own.
    Robolectric.setupContentProvider(PicassoProvider.class);
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    AppCompatActivity activity = controller.setup().get();

    FileIntentPickerDialog.builder(new LocalFile(file)).show(activity);
    shadowOf(Looper.getMainLooper()).idle();

    Dialog sheet = ShadowDialog.getLatestDialog();
    ListView list = sheet.findViewById(android.R.id.list);
    ListAdapter rows = list.getAdapter();
    int editor = -1;
    for (int i = 0; i < rows.getCount(); i++) {
      Object row = rows.getItem(i);
      if (row instanceof ResolveInfo
          && ((ResolveInfo) row).activityInfo.name.equals(TextEditorActivity.class.getName())) {
        editor = i;
      }
    }
    assertTrue("the in-app editor is listed", editor >= 0);

    list.performItemClick(null, editor, editor);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(TextEditorActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(new LocalFile(file).getShareUri(), started.getData());
  }
}
