/*
 * Opens the text editor and closes itself at once, so it never shows a screen of its own.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jrummyapps.texteditor.activities.TextEditorActivity;

/**
 * The text editor's own home-screen entry. It is disabled until the editor settings turn it on,
 * and it opens the editor.
 */
public class HomeLauncherActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startActivity(new Intent(this, TextEditorActivity.class));
    // Finishing right after starting the editor means Back from the editor does not return to this
    // activity.
    finish();
  }
}
