/*
 * Finds pattern matches in an editable and lays colour and style spans over each one. Several
 * rules can run over the same text. A rule with OPTION_REPLACE first clears the colour and style
 * spans lying wholly inside its match, so its own look takes over there.
 */
package rules;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Styles every match of a pattern with one theme attribute.
 */
public class PatternRule {

  /**
   * Option flag: before styling a match, remove the highlight spans that earlier rules left inside
   * it, so this rule's style wins over the whole match (used for comments and strings).
   */
  public static final int OPTION_REPLACE = 1;

  public final Pattern pattern;
  protected final ThemeAttribute attribute;
  /**
   * Replaced whole by setOption rather than OR-ed in.
   */
  private int option;

  public PatternRule(ThemeAttribute attribute) {
    this(attribute, null);
  }

  public PatternRule(ThemeAttribute attribute, Pattern pattern) {
    this.attribute = attribute;
    this.pattern = pattern;
  }

  public PatternRule setOption(int option) {
    this.option = option;
    return this;
  }

  /**
   * Styles each match. A rule without a pattern styles nothing.
   */
  public void highlight(Editable editable) {
    if (pattern == null) {
      return;
    }
    Matcher matcher = pattern.matcher(editable);
    // Each match is styled on its own. Zero-length matches reach applyStyle and are skipped there.
    while (matcher.find()) {
      applyStyle(editable, matcher.start(), matcher.end());
    }
  }

  public void applyStyle(Editable editable, int start, int end) {
    if (start >= end) {
      return;
    }
    if ((option & OPTION_REPLACE) != 0) {
      for (CharacterStyle span : editable.getSpans(start, end, CharacterStyle.class)) {
        // Only spans wholly inside the match are removed: for a match at 10–30, a span at 12–16
        // goes but one at 5–12 stays.
        if ((span instanceof ForegroundColorSpan || span instanceof BackgroundColorSpan
            || span instanceof StyleSpan)
            && editable.getSpanStart(span) >= start && editable.getSpanEnd(span) <= end) {
          editable.removeSpan(span);
        }
      }
    }
    // Exclusive ends keep the span from growing when text is typed at either edge.
    editable.setSpan(new ForegroundColorSpan(attribute.color), start, end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A background colour of 0 means no background span is added.
    if (attribute.backgroundColor != 0) {
      editable.setSpan(new BackgroundColorSpan(attribute.backgroundColor), start, end,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (attribute.bold || attribute.italic) {
      // Bold and italic together give BOLD_ITALIC; otherwise the style is whichever flag is set.
      int style = attribute.bold && attribute.italic ? Typeface.BOLD_ITALIC
          : attribute.bold ? Typeface.BOLD : Typeface.ITALIC;
      editable.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }
}
