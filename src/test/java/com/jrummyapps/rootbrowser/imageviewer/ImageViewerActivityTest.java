/*
 * Robolectric tests that open ImageViewerActivity the way the open-with sheet would for a PNG.
 * png() writes a solid red bitmap into the app's files folder. open() builds an ACTION_VIEW intent
 * with the file's share URI and "image/png", and asserts that the package manager lists the viewer
 * for it. Only then does it make the intent explicit and launch the activity. Image loading and
 * service starts happen off the main thread, so idleUntil polls a condition while running the main
 * looper. The tests then check the shown drawable, the title, the menu's delete confirmation and
 * the FileOperationService intent it starts, and the full-screen toggle.
 */
package com.jrummyapps.rootbrowser.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.operations.FileOperationService;
import com.jrummyapps.rootbrowser.operations.OperationInfo;
import com.valdaza.root.browserfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The image viewer as the open-with sheet starts it for an image file.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

  /**
   * The Robolectric application supplies the files folder, the package manager and the record of
   * started services.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /** Runs the main looper until the image loader's and other background results have arrived. */
  private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
    // Up to 500 rounds of a 10 ms sleep, about five seconds. The loop gives up silently, so a
    // condition that never holds shows up as a failed assertion afterwards.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private File png(String name, int width, int height) throws Exception {
    // A solid ARGB_8888 bitmap saved as PNG. PNG is lossless, so the decoded image keeps the exact
    // 40 by 30 size and colour.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    File file = new File(app.getFilesDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  /** @return whether the activities the sheet queries for the intent include the class */
  private boolean lists(Intent intent, Class<?> activity) {
    // Compares the resolved activity's class name with the fully qualified name of the given
    // class, for each match of the implicit intent.
    for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
      if (info.activityInfo.name.equals(activity.getName())) {
        return true;
      }
    }
    return false;
  }

  private ImageViewerActivity open(File file) {
    Intent view = new Intent(Intent.ACTION_VIEW)
        .setDataAndType(new LocalFile(file).getShareUri(), "image/png");
    assertTrue("the open-with sheet lists the viewer", lists(view, ImageViewerActivity.class));
    // The intent becomes explicit only after the resolution check, so launching it cannot hide a
    // missing filter match.
    view.setClass(app, ImageViewerActivity.class);
    return Robolectric.buildActivity(ImageViewerActivity.class, view).setup().get();
  }

  @Test
  public void showsTheOpenedImageAndHandsItToTheDeleteOperation() throws Exception {
    File file = png("photo.png", 40, 30);
    ImageViewerActivity activity = open(file);
    ImageView photo = activity.findViewById(R.id.photoview);
    idleUntil(() -> photo.getDrawable() != null);

    // the 40x30 picture, fitted to the view
    Drawable shown = photo.getDrawable();
    assertTrue(shown instanceof BitmapDrawable);
    // 40 by 30 is a 4:3 ratio, so width times 3 equals height times 4. For 40x30 that is 120 =
    // 120, and it still holds if the view scales it to 80x60.
    assertEquals(shown.getIntrinsicWidth() * 3, shown.getIntrinsicHeight() * 4);
    // The progress spinner must be gone once the image is in place.
    assertEquals(View.GONE, activity.findViewById(R.id.circularprogressbar).getVisibility());
    assertEquals("photo.png", activity.getTitle().toString());

    Menu menu = new RoboMenu(activity);
    // Fills the menu through the same panel callback the framework uses for the options menu.
    activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    assertNotNull(menu.findItem(R.id.action_share));
    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_delete));
    // Running the main looper lets the confirmation dialog appear before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString()
        .contains("photo.png"));

    // Confirming should start FileOperationService. peekNextStartedService waits without
    // consuming, and getNextStartedService then takes the intent.
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(FileOperationService.class.getName(), started.getComponent().getClassName());
    // The delete operation travels in the "operation" extra, and its first source must be the
    // viewed file's path.
    OperationInfo delete = started.getParcelableExtra("operation");
    assertEquals(file.getPath(), delete.getSources()[0].getPath());
  }

  @Test
  public void tapOnTheImageTogglesFullScreen() throws Exception {
    ImageViewerActivity activity = open(png("photo.png", 40, 30));
    View container = activity.findViewById(R.id.layout_imageviewer);

    // Each tap toggles full screen. The one-second idle lets posted work such as the action bar
    // hide run before the check.
    container.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertFalse(activity.getSupportActionBar().isShowing());
    container.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(activity.getSupportActionBar().isShowing());
  }
}
