/*
 * Runs ls in a shell, either as root through su or as the app, and turns its long listing into
 * LsEntry objects. Lines that don't match LINE are skipped, and symlink targets are made absolute.
 * One extra shell call per listing checks which symlinks lead to directories. Times in three
 * formats are read into epoch milliseconds.
 */
package com.jrummyapps.android.roottools.commands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.report.Shell;
import app.report.ValidationResult;
import root.RootUtils;
import storage.StorageUtils;

/**
 * Lists files with "ls -lni", run through su for paths the app can't read itself.
 */
public class LsCommands {

  /**
   * A line of "ls -lni": inode, mode, links, uid, gid, size (or "major, minor" for a device), the
   * time as toybox ("2024-01-31 13:05") or busybox/coreutils ("Jan 31 13:05", "Jan 31  2023")
   * print it, and the name (with " -> target" for a symlink).
   */
  private static final Pattern LINE = Pattern.compile(
      "^\\s*(\\d+)\\s+([-bcdlps][-rwxsStT]{9})\\S*\\s+\\d+\\s+(\\d+)\\s+(\\d+)\\s+"
          + "(?:\\d+,\\s*)?(\\d+)\\s+"
          + "(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}|[A-Z][a-z]{2} +\\d{1,2} +(?:\\d{2}:\\d{2}|\\d{4})) "
          + "(.+)$");

  /**
   * @param path the file or directory
   * @return the entry for the path itself read with root, or null if ls can't read it (e.g. it
   *     doesn't exist)
   */
  @Nullable
  public static LsEntry getEntry(@NonNull String path) {
    return getEntry(path, true);
  }

  /**
   * @param root true to run ls through su, false to run it as the app
   */
  @Nullable
  public static LsEntry getEntry(@NonNull String path, boolean root) {
    // -d makes ls describe the path itself rather than a directory's contents, so the first parsed
    // line is the path.
    String command = "ls -lnid " + quote(path);
    ValidationResult result = root ? Shell.SU.run(command) : Shell.SH.run(command);
    // Only the output is used: when no line matches the pattern, the list is empty and null is
    // returned.
    List<LsEntry> entries = parse(result.lines, null, path, root);
    return entries.isEmpty() ? null : entries.get(0);
  }

  /**
   * @param all     true to include hidden files
   * @param dirPath the directory to list
   * @return the directory's entries, or null if it can't be listed
   */
  @Nullable
  public static List<LsEntry> list(boolean all, @NonNull String dirPath) {
    // With all set, the flags become "-lnia", which also shows hidden names; "." and ".." are
    // dropped in parse.
    ValidationResult result = Shell.SU.run("ls -lni" + (all ? "a " : " ") + quote(dirPath));
    return result.isOk() ? parse(result.lines, dirPath, null, true) : null;
  }

  /**
   * @return true if the file is outside the app's storage or unreadable, and su can be used
   */
  public static boolean requiresRoot(@NonNull File file) {
    // Root is asked for only when su exists; an unreadable file on a device without su gives
    // false.
    return (StorageUtils.requiresRoot(file) || !file.canRead()) && RootUtils.isSuAvailable();
  }

  /**
   * Parses ls lines into entries: under dirPath when listing a directory, else the single path.
   */
  private static List<LsEntry> parse(List<String> lines, String dirPath, String path,
      boolean root) {
    List<Matcher> matches = new ArrayList<>();
    List<String> paths = new ArrayList<>();
    List<String> targets = new ArrayList<>();
    List<String> links = new ArrayList<>();
    for (String line : lines) {
      Matcher m = LINE.matcher(line);
      if (!m.matches()) {
        continue;
      }
      String name = m.group(7);
      String target = null;
      if (m.group(2).charAt(0) == 'l') {
        int arrow = name.indexOf(" -> ");
        if (arrow != -1) {
          target = name.substring(arrow + 4);
          name = name.substring(0, arrow);
        }
      }
      if (name.equals(".") || name.equals("..")) {
        continue;
      }
      // When listing, each name is joined to dirPath; for a single entry the given path is used as
      // is, whatever name ls printed.
      File file = dirPath != null ? new File(dirPath, name) : new File(path);
      if (target != null) {
        File parent = file.getParentFile();
        // A relative target is resolved against the link's directory, e.g. a link /system/bin/sh
        // to "mksh" becomes /system/bin/mksh; the path is not normalised, so "../x" stays in it.
        if (!target.startsWith("/") && parent != null) {
          target = new File(parent, target).getPath();
        }
        links.add(file.getAbsolutePath());
      }
      matches.add(m);
      paths.add(file.getAbsolutePath());
      targets.add(target);
    }
    // a symlink counts as a directory when its target is one
    List<String> linkedDirs = new ArrayList<>();
    if (!links.isEmpty()) {
      String[] tests = new String[links.size()];
      for (int i = 0; i < tests.length; i++) {
        // test -d follows the link, so only links to directories print their own quoted path; the
        // printed lines are then compared with the absolute paths collected above.
        tests[i] = "[ -d " + quote(links.get(i)) + " ] && echo " + quote(links.get(i));
      }
      linkedDirs = (root ? Shell.SU.run(tests) : Shell.SH.run(tests)).lines;
    }
    List<LsEntry> entries = new ArrayList<>();
    for (int i = 0; i < matches.size(); i++) {
      Matcher m = matches.get(i);
      String filePath = paths.get(i);
      String permissions = m.group(2);
      boolean isDirectory = permissions.charAt(0) == 'd' || linkedDirs.contains(filePath);
      // Group 5 is the size, or the minor number for a device node, since the pattern skips the
      // "major," part.
      entries.add(new LsEntry(filePath, targets.get(i), permissions, Integer.parseInt(m.group(3)),
          Integer.parseInt(m.group(4)), Long.parseLong(m.group(1)), Long.parseLong(m.group(5)),
          parseTime(m.group(6)), isDirectory));
    }
    return entries;
  }

  private static long parseTime(String time) {
    try {
      // The toybox form starts with the year's first digit; like the others it is read in the
      // device's default time zone.
      if (Character.isDigit(time.charAt(0))) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time).getTime();
      }
      // Collapses the padding before a one-digit day, so "Jan  5" reads as "Jan 5" for the formats
      // below.
      time = time.replaceAll(" +", " ");
      if (time.matches(".* \\d{4}")) {
        return new SimpleDateFormat("MMM d yyyy", Locale.US).parse(time).getTime();
      }
      // no year: within the last six months
      Calendar now = Calendar.getInstance();
      Date date = new SimpleDateFormat("MMM d HH:mm yyyy", Locale.US)
          .parse(time + " " + now.get(Calendar.YEAR));
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // Without a year the current one is assumed; a stamp that then lies in the future must be
      // from last year, e.g. a December stamp read in January.
      if (calendar.after(now)) {
        calendar.add(Calendar.YEAR, -1);
      }
      return calendar.getTimeInMillis();
    } catch (ParseException e) {
      // An unparseable time gives 0 instead of failing the whole listing.
      return 0;
    }
  }

  private static String quote(String s) {
    // Wraps the string in single quotes so the shell takes it literally; each quote inside becomes
    // '\'' (close, escaped quote, reopen), so it's becomes 'it'\''s'.
    return "'" + s.replace("'", "'\\''") + "'";
  }
}
