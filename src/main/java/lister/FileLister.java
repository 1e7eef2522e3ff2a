/*
 * Turns a directory-like FileProxy into its list of children. A readable local folder is listed
 * directly, and any other local file is opened as an archive. An archive entry is listed by asking
 * the archive opened last, and a cloud file by querying its storage. The single archive field
 * carries state between calls, so entries can only be listed after their archive file was listed
 * through the same instance. Every result except the local-folder one then gets its info filled in
 * one file at a time.
 */
package lister;

import com.cloudrail.si.types.CloudMetaData;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.utils.FileInfoLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import archive2.Archive;
import archive2.SevenZipArchive;
import archive2.TarArchive;

/**
 * The listing engine of a file pane. It lists a local folder (LocalFile reads through root where
 * the folder needs it), an archive file as the root of its entries, a folder inside the archive
 * opened last, and a cloud folder. Each listed file gets its info lines.
 */
public class FileLister {

  /**
   * Stays open between calls. It is closed and replaced only when another archive is opened.
   */
  private Archive archive;

  /**
   * @return the archive whose entries were listed last, or null before any archive was opened.
   */
  public Archive getArchive() {
    return archive;
  }

  /**
   * @return the children of the directory, or null when a local folder cannot be read.
   */
  public List<FileProxy> listFiles(FileProxy directory) throws Exception {
    List<FileProxy> files = new ArrayList<>();
    if (directory instanceof LocalFile && directory.isDirectory()) {
      LocalFile[] children = ((LocalFile) directory).listFiles();
      if (children == null) {
        return null;
      }
      // One pass over the folder fills the info lines, app-folder icons and folder sizes.
      FileInfoLoader.populateListInfo((LocalFile) directory, Arrays.asList(children));
      Collections.addAll(files, children);
      return files;
    } else if (directory instanceof LocalFile) {
      LocalFile file = (LocalFile) directory;
      // Files typed as tar open with TarArchive. Every other non-folder local file goes to
      // SevenZipArchive.
      Archive opened = file.getFileType() == FileType.TAR ? new TarArchive(file) : new SevenZipArchive(file);
      // The new archive is opened before the old one is closed. If open throws, the previous
      // archive stays in use.
      opened.open();
      if (archive != null) {
        archive.close();
      }
      archive = opened;
      // A null path lists the top level of the archive.
      files.addAll(archive.listEntries(null));
    } else if (directory instanceof ArchiveEntry) {
      // The entry's path selects its folder inside the archive this lister opened last.
      files.addAll(archive.listEntries(directory.getPath()));
    } else if (directory instanceof CloudFile) {
      CloudFile cloudFile = (CloudFile) directory;
      for (CloudMetaData metaData : cloudFile.getStorage().getChildren(cloudFile.getPath())) {
        // Each child keeps the parent's account key, so later listings reach the same storage.
        files.add(new CloudFile(metaData, cloudFile.getAccountKey()));
      }
    } else {
      throw new IllegalArgumentException("Cannot list " + directory);
    }
    for (FileProxy file : files) {
      FileInfoLoader.populateInfo(file);
    }
    return files;
  }
}
