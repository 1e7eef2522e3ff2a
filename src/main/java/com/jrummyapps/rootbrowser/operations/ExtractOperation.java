/*
 * Extracts each source archive into one destination folder. Tar streams (plain, gzip or bzip2) are
 * read directly, and every other type goes to 7-Zip-JBinding. execute() walks the sources,
 * resolves name clashes, picks the extractor by file type and posts a FileOperationResult per
 * source. Both extractors follow the same steps: choose or create the output folder, filter
 * entries through isSelected, map each entry to a file, and add to bytesDone before
 * publishProgress. In EXTRACT_SELECTED mode each chosen entry lands on the target at the same
 * index rather than under the output folder. Per-entry failures are stored in errors[0] and
 * per-source failures in errors[i].
 */
package com.jrummyapps.rootbrowser.operations;

import archive2.SevenZipArchive;

import com.jrummyapps.android.compress.entries.TarArchiveEntry;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.operations.OperationInfo.OperationStatus;
import com.jrummyapps.rootbrowser.operations.OperationInfo.OperationType;
import com.jrummyapps.rootbrowser.utils.FileInfoLoader;

import cloud.CloudFileNaming;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import storage.StorageUtils;

import app.core.AppContext;

import mg.FileBuilder;
import mg.FileOperations;

import app.util.ArrayUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.FileHasher;
import app.util.IoUtils;
import app.util.Logger;

import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.VolumedArchiveInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import app.files.MediaStoreUtil;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import tar.TarInputStream;

public class ExtractOperation extends FileOperation {

  /**
   * Archive-internal paths to extract, taken from the operation's arguments, with null meaning the
   * whole archive. In EXTRACT_SELECTED mode its indexes line up with the operation's targets,
   * which findSelectedFile relies on.
   */
  String[] selectedPaths;

  public ExtractOperation(OperationInfo operation, OperationListener listener) {
    super(operation, listener);

    selectedPaths = operation.arguments;
  }

  //-------------------------------------------------------------------------------------------
  // Internal Compressor Methods
  //-------------------------------------------------------------------------------------------

  /** Returns the folder that the archive was written into. */
  private LocalFile extractTarArchive(LocalFile file, LocalFile outputDir) {
    TarInputStream tis = null;
    OperationInfo operation = getOperation();

    // One 32 KB buffer is reused for every entry, and each entry is copied in chunks of up to
    // 32768 bytes.
    byte[] data = new byte[32768];
    int count;

    try {
      FileInputStream fis = new FileInputStream(file);
      // The compression is chosen from the name alone: "a.tar.gz" contains ".gz" and gets gzip,
      // "a.tbz2" contains "bz" and gets bzip2, and "a.tar" is read as plain tar. The ".gz" test
      // comes first, so a name containing both goes to gzip.
      if (file.name.contains(".gz")) {
        tis = new TarInputStream(new GZIPInputStream(new BufferedInputStream(fis)));
      } else if (file.name.contains("bz")) {
        tis = new TarInputStream(new BZip2CompressorInputStream(new BufferedInputStream(fis)));
      } else {
        tis = new TarInputStream(fis);
      }

      // If the output path is no folder (the archive itself, or the archive's name in the folder
      // pasted into), extraction goes to a uniquely named directory there, built from
      // FileHasher.fileName(file).
      if (!outputDir.isDirectory()) {
        LocalFile dir = new LocalFile(outputDir.getParent(), FileHasher.fileName(file));
        outputDir = new LocalFile(FileBuilder.of(dir).build());
      }

      // create the output directory if it doesn't exist
      if (operation.type != OperationType.EXTRACT_SELECTED &&
          !outputDir.isDirectory() && FileOperations.mkdirs(outputDir)) {
        FileInfoLoader.populateInfo(outputDir);
        EventBus.getDefault().post(new FileOperationResult(OperationType.EXTRACT, file, outputDir));
      }

      TarArchiveEntry tarArchiveEntry;
      while ((tarArchiveEntry = tis.getNextEntry()) != null) {
        // Only CANCELLED stops the tar loop, and status is read once per entry, so a cancel takes
        // effect after the current entry has been written.
        OperationStatus status = operation.status;
        if (status == OperationStatus.CANCELLED) {
          break;
        }

        if (!isSelected(tarArchiveEntry.getPath())) {
          continue;
        }

        LocalFile newFile;
        if (operation.type == OperationType.EXTRACT_SELECTED) {
          // A selected entry goes straight to the target paired with its path, so it is not
          // checked against outputDir.
          newFile = findSelectedFile(tarArchiveEntry.getPath());
        } else {
          newFile = new LocalFile(outputDir, tarArchiveEntry.getPath());
          // Rejects entries whose resolved path leaves outputDir, such as "../x". The IOException
          // is caught below and ends this archive.
          ensureInsideDirectory(outputDir, newFile);
        }

        if (tarArchiveEntry.isDirectory()) {
          // the file is a directory so create it
          if (!FileOperations.mkdirs(newFile)) {
            // A folder that cannot be created ends the whole archive, not just this entry.
            throw new IOException("Error creating directory: " + newFile);
          }

          FileInfoLoader.populateInfo(newFile);
          EventBus.getDefault().post(new FileOperationResult(OperationType.EXTRACT, file, newFile));

        } else {
          // Parent folders are created on demand because an archive may list a file before its
          // folder, or without it.
          LocalFile parent = newFile.getParentFile();
          if (parent != null && !parent.exists()) {
            FileOperations.mkdirs(parent);
          }

          FileOutputStream fos = null;
          BufferedOutputStream dest = null;
          try {
            // write the entry contents out to the file
            fos = new FileOutputStream(newFile);
            dest = new BufferedOutputStream(fos, 32768);
            // Each chunk is added to bytesDone, so tar progress counts the uncompressed bytes
            // written.
            while ((count = tis.read(data, 0, 32768)) != -1) {
              dest.write(data, 0, count);
              operation.bytesDone += count;
              publishProgress();
            }
            dest.flush();

          } catch (IOException e) {
            // A write failure is kept in errors[0] and the loop goes on with the next entry, so
            // one bad entry does not end the archive.
            operation.errors[0] = e;
          } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(dest);
          }
        }
      }

    } catch (Exception e) {
      // Any failure here ends this archive and is rethrown, so execute() records it in errors[i]
      // instead of treating the source as successful.
      throw new RuntimeException(e);
    } finally {
      IoUtils.closeQuietly(tis);
    }
    // Returns the folder actually used, which differs from the passed outputDir when a new folder
    // was derived above. execute() scans and reports this one.
    return outputDir;
  }

  /** Returns the folder that the archive was written into. */
  private LocalFile extractSevenZipArchive(LocalFile archivePath, LocalFile outputDir)
      throws IOException, SevenZipException {
    // The same open callback supplies the input stream and a password provider, and it is closed
    // together with the stream and the archive in the finally block.
    OperationInfo operation = getOperation();
    Closeable archive = null;
    IInStream stream = null;
    SevenZipArchive.OpenCallback openCallback = new SevenZipArchive.OpenCallback(
        new SevenZipArchive.PasswordProvider());
    try {
      // A name ending in ".7z.001" is the first part of a split archive, so the volumed stream
      // reads the numbered parts as one. Any other name opens a single stream.
      if (archivePath.name.endsWith(".7z.001")) {
        stream = new VolumedArchiveInStream(archivePath.path, openCallback);
      } else {
        stream = openCallback.getStream(archivePath.path);
      }
      // The archive format is derived from the file name by SevenZipArchive.formatFor.
      archive = SevenZip.openInArchive(SevenZipArchive.formatFor(archivePath.name), stream,
          openCallback);

      IInArchive inArchive = (IInArchive) archive;

      if (!outputDir.isDirectory()) {
        LocalFile dir = new LocalFile(outputDir.getParent(), FileHasher.fileName(archivePath));
        outputDir = new LocalFile(FileBuilder.of(dir).build());
      }

      // create the output directory if it doesn't exist
      if (operation.type != OperationType.EXTRACT_SELECTED &&
          !outputDir.isDirectory() && FileOperations.mkdirs(outputDir)) {
        FileInfoLoader.populateInfo(outputDir);
        EventBus.getDefault().post(new FileOperationResult(OperationType.EXTRACT, archivePath, outputDir));
      }

      ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();

      for (ISimpleInArchiveItem entry : simpleInArchive.getArchiveItems()) {
        // Unlike the tar loop, a pause also stops here. The early return still runs the finally
        // block that closes the archive.
        if (operation.status == OperationStatus.PAUSED ||
            operation.status == OperationStatus.CANCELLED) {
          return outputDir;
        }

        // Selection compares the raw entry path, before backslashes are converted below.
        if (!isSelected(entry.getPath())) {
          continue;
        }

        // Entry paths may use Windows separators: docs\a.txt becomes docs/a.txt so that it maps to
        // nested folders.
        final String outputPath = entry.getPath().replaceAll("\\\\", "/");
        final LocalFile newFile;
        if (operation.type == OperationType.EXTRACT_SELECTED) {
          newFile = findSelectedFile(entry.getPath());
        } else {
          newFile = new LocalFile(outputDir, outputPath);
          // This is the same check as in the tar path, but here the IOException leaves this method
          // and execute() records it for the whole source.
          ensureInsideDirectory(outputDir, newFile);
        }

        if (entry.isFolder()) {
          if (!FileOperations.mkdirs(newFile)) {
            throw new IOException("Error creating directory: " + newFile);
          }

          FileInfoLoader.populateInfo(newFile);
          EventBus.getDefault().post(new FileOperationResult(OperationType.EXTRACT, archivePath, newFile));

        } else {
          LocalFile parent = newFile.getParentFile();
          if (parent != null && !parent.exists()) {
            FileOperations.mkdirs(parent);
          }

          // The sink opens the output file at once, so a failure to create it throws out of this
          // method rather than being recorded per entry.
          FileSink sink = new FileSink(newFile);
          ExtractOperationResult result;
          try {
            // extractSlow pushes the entry's bytes through sink.write, and the sink is closed in
            // finally whether extraction succeeds or throws.
            result = entry.extractSlow(sink);
          } catch (Exception e) {
            // A thrown error is recorded in errors[0] and the entry is skipped, with no progress
            // added for it.
            getOperation().errors[0] = new Exception("Extraction failed for " + entry.getPath());
            continue;
          } finally {
            sink.close();
          }

          // 7z progress adds the packed (compressed) size, not the bytes written. In a solid block
          // only the block's first entry has one.
          Long packedSize = entry.getPackedSize();
          getOperation().bytesDone += packedSize == null ? 0 : packedSize;
          publishProgress();

          // Only an OK result gets its info loaded and a result event; any other result is
          // recorded in errors[0].
          if (result == ExtractOperationResult.OK) {
            FileInfoLoader.populateInfo(newFile);
            EventBus.getDefault().post(new FileOperationResult(OperationType.EXTRACT, archivePath, newFile));
          } else {
            getOperation().errors[0] = new Exception("Extraction failed for " + entry.getPath());
          }
        }
      }
    } finally {
      IoUtils.closeQuietly(openCallback);
      IoUtils.closeQuietly(stream);
      IoUtils.closeQuietly(archive);
    }
    return outputDir;
  }

  /**
   * Compares canonical paths, so ".." and "." segments are resolved first. The separator is
   * appended to the base so a sibling that only shares its prefix fails: with base "/sdcard/out",
   * "/sdcard/outer/a" does not start with "/sdcard/out/" and throws. The folder itself passes
   * through the equals test.
   */
  private static void ensureInsideDirectory(LocalFile dir, LocalFile file) throws IOException {
    String base = dir.getCanonicalPath();
    String target = file.getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    if (!target.equals(base) && !target.startsWith(prefix)) {
      throw new IOException("Entry is outside of the target directory: " + file);
    }
  }

  /**
   * Maps an archive path to the target at the same index in selectedPaths. When no path equals
   * name, index 0 is kept, so the first target is returned.
   */
  private LocalFile findSelectedFile(String name) {

    int selectedIndex = 0;

    for (int i = 0; i < selectedPaths.length; i++) {
      if (selectedPaths[i].equals(name)) {
        selectedIndex = i;
        break;
      }
    }

    return (LocalFile) getOperation().getTargets()[selectedIndex];
  }

  /**
   * Checks whether the item at the given path should be extracted. All items are
   * extracted when no paths were selected.
   *
   * @param path the item path (excluding the archive path)
   */
  private boolean isSelected(String path) {

    if (selectedPaths == null) {
      return true;
    }

    // The path must equal a selected entry exactly, including its separators.
    return ArrayUtils.contains(selectedPaths, path);
  }

  /**
   * All sources share one destination, targets[0]. A KEEP rename is written back there, so later
   * sources extract into the renamed path too.
   */
  @Override protected void execute() {

    OperationInfo operation = getOperation();

    FileProxy newFile = operation.getTargets()[0];

    for (int i = 0; i < operation.fileCount; i++) {
      // On pause or cancel, the remaining sources are left with done unset.
      if (operation.status == OperationStatus.PAUSED ||
          operation.status == OperationStatus.CANCELLED) {
        return;
      }

      FileProxy file = operation.getSources()[i];

      try {

        // check if the dst file exists
        if (operation.exists[i]) {
          // the file exists...handle it
          if (operation.actions[i] != null) {
            switch (operation.actions[i]) {
              case SKIP:
                // continue still runs the finally block, so a skipped source is marked done
                // without an error.
                continue;
              case KEEP:
                if (newFile instanceof LocalFile) {
                  // rename the destination file
                  LocalFile dst = (LocalFile) newFile;
                  dst = new LocalFile(FileBuilder.of(dst).build());
                  newFile = dst;
                } else if (newFile instanceof CloudFile) {
                  newFile = CloudFileNaming.findAvailableName((CloudFile) newFile);
                }
                // give the destination to the operation
                operation.getTargets()[0] = newFile;
                break;
              default:
                break;
            }
          }
        }

        // Only local archives into a local folder are handled. A cloud source or target throws,
        // which is caught below and stored in errors[i].
        if (!(file instanceof LocalFile) || !(newFile instanceof LocalFile)) {
          throw new UnsupportedOperationException();
        }

        FileType type = file.getFileType();
        LocalFile written;

        // Any type other than TAR goes to 7-Zip, which picks the format from the file name.
        if (type == FileType.TAR) {
          // extract the tar archive
          written = extractTarArchive((LocalFile) file, (LocalFile) newFile);
        } else {
          // extract the 7z archive
          written = extractSevenZipArchive((LocalFile) file, (LocalFile) newFile);
        }

        // scan file so media can be viewed in the app.
        if (newFile instanceof LocalFile &&
            operation.type != OperationType.EXTRACT_SELECTED &&
            !StorageUtils.requiresRoot((LocalFile) newFile)) {
          // The media scan is skipped for EXTRACT_SELECTED and for paths outside user storage.
          MediaStoreUtil.scanRecursively(written, AppContext.getContext(), false);
          MediaStoreUtil.broadcastMountedMedia(AppContext.getContext(), written);
        }
        // A whole archive is reported as the folder written; selected entries as their targets.
        EventBus.getDefault().post(operation.type == OperationType.EXTRACT_SELECTED
            ? FileOperationResult.fromOperationInfo(operation, i)
            : new FileOperationResult(operation.type, file, written));
      } catch (Exception e) {
        Logger.error(e, "Error extracting " + file + " to " + newFile);
        operation.errors[i] = e;
      } finally {
        // done[i] is set on success, failure and skip alike.
        operation.done[i] = true;
      }
    }
  }

  /**
   * Receives decompressed bytes from 7-Zip and writes them to one file through a 32 KB buffer.
   */
  private final class FileSink implements ISequentialOutStream, Closeable {

    public final BufferedOutputStream out;

    FileSink(LocalFile file) throws IOException {
      out = new BufferedOutputStream(new FileOutputStream(file), 32768);
    }

    @Override public void close() {
      IoUtils.closeQuietly(out);
    }

    @Override public int write(byte[] data) throws SevenZipException {
      try {
        out.write(data);
        // Flushing after each chunk puts the data in the file before write returns.
        out.flush();
      } catch (Exception e) {
        getOperation().errors[0] = e;
      }

      // A write error is stored in errors[0] rather than thrown, and the full length is still
      // reported, so extraction of the entry carries on.
      return data.length;
    }

  }
}
