/*
 * Extends the file manager screen with a BusyBox check. onCreate starts Fabric, then a background
 * thread counts launches in preferences and asks a root shell for the installed busybox. It logs
 * the result and posts a dialog task back to the UI thread. checkBusyBoxStatus returns a code that
 * the dialog task reads: 1 missing, 2 outdated or a foreign build, 3 current, 4 no root or a
 * failed check. The dialog's checkbox writes the same preference flag that gates both the launch
 * counter and the dialog.
 */
package com.valdaza.apps.root.browser.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valdaza.apps.dialogs.EasyDialog;
import com.valdaza.apps.root.shell.Shell;
import com.jrummyapps.android.shell.superuser.check.SuCheck;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class SyraRaActivity extends com.valdaza.file.manager.activities.FileManagerActivity {
	
	/**
	 * Probes only with root; without root, or on any exception such as output too short to split,
	 * it falls through to 4.
	 */
	private static int checkBusyBoxStatus() {
		try {
			SuCheck superUser = SuCheck.getInstance();
			if (superUser.hasRoot) {
				Shell.CommandResult result = Shell.SU.run("busybox");
				if (!result.success()) {
					Log.i("SyraRa", "busybox isn't installed on the device.");
					return 1;
				}
				
				// Takes the second whitespace token of the first output line, so a first line
				// "BusyBox v1.24.2-foo (...)" gives "v1.24.2-foo"; a missing token throws and ends
				// in 4.
				String revision = result.stdout.split("\n")[0].split("\\s+")[1];
				Log.i("SyraRa", "found busybox " + revision);
				
				String name = null;
				int i = revision.indexOf("-");
				if (i != -1 && i < revision.length()) {
					// name is everything after the first hyphen, so "v1.24.2-foo" gives "foo";
					// without a hyphen it stays null.
					name = revision.substring(i + 1);
				}
				if (name != null && name.endsWith("example")) {
					// Our own busybox build
					return 3;
				}
				
				// Strips every non-digit, including any in the suffix: "v1.24.2-foo" becomes 1242,
				// while "v1.24.2-foo2" becomes 12422 and counts as newer; a revision with no
				// digits makes parseInt throw, ending in 4.
				String noZeros = revision.replaceAll("[^0-9]*", ""); 
				int installedVer = Integer.parseInt(noZeros);
				int latestVer = 1242;
				
				// An equal version with a suffix still returns 2, while an equal version without
				// one, or any higher version, reaches 3.
				if (installedVer == latestVer) {
					if (name != null && !name.equalsIgnoreCase("example")) {
						Log.i("SyraRa", "busybox version is up-to-date but not ours");
						// busybox version is up to date but not our version, should update
						return 2;
					}
				} else if (installedVer < latestVer) {
					Log.i("SyraRa", "busybox is not up-to-date");
					// busybox is not up to date, should update
					return 2;
				}
				Log.i("SyraRa", "busybox is up-to-date");
				return 3;
			}
		} catch (Exception e) {
			Log.e("SyraRa", "Error while checking for busybox", e);
		}
		return 4;
	}
	
	/**
	 * Runs on the UI thread through runOnUiThread; codes 3 and 4 show nothing, and the preference
	 * is read again here, after the shell check has finished.
	 */
	private final class BusyBoxDialogTask implements Runnable {
		private final int status;
		
		BusyBoxDialogTask(int status) {
			this.status = status;
		}
		
		public void run() {
			// The check may outlast the activity, whose window can then take no dialog.
			if (isFinishing() || isDestroyed()) {
				return;
			}
			if (prefs.getBoolean("show_busybox_update_dialog", true)) {
				
				if (status != 3 && status != 4) {
					
					String msg = null;
						
					if (status == 1) {
						msg = "Please install BusyBox to enable full functionality.";
					} else if (status == 2) {
						msg = "There is an update available for BusyBox.";
					} else {
						return;
					}
					
					new EasyDialog.Builder(SyraRaActivity.this)
						.setTitle("BusyBox for Android")
						.setMessage(msg)
						.setCheckBox("Don't show again", false, new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								// Stores the inverse of the box, so ticking it stops both this
								// dialog and the launch counting in shouldShowBusyBoxDialog.
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("show_busybox_update_dialog", !isChecked);
								editor.commit();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								PackageManager pm = getPackageManager();
								String[] packages = new String[] {
										"com.example.busybox.installer",
										"com.example.busybox.installer.pro"
								};
								// Starts the first installer package that has a launch intent; if
								// neither starts, it falls back to the store app URI, then to the
								// web URL when no store handler exists.
								for (String pkg : packages) {
									Intent i = pm.getLaunchIntentForPackage(pkg);
									if (i != null) {
										try {
											Answers.getInstance().logCustom(new CustomEvent("Launching BusyBox"));
											startActivity(i);
											return;
										} catch (Exception e) {
										}
									}
								}
								
								Answers.getInstance().logCustom(new CustomEvent("BusyBox on Google Play"));
								Intent intent;
								try {
									intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.busybox.installer"));
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									try {
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.busybox.installer"));
										startActivity(intent);
									} catch (Exception e2) {}
								} catch (Exception e1) {}
							}
						})
						.show();
				}
			}
		}
	}
	
	/**
	 * Increments the stored count on each call while the dialog is enabled; at count 1 it returns
	 * true only if the romtoolbox/assets directory exists, and from count 2 on it returns true.
	 */
	private boolean shouldShowBusyBoxDialog() {
		if (prefs.getBoolean("show_busybox_update_dialog", true)) {
			int count = prefs.getInt("prompt_install_busybox_count", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("prompt_install_busybox_count", ++count);
			editor.commit();
			
			File file = new File(com.valdaza.file.manager.Paths.SDCARD, "romtoolbox/assets");
			return file.isDirectory() || count > 1;
		}
		return false;
	}
	
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      Fabric.with(this, new Crashlytics(), new Answers());
		Answers.getInstance().logCustom(new CustomEvent("Hello, Fabric!"));
      
      // Keeps the shell and file work off the main thread; Fabric is started first because the
      // thread and the dialog log through Answers.
      new Thread(new Runnable() {
			@Override
			public void run() {
				if (shouldShowBusyBoxDialog()) {
					int status = checkBusyBoxStatus();
					Answers.getInstance().logCustom(new CustomEvent("BusyBox Check").putCustomAttribute("status", status));
					runOnUiThread(new BusyBoxDialogTask(status));
				}
			}
      	  
        }).start();
   }

}
