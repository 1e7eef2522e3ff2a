/*
 * An immutable style for one token kind; being Serializable lets it be saved as part of a
 * SyntaxColorTheme.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.themes;

import java.io.Serializable;

/**
 * How one kind of token is drawn: its text color, an optional background color (0 for none) and
 * bold or italic style.
 */
public class ThemeAttribute implements Serializable {

  public final int color;
  /**
   * 0 marks no background; SyntaxColorTheme writes 0 when a theme gives none.
   */
  public final int backgroundColor;
  public final boolean bold;
  public final boolean italic;

  public ThemeAttribute(int color, int backgroundColor, boolean bold, boolean italic) {
    this.color = color;
    this.backgroundColor = backgroundColor;
    this.bold = bold;
    this.italic = italic;
  }
}
