/*
 * Colors HTML text in an Editable with six regex rules built from an HtmlGrammar and theme
 * attributes. initHighlighters creates the rules. highlight runs the base pass and then style
 * blocks, entities, tags, attributes, strings, and comments last, so comment styling is applied
 * after every other rule.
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

import grammars.HtmlGrammar;

public class HtmlHighlighter extends SyntaxHighlighter<HtmlGrammar> {

  private PatternRule tagRule;
  /**
   * Colors comment-pattern matches with the comment attribute and defaultOption; highlight calls
   * it last.
   */
  private PatternRule attributeRule;
  /**
   * Colors attribute-pattern matches with the annotation attribute.
   */
  private PatternRule commentRule;
  /**
   * Colors string-pattern matches with the string attribute.
   */
  private PatternRule scriptRule;
  private PatternRule entityRule;
  /**
   * Colors style-block matches with the styleBlock attribute; highlight calls it first.
   */
  private PatternRule styleRule;

  /**
   * Rebuilds a highlighter from a Parcel through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<HtmlHighlighter> CREATOR = new Parcelable.Creator<HtmlHighlighter>() {
    @Override
    public HtmlHighlighter createFromParcel(Parcel source) {
      return new HtmlHighlighter(source);
    }

    @Override
    public HtmlHighlighter[] newArray(int size) {
      return new HtmlHighlighter[size];
    }
  };

  public HtmlHighlighter(@NonNull SyntaxColorTheme colorTheme, @Nullable String typeface) {
    super(colorTheme, new HtmlGrammar(), typeface);
  }

  @Override
  public Editable highlight(Editable editable) {
    super.highlight(editable);
    styleRule.highlight(editable);
    entityRule.highlight(editable);
    tagRule.highlight(editable);
    commentRule.highlight(editable);
    scriptRule.highlight(editable);
    attributeRule.highlight(editable);
    return editable;
  }

  @Override
  protected void initHighlighters(SyntaxColorTheme colorTheme, HtmlGrammar grammar) {
    super.initHighlighters(colorTheme, grammar);
    tagRule = new PatternRule(colorTheme.tag, grammar.tagPattern());
    entityRule = new PatternRule(colorTheme.entity, grammar.entityPattern());
    styleRule = new PatternRule(colorTheme.styleBlock, grammar.styleBlockPattern());
    commentRule = new PatternRule(colorTheme.annotation, grammar.attributePattern());
    scriptRule = new PatternRule(colorTheme.string, grammar.stringPattern());
    attributeRule = new PatternRule(colorTheme.comment, grammar.commentPattern()).setOption(defaultOption);
  }

  protected HtmlHighlighter(Parcel in) {
    super(in);
  }
}
