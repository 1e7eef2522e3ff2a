/*
 * Fills the extras bundle of file entries with the two display strings a file list shows, keyed
 * primary_info and secondary_info, plus optional directory_size and app_folder_uri values.
 * populateInfo sends one entry by type to the local, cloud or archive path. populateListInfo
 * handles a whole folder listing and runs the media store size query once for the parent instead
 * of once per entry. Local folders use media store totals when the query works, and a direct child
 * count otherwise. The secondary line shows permissions on storage that requires root and a
 * modification time elsewhere, and later writes to primary_info replace earlier ones.
 */
package com.jrummyapps.rootbrowser.utils;

import android.net.Uri;
import android.text.format.Formatter;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import java.text.Format;
import java.util.HashMap;
import java.util.List;

import app.core.AppContext;

import util.DateFormats;
import app.util.Logger;

import listing.FileListingOptions;

import app.files.FileActions;
import app.icons.AppIconProvider;

import storage.StorageUtils;

public class FileInfoLoader {

  /**
   * Folders show the directory label and files their short formatted size; the second line is a
   * time for entries changed today and a date otherwise.
   */
  private static void populateArchiveInfo(ArchiveEntry entry) {
    if (entry.isDirectory()) {
      entry.getExtras().putString("primary_info", AppContext.getContext().getString(R.string.directory));
    } else {
      String fileSize = Formatter.formatShortFileSize(AppContext.getContext(), entry.length());
      entry.getExtras().putString("primary_info", fileSize);
    }

    long lastModified = entry.lastModified();
    Format format = FileActions.isToday(lastModified) ? DateFormats.getTimeFormat() : DateFormats.getDateFormat();
    entry.getExtras().putString("secondary_info", format.format(lastModified));
  }

  /**
   * Types other than the three handled are left untouched; an exception in any step is logged, not
   * thrown, so the entry may be only partly filled.
   */
  public static void populateInfo(FileProxy file) {
    try {
      if (file instanceof LocalFile) {
        populateLocalInfo((LocalFile) file);
      } else if (file instanceof CloudFile) {
        populateCloudInfo((CloudFile) file);
      } else if (file instanceof ArchiveEntry) {
        populateArchiveInfo((ArchiveEntry) file);
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  private static void populateLocalInfo(LocalFile localFile) {
    if (localFile.isDirectory()) {
      // The folder icon lookup runs only when the option is on, and a null uri adds no extra.
      if (FileListingOptions.isShowAppFolderIcons()) {
        Uri iconUri = AppIconProvider.getInstance().getIconUri(localFile);
        if (iconUri != null) {
          localFile.getExtras().putParcelable("app_folder_uri", iconUri);
        }
      }

      try {
        // The sizes of the parent's subdirectories hold this directory's own.
        HashMap<String, DirectorySize> sizes = DirectorySize.getSubdirectorySizes(localFile.getParent());

        boolean showExpensiveInfo = FileListingOptions.isShowDirectorySize();
        // A folder with no media store rows below it still gets a zero entry, so it shows 0 files.
        DirectorySize directorySize = sizes.get(localFile.name);
        if (directorySize == null && localFile.isDirectory()) {
          directorySize = new DirectorySize(0, 0);
        }
        if (directorySize != null) {
          localFile.getExtras().putParcelable("directory_size", directorySize);
          // With the size option on the label shows size and count, otherwise count only; in this
          // single-entry path the query runs either way.
          if (showExpensiveInfo) {
            localFile.getExtras().putString("primary_info", directorySize.toString());
          } else {
            localFile.getExtras().putString("primary_info", directorySize.getCountLabel());
          }
        }
      } catch (DirectorySize.DirectorySizeException e) {
        // Fallback when the media store can't be queried: paths under /proc and /dev, unreadable
        // folders and symlinks are skipped. The rest get their direct child count with size 0, so
        // the label shows only the count, and a null list counts as 0.
        if (!localFile.path.startsWith("/proc") &&
            !localFile.path.startsWith("/dev") &&
            localFile.isDirectory() &&
            localFile.canRead() &&
            !localFile.isSymlink()) {
          String[] children = localFile.list();
          DirectorySize directorySize = new DirectorySize(children == null ? 0 : children.length, 0);
          localFile.getExtras().putParcelable("directory_size", directorySize);
          localFile.getExtras().putString("primary_info", directorySize.toString());
        }
      }

    } else {
      String fileSize = Formatter.formatShortFileSize(AppContext.getContext(), localFile.length());
      localFile.getExtras().putString("primary_info", fileSize);
    }

    // On storage needing root the second line shows symbolic permissions, and a symlink's primary
    // line becomes its target, replacing any size or count set above.
    if (StorageUtils.requiresRoot(localFile)) {
      FilePermission permission = localFile.getPermission();
      if (permission != null) {
        localFile.getExtras().putString("secondary_info", permission.symbolic);
      }
      if (localFile.isSymlink()) {
        localFile.getExtras().putString("primary_info", localFile.getSymlinkTarget());
      }
    } else {
      long lastModified = localFile.lastModified();
      Format format = FileActions.isToday(lastModified) ? DateFormats.getTimeFormat() : DateFormats.getDateFormat();
      localFile.getExtras().putString("secondary_info", format.format(lastModified));
    }
  }

  /**
   * Each file is looked up by name in the parent's query result, so only direct children of parent
   * can get media store totals.
   */
  public static void populateListInfo(LocalFile parent, List<LocalFile> files) {
    try {
      if (FileListingOptions.isShowAppFolderIcons()) {
        for (LocalFile localFile : files) {
          Uri iconUri = AppIconProvider.getInstance().getIconUri(localFile);
          if (iconUri != null) {
            localFile.getExtras().putParcelable("app_folder_uri", iconUri);
          }
        }
      }

      boolean showExpensiveInfo = FileListingOptions.isShowDirectorySize();
      // Unlike the single-entry path, the media store is queried only when the size option is on,
      // and one query serves the whole list.
      if (showExpensiveInfo) {
        try {
          HashMap<String, DirectorySize> sizes = DirectorySize.getSubdirectorySizes(parent.path);
          for (LocalFile file : files) {
            DirectorySize directorySize = sizes.get(file.name);
            if (directorySize == null && file.isDirectory()) {
              directorySize = new DirectorySize(0, 0);
            }
            if (directorySize != null) {
              file.getExtras().putParcelable("directory_size", directorySize);
              file.getExtras().putString("primary_info", directorySize.toString());
            }
          }
        } catch (DirectorySize.DirectorySizeException e) {
          // A failed query sends every entry to the child-count fallback below.
          showExpensiveInfo = false;
        }
      }
      if (!showExpensiveInfo) {
        for (LocalFile file : files) {
          if (!file.path.startsWith("/proc") &&
              !file.path.startsWith("/dev") &&
              file.isDirectory() &&
              file.canRead() &&
              !file.isSymlink()) {
            String[] children = file.list();
            DirectorySize directorySize = new DirectorySize(children == null ? 0 : children.length, 0);
            file.getExtras().putParcelable("directory_size", directorySize);
            file.getExtras().putString("primary_info", directorySize.toString());
          }
        }
      }

      // The need for root is judged once from the parent and applied to every entry.
      boolean rootOpsEnabled = StorageUtils.requiresRoot(parent);

      for (LocalFile file : files) {
        // Runs after the folder steps and touches only non-folders, so it never overwrites a
        // folder's label.
        if (!file.isDirectory()) {
          String fileSize = Formatter.formatShortFileSize(AppContext.getContext(), file.length());
          file.getExtras().putString("primary_info", fileSize);
        }

        // For a symlink the target replaces primary_info, including a folder's count set above.
        if (rootOpsEnabled) {
          FilePermission permission = file.getPermission();
          if (permission != null) {
            file.getExtras().putString("secondary_info", permission.symbolic);
          }
          if (file.isSymlink()) {
            file.getExtras().putString("primary_info", file.getSymlinkTarget());
          }
        } else {
          long lastModified = file.lastModified();
          Format format = FileActions.isToday(lastModified) ? DateFormats.getTimeFormat() : DateFormats.getDateFormat();
          file.getExtras().putString("secondary_info", format.format(lastModified));
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  private static void populateCloudInfo(CloudFile cloudFile) {
    if (cloudFile.isDirectory()) {
      cloudFile.getExtras().putString("primary_info", AppContext.getContext().getString(R.string.directory));
    } else {
      String fileSize = Formatter.formatShortFileSize(AppContext.getContext(), cloudFile.length());
      cloudFile.getExtras().putString("primary_info", fileSize);
    }

    long lastModified = cloudFile.lastModified();
    // A cloud entry with a zero modification time gets no secondary line.
    if (lastModified != 0) {
      Format format = FileActions.isToday(lastModified) ? DateFormats.getTimeFormat() : DateFormats.getDateFormat();
      cloudFile.getExtras().putString("secondary_info", format.format(lastModified));
    }
  }
}
