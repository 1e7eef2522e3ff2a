/*
 * A PrintDocumentAdapter that renders text lines to PDF pages. onStart loads the lines once from
 * the LineSource and swaps in the hex dump rows in mode 2. onLayout converts the media size to
 * points, splits each line into rows of at most charsPerLine characters, and derives linesPerPage
 * and pageCount. onWrite then draws the requested pages from those rows. The rows, linesPerPage,
 * pageCount and attributes fields are set by onLayout, so onWrite depends on a layout having run
 * first.
 */
package app.print;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.jrummyapps.android.files.LocalFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;
import app.util.IoUtils;

/**
 * Prints lines of text in a monospace font, as many to a page as fit. The lines come from a
 * {@link LineSource}: plain text (mode 1), wrapped at the page width, or hex dump rows (mode 2).
 * Page numbers can be added at the bottom of each page.
 */
public class TextPrintAdapter extends PrintDocumentAdapter {

  /**
   * Page geometry is in points, 72 to the inch, the unit the PrintedPdfDocument canvas uses.
   */
  private static final float MARGIN = 36f; // half an inch, in points
  private static final float TEXT_SIZE = 9f;

  private final String jobName;
  private final LineSource source;
  private final List<String> lines = new ArrayList<>();
  private final List<String> rows = new ArrayList<>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean addPageNumbers;
  private PrintAttributes attributes;
  private int linesPerPage;
  private int pageCount;

  /**
   * @param jobName the print job's name
   * @param length  the size of the text to print
   * @param source  supplies the lines
   */
  public TextPrintAdapter(String jobName, long length, LineSource source) {
    this.jobName = jobName;
    this.source = source;
    paint.setTypeface(Typeface.MONOSPACE);
    paint.setTextSize(TEXT_SIZE);
  }

  public TextPrintAdapter(LocalFile file, LineSource source) {
    this(file.getName(), file.length(), source);
  }

  public TextPrintAdapter setAddPageNumbers(boolean addPageNumbers) {
    this.addPageNumbers = addPageNumbers;
    return this;
  }

  @Override
  public void onStart() {
    List<String> hexDump = new ArrayList<>();
    source.loadLines(lines, hexDump);
    // In mode 2 the plain lines are dropped and only the hex dump rows are printed; any other mode
    // keeps what was put in lines.
    if (source.getMode() == 2) {
      lines.clear();
      lines.addAll(hexDump);
    }
  }

  @Override
  public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
      CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
    if (cancellationSignal.isCanceled()) {
      callback.onLayoutCancelled();
      return;
    }
    attributes = newAttributes;
    PrintAttributes.MediaSize mediaSize = newAttributes.getMediaSize();
    // Mils are thousandths of an inch: A4 at 8268 mils wide is about 595 points, and minus 72 for
    // the margins leaves about 523 points of text width.
    float width = mediaSize.getWidthMils() * 72f / 1000f - 2 * MARGIN;
    float height = mediaSize.getHeightMils() * 72f / 1000f - 2 * MARGIN;
    float lineHeight = TEXT_SIZE * 1.25f;
    // Monospace glyphs share one width, so the width of M gives the columns per row; the floor of
    // one column makes the split loop below always advance.
    int charsPerLine = Math.max(1, (int) (width / paint.measureText("M")));
    // the last line of a page holds the page number
    linesPerPage = Math.max(1, (int) (height / lineHeight) - (addPageNumbers ? 2 : 0));

    rows.clear();
    for (String line : lines) {
      // Tabs become four spaces before splitting, so the column count matches what is drawn.
      line = line.replace("\t", "    ");
      // The do-while gives an empty line one empty row, so blank lines still appear in the
      // printout.
      do {
        rows.add(line.substring(0, Math.min(charsPerLine, line.length())));
        line = line.substring(Math.min(charsPerLine, line.length()));
      } while (!line.isEmpty());
    }
    // Ceiling division with a floor of one page: 130 rows at 66 per page give 2 pages, and no rows
    // still give 1.
    int newPageCount = Math.max(1, (rows.size() + linesPerPage - 1) / linesPerPage);
    // The layout counts as changed when the page count or the attributes differ, so the framework
    // asks for the pages to be written again.
    boolean changed = newPageCount != pageCount || !newAttributes.equals(oldAttributes);
    pageCount = newPageCount;
    PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
        .setPageCount(pageCount)
        .build();
    callback.onLayoutFinished(info, changed);
  }

  @Override
  public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
      CancellationSignal cancellationSignal, WriteResultCallback callback) {
    PrintedPdfDocument document = new PrintedPdfDocument(AppContext.getContext(), attributes);
    try {
      for (int i = 0; i < pageCount; i++) {
        // Page indexes are 0-based as in PageRange; pages outside the requested ranges produce no
        // PDF page.
        if (!contains(pages, i)) continue;
        if (cancellationSignal.isCanceled()) {
          callback.onWriteCancelled();
          return;
        }
        PdfDocument.Page page = document.startPage(i);
        drawPage(page.getCanvas(), i);
        document.finishPage(page);
      }
      document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
      callback.onWriteFinished(pages);
    } catch (IOException e) {
      callback.onWriteFailed(e.getMessage());
    } finally {
      // The document and the destination descriptor are closed on every path, including cancel and
      // failure.
      document.close();
      IoUtils.closeQuietly(destination);
    }
  }

  private void drawPage(Canvas canvas, int pageIndex) {
    float lineHeight = TEXT_SIZE * 1.25f;
    // The first baseline sits one text size below the top margin, so the glyphs of the first row
    // start inside the page area.
    float y = MARGIN + TEXT_SIZE;
    // Page n draws rows n*linesPerPage up to the next page's first row, cut at the row count on
    // the last page.
    int end = Math.min(rows.size(), (pageIndex + 1) * linesPerPage);
    for (int row = pageIndex * linesPerPage; row < end; row++) {
      canvas.drawText(rows.get(row), MARGIN, y, paint);
      y += lineHeight;
    }
    if (addPageNumbers) {
      String number = (pageIndex + 1) + " / " + pageCount;
      // Centred horizontally and drawn half a margin above the bottom edge, inside the bottom
      // margin.
      canvas.drawText(number, (canvas.getWidth() - paint.measureText(number)) / 2,
          canvas.getHeight() - MARGIN / 2, paint);
    }
  }

  private static boolean contains(PageRange[] ranges, int page) {
    for (PageRange range : ranges) {
      // ALL_PAGES matches any index; for other ranges start and end are both inclusive.
      if (range.equals(PageRange.ALL_PAGES) || (page >= range.getStart() && page <= range.getEnd())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Supplies the lines to print.
   */
  public interface LineSource {

    /** 1 for plain text lines, 2 for hex dump rows, 0 when there is nothing to print. */
    int getMode();

    /** Adds the text lines to lines, or the hex dump rows to hexDump. */
    void loadLines(List<String> lines, List<String> hexDump);
  }
}
