package com.jrummyapps.android.storage;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.report.Shell;
import app.report.ValidationResult;

import app.util.IoUtils;

import root.RootUtils;

/**
 * One entry from /proc/mounts, held as its six whitespace-separated fields. Only the options field
 * can change after construction.
 */
public class MountPoint implements Parcelable {

  private final String device;
  private final String path;
  private final String fsType;
  private String options;
  private String dumpFrequency;
  private String passNumber;
    
  /**
   * Lines are split on runs of whitespace. Fewer than six fields ends in a MountPointException,
   * and extra fields are ignored. For example, "/dev/block/dm-0 /system ext4 ro,seclabel 0 0"
   * gives device "/dev/block/dm-0" and options "ro,seclabel".
   */
  private MountPoint(@NonNull String line) throws MountPointException {
    try {
      String[] fields = line.split("\\s+");
      device = fields[0];
      path = fields[1];
      fsType = fields[2];
      options = fields[3];
      dumpFrequency = fields[4];
      passNumber = fields[5];
    } catch (Exception e) {
      throw new MountPointException("Error parsing line from /proc/mounts", e);
    }
  }
    
  /**
   * This will find the mount point for a specified directory or file.
   *
   * @param dir The file path to find the mount point.
   * @return The mount point for the directory.
   * @throws MountPointException if no mount point can be found.
   */
  public static MountPoint findMountPoint(@NonNull String dir) throws MountPointException {
    // The mount table is read once, then matched against every ancestor of the path.
    List<MountPoint> mountPoints = getMountPoints();
    String path = new File(dir).getAbsolutePath();
    // The search walks upward from the absolute path, so the closest mounted ancestor wins. For
    // example, /system/bin/sh tries /system/bin/sh, /system/bin, /system and then /. If one path
    // is listed twice, the earlier line is returned.
    for (; ; ) {
      for (MountPoint mountPoint : mountPoints) {
        if (mountPoint.getPath().equals(path)) {
          return mountPoint;
        }
      }
      // Root is tested only after the scan, so a mounted "/" is still returned before the search
      // gives up.
      if (path.equals("/")) {
        throw new MountPointException("Could not find mount point for '" + path + "'");
      }
      path = new File(path).getParent();
      // A null parent is mapped to root, so the next pass either matches "/" or throws.
      if (path == null) {
        path = "/";
      }
    }
  }

  public static MountPoint findMountPointOrNull(@NonNull String target) {
    try {
      return findMountPoint(target);
    } catch (MountPointException ex) {
      return null;
    }
  }

  /**
   * Gets mount point entries from {@code /proc/mounts}
   *
   * @return A list of mount points.
   */
  public static List<MountPoint> getMountPoints() {
    List<MountPoint> mountPoints = new ArrayList<>();
  
    // Try to get the mount points from /proc/mounts
    BufferedReader reader = null;
    boolean readFailed = false;
    String line = null;
    try {
      reader = new BufferedReader(new FileReader("/proc/mounts"));
      while ((line = reader.readLine()) != null) {
        try {
          mountPoints.add(new MountPoint(line));
        } catch (MountPointException e) {
          // Continue if a line fails to be parsed
        }
      }
    } catch (IOException e) {
      // Only an IOException triggers the shell fallback. Entries parsed before the failure stay,
      // and the fallback's entries are appended after them.
      readFailed = true;
    } finally {
      IoUtils.closeQuietly(reader);
    }
  
    if (readFailed) {
      // Try to get the mount points from "cat /proc/mounts"
      final ValidationResult validationResult = Shell.SU.run("cat /proc/mounts");
      if (validationResult.isOk()) {
        for (String str : validationResult.lines) {
          try {
            mountPoints.add(new MountPoint(str));
          } catch (MountPointException e) {
            // Continue if a line fails to be parsed
          }
        }
      }
    }
  
    return mountPoints;
  }

  public String getDevice() {
    return device;
  }
  
  public String getFsType() {
    return fsType;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  /**
   * For example, "ro,seclabel" gives "ro".
   */
  public String getFirstOption() {
    return options.split(",")[0];
  }
  
  public String getPath() {
    return path;
  }
  
  public boolean isReadOnly() {
    return getFirstOption().equals("ro");
  }
    
  /**
   * Remounts the mount point with the specified mode ('ro' or 'rw')
   *
   * @return Whether the operation succeeded.
   */
  public boolean remount(@NonNull String mode) {
    // Every mount binary found is tried with three argument orders. The first command that reports
    // success updates the cached options and returns.
    for (String mount : RootUtils.findAllBinaries("mount")) {
      final String cmds[] = {
          String.format("%s -o remount,%s %s", mount, mode, path),
          String.format("%s -o remount,%s %s %s", mount, mode, device, path),
          String.format("%s -o %s,remount %s", mount, mode, path)
      };
      for (String cmd : cmds) {
        ValidationResult output = Shell.SU.run(cmd);
        if (output.isOk()) {
          setMode(mode);
          return true;
        }
      }
    }
    
    // The options are not re-read here, so this is true only if the cached mode already matched.
    return getFirstOption().equalsIgnoreCase(mode);
  }
  
  /**
   * Replaces the first two characters of options, so it expects options to start with a two-letter
   * mode. For example, "ro,seclabel" with mode "RW" gives "rw,seclabel".
   */
  public void setMode(String mode) {
    options = mode.toLowerCase(Locale.ENGLISH) + options.substring(2);
  }
  
  /**
   * Mount points are equal when they mount the same device on the same path, so a set holds each
   * mount once.
   */
  @Override public boolean equals(Object o) {
    if (!(o instanceof MountPoint)) return false;
    MountPoint other = (MountPoint) o;
    return device.equals(other.device) && path.equals(other.path);
  }

  @Override public int hashCode() {
    return 31 * device.hashCode() + path.hashCode();
  }

  @Override public String toString() {
    return device + " " + path + " " + fsType + " " + options + " " + dumpFrequency + " " + passNumber;
  }

  /**
   * The write order must match the read order in the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.device);
    dest.writeString(this.path);
    dest.writeString(this.fsType);
    dest.writeString(this.options);
    dest.writeString(this.dumpFrequency);
    dest.writeString(this.passNumber);
  }
  protected MountPoint(Parcel in) {
    this.device = in.readString();
    this.path = in.readString();
    this.fsType = in.readString();
    this.options = in.readString();
    this.dumpFrequency = in.readString();
    this.passNumber = in.readString();
  }

  public static final Parcelable.Creator<MountPoint> CREATOR = new Parcelable.Creator<MountPoint>() {
    @Override public MountPoint createFromParcel(Parcel source) {return new MountPoint(source);}

    @Override public MountPoint[] newArray(int size) {return new MountPoint[size];}
  };

  public static class MountPointException extends Exception {
    public MountPointException(String msg) {
      super(msg);
    }

    public MountPointException(String msg, Throwable cause) {
      super(msg, cause);
    }
  }
}
