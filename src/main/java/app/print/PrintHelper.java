/*
 * Sends local files and in-memory text to the Android print framework, choosing a path by file
 * type. PDFs are copied byte for byte into the print output, bitmaps are drawn onto one PDF page,
 * and text-like files or strings go through TextPrintAdapter with a LineSource that supplies the
 * lines. For text files the source decides lazily between plain lines and a hex dump, using
 * whether a MIME type is known and whether the first 50 characters look binary. Files that exist
 * but are not readable go through FileLoadTask.checkReadWrite first, and the saved permission mode
 * is later reapplied through ShellCommands.chmod.
 */
package app.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.TextUtils;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.core.AppContext;
import app.fileio.FileLoadTask;
import app.hexview.HexUtils;
import app.shell.ShellCommands;
import app.util.IoUtils;
import app.util.MimeTypes;
import app.util.ToastUtils;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrintHelper {

  /**
   * Accepts the same five types that printFile routes to a print path; any other type would end in
   * printFile's unsupported-format toast.
   */
  public static boolean isPrintable(LocalFile file) {
    switch (FileType.fromFile(file)) {
      case PDF:
      case BITMAP:
      case DOCUMENT:
      case TEXT:
      case SOURCE:
        return true;
      default:
        return false;
    }
  }

  // Checks the first 50 characters for anything that is neither whitespace nor graphic.
  static boolean isBinary(LocalFile file) {
    // Starts false, so a file that cannot be opened or read, or an empty one where read returns -1
    // and the loop never runs, counts as text.
    boolean isBinary = false;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      char[] chars = new char[50];
      int read = reader.read(chars);
      for (int i = 0; i < read; i++) {
        if (!isPrintableChar(chars[i])) {
          isBinary = true;
          break;
        }
      }
    } catch (Exception e) {
    } finally {
      IoUtils.closeQuietly(reader);
    }
    return isBinary;
  }

  /**
   * Space, tab, carriage return and newline are accepted here because TextUtils.isGraphic rejects
   * whitespace; without this, ordinary text with line breaks would be flagged binary.
   */
  private static boolean isPrintableChar(char c) {
    for (char whitespaceChar : whitespaceChars)
      if (c == whitespaceChar)
        return true;
    return TextUtils.isGraphic(c);
  }

  private static final char[] whitespaceChars = new char[]{' ', '\t', '\r', '\n'};

  /**
   * DOCUMENT, TEXT and SOURCE share the line-based text path.
   */
  public static void printFile(Context context, LocalFile file) {
    switch (file.getFileType()) {
      case PDF:
        printPdf(context, file);
        break;
      case BITMAP:
        printBitmap(context, file);
        break;
      case DOCUMENT:
      case TEXT:
      case SOURCE:
        printTextFile(context, file);
        break;
      default:
        ToastUtils.show(R.string.unsupported_document_format);
    }
  }

  private static void printBitmap(Context context, LocalFile file) {
    Bitmap bmp = null;
    try {
      if (file.isFile() && file.canRead()) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving memory for
        // large photos at the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bmp = BitmapFactory.decodeFile(file.path, options);
      }
    } catch (Exception e) {
    }

    // A failed decode, an unreadable file or an exception while decoding all end here, before any
    // print job is started.
    if (bmp == null) {
      ToastUtils.show(R.string.unsupported_image_format);
      return;
    }

    // The adapter captures this final copy and recycles it in onFinish.
    final Bitmap image = bmp;

    // Get a print manager instance
    final PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
    PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
    // A 1200x800 image requests landscape; a square or taller image stays portrait.
    if (bmp.getWidth() > bmp.getHeight())
      mediaSize = PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;
    PrintAttributes.Builder builder = new PrintAttributes.Builder();
    builder.setMediaSize(mediaSize);
    builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
    PrintAttributes attributes = builder.build();
    printManager.print(file.getName(), new PrintDocumentAdapter() {
      private PrintAttributes layoutAttributes;

      // Scales uniformly by the larger ratio, so the image covers the whole content rectangle and
      // the overflowing side is cut. For a 200x100 bitmap on a 400x400 rect, xScale is 2 and
      // yScale 4, so the image becomes 800x400 and is shifted by (400-800)/2 = -200 on x.
      private Matrix createFitMatrix(int bmWidth, int bmHeight, RectF pageRect) {
        Matrix matrix = new Matrix();
        float width = pageRect.width();
        float height = pageRect.height();
        float xScale = width / bmWidth;
        float yScale = height / bmHeight;
        float fitScale = Math.max(xScale, yScale);
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((pageRect.width() - fitScale * bmWidth) / 2f,
                (pageRect.height() - fitScale * bmHeight) / 2f);
        return matrix;
      }

      @Override
      public void onLayout(PrintAttributes oldValues, PrintAttributes newValues,
                           CancellationSignal signal, LayoutResultCallback callback,
                           Bundle extras) {
        if (signal.isCanceled()) {
          callback.onLayoutCancelled();
          return;
        }

        // onWrite builds its PDF from the attributes of the most recent layout, so it relies on
        // onLayout having run first.
        layoutAttributes = newValues;

        int numberPages = 1;
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(numberPages)
                .build();

        // The second argument is false only when the new attributes equal the old ones, telling
        // the framework the layout did not change.
        callback.onLayoutFinished(info, !newValues.equals(oldValues));
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // Frees the pixel memory when the job ends; onWrite must not draw the bitmap after this.
        if (image != null)
          image.recycle();
      }

      @Override
      public void onWrite(PageRange[] pages,
                          ParcelFileDescriptor destination, CancellationSignal signal,
                          WriteResultCallback callback) {
        // Create a new PDF document with the desired page attributes
        PrintedPdfDocument pdfDocument = new PrintedPdfDocument(context, layoutAttributes);
        try {
          // Start a page
          PdfDocument.Page page = pdfDocument.startPage(1);
          RectF content = new RectF(page.getInfo().getContentRect());

          Matrix matrix = createFitMatrix(image.getWidth(), image.getHeight(), content);

          page.getCanvas().drawBitmap(image, matrix, null);
          pdfDocument.finishPage(page);

          try {
            // On success the callback reports every page as written.
            pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
          } catch (IOException ioe) {
            callback.onWriteFailed("Failed to print image");
          }
        } finally {
          // Releases the PDF and the descriptor whether writing succeeded or an exception escaped.
          pdfDocument.close();
          IoUtils.closeQuietly(destination);
        }
      }
    }, attributes);

  }

  /**
   * The file's bytes are passed through unchanged as the print data, and the layout sets no page
   * count.
   */
  private static void printPdf(Context context, final LocalFile file) {

    // Get a print manager instance
    PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
    PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
    PrintAttributes.Builder builder = new PrintAttributes.Builder();
    builder.setMediaSize(mediaSize);
    builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
    PrintAttributes attributes = builder.build();
    printManager.print(file.name, new PrintDocumentAdapter() {
      @Override
      public void onLayout(PrintAttributes oldValues, PrintAttributes newValues,
                           CancellationSignal signal, LayoutResultCallback callback,
                           Bundle extras) {
        if (signal.isCanceled()) {
          callback.onLayoutCancelled();
          return;
        }

        PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.name)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();

        callback.onLayoutFinished(info, !newValues.equals(oldValues));
      }

      @Override
      public void onWrite(PageRange[] pages,
                          ParcelFileDescriptor destination, CancellationSignal signal,
                          WriteResultCallback callback) {
        FilePermission permission = null;
        InputStream in = null;
        OutputStream out = null;
        try {
          // Only an existing but unreadable file takes the permission path; the mode read here is
          // what gets reapplied after the copy.
          if (file.exists() && !file.canRead()) {
            permission = file.getPermission();
            FileLoadTask.checkReadWrite(file, permission);
          }
          in = new FileInputStream(file);
          out = new FileOutputStream(destination.getFileDescriptor());
          byte[] buf = new byte[8192];
          int len;
          while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
          }
          if (permission != null)
            ShellCommands.chmod(permission.mode, file);
          callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
          // Any exception, including one from the permission step, reports a failed write.
          callback.onWriteFailed("Failed to print image");
        } finally {
          IoUtils.closeQuietly(in);
          IoUtils.closeQuietly(out);
        }
      }
    }, attributes);
  }

  /**
   * Prints text as a monochrome portrait job; the builder is read only when loadLines runs, so its
   * content at that moment is what gets split into lines.
   */
  public static void printText(Context context, String jobName, final long length,
                               final StringBuilder text) {

    // Get a print manager instance
    PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
    PrintAttributes attributes = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT)
            .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
            .build();

    TextPrintAdapter.LineSource lineSource = new TextPrintAdapter.LineSource() {

      @Override
      public int getMode() {
        // Fixed at 1, the plain-text mode, so hexDump is never filled by this source.
        return 1;
      }

      @Override
      public void loadLines(List<String> lines, List<String> hexDump) {
        BufferedReader reader = null;
        try {
          reader = new BufferedReader(new StringReader(text.toString()),
                  8 * 1024);
          String line;
          while ((line = reader.readLine()) != null)
            lines.add(line);
        } catch (IOException ioe) {
          ioe.printStackTrace();
          lines.clear();
        } finally {
          IoUtils.closeQuietly(reader);
        }
      }
    };

    // A caller-supplied job name turns page numbers on; with null, the job is named after the app
    // with ":PrintJob" appended and page numbers stay off.
    boolean addPageNumbers = true;
    if (jobName == null) {
      addPageNumbers = false;
      jobName = AppContext.getAppName() + ":PrintJob";
    }
    printManager.print(jobName, new TextPrintAdapter(jobName, length, lineSource)
            .setAddPageNumbers(addPageNumbers), attributes);
  }

  public static void printString(Context context, String jobName, String text) {
    printText(context, jobName, text.length(), new StringBuilder(text));
  }

  private static void printTextFile(Context context, final LocalFile file) {

    PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

    PrintAttributes attributes = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT)
            .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
            .build();

    TextPrintAdapter.LineSource lineSource = new TextPrintAdapter.LineSource() {

      // -1: not yet determined, 0: unsupported, 1: plain text, 2: hex dump
      private int mode = -1;

      @Override
      public int getMode() {
        // Decided once and cached: no known MIME type gives 0, otherwise isBinary picks 2 for a
        // hex dump or 1 for plain text.
        if (mode == -1) {
          if (MimeTypes.getInstance().getMimeType(file) == null) {
            mode = 0;
          } else {
            mode = isBinary(file) ? 2 : 1;
          }
        }
        return mode;
      }

      @Override
      public void loadLines(List<String> lines, List<String> hexDump) {
        // Settles the mode even if loadLines is called before getMode.
        mode = getMode();
        if (mode <= 0)
          lines.clear();
        else if (mode == 2) {
          // readHexDump uses lines as scratch space and clears it, so in this mode the content
          // arrives only in hexDump and lines ends up empty.
          hexDump.addAll(readHexDump(file, lines));
        } else {
          readLines(file, lines);
        }
      }
    };

    printManager.print(file.getName(), new TextPrintAdapter(file, lineSource), attributes);
  }

  /**
   * Appends each line of the file; an IOException while reading clears the whole list, including
   * anything it held before.
   */
  static void readLines(LocalFile file, List<String> lines) {
    boolean isReadWritePermissions = false;
    FilePermission permission = null;
    // With no obtainable permission for an existing unreadable file, the method returns without
    // adding any lines.
    if (!file.canRead() && file.exists()) {
      permission = file.getPermission();
      if (permission != null) {
        isReadWritePermissions = FileLoadTask.checkReadWrite(file, permission);
      } else {
        return;
      }
    }

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(
              new FileReader(file)
      );
      String line;
      while ((line = reader.readLine()) != null)
        lines.add(line);
    } catch (IOException ioe) {
      lines.clear();
    } finally {
      IoUtils.closeQuietly(reader);
      // Runs after the reader is closed, whether or not reading failed, but only when
      // checkReadWrite returned true.
      if (isReadWritePermissions)
        ShellCommands.chmod(permission.mode, file);
    }
  }

  /**
   * Callers get the dump lines from the return value; output ends up cleared.
   */
  static List<String> readHexDump(LocalFile file, List<String> output) {
    ByteArrayOutputStream hexDump = new ByteArrayOutputStream();

    InputStream in = null;
    try {
      in = new BufferedInputStream(new FileInputStream(file));
      byte[] buf = new byte[8 * 1024];
      int len;
      do {
        len = in.read(buf);
        if (len > 0)
          hexDump.write(buf, 0, len);
      } while (len == 8 * 1024);
    } catch (IOException | OutOfMemoryError e) {
      // Catching OutOfMemoryError turns a file too large to hold in memory into an empty dump;
      // output is left untouched on this path.
      return new ArrayList<>();
    } finally {
      IoUtils.closeQuietly(in);
    }

    String txt = hexDumpText(hexDump.toByteArray());
    IoUtils.closeQuietly(hexDump);

    BufferedReader reader = null;

    try {
      reader = new BufferedReader(new StringReader(txt));
      String line;
      while ((line = reader.readLine()) != null)
        output.add(line);
    } catch (IOException ioe) {
      output.clear();
    } finally {
      IoUtils.closeQuietly(reader);
    }

    List<String> hexDumpLines = new ArrayList<>(output);
    output.clear();
    return hexDumpLines;
  }

  /**
   * Rows start at offsets 0, 16, 32 and so on, since vOff grows by 16 for each row.
   */
  private static String hexDumpLines(byte[] array, String delimiter) {
    ByteArrayInputStream in = new ByteArrayInputStream(array);
    StringBuilder hexDump = new StringBuilder();
    byte[] data = new byte[16];
    int vOff = 0;
    while (true) {
      int bytesRead = in.read(data, 0, data.length);
      if (bytesRead == -1)
        break;

      // Bytes are decoded with the platform charset; non-printable characters in this column are
      // replaced later in hexDumpText.
      String asciiOut = new String(data, 0, bytesRead);
      hexDump.append(HexUtils.formatOffset(vOff));
      hexDump.append(' ');
      String output = HexUtils.toHex(data, 0, bytesRead);
      // Pads a short last row so its text column lines up with full rows; a 10-character hex
      // string gets 22 spaces.
      if (output.length() != 16 * 2) {
        char[] pad = new char[(16 * 2) - output.length()];
        Arrays.fill(pad, ' ');
        output += new String(pad);
      }
      hexDump.append(output);
      hexDump.append(' ');
      hexDump.append(asciiOut);
      hexDump.append(delimiter);
      vOff += data.length;
    }
    return hexDump.toString();
  }

  // Lines are joined with a random delimiter so that the control-character cleanup
  // does not touch them; the delimiter is turned into line separators afterwards.
  private static String hexDumpText(byte[] bytes) {
    String randomUUID;
    // Two joined UUIDs make a delimiter of hex digits and hyphens, which are printable, survive
    // every replacement below, and as a regex match only themselves.
    String debugLines = hexDumpLines(bytes, randomUUID = UUID.randomUUID().toString() + UUID.randomUUID().toString());
    String newLine = System.getProperty("line.separator");
    // Every control or non-printable character, including line breaks inside the raw text column,
    // becomes a dot, so only the delimiters turn into line separators.
    return debugLines.replaceAll("\\p{Cntrl}", ".").replaceAll("[^\\p{Print}]", ".")
            .replaceAll("\\p{C}", ".").replaceAll(randomUUID, newLine);
  }

}
