/*
 * Colors CSS text in an Editable with four regex rules, each built from a CssGrammar pattern and a
 * theme attribute. initHighlighters creates the rules, and highlight runs the base class pass and
 * then the rules in the order selector, property, symbol, comment.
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

import grammars.CssGrammar;

public class CssHighlighter extends SyntaxHighlighter<CssGrammar> {

  private PatternRule selectorRule;
  private PatternRule propertyRule;
  /**
   * Colors symbol-pattern matches with the theme's symbol attribute.
   */
  private PatternRule valueRule;
  /**
   * Colors comment-pattern matches with the comment attribute and defaultOption.
   */
  private PatternRule colorRule;

  /**
   * Rebuilds a highlighter from a Parcel through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<CssHighlighter> CREATOR = new Parcelable.Creator<CssHighlighter>() {
    @Override
    public CssHighlighter createFromParcel(Parcel source) {
      return new CssHighlighter(source);
    }

    @Override
    public CssHighlighter[] newArray(int size) {
      return new CssHighlighter[size];
    }
  };

  public CssHighlighter(@NonNull SyntaxColorTheme colorTheme, @Nullable String typeface) {
    super(colorTheme, new CssGrammar(), typeface);
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    selectorRule.highlight(editable);
    propertyRule.highlight(editable);
    valueRule.highlight(editable);
    colorRule.highlight(editable);
    return editable;
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme colorTheme, CssGrammar grammar) {
    super.initHighlighters(colorTheme, grammar);
    selectorRule = new PatternRule(colorTheme.tag, grammar.selectorPattern());
    propertyRule = new PatternRule(colorTheme.styleProperty, grammar.propertyPattern());
    valueRule = new PatternRule(colorTheme.symbol, grammar.symbolPattern());
    colorRule = new PatternRule(colorTheme.comment, grammar.commentPattern()).setOption(defaultOption);
  }

  protected CssHighlighter(Parcel in) {
    super(in);
  }
}
