/*
 * Base of the editor's colour themes: each keeps a fixed id given at construction, and subclasses
 * supply a display name and the syntax colours.
 */
package themes;

import android.content.Context;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

/**
 * An editor color theme the user can pick, stored by its id.
 */
public abstract class ColorTheme {

  private final String id;

  protected ColorTheme(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public abstract String getName();

  public abstract SyntaxColorTheme getSyntaxColorTheme(Context context);
}
