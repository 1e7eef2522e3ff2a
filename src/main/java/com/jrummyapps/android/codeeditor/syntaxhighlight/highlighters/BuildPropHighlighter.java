/*
 * Colors build.prop-style text in an Editable by running regex rules built from a BuildPropGrammar
 * and a color theme. initHighlighters pairs each theme attribute with a grammar pattern and stores
 * the rules in fields. highlight runs the base class pass and then those rules, so the fields must
 * be set before it is called. Number matches go through a nested rule that checks the text around
 * each match before styling it.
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

import grammars.BuildPropGrammar;

public class BuildPropHighlighter extends SyntaxHighlighter<BuildPropGrammar> {

  /**
   * Colors property-key matches with the theme's propertyKey attribute.
   */
  private PatternRule stringRule;
  private PatternRule keywordRule;
  /**
   * Colors comment-pattern matches with the comment attribute and defaultOption; it runs last in
   * highlight.
   */
  private PatternRule identifierRule;
  /**
   * Colors number-pattern matches, but only those that pass the checks in NumberHighlighter.
   */
  private NumberHighlighter numberRule;
  /**
   * Colors separator matches with the symbol attribute.
   */
  private PatternRule valueRule;

  /**
   * Rebuilds a highlighter from a Parcel through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<BuildPropHighlighter> CREATOR = new Parcelable.Creator<BuildPropHighlighter>() {
    @Override
    public BuildPropHighlighter createFromParcel(Parcel source) {
      return new BuildPropHighlighter(source);
    }

    @Override
    public BuildPropHighlighter[] newArray(int size) {
      return new BuildPropHighlighter[size];
    }
  };

  public BuildPropHighlighter(@NonNull SyntaxColorTheme colorTheme, @Nullable String typeface) {
    super(colorTheme, new BuildPropGrammar(), typeface);
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    stringRule.highlight(editable);
    numberRule.highlight(editable);
    keywordRule.highlight(editable);
    valueRule.highlight(editable);
    identifierRule.highlight(editable);
    return editable;
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme colorTheme, BuildPropGrammar grammar) {
    super.initHighlighters(colorTheme, grammar);
    stringRule = new PatternRule(colorTheme.propertyKey, grammar.propertyKeyPattern());
    keywordRule = new PatternRule(colorTheme.key, grammar.keyPattern());
    identifierRule = new PatternRule(colorTheme.comment, grammar.commentPattern()).setOption(defaultOption);
    numberRule = new NumberHighlighter(colorTheme.number, grammar.numberPattern());
    valueRule = new PatternRule(colorTheme.symbol, grammar.separatorPattern());
  }

  protected BuildPropHighlighter(Parcel in) {
    super(in);
  }

  /**
   * Styles a number match only when the character at end + 1 is whitespace, or else when the text
   * from one character after the match start up to the next newline parses as a float.
   */
  private static class NumberHighlighter extends PatternRule {

    NumberHighlighter(ThemeAttribute theme, Pattern pattern) {
      super(theme, pattern);
    }

    @Override
    public void highlight(Editable editable) {
      String editableString = editable.toString();
      int length = editableString.length();
      Matcher matcher = pattern.matcher(editable);
      while (matcher.find()) {
        int index = matcher.end();
        // Matches ending in the last two characters are skipped: with length 10, a match ending at
        // 9 gives 9 + 1 < 10, which is false.
        if (index + 1 < length) {
          if (Character.isWhitespace(editableString.charAt(index + 1))) {
            applyStyle(editable, matcher.start(), index);
          } else {
            try {
              // otherwise the rest of the line after the first matched character must parse as a float
              int startIndex = matcher.start();
              String rest = editableString.substring(startIndex);
              // Example: for a match starting at 2 in "x=1.5\n", rest is "1.5\n" and
              // rest.substring(1, 3) is ".5", which parses. With no later newline, indexOf gives
              // -1, substring throws, and the match stays unstyled.
              Float.parseFloat(rest.substring(1, rest.indexOf("\n")));
              applyStyle(editable, startIndex, index);
            } catch (Exception ignored) {
              // not a number
            }
          }
        }
      }
    }
  }
}
