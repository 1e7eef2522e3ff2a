/*
 * Colors JSON text in an Editable with four regex rules built from a JsonGrammar and theme
 * attributes. initHighlighters creates the rules. highlight runs the base pass, then symbols,
 * numbers, keys, and strings last, so string styling is applied after the key rule on text that
 * both match.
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

import grammars.JsonGrammar;

public class JsonHighlighter extends SyntaxHighlighter<JsonGrammar> {

  private PatternRule keyRule;
  /**
   * Colors number-pattern matches with the number attribute.
   */
  private PatternRule stringRule;
  /**
   * Colors string-pattern matches with the string attribute and defaultOption; highlight calls it
   * last.
   */
  private PatternRule numberRule;
  /**
   * Colors symbol-pattern matches with the symbol attribute; highlight calls it first.
   */
  private PatternRule literalRule;

  /**
   * Rebuilds a highlighter from a Parcel through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<JsonHighlighter> CREATOR = new Parcelable.Creator<JsonHighlighter>() {
    @Override
    public JsonHighlighter createFromParcel(Parcel source) {
      return new JsonHighlighter(source);
    }

    @Override
    public JsonHighlighter[] newArray(int size) {
      return new JsonHighlighter[size];
    }
  };

  public JsonHighlighter(@NonNull SyntaxColorTheme colorTheme, @Nullable String typeface) {
    super(colorTheme, new JsonGrammar(), typeface);
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    literalRule.highlight(editable);
    stringRule.highlight(editable);
    keyRule.highlight(editable);
    numberRule.highlight(editable);
    return editable;
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme colorTheme, JsonGrammar grammar) {
    super.initHighlighters(colorTheme, grammar);
    keyRule = new PatternRule(colorTheme.key, grammar.keyPattern());
    stringRule = new PatternRule(colorTheme.number, grammar.numberPattern());
    numberRule = new PatternRule(colorTheme.string, grammar.stringPattern()).setOption(defaultOption);
    literalRule = new PatternRule(colorTheme.symbol, grammar.symbolPattern());
  }

  protected JsonHighlighter(Parcel in) {
    super(in);
  }
}
