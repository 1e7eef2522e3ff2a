package com.jrummyapps.android.codeeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.widget.TwoDScrollView;

/**
 * A scrollable view for editing code.
 */
public class CodeEditor extends FrameLayout {

  private boolean fillViewport;
  private boolean wrapLines;

  private CodeEditText editText;
  ViewGroup scroller;

  /** Used to store the attributes for the scroller */
  private AttributeSet attrs;

  /**
   * Only constructor, so the view must be inflated from XML or given an AttributeSet.
   */
  public CodeEditor(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  /**
   * Returns the scroll offset for a the specified displayed line number.
   *
   * @param lineNumber The displayed line number. Starting with 1;
   * @return The scroll offset.
   */
  public int getScrollOffsetForLine(int lineNumber) {
    // An empty layout reports no lines, which would divide by zero below.
    int lineCount = editText.getLineCount();
    if (lineCount == 0) {
      return 0;
    }

    int height = editText.getHeight();
    // Even height per display row, e.g. height 1000 over 20 rows gives 50.
    int lineHeight = height / lineCount;

    if (wrapLines) {
      // When wrapping, each entry is one display row, and true marks a row that starts a real
      // line.
      boolean[] realLines = editText.getRealLines();
      if (realLines != null) {
        int recalculatedLineNumber = Math.min(lineNumber, realLines.length);

        // Loop through the real-line array, keeping track of how many total-or-virtual lines we encounter.
        // When we reach the line number we're looking for, we stop looping and return the total-or-virtual
        // count, as this represents the correct line number of the line we're looking for.
        int foundReal = 0;
        int foundVirtual = 0;
        // Example: realLines [T,F,T,T] and lineNumber 2 stops after index 2, giving display row 3.
        for (int i = 0; foundReal < recalculatedLineNumber && i < realLines.length; i++) {
          if (realLines[i]) {
            foundReal++;
          } else {
            foundVirtual++;
          }
        }
        lineNumber = foundReal + foundVirtual;
      }
    }

    int off = (lineNumber - 1) * lineHeight;
    if (off < 0) {
      return 0;
    } else if (off > height) {
      return height;
    }
    return off;
  }

  protected void initView(Context context, AttributeSet attrs) {
    editText = new CodeEditText(context, attrs);
    editText.setId(R.id.code_editor_text);
    // Reads the scroller field when called, so it keeps working after setWrapLines swaps the
    // scroller.
    editText.setFindCallback(new CodeEditText.FindListener() {
      @Override
      public void onScrollRequested(int y) {
        scroller.scrollTo(0, y);
      }
    });

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CodeEditor);
    // Must be read before setWrapLines, which applies it to the new scroller.
    fillViewport = a.getBoolean(R.styleable.CodeEditor_fillViewport, true);
    // Also read by setWrapLines, which passes the attributes to the new scroller.
    this.attrs = attrs;

    setWrapLines(editText.isWrapLines());

    a.recycle();
  }

  /**
   * Scrolls the view to the requested 1-based line number (starting with 1).
   *
   * @param lineNumber The line number.
   */
  public void scrollToLine(final int lineNumber) {
    scrollToLineDelayed(lineNumber, 0);
  }

  /**
   * Scrolls the view to the requested 1-based line number (starting with 1) with a delay (in milliseconds).
   *
   * @param lineNumber The line number.
   * @param delay The delay (in milliseconds).
   */
  public void scrollToLineDelayed(final int lineNumber, int delay) {
    // The offset is computed when the runnable runs, not when posted, so it uses the layout at
    // that time.
    scroller.postDelayed(new Runnable() {
      @Override
      public void run() {
        int scrollOff = getScrollOffsetForLine(lineNumber);
        scroller.scrollTo(0, scrollOff);
      }
    }, delay);
  }

  /**
   * Smooth scrolls the view to the requested 1-based line number (starting with 1).
   *
   * @param lineNumber The line number.
   */
  public void smoothScrollToLine(int lineNumber) {
    // Any other scroller type is left unmoved.
    if (scroller instanceof ScrollView) {
      ((ScrollView) scroller).smoothScrollTo(0, getScrollOffsetForLine(lineNumber));
    } else if (scroller instanceof TwoDScrollView) {
      ((TwoDScrollView) scroller).smoothScrollTo(0, getScrollOffsetForLine(lineNumber));
    }
  }

  /**
   * Returns the bottom line number, or -1 if the line number can't be calculated.
   */
  public int getBottomLineNumber() {

    CodeEditText editOut = editText;
    Layout layout = editOut.getLayout();

    if (layout == null) {             // can't calculate this without a Layout
      return (-1);
    }

    Rect r = new Rect();
    scroller.getDrawingRect(r);

    // The viewport bottom in content coordinates: visible height plus the scrolled amount.
    int y = r.height() + scroller.getScrollY();
    int lastVisibleLine = layout.getLineForVertical(y);

    // Converts the layout row to the number shown to the user.
    return editOut.getDisplayLineNumber(lastVisibleLine);
  }

  /**
   * Returns the CodeEditText object that powers this view
   */
  public CodeEditText getEditor() {
    return editText;
  }

  /**
   * Returns the scrolling view
   */
  public ViewGroup getScroller() {
    return scroller;
  }

  /**
   * This is just a forwarding method. Returns the text (as a CharSequence) from the underlying TextView. This saves the caller from needing to know about the
   * contained view
   *
   * @return The text from the underlying TextView.
   */
  public CharSequence getText() {
    return editText.getText();
  }

  /**
   * Returns the top line number, or -1 if it can't be calculated.
   */
  public int getTopLineNumber() {
    CodeEditText editOut = editText;
    Layout layout = editOut.getLayout();

    if (layout == null) {       // can't calculate this without a Layout
      return (-1);
    }

    return editOut.getDisplayLineNumber(layout.getLineForVertical(scroller.getScrollY()));
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle b = (Bundle) state;
      // Unwraps the saved state so super gets back the Parcelable it produced. The keys must match
      // onSaveInstanceState.
      state = b.getParcelable("state");

      int lineNumber = b.getInt("line_number");
      // A missing key reads as 0 and skips the scroll. A saved -1 still scrolls, and that clamps
      // to offset 0.
      if (scroller != null && lineNumber != 0) {
        scrollToLineDelayed(lineNumber, 100);
      }
    }
    super.onRestoreInstanceState(state);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable s = super.onSaveInstanceState();

    Bundle b = new Bundle();
    b.putParcelable("state", s);
    // -1 is stored when there is no layout yet.
    b.putInt("line_number", getTopLineNumber());

    return b;
  }

  public void setColorTheme(SyntaxColorTheme colorTheme) {
    editText.setColorTheme(colorTheme);
    setBackgroundColor(colorTheme.backgroundColor);
    scroller.setBackgroundColor(colorTheme.backgroundColor);
  }

  /**
   * Sets whether the scrolling view stretches its content to fill the viewport.
   *
   * @param fillViewport {@code true} to passthrough to the scrolling view.
   */
  public void setFillViewport(boolean fillViewport) {
    this.fillViewport = fillViewport;
    if (scroller instanceof ScrollView) {
      ((ScrollView) scroller).setFillViewport(fillViewport);
    } else if (scroller instanceof TwoDScrollView) {
      ((TwoDScrollView) scroller).setFillViewport(fillViewport);
    }
  }

  /**
   * Assigns a new {@link SyntaxHighlighter} and applies the colors of its theme.
   *
   * @param highlighter the syntax highlighter, or null to remove the {@link SyntaxHighlighter}.
   */
  public void setHighlighter(SyntaxHighlighter highlighter) {
    editText.setHighlighter(highlighter);

    // With null the highlighter is removed and the current colors stay as they are.
    if (highlighter != null) {
      SyntaxColorTheme colorTheme = highlighter.getColorTheme();
      setBackgroundColor(colorTheme.backgroundColor);
      scroller.setBackgroundColor(colorTheme.backgroundColor);
      editText.setBackgroundColor(colorTheme.backgroundColor);
      editText.setTextColor(colorTheme.textColor);
      editText.highlightNow();

      // Runs a second highlight pass 500 ms later, after the immediate one.
      editText.postDelayed(new Runnable() {
        @Override
        public void run() {
          editText.highlightNow();
        }
      }, 500);
    }
  }

  /**
   * Sets the text to be displayed.
   *
   * @param text The text to display.
   */
  public void setText(CharSequence text) {
    editText.setText(text);
  }

  /**
   * Sets whether or not lines should wrap. If this method is called after the view is created, the current scroll position will be preserved.
   *
   * @param wrapLines {@code true} to wrap lines, otherwise {@code false}.
   */
  public void setWrapLines(boolean wrapLines) {
    this.wrapLines = wrapLines;
    editText.setWrapLines(wrapLines);
    // Read before the old scroller is dropped, because the new one starts at scroll 0.
    int currentLine = getTopLineNumber();

    // Remove the view if it exists.
    if (scroller != null) {
      // The text view must be detached from the old scroller first, because a view can have only
      // one parent.
      scroller.removeView(editText);
    }
    if (getChildCount() > 0) {
      removeAllViews();
    }

    // Create the new view
    if (wrapLines) {
      // With wrapping, only vertical scrolling is needed. Without it, TwoDScrollView also scrolls
      // sideways.
      scroller = new ScrollView(getContext(), attrs);
    } else {
      scroller = new TwoDScrollView(getContext(), attrs);
    }
    scroller.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    scroller.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    scroller.setId(R.id.code_editor_scroller);
    // Applies the stored flag to the new scroller, which starts without it.
    setFillViewport(fillViewport);

    // Restore the scroll position
    if (currentLine > 0) {
      // Skipped when the top line is -1 (no layout) or 0.
      scrollToLine(currentLine);
    }
    addView(scroller);
  }
}
