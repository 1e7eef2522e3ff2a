/*
 * The base of the editor's syntax highlighters. It holds a color theme, a grammar, an optional
 * typeface family name and a language key, and it rebuilds its rules through initHighlighters when
 * it is built or its theme is changed. The static create() factory maps a file extension to a
 * concrete highlighter. highlight() first removes the four styling span kinds left by an earlier
 * pass and then lays the typeface over the whole text before subclasses add their own spans. The
 * theme, grammar, typeface and language are written to a Parcel so an editor can rebuild the same
 * highlighter.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.BuildPropHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.CssHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.GlobalHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.HtmlHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JavaHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JsonHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.ShellHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

import java.io.Serializable;
import java.util.Locale;

import grammars.GlobalGrammar;
import rules.PatternRule;
import syntax.PlainTextHighlighter;

/**
 * Styles an editable with the rules a subclass builds from its grammar G and a color theme.
 * Parcelable, so an editor keeps its language and theme across recreation.
 *
 * @param <G> the grammar that supplies the patterns
 */
public abstract class SyntaxHighlighter<G extends Serializable> implements Parcelable {

  /** Rule option for tokens that cover what earlier rules styled (comments, strings). */
  protected static final int defaultOption = PatternRule.OPTION_REPLACE;

  /**
   * Not final: setColorTheme replaces it and rebuilds the rules.
   */
  private SyntaxColorTheme colorTheme;
  private final G grammar;
  private final String typeface;
  /**
   * Stays empty for highlighters built directly; only create() sets it.
   */
  private String language = "";

  protected SyntaxHighlighter(@NonNull SyntaxColorTheme colorTheme, @NonNull G grammar,
      @Nullable String typeface) {
    this.colorTheme = colorTheme;
    this.grammar = grammar;
    this.typeface = typeface;
    // Called from the constructor, so a subclass override runs before the subclass's own field
    // initializers and constructor body.
    initHighlighters(colorTheme, grammar);
  }

  @SuppressWarnings("unchecked")
  protected SyntaxHighlighter(Parcel in) {
    // Read in exactly the order writeToParcel writes: theme, grammar, typeface, language.
    colorTheme = (SyntaxColorTheme) in.readSerializable();
    grammar = (G) in.readSerializable();
    typeface = in.readString();
    language = in.readString();
    // Rules are not parcelled; they are rebuilt from the restored theme and grammar.
    initHighlighters(colorTheme, grammar);
  }

  /**
   * Picks the highlighter for a file extension (case ignored). Unknown extensions get plain text.
   */
  public static SyntaxHighlighter create(SyntaxColorTheme colorTheme, String extension) {
    // A null extension is treated as empty and falls to the plain-text default. The fixed English
    // locale makes "JAVA" lower-case to "java" whatever the device locale.
    String ext = extension == null ? "" : extension.toLowerCase(Locale.ENGLISH);
    SyntaxHighlighter highlighter;
    switch (ext) {
      case "java":
        highlighter = new JavaHighlighter(colorTheme, null);
        break;
      case "sh":
      case "bash":
      case "rc":
        highlighter = new ShellHighlighter(colorTheme, null);
        break;
      case "css":
        highlighter = new CssHighlighter(colorTheme, null);
        break;
      case "html":
      case "htm":
      case "xml":
        highlighter = new HtmlHighlighter(colorTheme, null);
        break;
      case "json":
        highlighter = new JsonHighlighter(colorTheme, null);
        break;
      case "prop":
      case "properties":
        highlighter = new BuildPropHighlighter(colorTheme, null);
        break;
      case "c":
      case "cpp":
      case "h":
        highlighter = new GlobalHighlighter(colorTheme, GlobalGrammar.C, null);
        break;
      case "js":
        highlighter = new GlobalHighlighter(colorTheme, GlobalGrammar.JAVASCRIPT, null);
        break;
      case "py":
        highlighter = new GlobalHighlighter(colorTheme, GlobalGrammar.PYTHON, null);
        break;
      default:
        // Every other extension, including "" and "txt", gets a GlobalHighlighter with a
        // plain-text grammar.
        highlighter = new GlobalHighlighter(colorTheme, new PlainTextHighlighter(), null);
        break;
    }
    // Stored lower-cased, so getLanguage returns "py" for "PY" and "" for null.
    highlighter.language = ext;
    return highlighter;
  }

  public static void removeSpans(Spannable spannable, Class<?> type) {
    // Searches the whole text, so every span of that type is removed, whichever code set it.
    for (Object span : spannable.getSpans(0, spannable.length(), type)) {
      spannable.removeSpan(span);
    }
  }

  /**
   * Builds the rules. Subclasses call super and then create their own.
   */
  protected void initHighlighters(SyntaxColorTheme colorTheme, G grammar) {
  }

  /**
   * Clears the previous pass; subclasses then apply their rules.
   */
  public Editable highlight(Editable editable) {
    clearHighlight(editable);
    // A null typeface leaves the font unchanged.
    if (typeface != null) {
      // INCLUSIVE_INCLUSIVE makes the span grow over text typed at either end, so new text keeps
      // the font until the next pass.
      editable.setSpan(new TypefaceSpan(typeface), 0, editable.length(),
          Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
    return editable;
  }

  public void clearHighlight(Editable editable) {
    // Only these four span kinds are removed; spans of any other kind stay in the text.
    removeSpans(editable, ForegroundColorSpan.class);
    removeSpans(editable, BackgroundColorSpan.class);
    removeSpans(editable, StyleSpan.class);
    removeSpans(editable, TypefaceSpan.class);
  }

  public SyntaxColorTheme getColorTheme() {
    return colorTheme;
  }

  public void setColorTheme(SyntaxColorTheme colorTheme) {
    this.colorTheme = colorTheme;
    // Rebuilds the rules with the new colors; the text changes only when highlight() runs again.
    initHighlighters(colorTheme, grammar);
  }

  /** The grammar this highlighter works from. */
  public G getDelegate() {
    return grammar;
  }

  /** The extension this highlighter was created for, as given to {@link #create}. */
  public String getLanguage() {
    return language;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The theme and grammar are written as Serializable; the bound on G guarantees this for the
    // grammar.
    dest.writeSerializable(colorTheme);
    dest.writeSerializable(grammar);
    dest.writeString(typeface);
    dest.writeString(language);
  }
}
