/*
 * Reads image files that need root access, for Picasso URIs with the privledged scheme. A static
 * initializer looks once for a base64 tool, first as a standalone executable in the known binary
 * paths and then as a BusyBox applet. If one is found, load runs it as superuser on the file and
 * decodes the text output back into bytes. Otherwise it chmods the file to 0644, decodes it
 * directly and restores the old mode.
 */
package app.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.box.BusyBox;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.report.Shell;
import app.report.ValidationResult;
import app.shell.ShellCommands;

import storage.StorageUtils;

import java.io.File;
import java.io.IOException;

public class PrivilegedRequestHandler extends RequestHandler {

  /**
   * The full command prefix for base64, or null when neither source has it; set once when the
   * class loads.
   */
  private static final String base64Command;

  static {
    String cmd = null;
    for (String path : StorageUtils.BINARY_PATHS) {
      File file = new File(path, "base64");
      if (file.exists() && file.canExecute()) {
        cmd = file.getAbsolutePath();
        break;
      }
    }
    if (cmd == null) {
      // try busybox
      BusyBox busyBox = BusyBox.getInstance();
      if (busyBox.exists() && busyBox.hasCommand("base64")) {
        cmd = busyBox.path + " base64";
      }
    }
    base64Command = cmd;
  }

  public static Uri buildUri(File file) {
    return Uri.parse("privledged:" + file.getPath());
  }

  @Override
  public boolean canHandleRequest(Request request) {
    Uri uri = request.uri;
    return uri != null && "privledged".equals(uri.getScheme());
  }

  @Nullable
  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    final File file = new File(request.uri.getPath());
    // Files over 5 * 1024 * 1024 = 5,242,880 bytes are rejected before any shell work.
    if (file.length() > 5 * 1024 * 1024) throw new IOException("length is greater than max file size");
    if (base64Command != null) {
      // single quotes keep the shell from expanding anything in the path
      String ConvertCommand = String.format("%s '%s'",
        base64Command,
        file.getAbsolutePath().replace("'", "'\\''")
      );
      // A path such as it's.png becomes 'it'\''s.png': close the quote, add an escaped quote, then
      // reopen.
      ValidationResult result = Shell.SU.run(ConvertCommand);
      if (result.isOk()) {
        // The tool prints the file as base64 text, and decoding that text restores the raw image
        // bytes for BitmapFactory.
        byte[] bitmapArray = Base64.decode(result.toText().getBytes(), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        if (decoded != null) {
          return new Result(decoded, Picasso.LoadedFrom.DISK);
        }
      }
    } else {
      // make the file readable for the decode, then restore its mode
      FilePermission permission = new LocalFile(file).getPermission();
      // This branch is skipped when the current mode can't be read, since there would be nothing
      // to restore.
      if (permission != null && ShellCommands.chmod("0644", file)) {
        try {
          Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath());
          if (decoded != null) {
            return new Result(decoded, Picasso.LoadedFrom.DISK);
          }
        } finally {
          ShellCommands.chmod(permission.mode, file);
        }
      }
    }
    // Reached when the command fails, chmod fails or decoding returns null.
    return null;
  }
}
