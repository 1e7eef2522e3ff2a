/*
 * Stand-in for /proc/<pid>/statm of com.jaredrummler:android-processes (the maker's library, not
 * used): the fields the app reads.
 */
package com.jaredrummler.android.processes.models;

public final class Statm {

  /** statm counts pages. */
  private static final long PAGE_SIZE = 4096;

  private final String[] fields;

  Statm(String content) {
    fields = content.split("\\s+");
  }

  /** @return the total program size in bytes */
  public long getSize() {
    return Long.parseLong(fields[0]) * PAGE_SIZE;
  }

  /** @return the resident set size in bytes */
  public long getResidentSetSize() {
    return Long.parseLong(fields[1]) * PAGE_SIZE;
  }
}
