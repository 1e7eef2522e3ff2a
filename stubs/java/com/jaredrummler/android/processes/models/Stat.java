/*
 * Stand-in for /proc/<pid>/stat of com.jaredrummler:android-processes (the maker's library, not
 * used): the fields the app reads.
 */
package com.jaredrummler.android.processes.models;

public final class Stat {

  /** The fields after the process name, so fields[0] is field 3 (state) of proc(5). */
  private final String[] fields;

  Stat(String content) {
    // The name (field 2) is in parentheses and may hold spaces.
    fields = content.substring(content.lastIndexOf(')') + 2).split("\\s+");
  }

  private long field(int number) {
    return Long.parseLong(fields[number - 3]);
  }

  public int ppid() {
    return (int) field(4);
  }

  /** @return the user mode time in clock ticks */
  public long utime() {
    return field(14);
  }

  /** @return the kernel mode time in clock ticks */
  public long stime() {
    return field(15);
  }

  public int nice() {
    return (int) field(19);
  }

  /** @return the start time after boot in clock ticks */
  public long starttime() {
    return field(22);
  }

  public int rt_priority() {
    return (int) field(40);
  }
}
