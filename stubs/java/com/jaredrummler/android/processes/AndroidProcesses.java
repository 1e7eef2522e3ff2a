/*
 * Stand-in for the process list of com.jaredrummler:android-processes (the maker's library, not
 * used): the members the app calls, reading /proc.
 */
package com.jaredrummler.android.processes;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AndroidProcesses {

  private AndroidProcesses() {
  }

  /** @return the running processes of apps (uid 10000 and up) that this process can read */
  public static List<AndroidAppProcess> getRunningAppProcesses() {
    List<AndroidAppProcess> processes = new ArrayList<>();
    File[] files = new File("/proc").listFiles();
    if (files == null) {
      return processes;
    }
    for (File file : files) {
      int pid;
      try {
        pid = Integer.parseInt(file.getName());
      } catch (NumberFormatException e) {
        continue;
      }
      try {
        processes.add(new AndroidAppProcess(pid));
      } catch (AndroidAppProcess.NotAndroidAppProcessException | IOException ignored) {
        // not an app, or gone, or not readable
      }
    }
    return processes;
  }
}
