/*
 * Part of the stand-in for com.jaredrummler:android-processes: reads a file under /proc.
 */
package com.jaredrummler.android.processes.models;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class ProcFile {

  private ProcFile() {
  }

  static String read(int pid, String name) throws IOException {
    return new String(Files.readAllBytes(Paths.get("/proc", Integer.toString(pid), name)),
        StandardCharsets.UTF_8).trim();
  }
}
