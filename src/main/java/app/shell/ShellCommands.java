package app.shell;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.report.Shell;
import app.report.ValidationResult;
import app.util.Logger;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.storage.MountPoint;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import root.RootUtils;

public class ShellCommands {

  /**
   * Outputs files to stdout.
   *
   * @param f source files
   * @return the files's contents, or {@code null} if the cat command gave an error.
   */
  @Nullable
  public static String cat(@NonNull File... f) {
    String bin = RootUtils.findBinary("cat");
    if (bin == null) {
      return null;
    }
    for (File sourcePath : f) {
      String sourcePathEscaped = RootUtils.resolvePath(sourcePath);
      bin += " " + quote(sourcePathEscaped);
    }
    ValidationResult res = Shell.SU.run(bin);
    if (res.isOk()) {
      return res.toText();
    }
    return null;
  }

  /**
   * Changes the permissions of the file or files
   *
   * @param permissions numeric string
   * @param f           source files
   * @return {@code true} if the command was executed successfully, {@code false} otherwise.
   */
  public static boolean chmodWithOption(@NonNull String permissions, boolean recursive, @NonNull File... f) {
    String bin = RootUtils.findBinary("chmod");
    // With no files there is nothing to run, so this reports failure instead of running a bare
    // chmod.
    if (bin == null || f.length == 0) {
      return false;
    }
    if (recursive) {
      bin += " -R";
    }
    bin += " " + permissions;
    for (File path : f) {
      String sourcePath = path.getAbsolutePath();
      bin += " " + quote(sourcePath);
    }
    ValidationResult res = RootUtils.executeWithWritableMounts(f, bin);
    return res.isOk();
  }

  public static boolean chmod(@NonNull String permissions, @NonNull File... f) {
    return chmodWithOption(permissions, false, f);
  }

  public static boolean chownIdsRecursive(int uid, int gid, boolean dereference, @NonNull File... f) {
    // Ids are passed as decimal strings; recursion stays off here and only dereference is
    // forwarded.
    return chown(Integer.toString(uid), Integer.toString(gid), dereference, f);
  }

  public static boolean chownIds(int uid, int gid, @NonNull File... f) {
    return chown(Integer.toString(uid), Integer.toString(gid), false, f);
  }

  public static boolean chownFull(@NonNull String owner, @Nullable String group, boolean recursive, boolean dereference, @NonNull File... f) {
    String bin = RootUtils.findBinary("chown");
    if (bin == null || f.length == 0) {
      return false;
    }
    if (recursive) {
      // Produces e.g. "chown -R -L 1000:1000 'path'"; the owner token is always preceded by a
      // single space.
      bin += " -R ";
    } else {
      bin += " ";
    }
    if (dereference) {
      bin += "-L ";
    }
    // Null or empty group changes only the owner; otherwise the form is owner:group.
    if (TextUtils.isEmpty(group)) {
      bin += owner;
    } else {
      bin += owner + ":" + group;
    }
    for (File path : f) {
      String sourcePath = path.getAbsolutePath();
      bin += " " + quote(sourcePath);
    }
    ValidationResult res = RootUtils.executeWithWritableMounts(f, bin);
    return res.isOk();
  }

  public static boolean chown(@NonNull String owner, @Nullable String group, boolean dereference, @NonNull File... f) {
    return chownFull(owner, group, false, dereference, f);
  }

  public static boolean copy(@NonNull File source, @NonNull File dest) {
    return copyWithPermissions(source, dest, false);
  }

  public static boolean copyWithPermissions(@NonNull File source, @NonNull File dest, boolean keepFilePermissions) {
    String bin = RootUtils.findFirstBinary("cp", "cat", "dd");
    // cat and dd copy a single stream, so directories are refused unless cp was found.
    if (bin == null || (source.isDirectory() && !bin.endsWith("cp"))) {
      return false;
    }
    String sourcePathEscaped = RootUtils.resolvePath(source);
    String destPathEscaped = RootUtils.resolvePath(dest);
    if (bin.endsWith("cp")) {
      // Standard cp command; -p keeps the permissions itself
      if (source.isDirectory()) {
        bin += " -R ";
      } else {
        bin += " ";
      }
      if (keepFilePermissions) {
        bin += "-p ";
      }
      bin += "-f ";
      bin += quote(sourcePathEscaped) + " " + quote(destPathEscaped);
      // With cp, -p already kept the permissions, so the chmod/chown step after the copy is
      // skipped.
      keepFilePermissions = false;
    } else if (bin.endsWith("cat")) {
      // cat command
      bin += " " + quote(sourcePathEscaped) + " > " + quote(destPathEscaped);
    } else {
      // dd command
      bin += " if=" + quote(sourcePathEscaped) + " of=" + quote(destPathEscaped);
    }
    MountPoint mp = null;
    boolean remounted = false;
    try {
      mp = MountPoint.findMountPoint(dest.getAbsolutePath());
      // Only a read-only mount is switched to rw, and "remounted" records it so it is set back to
      // ro below.
      if (mp.isReadOnly()) {
        remounted = mp.remount("rw");
      }
    } catch (MountPoint.MountPointException e) {
      // no mount point found; copy without remounting
    }
    ValidationResult res = Shell.SU.run(bin);
    // Permissions are copied only after a successful copy; a failure here is logged and does not
    // change the result.
    if (res.isOk() && keepFilePermissions) {
      try {
        FilePermission fp = FilePermission.fromPath(source.getAbsolutePath());
        chmod(fp.mode, dest);
        chownIdsRecursive(fp.uid, fp.gid, false, dest);
      } catch (Exception e) {
        Logger.debug("Failed to set permission on " + dest.getPath());
      }
    }
    // Restored whether or not the copy succeeded.
    if (remounted) {
      mp.remount("ro");
    }
    return res.isOk();
  }

  private static boolean deleteRecursively(@NonNull File f) {
    if (f.isDirectory()) {
      File[] files = f.listFiles();
      // listFiles gives null when the directory can't be listed; only the directory itself is then
      // tried.
      if (files == null) {
        return f.delete();
      }
      for (File file : files) {
        if (file.isDirectory()) {
          deleteRecursively(file);
        } else {
          file.delete();
        }
      }
    }
    return f.delete();
  }

  /**
   * Creates symbolic links.
   *
   * @param source the source file
   * @param target the symbolic link
   * @return {@code true} if the command was executed successfully, {@code false} otherwise.
   */
  public static boolean link(@NonNull File source, @NonNull File target) {
    String bin = RootUtils.findBinary("ln");
    if (bin == null) {
      return false;
    }
    ValidationResult res = RootUtils.executeWithWritableMount(target, bin + " -s " + quote(source.toString()) + " " + quote(target.toString()));
    return res.isOk();
  }

  /**
   * Computes the MD5 (128-bit) checksum.
   *
   * @param f the source file
   * @return the MD5 checksum of the file
   */
  @Nullable
  public static String md5(@NonNull File f) {
    String bin = RootUtils.findFirstBinary("md5sum", "md5");
    if (bin == null) {
      return null;
    }
    String sourcePathEscaped = RootUtils.resolvePath(f);
    bin += " " + quote(sourcePathEscaped);
    ValidationResult res = Shell.SU.run(bin);
    if (res.isOk()) {
      // Without MULTILINE, ^ anchors to the start of the output, so only the leading 32 hex digits
      // before the file name are taken.
      Matcher matcher = Pattern.compile("^([A-Fa-f0-9]{32})").matcher(res.toText());
      if (matcher.find()) {
        return matcher.group(1);
      }
    }
    return null;
  }

  /**
   * Create directories.
   *
   * @param dir the full path of the directory to create
   * @return {@code true} if the command was executed successfully, {@code false} otherwise.
   */
  public static boolean mkdir(@NonNull File dir) {
    String bin = RootUtils.findBinary("mkdir");
    if (bin == null) {
      // Without a mkdir binary this falls back to the Java call, which also creates missing
      // parents.
      return dir.mkdirs();
    }
    // -p creates parents and succeeds if the directory already exists.
    ValidationResult res = RootUtils.executeWithWritableMount(dir, bin + " -p " + quote(RootUtils.resolvePath(dir)));
    return res.isOk();
  }

  /**
   * Move or rename a file to a target.
   *
   * @param source the file to move.
   * @param dest   the new name of the file or the destination directory
   * @return {@code true} if the command was executed successfully, {@code false} otherwise.
   */
  public static boolean move(@NonNull File source, @NonNull File dest) {
    String shell = RootUtils.findBinary("mv");
    if (shell == null) {
      // Without mv this falls back to renameTo.
      return source.renameTo(dest);
    }
    ValidationResult res = RootUtils.executeWithWritableMount(dest, shell + " -f " + quote(RootUtils.resolvePath(source)) + " " + quote(RootUtils.resolvePath(dest)));
    return res.isOk();
  }

  /**
   * Removes the specified file.
   *
   * @param f the file to remove
   * @return {@code true} if the command was executed successfully, {@code false} otherwise.
   */
  public static boolean remove(@NonNull File f) {
    String bin = RootUtils.findBinary("rm");
    // Without rm, directories are emptied and deleted in Java.
    if (bin == null) {
      if (f.isDirectory()) {
        return deleteRecursively(f);
      } else {
        return f.delete();
      }
    }
    if (f.isDirectory()) {
      bin += " -R ";
    } else {
      bin += " ";
    }
    bin += "-f ";
    bin += quote(RootUtils.resolvePath(f));
    ValidationResult res = RootUtils.executeWithWritableMount(f, bin);
    return res.isOk();
  }

  @Nullable
  public static String sha1(@NonNull File f) {
    String bin = RootUtils.findBinary("sha1sum");
    if (bin == null) {
      return null;
    }
    String sourcePathEscaped = RootUtils.resolvePath(f);
    bin += " " + quote(sourcePathEscaped);
    ValidationResult res = Shell.SU.run(bin);
    if (res.isOk()) {
      // Same as md5 but for the 40 hex digits of a SHA-1 digest.
      Matcher matcher = Pattern.compile("^([A-Fa-f0-9]{40})").matcher(res.toText());
      if (matcher.find()) {
        return matcher.group(1);
      }
    }
    return null;
  }

  /**
   * Touch a file
   *
   * @return {@code true} if file created or modified successfully, {@code false} otherwise.
   */
  public static boolean touch(File file) {
    String bin = RootUtils.findBinary("touch");
    if (bin == null) {
      return false;
    }
    ValidationResult res = RootUtils.executeWithWritableMount(file, bin + " " + quote(RootUtils.resolvePath(file)));
    return res.isOk();
  }

  /**
   * Wraps in single quotes for the shell; each embedded quote closes, escapes and reopens, e.g.
   * it's becomes 'it'\''s'.
   */
  private static String quote(@NonNull String s) {
    return "'" + s.replace("'", "'\\''") + "'";
  }

}
