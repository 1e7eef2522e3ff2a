package mg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jrummyapps.android.files.LocalFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentFilesTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /** A viewer opened from the app's own "open with" sheet gets the file back. */
  @Test
  public void fileSharedThroughTheAppsProviderIsFoundAgain() throws Exception {
    LocalFile file = new LocalFile(folder.newFile("song.mp3"));
    Intent intent = new Intent(Intent.ACTION_VIEW, file.getShareUri());

    assertEquals(file.getPath(), IntentFiles.getFile(intent).getPath());
  }
}
