/*
 * Colors shell scripts in an Editable with regex rules built from a ShellGrammar and theme
 * attributes, plus two custom passes. initHighlighters creates the rules. highlight runs the base
 * pass, then options, numbers, keywords, operators, builtins, strings, comments, variables, the
 * first shebang match, and heredocs last. The heredoc pass finds each opening match, reads its
 * delimiter word, and styles the opening part and the body through the closing delimiter with two
 * different rules.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rules.PatternRule;

import grammars.ShellGrammar;

public class ShellHighlighter extends SyntaxHighlighter<ShellGrammar> {

  private PatternRule variableRule;
  private PatternRule stringRule;
  /**
   * Styles each heredoc's opening part with the heredoc rule, and its body and closing line with
   * the heredocContent rule.
   */
  private HeredocHighlighter heredocRules;
  private PatternRule keywordRule;
  /**
   * Colors number-pattern matches with the number attribute.
   */
  private PatternRule commentRule;
  /**
   * Colors option-pattern matches with the annotation attribute; highlight calls it first.
   */
  private PatternRule numberRule;
  private PatternRule operatorRule;
  /**
   * Styles only the first shebang match in the text.
   */
  private FirstMatchHighlighter firstMatchRule;
  /**
   * Colors string-pattern matches with the string attribute and defaultOption.
   */
  private PatternRule functionRule;
  private PatternRule builtinRule;

  /**
   * Rebuilds a highlighter from a Parcel through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<ShellHighlighter> CREATOR = new Parcelable.Creator<ShellHighlighter>() {
    @Override
    public ShellHighlighter createFromParcel(Parcel source) {
      return new ShellHighlighter(source);
    }

    @Override
    public ShellHighlighter[] newArray(int size) {
      return new ShellHighlighter[size];
    }
  };

  public ShellHighlighter(@NonNull SyntaxColorTheme colorTheme, @Nullable String typeface) {
    super(colorTheme, new ShellGrammar(), typeface);
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);

    numberRule.highlight(editable);
    commentRule.highlight(editable);
    keywordRule.highlight(editable);
    operatorRule.highlight(editable);
    builtinRule.highlight(editable);
    functionRule.highlight(editable);
    stringRule.highlight(editable);
    variableRule.highlight(editable);
    firstMatchRule.highlight(editable);
    heredocRules.highlight(editable);

    return editable;
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme colorTheme, ShellGrammar grammar) {
    super.initHighlighters(colorTheme, grammar);
    // This local is the heredoc opening rule and shadows the commentRule field. That is why the
    // number rule below is assigned through this.commentRule.
    PatternRule commentRule = new PatternRule(colorTheme.heredoc, grammar.heredocPattern()).setOption(defaultOption);
    // Gets no pattern, because HeredocHighlighter uses it only through applyStyle with ranges it
    // computes.
    PatternRule commandRule = new PatternRule(colorTheme.heredocContent).setOption(defaultOption);
    variableRule = new PatternRule(colorTheme.variable, grammar.variablePattern()).setOption(defaultOption);
    // Colors comment-pattern matches with the comment attribute and defaultOption.
    stringRule = new PatternRule(colorTheme.comment, grammar.commentPattern()).setOption(defaultOption);
    heredocRules = new HeredocHighlighter(commentRule, commandRule);
    keywordRule = new PatternRule(colorTheme.keyword, grammar.keywordPattern());
    this.commentRule = new PatternRule(colorTheme.number, grammar.numberPattern());
    numberRule = new PatternRule(colorTheme.annotation, grammar.optionPattern());
    operatorRule = new PatternRule(colorTheme.operator, grammar.operatorPattern());
    firstMatchRule = new FirstMatchHighlighter(colorTheme.shebang, grammar.shebangPattern());
    functionRule = new PatternRule(colorTheme.string, grammar.stringPattern()).setOption(defaultOption);
    builtinRule = new PatternRule(colorTheme.builtin, grammar.builtinPattern());
  }

  protected ShellHighlighter(Parcel in) {
    super(in);
  }

  /**
   * Walks the text one heredoc at a time. After styling one, it cuts the string after the closing
   * delimiter and keeps indexOffset, so offsets found in the shorter string map back to the
   * Editable.
   */
  private static class HeredocHighlighter {

    private final PatternRule heredocStartRule;
    private final PatternRule heredocEndRule;

    HeredocHighlighter(PatternRule heredocStartRule,
        PatternRule heredocEndRule) {
      this.heredocStartRule = heredocStartRule;
      this.heredocEndRule = heredocEndRule;
    }

    /**
     * Returns offsets relative to editableString: openStart is start, openEnd is past the
     * delimiter word, closeStart is the end of the opening line's identifier, and closeEnd is past
     * the closing delimiter. Returns null when the closing line is not inside the match. A first
     * line shorter than two characters makes substring throw.
     */
    private HeredocRange findHeredoc(String editableString, int start, int end) {

      String code = editableString.substring(start, end);
      // the delimiter word follows the two-character operator on the first line
      String identifier = code.split("\r?\n")[0].substring(2);

      // Collects the delimiter: letters, then digits only after a letter, up to the first
      // whitespace after a letter. Quotes and other symbols are dropped but still advance offset,
      // so "<<'EOF'" gives delimiter EOF with the quotes inside the opening span.
      StringBuilder nullString = new StringBuilder();
      char[] chars = identifier.toCharArray();

      // offset stops moving once the delimiter ends, while endIdx counts every identifier
      // character, so endIdx - offset is the count of characters after the delimiter.
      int offset = start + 2;
      int endIdx = offset;
      boolean done = false;
      boolean hasLetters = false;

      for (char c : chars) {
        if (Character.isWhitespace(c)) {
          if (hasLetters) {
            done = true;
          }
        } else if (Character.isLetter(c) && !done) {
          nullString.append(c);
          hasLetters = true;
        } else if (Character.isDigit(c) && hasLetters && !done) {
          nullString.append(c);
        }

        if (!done) {
          offset++;
        }
        endIdx++;
      }

      // Searched only inside the matched text, so the closing line must be part of the heredoc
      // pattern's match.
      int nextStart = code.indexOf("\n" + nullString.toString());
      if (nextStart == -1) {
        return null;
      }

      // Example: for a match "<<EOF\nhi\nEOF" at 4..16, identifier is "EOF" and offset = endIdx =
      // 9. nextStart is 8, so closeEnd = 8 + (3 + 4 - 0 + 1) = 16, and the range is (4, 9, 9, 16).
      int closeEnd = nextStart + (identifier.length() + start - (endIdx - offset) + 1);
      return new HeredocRange(start, offset, endIdx, closeEnd);
    }

    public void highlight(Editable editable) {
      String editableString = editable.toString();
      int indexOffset = 0;

      // Each pass searches from the start of the remaining string. Cutting at closeEnd, which lies
      // past the match start, moves the loop forward. An unclosed heredoc or any exception ends
      // the whole pass.
      while (true) {

        Matcher matcher = heredocStartRule.pattern.matcher(editableString);
        if (!matcher.find()) {
          return;
        }

        try {
          HeredocRange heredocRange = findHeredoc(editableString, matcher.start(), matcher.end());
          if (heredocRange != null) {
            heredocStartRule.applyStyle(editable, heredocRange.openStart + indexOffset, heredocRange.openEnd + indexOffset);
            heredocEndRule.applyStyle(editable, heredocRange.closeStart + indexOffset, heredocRange.closeEnd + indexOffset);
            editableString = editableString.substring(heredocRange.closeEnd);
            indexOffset += heredocRange.closeEnd;
          }
          if (heredocRange == null) {
            return;
          }
        } catch (Exception ignored) {
          return;
        }
      }
    }

    /**
     * Holds offsets relative to the string given to findHeredoc; highlight adds indexOffset before
     * styling.
     */
    private static class HeredocRange {

      private final int openStart;
      private final int openEnd;
      private final int closeStart;
      private final int closeEnd;

      private HeredocRange(int openStart, int openEnd, int closeStart, int closeEnd) {
        this.openStart = openStart;
        this.openEnd = openEnd;
        this.closeStart = closeStart;
        this.closeEnd = closeEnd;
      }
    }
  }

  /**
   * Uses find once instead of looping, so only the earliest match in the text gets the style.
   */
  private static class FirstMatchHighlighter extends PatternRule {

    public FirstMatchHighlighter(ThemeAttribute theme, Pattern pattern) {
      super(theme, pattern);
      setOption(defaultOption);
    }

    @Override
    public void highlight(Editable editable) {
      Matcher matcher = pattern.matcher(editable);
      if (matcher.find()) {
        applyStyle(editable, matcher.start(), matcher.end());
      }
    }
  }
}
