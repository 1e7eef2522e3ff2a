/*
 * Colors text with a grammar passed in by the caller, unlike the other highlighters here, which
 * each construct their own. initHighlighters pairs six theme attributes with the grammar's
 * patterns. highlight runs symbols, numbers, the keyword and builtin rules, strings, and comments
 * last. The keyword and builtin rules are skipped when the grammar gives them no pattern.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

import rules.PatternRule;

import grammars.GlobalGrammar;

public class GlobalHighlighter extends SyntaxHighlighter<GlobalGrammar> {

  /**
   * Colors comment-pattern matches with the comment attribute and defaultOption; highlight calls
   * it last.
   */
  private PatternRule keywordRule;
  /**
   * Colors keyword matches; the grammar may give no pattern for it.
   */
  private PatternRule optionalRule;
  /**
   * Colors number-pattern matches with the number attribute.
   */
  private PatternRule commentRule;
  private PatternRule stringRule;
  /**
   * Colors symbol-pattern matches; highlight calls it first.
   */
  private PatternRule numberRule;
  /**
   * Colors builtin matches; the grammar may give no pattern for it.
   */
  private PatternRule trailingRule;

  /**
   * Rebuilds a highlighter from a Parcel through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<GlobalHighlighter> CREATOR = new Parcelable.Creator<GlobalHighlighter>() {
    @Override
    public GlobalHighlighter createFromParcel(Parcel source) {
      return new GlobalHighlighter(source);
    }

    @Override
    public GlobalHighlighter[] newArray(int size) {
      return new GlobalHighlighter[size];
    }
  };

  public GlobalHighlighter(@NonNull SyntaxColorTheme colorTheme, @NonNull GlobalGrammar grammar,
      @Nullable String typeface) {
    super(colorTheme, grammar, typeface);
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);

    numberRule.highlight(editable);
    commentRule.highlight(editable);

    // When the grammar has no keyword or builtin pattern, that rule is skipped rather than run
    // with a null pattern.
    if (optionalRule.pattern != null) {
      optionalRule.highlight(editable);
    }

    if (trailingRule.pattern != null) {
      trailingRule.highlight(editable);
    }

    stringRule.highlight(editable);
    keywordRule.highlight(editable);

    return editable;
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme colorTheme, GlobalGrammar grammar) {
    super.initHighlighters(colorTheme, grammar);
    keywordRule = new PatternRule(colorTheme.comment, grammar.commentPattern()).setOption(defaultOption);
    optionalRule = new PatternRule(colorTheme.keyword, grammar.keywordPattern());
    commentRule = new PatternRule(colorTheme.number, grammar.numberPattern());
    stringRule = new PatternRule(colorTheme.string, grammar.stringPattern()).setOption(defaultOption);
    numberRule = new PatternRule(colorTheme.symbol, grammar.symbolPattern());
    trailingRule = new PatternRule(colorTheme.builtin, grammar.builtinPattern());
  }

  protected GlobalHighlighter(Parcel in) {
    super(in);
  }
}
