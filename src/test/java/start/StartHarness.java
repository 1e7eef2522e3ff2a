package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaza.root.browserfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start with Robolectric as its host (README, "Start"): Robolectric creates the
 * application named in the manifest; this creates the manifest's content providers, launches the
 * manifest's launcher activity as a launcher does, or with the intent given by -Dstart.action and
 * -Dstart.data (a file path), idles the main looper while the program works, writes a PNG of the
 * window to -Dstart.png and prints the texts the window shows on screen. -Dstart.drawer=open taps
 * the toolbar's navigation button first. Not a test: the build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartHarness {

  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Like Android, the manifest's content providers are there before any activity starts.
    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
        PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
    for (ProviderInfo provider : packageInfo.providers) {
      Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
          .create(provider);
    }
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Intent intent = launcher;
    String action = System.getProperty("start.action", "");
    String data = System.getProperty("start.data", "");
    if (!action.isEmpty() || !data.isEmpty()) {
      intent = new Intent(action.isEmpty() ? Intent.ACTION_VIEW : action)
          .setComponent(launcher.getComponent());
      if (!data.isEmpty()) {
        intent.setData(Uri.fromFile(new File(data).getAbsoluteFile()));
      }
    }
    ActivityInfo info = context.getPackageManager().getActivityInfo(launcher.getComponent(), 0);
    String className = info.targetActivity != null ? info.targetActivity : info.name;
    Class<? extends Activity> activityClass = Class.forName(className).asSubclass(Activity.class);
    System.out.println("START " + intent + " -> " + className);

    // -Dstart.runs=2 starts the program a second time in the same process, after the first screen
    // is closed, as a user who comes back does (onboarding shows on the first start only).
    Activity activity = null;
    for (int run = Integer.getInteger("start.runs", 1); run > 0; run--) {
      if (activity != null) {
        activity.finish();
        idle(500);
      }
      activity = Robolectric.buildActivity(activityClass, intent).setup().get();
      idle(Long.getLong("start.wait", 3000));
    }
    if ("open".equals(System.getProperty("start.drawer"))) {
      findNavigationButton(activity.findViewById(R.id.toolbar)).performClick();
      idle(1000);
    }

    View decor = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    // The first frame starts the views' animations (the listing fades in); the shot is the frame
    // drawn after they ran.
    drawFrame(decor, bitmap);
    idle(1000);
    drawFrame(decor, bitmap);
    File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
    png.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("SCREENSHOT " + png);
    printTexts(decor);
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("DIALOG " + dialog.getClass().getName());
      printTexts(dialog.getWindow().getDecorView());
    }
  }

  /**
   * Runs what the main looper has due while the program's background work finishes.
   */
  private static void idle(long millis) throws InterruptedException {
    for (long waited = 0; waited < millis; waited += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(100);
    }
  }

  /**
   * Draws the window as a frame does on a device, at the current time: view animations read the
   * frame's drawing time, which Robolectric's window never sets.
   */
  private static void drawFrame(View decor, Bitmap bitmap) {
    Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
    ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
    bitmap.eraseColor(0);
    decor.draw(new Canvas(bitmap));
  }

  private static View findNavigationButton(ViewGroup toolbar) {
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      View child = toolbar.getChildAt(i);
      if (child instanceof android.widget.ImageButton) {
        return child;
      }
    }
    throw new IllegalStateException("no navigation button");
  }

  private static void printTexts(View view) {
    if (!view.isShown() || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("TEXT " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
