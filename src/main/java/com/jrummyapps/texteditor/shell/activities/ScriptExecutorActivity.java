/*
 * Opens a script file named by the launching Intent and first shows it in a file-reader fragment.
 * Once the file's text has loaded, the activity swaps in a script-executor fragment that holds
 * that text. An EventBus FileLoadedEvent drives the swap, so the activity registers in onCreate
 * and unregisters in onDestroy. When the file can't be read and storage permission is missing, the
 * reader is added only after the permission result arrives.
 */
package com.jrummyapps.texteditor.shell.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;

import app.cmdparams.FileBrowserFragment;
import app.delegate.BaseAppCompatActivity;
import editor.FileReaderFragment;
import app.fileio.FileLoadTask;
import mg.IntentFiles;
import scriptexecutor.ScriptExecutorFragment;
import app.util.PathTitle;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScriptExecutorActivity extends BaseAppCompatActivity implements FileBrowserFragment.OnPathSelectedListener {

  private LocalFile file;

  @Override public int getActivityThemeResId() {
    return getThemeColors().getThemeResId();
  }

  /**
   * Forwards a path chosen in a file browser to the fragment that fills the content view, if that
   * fragment implements the same listener; otherwise the path is dropped.
   */
  @Override public void setParams(String path) {
    Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
    if (fragment instanceof FileBrowserFragment.OnPathSelectedListener) {
      ((FileBrowserFragment.OnPathSelectedListener) fragment).setParams(path);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    // Sources are tried in order: first IntentFiles, then a non-null "path" extra for the
    // SCRIPT_EXECUTOR action, which overrides the first, then the extras' "path" string if file is
    // still null.
    file = IntentFiles.getFile(getIntent());

    if (getIntent() != null && getIntent().getAction() != null) {
      if (getIntent().getAction().equals("com.jrummyapps.action.SCRIPT_EXECUTOR")) {
        String path = getIntent().getStringExtra("path");
        if (path != null) file = new LocalFile(path);
      }
    }

    if (file == null) {
      try {
        // If the Intent has no extras, this throws and leaves file null; the existence check below
        // then turns that into a toast and finish().
        file = new LocalFile(getIntent().getExtras().getString("path"));
      } catch (Exception e) {
      }
    }

    if (file == null || !file.exists()) {
      ToastUtils.show("file does not exist");
      finish();
      return;
    }

    getSupportActionBar().setTitle(new PathTitle().append(file.name).build());

    // Permission is requested only when the file can't be read as it is. Returning here skips
    // adding the reader, which onRequestPermissionsResult adds once permission is granted.
    if (!file.canRead() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 87);
      return;
    }

    // On recreation the fragment manager restores the fragment that is already there, so adding
    // another would stack a second reader.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .add(android.R.id.content, FileReaderFragment.newInstance(file))
          .commit();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileLoadTask.FileLoadedEvent event) {
    // Events for other files are ignored; the executor replaces the reader rather than stacking on
    // top of it.
    if (event.file.equals(file)) {
      ScriptExecutorFragment fragment = ScriptExecutorFragment.newInstance(event.file, event.getText());
      getFragmentManager().beginTransaction()
          .replace(android.R.id.content, fragment)
          .commit();
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // 87 is the request code this activity passes to requestPermissions; results for any other
    // code go to the superclass.
    if (requestCode != 87) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }

    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      getFragmentManager().beginTransaction()
          .add(android.R.id.content, FileReaderFragment.newInstance(file))
          .commit();
    } else {
      // A false rationale after a denial means the system will not show the dialog again. The
      // Snackbar action therefore opens this app's settings page instead of asking again.
      boolean userChoseNeverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      final int actionRes = userChoseNeverAsk ? R.string.settings : R.string.grant_permission;
      Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.write_external_storage_snackbar_message, Snackbar.LENGTH_LONG);
      TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
      textView.setTextColor(Color.WHITE);
      snackbar.setAction(actionRes, new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (actionRes == R.string.settings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          } else {
            ActivityCompat.requestPermissions(ScriptExecutorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 87);
          }
        }
      });
      snackbar.show();
    }
  }
}
