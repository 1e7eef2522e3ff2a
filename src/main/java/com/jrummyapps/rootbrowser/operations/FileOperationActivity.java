/*
 * Looks up the running operation for the id in the notification_id extra and shows its progress
 * dialog. If no operation is found it finishes at once.
 */
package com.jrummyapps.rootbrowser.operations;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from an operation's notification: shows the progress dialog of the operation named by
 * the "notification_id" extra, and closes with it.
 */
public class FileOperationActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing extra reads as -1; an id with no running operation gives null.
    OperationInfo info = FileOperationService.getRunningOperation(getIntent().getIntExtra("notification_id", -1));
    if (info == null) {
      finish();
    } else if (savedInstanceState == null) {
      FileOperationDialog.showDialog(this, info);
    }
  }
}
