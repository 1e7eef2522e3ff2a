/*
 * Stand-in for an app process of com.jaredrummler:android-processes (the maker's library, not
 * used): the members the app calls, reading /proc/<pid>.
 */
package com.jaredrummler.android.processes.models;

import java.io.IOException;

public class AndroidAppProcess {

  /** Apps run with uids from this one on (Process.FIRST_APPLICATION_UID). */
  private static final int FIRST_APPLICATION_UID = 10000;

  /** The process name, e.g. "com.example.app" or "com.example.app:remote". */
  public final String name;
  public final int pid;
  /** False when the process is in the background scheduling group. */
  public final boolean foreground;

  public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
    this.pid = pid;
    String cmdline = ProcFile.read(pid, "cmdline");
    int end = cmdline.indexOf('\0');
    this.name = end == -1 ? cmdline : cmdline.substring(0, end);
    if (name.isEmpty() || status().getUid() < FIRST_APPLICATION_UID) {
      throw new NotAndroidAppProcessException(pid);
    }
    this.foreground = !ProcFile.read(pid, "cgroup").contains("bg_non_interactive");
  }

  /** @return the package name: the process name up to any ':' */
  public String getPackageName() {
    return name.split(":")[0];
  }

  public Stat stat() throws IOException {
    return new Stat(ProcFile.read(pid, "stat"));
  }

  public Status status() throws IOException {
    return new Status(ProcFile.read(pid, "status"));
  }

  public Statm statm() throws IOException {
    return new Statm(ProcFile.read(pid, "statm"));
  }

  public int oom_adj() throws IOException {
    return Integer.parseInt(ProcFile.read(pid, "oom_adj"));
  }

  public int oom_score_adj() throws IOException {
    return Integer.parseInt(ProcFile.read(pid, "oom_score_adj"));
  }

  public static class NotAndroidAppProcessException extends Exception {
    public NotAndroidAppProcessException(int pid) {
      super("Not an app process: " + pid);
    }
  }
}
