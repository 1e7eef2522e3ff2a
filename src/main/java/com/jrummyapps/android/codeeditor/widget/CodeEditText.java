/*
 * An Android text editor view that adds a line-number gutter, a highlight on the cursor line,
 * delayed syntax highlighting, text search that wraps around, an undo/redo history and auto-indent
 * on Enter. Each text change reaches two watchers: EditWatcher records the replacement into
 * EditHistory, and HighlightWatcher re-posts highlightRunnable so highlighting runs updateDelay ms
 * after the last change. suppressEdits works the other way round from its name: true means record,
 * and undo, redo and setText clear it around their own changes. onDraw refreshes realLines and the
 * gutter size before painting, and the history, search state and highlighter travel through
 * onSaveInstanceState as one Bundle.
 */
package com.jrummyapps.android.codeeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

import java.util.LinkedList;

import editor.prefs.EditorPreferences;

public class CodeEditText extends EditText {

    /**
     * Holds the start offset of each match in ascending order and the query as it was matched.
     * currentIndex starts at -1, so the first forward jump lands on index 0.
     */
    public static class SearchResult implements Parcelable {

        public final LinkedList<Integer> offsets;
        public final String              query;
        private      int                 currentIndex = -1;

        SearchResult(LinkedList<Integer> offsets, String query) {
            this.offsets = offsets;
            this.query = query;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel layout is the match count, each offset, the query, then currentIndex. The
            // Parcel constructor below reads the fields back in this same order.
            dest.writeInt(offsets.size());
            for(Integer i : offsets) {
                dest.writeInt(i);
            }
            dest.writeString(query);
            dest.writeInt(currentIndex);
        }

        /**
         * Builds a SearchResult from a fixed text. caseInsensitive is set to true in the
         * constructor, so both sides are lowercased before matching.
         */
        public static final class Builder {
            private final String   text;
            private       boolean  caseInsensitive;

            public Builder(String text) {
                this.text = text;
                caseInsensitive = true;
            }

            public SearchResult search(String query) {
                final LinkedList<Integer> offsets = new LinkedList<Integer>();

                String query2 = query;
                String text2  = text;

                if(caseInsensitive) {
                    // The lowercased query is what gets stored, and jumpToMatch uses only its
                    // length to size the selection.
                    query2 = query2.toLowerCase();
                    text2 = text2.toLowerCase();
                }

                // Restarting at offset + 1 rather than after the whole match also finds
                // overlapping matches: "aa" in "aaa" gives 0 and 1. An empty query matches every
                // position from 0 to text.length().
                for(int offset = text2.indexOf(query2); offset >= 0; offset = text2.indexOf(query2, offset + 1)) {
                    offsets.add(offset);
                }

                return new SearchResult(offsets, query2);
            }

        }

        public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
            @Override
            public SearchResult createFromParcel(Parcel source) {
                return new SearchResult(source);
            }

            @Override
            public SearchResult[] newArray(int size) {
                return new SearchResult[size];
            }
        };

        protected SearchResult(Parcel in) {
            offsets = new LinkedList<Integer>();

            // The count written first drives the loop, so exactly that many offsets are read
            // before the query.
            for(int i = in.readInt(); i > 0; i--) {
                offsets.add(in.readInt());
            }

            query = in.readString();
            currentIndex = in.readInt();
        }
    }

    /**
     * Holds the view and debounces highlighting. Removing the pending callback first means a burst
     * of typing keeps pushing the run back, so only the last change fires.
     */
    private static final class HighlightWatcher implements TextWatcher {

        private final CodeEditText ref;

        HighlightWatcher(CodeEditText ref) {
            this.ref = ref;
        }

        @Override
        public void afterTextChanged(Editable s) {
            final CodeEditText $this = ref;

            $this.removeCallbacks($this.highlightRunnable);

            if($this.highlightEnabled && $this.highlighter != null) {
                // updateDelay is 0 until it is set or until highlightRunnable first runs, so the
                // first change is highlighted right away and later ones wait.
                $this.postDelayed($this.highlightRunnable, $this.updateDelay);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Reused for each line in onDraw so that drawing allocates no Rect per line.
     */
    private final Rect lineBounds = new Rect();
    private final Paint    lineNumberPaint    = new Paint();
    private final Rect     drawingRect        = new Rect();
    private final Paint    lineHighlightPaint = new Paint();
    private       boolean  wrapLines;
    private       boolean  showLineNumbers;
    private       int      padding;
    private       int      gutterWidth;
    /**
     * When true, EditWatcher records changes into edits. It is false while undo, redo and setText
     * change the text, so those changes are not recorded as new edits.
     */
    boolean                suppressEdits;
    /**
     * The layout line count cached by updateRealLines. updateGutterWidth and onDraw read this
     * value, not the live count.
     */
    private       int      lineCount;
    private       int      lineNumberDigits;
    private       int      lineNumberWidth;
    private       int      gutterSpacing;
    private       float    density;
    private       boolean  autoIndent;
    int                    updateDelay;
    boolean                highlightEnabled = true;
    /**
     * The number drawn for the first logical line. getDisplayLineNumber and onDraw count up from
     * it.
     */
    private       int      firstLineNumber  = 1;
    private       FindListener findListener;

    /**
     * One entry per layout line. An entry is true when that line begins a logical line, meaning it
     * is the first line or it follows a line break. With wrapping, continuation lines are false.
     */
    private boolean[]  realLines;

    EditHistory     edits          = new EditHistory();
    SyntaxHighlighter highlighter;
    SearchResult      searchResult;

    final Runnable highlightRunnable = new Runnable() {
        @Override
        public void run() {
            // fall back to a default delay once the first highlight has run
            if(updateDelay == 0) {
                updateDelay = 750;
            }
            highlightNow();
        }
    };

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public boolean canRedo() {
        // Items at index position and above are ones that have been reverted and can be reapplied.
        return edits.position < edits.items.size();
    }

    public boolean canUndo() {
        // position counts the applied items, so any value above zero leaves something to revert.
        return edits.position > 0;
    }

    public void clearSearch() {
        this.searchResult = null;
    }

    /**
     * Runs on the thread pool against a snapshot of the current text, so offsets refer to the text
     * as it was at the call. Whichever task finishes last sets searchResult; each jumps to its first
     * match when it finishes.
     */
    public void search(String query) {
        new AsyncTask<String, Void, SearchResult>() {
            @Override
            protected SearchResult doInBackground(String... params) {
                // params[0] is the text snapshot and params[1] is the query, in the order passed
                // to executeOnExecutor.
                return new SearchResult.Builder(params[0]).search(params[1]);
            }

            @Override
            protected void onPostExecute(SearchResult result) {
                searchResult = result;
                // A fresh result has currentIndex -1, so this forward jump selects the first
                // match.
                jumpToMatch(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getText().toString(), query);
    }

    /**
     * Moves to the next or previous match, wrapping at both ends, then scrolls to it and selects
     * it. It returns false when there is no search or no matches. With zero matches a forward step
     * gives index 0 and a backward step gives -1, and the lookup of either throws, which is logged
     * and returns false.
     */
    public boolean jumpToMatch(boolean forward) {

        if(searchResult == null) {
            return false;
        }

        final int totalLines    = getLineCount();
        int       currentIndex  = searchResult.getCurrentIndex();

        if(forward) {
            currentIndex++;
        } else {
            currentIndex--;
        }

        final int matches = searchResult.offsets.size();

        // Wraparound with 3 matches: going forward from index 2 gives 3, which wraps to 0. Going
        // backward from 0 gives -1, which the else branch below turns into 2.
        if(currentIndex >= matches) {

            if(forward) {
                currentIndex = 0;
            } else {
                currentIndex = matches - 1;
            }
        } else {

            if(currentIndex < 0) {

                if(forward) {
                    currentIndex = 0;
                } else {
                    currentIndex = matches - 1;
                }
            }
        }

        final int offset;

        try {
            offset = searchResult.offsets.get(currentIndex);
        } catch(IndexOutOfBoundsException e) {
            Log.e("CodeEditText", "Error getting location at " + currentIndex, e);
            return false;
        }

        searchResult.setCurrentIndex(currentIndex);

        final Layout layout    = getLayout();
        int          charIndex = 0;
        int          ln        = 0;

        for(; ln < totalLines; ln++) {
            final int lineLength = (layout.getLineEnd(ln) - layout.getLineStart(ln));

            charIndex += lineLength;

            if(charIndex > offset) {
                break;
            }
        }

        // pixels is the view height divided by the line count. The scroll target is that much
        // above the top of the match's line, so the match is not pinned to the top edge.
        final int pixels   = getHeight() / totalLines;
        final int originY2 = layout.getLineTop(ln) - pixels;

        // A FindListener, when set, takes over scrolling, and the view does not move itself.
        if(findListener != null) {
            findListener.onScrollRequested(originY2);
        } else {
            scrollTo(0, originY2);
        }

        try {
            // The selection runs from the match start for the length of the stored, possibly
            // lowercased, query.
            setSelection(searchResult.offsets.get(currentIndex), searchResult.offsets.get(currentIndex) + searchResult.query.length());
        } catch(IndexOutOfBoundsException ignored) {

        }

        return true;
    }

    /**
     * Turns a layout line index into the number shown in the gutter. It steps back to the nearest
     * line that begins a logical line, then counts such lines up to it, starting from
     * firstLineNumber. With firstLineNumber 1 and realLines [T,F,T], index 1 steps back to 0 and
     * gives 1, and index 2 gives 2. Index 0 or below, or an index past the last line, returns 0.
     * realLines must already be filled by updateRealLines.
     */
    public int getDisplayLineNumber(int lineIndex) {

        if(lineIndex <= 0) {
            return 0;
        }

        final int    totalLines = getLineCount();

        for(int ln = totalLines - 1; ln >= 0; ln--) {
            if(ln == lineIndex) {
                while(!realLines[ln]) {
                    ln--;
                }

                int displayIndex = firstLineNumber - 1;

                for(int ln2 = 0; ln2 < totalLines; ln2++) {
                    if(realLines[ln2]) {
                        displayIndex++;
                    }

                    if(ln2 == ln) {
                        return displayIndex;
                    }
                }
            }
        }

        return 0;
    }


    /**
     * Any exception from the highlighter is logged here and not thrown, so a failed pass does not
     * reach the posted runnable or other callers.
     */
    public void highlight() {

        if(highlighter != null) {
            try {
                highlighter.highlight(getText());
            } catch(Exception e) {
                Log.e("CodeEditText", "Error highlighting text", e);
            }
        }
    }

    public int getCurrentCursorLine() {
        final int selStart = getSelectionStart();

        // Returns -1 when there is no cursor or no layout yet, as before the first layout pass.
        if(selStart == -1) {
            return -1;
        }

        if(getLayout() == null) {
            return -1;
        }

        return getLayout().getLineForOffset(selStart);
    }

    public EditHistory getEdits() {
        return edits;
    }

    public SyntaxHighlighter getHighlighter() {
        return highlighter;
    }

    /**
     * realLines is filled by updateRealLines, which onDraw calls, so this count reflects the
     * layout as of the last draw.
     */
    public int getRealLineCount() {
        int i = 0;

        for(boolean b : realLines) {
            if(b) {
                i++;
            }
        }

        return i;
    }

    public boolean[] getRealLines() {
        // Returns the field itself, so writes by the caller change the array that onDraw and
        // getDisplayLineNumber read.
        return realLines;
    }

    public int getUpdateDelay() {
        return updateDelay;
    }

    /**
     * XML attributes win over the values stored in EditorPreferences. The code returns early in
     * the layout editor, before it loads fonts, attaches the watchers or creates a highlighter.
     */
    protected void initialize(Context context, AttributeSet attrs) {

        final EditorPreferences prefs = new EditorPreferences(getContext());
        final TypedArray        a     = context.obtainStyledAttributes(attrs, R.styleable.a);

        showLineNumbers = a.getBoolean(R.styleable.a_g, prefs.isLineNumbers());
        wrapLines = a.getBoolean(R.styleable.a_l, prefs.isLineWrap());

        final int     textSize         = a.getInt(R.styleable.a_k, prefs.getTextSize());
        final boolean editHistory      = a.getBoolean(R.styleable.a_f, true);
        final boolean highlighterOn    = a.getBoolean(R.styleable.a_i, prefs.isSyntaxHighlight());
        final String  syntaxExt        = a.getString(R.styleable.a_c);
        final String  fontName         = a.getString(R.styleable.a_e);
        final String  highlighterTheme = a.getString(R.styleable.a_j);

        final String  theme            = (highlighterTheme != null ? highlighterTheme : "syntaxcolorthemes/notepadplusplus.json");
        final int     editHistoryRange = a.getInt(R.styleable.a_h, 1000);

        // Auto-indent defaults to on only when a syntax extension attribute is given.
        autoIndent = a.getBoolean(R.styleable.a_b, !TextUtils.isEmpty(syntaxExt));

        density = getContext().getResources().getDisplayMetrics().density;
        // At density 2.0 this gives 8 px of padding and a 2 px gutter spacing.
        padding = (int)Math.round(density * 4.0);
        gutterSpacing = (int)Math.round(density * 1.0);

        a.recycle();

        lineHighlightPaint.setColor(Color.BLACK);
        lineHighlightPaint.setAlpha(45);

        lineNumberPaint.setColor(Color.GRAY);
        lineNumberPaint.setTextAlign(Paint.Align.RIGHT);
        lineNumberPaint.setTypeface(Typeface.MONOSPACE);
        lineNumberPaint.setAntiAlias(true);

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setSingleLine(false);
        setHorizontallyScrolling(!wrapLines);
        // This calls the overridden setTextSize, which scales the line-number paint by density.
        // That is why density must be set above before this line.
        setTextSize(textSize);
        setGravity(Gravity.TOP);

        if(isInEditMode()) {
            return;
        }

        final String fontFamily = fontName == null ? prefs.getFontFamily() : fontName;

        try {
            // Any failure creating the typeface is ignored, which leaves the default font in
            // place.
            setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        } catch(Throwable ignored) {

        }

        // Without edit history, suppressEdits stays false and EditWatcher records nothing.
        if(editHistory) {
            addTextChangedListener(new EditWatcher());
            edits.setLimit(editHistoryRange);
            suppressEdits = true;
        }

        postInvalidate();
        refreshDrawableState();

        // Both the top padding and the starting gutter width take the plain padding value.
        int paddingtop = gutterWidth = padding;

        if(showLineNumbers) {
            // The gutter gets one number-text-size per digit of the line count, plus density and
            // gutterSpacing. For 1 line at a 24 px number size, density 2 and spacing 2, that is
            // 24 + 2 + 2 = 28 px.
            gutterWidth = (int)(Integer.toString(getLineCount()).length() * lineNumberPaint.getTextSize() + density) + gutterSpacing;
            setPadding(gutterWidth, paddingtop, paddingtop, paddingtop);
        } else {
            setPadding(gutterWidth, padding, padding, padding);
        }

        setBackground(null);

        addTextChangedListener(new HighlightWatcher(this));

        if(highlighterOn) {
            // The theme is loaded from the app assets. A missing extension is passed as an empty
            // string.
            setHighlighter(SyntaxHighlighter.create(SyntaxColorTheme.fromAsset(context.getAssets(), theme), syntaxExt == null ? "" : syntaxExt));
        }
    }

    protected void insertText(String text) {
        // Negative selection values are clamped to 0 and the ends are put in order, since a
        // selection can run backward. The replacement then covers the selection or inserts at the
        // cursor.
        int start = Math.max(getSelectionStart(), 0);
        int end   = Math.max(getSelectionEnd(), 0);

        getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
    }

    public boolean isWrapLines() {
        return wrapLines;
    }

    /**
     * Copies the leading whitespace of the current line, up to the cursor, onto the new line, and
     * adds four spaces when the character before the cursor is '{'. For a line "  if (x) {" with
     * the cursor at its end, the new line gets 6 spaces.
     */
    protected boolean handleEnterKey(int keyCode, KeyEvent event) {

        if(!autoIndent) {
            return super.onKeyDown(keyCode, event);
        }

        boolean handled = false;

        try {
            final Layout layout = getLayout();
            final int    line   = getCurrentCursorLine();
            final int    start  = layout.getLineStart(line);
            final int    sel    = getSelectionStart();
            final String str    = getText().toString();
            final String txt2Cr = str.substring(start, sel);
            String whitespace = "";

            // Copying stops at the first non-whitespace character. If everything before the cursor
            // is whitespace, all of it is copied.
            for(char c : txt2Cr.toCharArray()) {

                if(Character.isWhitespace(c)) {
                    whitespace += c;
                } else {
                    break;
                }
            }

            String extra = "";

            if(str.charAt(sel - 1) == '{') {
                extra = whitespace + "    ";
            } else {
                extra = whitespace;
            }

            // The default handler inserts the line break first, so the indent lands at the start
            // of the new line.
            handled = super.onKeyDown(keyCode, event);
            this.insertText(extra);

            return true;
        } catch(Exception e) {
            // With the cursor at offset 0, charAt(-1) throws before the key is handled, so the
            // default handling runs without indent. If the throw happens after the key was
            // handled, Enter is not sent a second time.
            if(!handled) {
                return super.onKeyDown(keyCode, event);
            }
        }

        return true;
    }

    /**
     * Reapplies one recorded edit. The item at position 5 with oldText "ab" and newText "xyz"
     * replaces range 5..7 with "xyz" and puts the cursor at 8. A null oldText counts as length 0.
     */
    public void redo() {
        final EditItem item = edits.undo();

        if(item == null) {
            return;
        }

        final Editable text = getEditableText();
        final int      start = item.position;
        final int      end   = start + (item.oldText != null ? item.oldText.length() : 0);

        // Clearing suppressEdits keeps EditWatcher from recording this replacement as a new edit,
        // which would cut off the rest of the history.
        suppressEdits = false;
        text.replace(start, end, item.newText);
        suppressEdits = true;
        // Every UnderlineSpan over the whole text is removed after the replacement, not just those
        // in the changed range.
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);

        for(UnderlineSpan span : spans) {
            text.removeSpan(span);
        }

        Selection.setSelection(text, start + (item.newText != null ? item.newText.length() : 0));
    }

    /**
     * highlightEnabled is false during the pass, so a text change made during it does not schedule
     * another highlightRunnable.
     */
    public void highlightNow() {
        this.highlightEnabled = false;
        this.highlight();
        this.highlightEnabled = true;
    }

    /**
     * Reverts one recorded edit. Using the same item (5, "ab", "xyz"), this replaces 5..8 with
     * "ab" and puts the cursor at 7.
     */
    public void undo() {
        final EditItem item = edits.redo();

        if(item == null) {
            return;
        }

        final Editable text  = getEditableText();
        final int      start = item.position;
        final int      end   = start + (item.newText != null ? item.newText.length() : 0);

        suppressEdits = false;
        text.replace(start, end, item.oldText);
        suppressEdits = true;

        final UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);

        for(UnderlineSpan span : spans) {
            text.removeSpan(span);
        }

        Selection.setSelection(text, start + (item.oldText != null ? item.oldText.length() : 0));
    }

    /**
     * Reads the cached lineCount, so it must run after updateRealLines, as onDraw does. The
     * padding is reset only when the width changes. With line numbers off, only the field is
     * updated and the padding stays as it is.
     */
    protected void updateGutterWidth() {
        if(showLineNumbers) {
            int newWidth = (int)(Integer.toString(lineCount).length() * lineNumberPaint.getTextSize() + density);

            if(gutterWidth != newWidth) {
                gutterWidth = newWidth + gutterSpacing;
                setPadding(gutterWidth, padding, padding, padding);
            }
        } else {
            gutterWidth = padding + gutterSpacing;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The order matters: realLines and lineCount must be current before the gutter width, the
        // number width and the loop read them.
        this.getDrawingRect(drawingRect);
        updateRealLines();

        int cursorLine = getCurrentCursorLine();

        updateGutterWidth();

        if(Integer.toString(lineCount).length() != lineNumberDigits) {
            lineNumberDigits = Integer.toString(lineCount).length();
            // The width grows with the digit count. For 3 digits at a 24 px number size it is 3 ×
            // 24 × 0.75 = 54 px, which is the right-aligned x of each number.
            lineNumberWidth = (int)(lineNumberDigits * lineNumberPaint.getTextSize() * 0.75f);
        }

        int displayLineIndex = firstLineNumber;

        for(int i = 0; i < lineCount; i++) {
            int baseLine = getLineBounds(i, lineBounds);

            if(cursorLine == i && isFocused()) {
                canvas.drawRect(lineBounds, lineHighlightPaint);
            }

            if(showLineNumbers) {

                // Without wrapping, each layout line gets a number. With wrapping, only lines that
                // begin a logical line get one, so continuation lines stay blank.
                if(!wrapLines || realLines[i]) {
                    final String str = Integer.toString(displayLineIndex);
                    displayLineIndex++;
                    canvas.drawText(str, lineNumberWidth, baseLine, lineNumberPaint);
                }

                // The separator sits padding px to the right of the numbers and spans the full
                // visible height.
                canvas.drawLine(lineNumberWidth + padding, drawingRect.top, lineNumberWidth + padding, drawingRect.bottom, lineNumberPaint);
            }
        }

        // The text is drawn last, so it appears over the line highlight and the gutter.
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+X, Ctrl+V, Ctrl+C and Ctrl+A map to the standard menu actions. Ctrl+Z and Ctrl+S
        // are consumed even when they do nothing.
        if(event.isCtrlPressed()) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_X:
                    return onTextContextMenuItem(android.R.id.cut);
                case KeyEvent.KEYCODE_V:
                    return onTextContextMenuItem(android.R.id.paste);
                case KeyEvent.KEYCODE_C:
                    return onTextContextMenuItem(android.R.id.copy);
                case KeyEvent.KEYCODE_Z:

                    if(canUndo()) {
                        return onTextContextMenuItem(R.id.d);
                    }

                    return true;
                case KeyEvent.KEYCODE_Y:

                    if(canRedo()) {
                        return onTextContextMenuItem(R.id.c);
                    }

                // Ctrl+Y also lands here when there is nothing to reapply, so the key is consumed
                // either way.
                case KeyEvent.KEYCODE_S:
                    return true;
                case KeyEvent.KEYCODE_A:
                    return onTextContextMenuItem(android.R.id.selectAll);
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }

        switch(keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return handleEnterKey(keyCode, event);
            case KeyEvent.KEYCODE_TAB:
                // Tab inserts four spaces in place of a tab character and consumes the key.
                this.insertText("    ");
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Releases of the same keys that onKeyDown handles are consumed, so the default handling
        // sees neither press nor release.
        if(event.isCtrlPressed()) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_X:
                case KeyEvent.KEYCODE_V:
                case KeyEvent.KEYCODE_Z:
                case KeyEvent.KEYCODE_C:
                case KeyEvent.KEYCODE_Y:
                case KeyEvent.KEYCODE_S:
                case KeyEvent.KEYCODE_A:
                    return true;
                default:
                    return super.onKeyUp(keyCode, event);
            }
        }

        switch(keyCode) {
            // Tab falls through to Enter, so both releases are consumed.
            case KeyEvent.KEYCODE_TAB:

            case KeyEvent.KEYCODE_ENTER:
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // If the state is not a Bundle, the current history is kept.
        EditHistory restoredEdits = edits;

        if(state instanceof Bundle) {
            final Bundle bundle = (Bundle)state;
            state = bundle.getParcelable("state");
            restoredEdits = bundle.getParcelable("edits");
            searchResult = bundle.getParcelable("matches");
            highlighter = bundle.getParcelable("highlighter");
        }

        super.onRestoreInstanceState(state);
        // The history is assigned after super restores the text. super sets the text through
        // setText, which clears edits, and doing it in this order keeps that clear from wiping the
        // restored history.
        edits = restoredEdits;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The keys used here must match the ones onRestoreInstanceState reads.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("state", super.onSaveInstanceState());
        bundle.putParcelable("edits", edits);
        bundle.putParcelable("matches", searchResult);
        bundle.putParcelable("highlighter", highlighter);

        return bundle;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        // R.id.d reverts through undo() and R.id.c reapplies through redo(). onKeyDown maps Ctrl+Z
        // to R.id.d and Ctrl+Y to R.id.c.
        if(id == R.id.d) {
            this.undo();
        } else if(id == R.id.c) {
            this.redo();
        } else {
            return super.onTextContextMenuItem(id);
        }

        return true;
    }

    public void updateRealLines() {

        // Recomputes only on the first call or when the layout line count changes. If there is no
        // layout yet, the array is allocated and left all false.
        if(realLines == null || lineCount != getLineCount()) {
            lineCount = getLineCount();
            boolean readLines[] = realLines = new boolean[lineCount];
            Layout      layout = getLayout();
            String      str    = this.getText().toString();

            if(layout == null || lineCount == 0) {
                return;
            }

            readLines[0] = true;

            for(int ln = 1; ln < lineCount; ln++) {
                // A layout line begins a logical line when the character just before its start is
                // a line break. In "abcdef\nx" wrapped after "abc", the lines start at 0, 3 and 7,
                // which gives [T,F,T].
                char c = str.charAt(layout.getLineStart(ln) - 1);
                readLines[ln] = c == '\n' || c == '\r';
            }
        }
    }

    public void setAutoIndent(boolean autoIndent) {
        this.autoIndent = autoIndent;
    }

    public void setColorTheme(SyntaxColorTheme theme) {
        if(this.highlighter != null) {
            this.highlighter.setColorTheme(theme);
        }

        // The colors are applied even when there is no highlighter. highlightNow then reruns any
        // existing highlighter with the new theme.
        setBackgroundColor(theme.backgroundColor);
        setTextColor(theme.textColor);
        highlightNow();
    }

    public void setExtension(String syntaxExt) {
        if(highlighter != null) {
            // Changing the extension builds a new highlighter with the current theme. It has no
            // effect while highlighting is off.
            setHighlighter(SyntaxHighlighter.create(highlighter.getColorTheme(), syntaxExt));
        }
    }

    protected void setFindCallback(FindListener listener) {
        this.findListener = listener;
    }

    public void setHighlighter(SyntaxHighlighter highlighter) {
        // When highlighting is turned off, the old highlighter clears its spans from the text
        // first.
        if(highlighter == null && this.highlighter != null) {
            this.highlighter.clearHighlight(getText());
        }

        this.highlighter = highlighter;

        if(highlighter != null) {
            setBackgroundColor(highlighter.getColorTheme().backgroundColor);
            setTextColor(highlighter.getColorTheme().textColor);
        }
    }

    public void setRequestSaveListener(SaveRequestListener listener) {
    }

    public void setShowLineNumbers(boolean showLineNumbers) {
        this.showLineNumbers = showLineNumbers;
        // The left padding is reset to the plain padding here. updateGutterWidth, run on the next
        // draw, widens it again when numbers are on.
        setPadding(padding, padding, padding, padding);
        invalidate();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Loading text is not recorded as an edit, the history is emptied, and the caller's
        // recording state is restored afterwards.
        final boolean ignoreEdits = suppressEdits;
        suppressEdits = false;

        super.setText(text, type);

        // This can run from the superclass constructor before field initializers have run, so
        // edits may still be null.
        if(edits != null) {
            edits.items.clear();
            edits.position = 0;
        }

        suppressEdits = ignoreEdits;
    }

    @Override
    public void setTextSize(float size) {
        // Line numbers are drawn at 85% of the scaled text size, and their width is recomputed for
        // the current digit count.
        lineNumberPaint.setTextSize(size * density * 0.85f);
        lineNumberDigits = Integer.toString(lineCount).length();
        lineNumberWidth = (int)(lineNumberDigits * lineNumberPaint.getTextSize() * 0.75f);

        super.setTextSize(size);
    }

    public void setUpdateDelay(int updateDelay) {
        this.updateDelay = updateDelay;
    }

    public void setWrapLines(boolean wrapLines) {
        this.wrapLines = wrapLines;
        setHorizontallyScrolling(!wrapLines);
    }

    /**
     * items holds the recorded edits in order. position counts those currently applied, and items
     * at position and above have been reverted. A limit of -1 means no cap.
     */
    public static final class EditHistory implements Parcelable {

        final LinkedList<EditItem> items = new LinkedList<EditItem>();
        int                        position;
        private       int          limit    = -1;

        EditHistory() {
            position = 0;
        }

        private void addItem(EditItem item) {
            // A new edit drops every reverted item before it is appended. With 5 items and
            // position 3, two are removed, and the new one gives 4 items at position 4.
            while (items.size() > position) {
                items.removeLast();
            }
            items.add(item);
            position++;

            if(limit >= 0) {
                trimHistory();
            }
        }

        private void trimHistory() {
            // Removes the oldest items first and moves position back to match. With limit 1000,
            // 1001 items at position 1001 become 1000 at position 1000.
            while (items.size() > limit) {
                items.removeFirst();
                position--;
            }

            if(position < 0) {
                position = 0;
            }
        }

        /**
         * Returns the reverted item at position and moves past it. CodeEditText.redo() applies
         * that item forward, so this is the reapply step.
         */
        EditItem undo() {
            if(position >= items.size()) {
                return null;
            }

            EditItem item = items.get(position);
            position++;

            return item;
        }

        /**
         * Steps position back and returns the item just before it. CodeEditText.undo() reverts
         * that item, so this is the revert step.
         */
        EditItem redo() {
            if(position == 0) {
                return null;
            }

            position--;
            return items.get(position);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        void setLimit(int limit) {
            this.limit = limit;

            // Lowering the limit trims the existing history right away.
            if(limit >= 0) {
                trimHistory();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as list, position, limit, which the Parcel constructor reads back in the
            // same order.
            dest.writeList(items);
            dest.writeInt(position);
            dest.writeInt(limit);
        }

        public static final Creator<EditHistory> CREATOR = new Creator<EditHistory>() {
            @Override
            public EditHistory createFromParcel(Parcel source) {
                return new EditHistory(source);
            }

            @Override
            public EditHistory[] newArray(int size) {
                return new EditHistory[size];
            }
        };

        EditHistory(Parcel in) {
            in.readList(items, EditItem.class.getClassLoader());
            position = in.readInt();
            limit = in.readInt();
        }
    }

    /**
     * One replacement: at position, oldText was replaced by newText. oldText is empty for a pure
     * insert, and newText is empty for a pure delete.
     */
    public static final class EditItem implements Parcelable {

        final int          position;
        final CharSequence oldText;
        final CharSequence newText;

        EditItem(int position, CharSequence oldText, CharSequence newText) {
            this.position = position;
            this.oldText = oldText;
            this.newText = newText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
            dest.writeValue(this.oldText);
            dest.writeValue(this.newText);
        }

        public static final Creator<EditItem> CREATOR = new Creator<EditItem>() {
            @Override
            public EditItem createFromParcel(Parcel source) {
                return new EditItem(source);
            }

            @Override
            public EditItem[] newArray(int size) {
                return new EditItem[size];
            }
        };

        EditItem(Parcel in) {
            position = in.readInt();
            this.oldText = (CharSequence)in.readValue(CharSequence.class.getClassLoader());
            this.newText = (CharSequence)in.readValue(CharSequence.class.getClassLoader());
        }
    }

    /**
     * Together the two callbacks record each change. beforeTextChanged keeps the text about to be
     * replaced, and onTextChanged pairs it with the inserted text. Typing "x" at 4 records (4, "",
     * "x"), and replacing "ab" at 2 with "c" records (2, "ab", "c").
     */
    private final class EditWatcher implements TextWatcher {

        private CharSequence removedText;

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            if(!suppressEdits) {
                return;
            }

            // count characters from start are about to be replaced. This is saved here because
            // they are gone by onTextChanged.
            removedText = s.subSequence(start, count + start);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(!suppressEdits) {
                return;
            }

            // count characters from start are the new text, which now sits at the position where
            // the removed text was.
            EditItem item = new EditItem(start, removedText, s.subSequence(start, count + start));
            edits.addItem(item);
        }
    }

    public static interface SaveRequestListener {

    }

    /**
     * Receives the y position a search jump wants to scroll to, in place of the view scrolling
     * itself.
     */
    public static interface FindListener {
        void onScrollRequested(int originY);
    }
}
