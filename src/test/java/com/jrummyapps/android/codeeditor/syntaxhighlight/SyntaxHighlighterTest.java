/*
 * Robolectric tests for SyntaxHighlighter.create, which picks a highlighter from a file extension,
 * and for its highlight pass over an Editable. The pass is checked by reading the
 * ForegroundColorSpan colors left at chosen offsets against a theme loaded from the app's assets.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.JavaHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.ShellHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syntax.PlainTextHighlighter;

/**
 * The code editor's highlighting: the language comes from the file extension, and comments
 * override what was styled inside them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyntaxHighlighterTest {

  /**
   * Loaded from the bundled JSON for each test instance. The assertions compare against its
   * keyword and comment colors, so they hold for whatever colors that file defines.
   */
  private final SyntaxColorTheme theme = SyntaxColorTheme.fromAsset(
      RuntimeEnvironment.getApplication().getAssets(), "syntaxcolorthemes/notepadplusplus.json");

  /** The color drawn at the given offset, the last span set there winning. */
  private static int colorAt(Editable text, int offset) {
    ForegroundColorSpan[] spans = text.getSpans(offset, offset + 1, ForegroundColorSpan.class);
    // Returns 0 where no span covers the offset.
    return spans.length == 0 ? 0 : spans[spans.length - 1].getForegroundColor();
  }

  @Test
  public void picksTheHighlighterByExtension() {
    // JAVA in upper case still gets the Java highlighter, so the extension match ignores case.
    assertTrue(SyntaxHighlighter.create(theme, "JAVA") instanceof JavaHighlighter);
    assertTrue(SyntaxHighlighter.create(theme, "sh") instanceof ShellHighlighter);
    // An unknown extension gets a wrapper object whose delegate is the plain-text highlighter,
    // rather than the highlighter itself.
    assertTrue(SyntaxHighlighter.create(theme, "xyz").getDelegate() instanceof PlainTextHighlighter);
  }

  @Test
  public void javaKeywordsAreStyledExceptInsideComments() {
    Editable text = new SpannableStringBuilder("public int x; // public\n");
    SyntaxHighlighter.create(theme, "java").highlight(text);

    // Offset 0 is the first public, outside the comment. The last public comes after //, so the
    // comment color must have replaced the keyword color there.
    assertEquals(theme.keyword.color, colorAt(text, 0));
    assertEquals(theme.comment.color, colorAt(text, text.toString().lastIndexOf("public")));
  }
}
