package com.jrummyapps.rootbrowser.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AlertDialog;

import app.files2.OperationEntry;

import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tukaani.xz.XZInputStream;

import archive.ArchiveFormat2;
import archive.CompressionLevel;
import archive.CompressionType;
import archive2.TarArchive;

@RunWith(RobolectricTestRunner.class)
public class FileOperationServiceTest {

  private Activity activity;
  private File root;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    root = Environment.getExternalStorageDirectory();
  }

  private static File write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return file;
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Starts the operation as the paste button does, then lets the started service run it to its
   * end.
   */
  private OperationInfo run(OperationInfo operation) throws Exception {
    operation.start(activity);
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = null;
    for (int i = 0; i < 500 && intent == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      intent = shadowOf(app).getNextStartedService();
      Thread.sleep(10);
    }
    assertNotNull("the service was not started", intent);
    Robolectric.buildService(FileOperationService.class, intent).create().startCommand(0, 1);
    for (int i = 0; i < 1000 && operation.status != OperationInfo.OperationStatus.COMPLETE; i++) {
      Thread.sleep(10);
    }
    assertEquals(OperationInfo.OperationStatus.COMPLETE, operation.status);
    shadowOf(Looper.getMainLooper()).idle();
    return operation;
  }

  @Test
  public void pasteCopiesAFolderWithItsContents() throws Exception {
    File folder = new File(root, "photos");
    write(new File(folder, "trip/a.txt"), "alpha");
    File dest = new File(root, "backup");
    dest.mkdirs();

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.COPY)
        .setSources(new LocalFile(folder))
        .setLocalTarget(new LocalFile(dest))
        .build());

    assertEquals("alpha", read(new File(dest, "photos/trip/a.txt")));
    assertTrue(new File(folder, "trip/a.txt").exists());
  }

  @Test
  public void cutAndPasteMovesTheFile() throws Exception {
    File file = write(new File(root, "notes.txt"), "beta");
    File dest = new File(root, "archive");
    dest.mkdirs();

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.MOVE)
        .setSources(new LocalFile(file))
        .setLocalTarget(new LocalFile(dest))
        .build());

    assertEquals("beta", read(new File(dest, "notes.txt")));
    assertFalse(file.exists());
  }

  @Test
  public void deleteRemovesAFolderWithItsContents() throws Exception {
    File folder = new File(root, "old");
    write(new File(folder, "sub/b.txt"), "b");

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.DELETE)
        .setSources(new LocalFile(folder))
        .build());

    assertFalse(folder.exists());
  }

  /** As SyraRa.onZipRequested builds it, then extracted with the paste button in the same folder. */
  @Test
  public void zipIsMadeAndExtractedBesideItself() throws Exception {
    File folder = new File(root, "docs");
    write(new File(folder, "a.txt"), "alpha");
    LocalFile zip = new LocalFile(root, "docs.zip");

    OperationInfo compress = run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.COMPRESS)
        .setSources(new LocalFile(folder))
        .setTargets(zip)
        .build()
        .setArchiveFormat(ArchiveFormat2.ZIP)
        .setCompressionLevel(CompressionLevel.DEFAULT));
    assertNull(compress.errors[0]);

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.EXTRACT)
        .setSources(zip)
        .setLocalTarget(new LocalFile(root))
        .build());

    assertEquals("alpha", read(new File(root, "docs (1)/docs/a.txt")));
  }

  /** Entries picked inside an archive land in the pasted-into folder under their own names. */
  @Test
  public void selectedEntriesAreExtractedByName() throws Exception {
    File folder = new File(root, "docs");
    write(new File(folder, "a.txt"), "alpha");
    write(new File(folder, "b.txt"), "beta");
    LocalFile zip = new LocalFile(root, "docs.zip");
    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.COMPRESS)
        .setSources(new LocalFile(folder))
        .setTargets(zip)
        .build()
        .setArchiveFormat(ArchiveFormat2.ZIP)
        .setCompressionLevel(CompressionLevel.DEFAULT));
    File dest = new File(root, "picked");
    dest.mkdirs();

    OperationInfo extract = new OperationInfo.OperationBuilder(OperationInfo.OperationType.EXTRACT_SELECTED)
        .setSources(zip)
        .setLocalTarget(new LocalFile(dest))
        .build();
    extract.setArguments("docs/b.txt");
    run(extract);

    assertArrayEquals(new String[] {"b.txt"}, dest.list());
    assertEquals("beta", read(new File(dest, "b.txt")));
  }

  /** A tar.gz is listed as the archive browser lists it, and extracted. */
  @Test
  public void tarGzIsMadeListedAndExtracted() throws Exception {
    File folder = new File(root, "docs");
    write(new File(folder, "a.txt"), "alpha");
    LocalFile tgz = new LocalFile(root, "docs.tar.gz");

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.COMPRESS)
        .setSources(new LocalFile(folder))
        .setTargets(tgz)
        .build()
        .setArchiveFormat(ArchiveFormat2.TAR)
        .setCompressionType(CompressionType.GZIP));

    TarArchive archive = new TarArchive(tgz).open();
    assertEquals("a.txt", archive.listEntries("docs").get(0).getName());

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.EXTRACT)
        .setSources(tgz)
        .setLocalTarget(new LocalFile(root))
        .build());

    assertEquals("alpha", read(new File(root, "docs.tar/docs/a.txt")));
  }

  /** The tar is finished before xz compresses it, so nothing is cut off. */
  @Test
  public void tarXzHoldsTheWholeTar() throws Exception {
    File folder = new File(root, "docs");
    write(new File(folder, "a.txt"), "alpha");
    LocalFile txz = new LocalFile(root, "docs.tar.xz");

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.COMPRESS)
        .setSources(new LocalFile(folder))
        .setTargets(txz)
        .build()
        .setArchiveFormat(ArchiveFormat2.TAR)
        .setCompressionType(CompressionType.XZ));

    try (TarArchiveInputStream in = new TarArchiveInputStream(new XZInputStream(new FileInputStream(txz)))) {
      assertEquals("docs/", in.getNextTarEntry().getName());
      assertEquals("docs/a.txt", in.getNextTarEntry().getName());
      byte[] data = new byte[5];
      assertEquals(5, in.read(data));
      assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), data);
    }
    assertFalse(new File(root, "docs.tar.xz.tmp.tar").exists());
  }

  /** Takes the answer of the name-conflict prompt, as SyraRa does before restarting. */
  public static class ResolvedConflicts {
    OperationInfo operation;

    @Subscribe
    public void onResolvedConflicts(OperationEntry entry) {
      operation = entry.info;
    }
  }

  /** "Keep both" in the name-conflict prompt copies the file under a free name. */
  @Test
  public void keepBothCopiesUnderAFreeName() throws Exception {
    File file = write(new File(root, "a.txt"), "new");
    File dest = new File(root, "backup");
    write(new File(dest, "a.txt"), "old");
    ResolvedConflicts host = new ResolvedConflicts();
    EventBus.getDefault().register(host);

    new OperationInfo.OperationBuilder(OperationInfo.OperationType.COPY)
        .setSources(new LocalFile(file))
        .setLocalTarget(new LocalFile(dest))
        .build()
        .start(activity);
    DialogFragment prompt = null;
    for (int i = 0; i < 500 && prompt == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ConflictResolutionDialog");
      Thread.sleep(10);
    }
    ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    EventBus.getDefault().unregister(host);
    run(host.operation);

    assertEquals("old", read(new File(dest, "a.txt")));
    assertEquals("new", read(new File(dest, "a (1).txt")));
  }

  /** With su, a link is made with ln -s in a folder outside user storage. */
  @Test
  public void symlinkPointsAtTheFile() throws Exception {
    File file = write(new File(root, "data.txt"), "gamma");
    File dir = Files.createTempDirectory("links").toFile();

    run(new OperationInfo.OperationBuilder(OperationInfo.OperationType.SYMLINK)
        .setSources(new LocalFile(file))
        .setLocalTarget(new LocalFile(dir))
        .build());

    File link = new File(dir, "data.txt");
    assertTrue(Files.isSymbolicLink(link.toPath()));
    assertEquals("gamma", read(link));
  }
}
