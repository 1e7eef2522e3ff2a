/*
 * Stand-in for /proc/<pid>/status of com.jaredrummler:android-processes (the maker's library, not
 * used): the fields the app reads.
 */
package com.jaredrummler.android.processes.models;

public final class Status {

  private final String content;

  Status(String content) {
    this.content = content;
  }

  /** @return the first (real) id of the "Uid:" or "Gid:" line, or -1 */
  private int id(String key) {
    for (String line : content.split("\n")) {
      if (line.startsWith(key)) {
        return Integer.parseInt(line.substring(key.length()).trim().split("\\s+")[0]);
      }
    }
    return -1;
  }

  public int getUid() {
    return id("Uid:");
  }

  public int getGid() {
    return id("Gid:");
  }
}
