package fileicons;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jrummyapps.android.files.LocalFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import app.icons2.IconManager;

/**
 * The file list's icons: a thumbnail through Glide (SyraRaGlideModule's loaders) where the file
 * has one, the type icon otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class IconBinderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private ImageView newIconView() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ImageView view = new ImageView(activity);
    activity.setContentView(view, new FrameLayout.LayoutParams(48, 48));
    view.layout(0, 0, 48, 48);
    return view;
  }

  @Test
  public void apkShowsItsAppIcon() throws Exception {
    // The build's own resource package is an APK without code, which the PackageManager reads.
    Properties config = new Properties();
    config.load(getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
    File apk = new File(tmp.getRoot(), "app.apk");
    Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath());
    ImageView view = newIconView();

    IconBinder.bind(view, new LocalFile(apk));
    for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }

    assertTrue(String.valueOf(view.getDrawable()), view.getDrawable() instanceof BitmapDrawable);
  }

  @Test
  public void textFileShowsItsTypeIcon() throws Exception {
    LocalFile file = new LocalFile(tmp.newFile("notes.txt"));
    ImageView view = newIconView();

    IconBinder.bind(view, file);

    assertSame(IconManager.getInstance().getFileIcon(file), view.getDrawable());
  }
}
