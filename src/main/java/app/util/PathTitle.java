/*
 * Builds a styled CharSequence with a SpannableStringBuilder and two parallel stacks: a begin
 * pushes a span and the text length where it starts, and end pops both and spans them up to the
 * current end. Runs can nest, and each begin needs exactly one end, inner ones first.
 */
package app.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayDeque;

/**
 * Builds a styled title or message: plain text, bold, italic or coloured runs and line breaks.
 * Each begin...() opens a run that the next {@link #end()} closes.
 */
public class PathTitle {

  private final SpannableStringBuilder text = new SpannableStringBuilder();
  /**
   * spans and starts always grow and shrink together, and the top of each belongs to the innermost
   * open run.
   */
  private final ArrayDeque<Object> spans = new ArrayDeque<>();
  private final ArrayDeque<Integer> starts = new ArrayDeque<>();

  public PathTitle append(CharSequence value) {
    text.append(value);
    return this;
  }

  public PathTitle appendChar(char c) {
    text.append(c);
    return this;
  }

  public PathTitle appendBold(CharSequence value) {
    return beginBold().append(value).end();
  }

  public PathTitle appendColored(int color, CharSequence value) {
    return begin(new ForegroundColorSpan(color)).append(value).end();
  }

  public PathTitle beginBold() {
    return begin(new StyleSpan(Typeface.BOLD));
  }

  public PathTitle beginItalic() {
    return begin(new StyleSpan(Typeface.ITALIC));
  }

  private PathTitle begin(Object span) {
    spans.push(span);
    starts.push(text.length());
    return this;
  }

  /** Closes the last opened run. */
  public PathTitle end() {
    // Example: after "Copy ", appendBold("a.txt") spans bold over 5 to 10; EXCLUSIVE_EXCLUSIVE
    // keeps later text outside the run. An end with no open run throws NoSuchElementException from
    // pop.
    text.setSpan(spans.pop(), starts.pop(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return this;
  }

  public PathTitle newLine() {
    text.append('\n');
    return this;
  }

  public CharSequence build() {
    // The builder itself is returned, so appending after build changes the result already handed
    // out.
    return text;
  }

}
