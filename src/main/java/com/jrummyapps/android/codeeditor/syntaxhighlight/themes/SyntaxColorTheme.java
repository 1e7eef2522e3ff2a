/*
 * A serializable set of editor colors loaded from a JSON asset: background and text colors plus
 * one ThemeAttribute per token kind. fromAsset reads the whole asset, decodes it as UTF-8 and
 * passes it to fromJson. fromJson fills every field, so a loaded theme has no null attribute. Read
 * and JSON failures come out as a single IllegalArgumentException.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.themes;

import android.content.res.AssetManager;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * The editor's background and text colors plus one {@link ThemeAttribute} per token kind.
 */
public class SyntaxColorTheme implements Serializable {

  /**
   * Color ints as Color.parseColor returns them.
   */
  public int backgroundColor;
  public int textColor;

  public ThemeAttribute annotation;
  public ThemeAttribute builtin;
  public ThemeAttribute comment;
  public ThemeAttribute constant;
  public ThemeAttribute entity;
  public ThemeAttribute heredoc;
  public ThemeAttribute heredocContent;
  public ThemeAttribute key;
  public ThemeAttribute keyword;
  public ThemeAttribute number;
  public ThemeAttribute operator;
  public ThemeAttribute propertyKey;
  public ThemeAttribute shebang;
  public ThemeAttribute string;
  public ThemeAttribute styleBlock;
  public ThemeAttribute styleProperty;
  public ThemeAttribute symbol;
  public ThemeAttribute tag;
  public ThemeAttribute type;
  public ThemeAttribute variable;

  /**
   * Reads a theme from a JSON asset: "background" and "text" colors, and for each token kind an
   * object with "color" and optional "background", "bold" and "italic". A token kind the file
   * leaves out is drawn in the text color.
   */
  public static SyntaxColorTheme fromAsset(AssetManager assets, String path) {
    try (InputStream in = assets.open(path)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Copies until read returns -1 at the end of the stream; each write takes only the bytes
      // just read.
      for (int read; (read = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, read);
      }
      // The bytes are decoded all at once, so a multi-byte UTF-8 character split across two buffer
      // reads stays intact.
      return fromJson(new JSONObject(out.toString("UTF-8")));
    } catch (IOException | JSONException e) {
      // Wrapped in an unchecked exception, so callers handle no checked exception; a malformed
      // color string throws IllegalArgumentException from Color.parseColor without passing through
      // here.
      throw new IllegalArgumentException("Cannot read color theme " + path, e);
    }
  }

  static SyntaxColorTheme fromJson(JSONObject json) {
    SyntaxColorTheme theme = new SyntaxColorTheme();
    // A missing key gives a white background and black text; present values must be in a form
    // Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
    theme.backgroundColor = Color.parseColor(json.optString("background", "#FFFFFF"));
    theme.textColor = Color.parseColor(json.optString("text", "#000000"));
    // textColor must be set before the attributes, because each one falls back to it.
    theme.annotation = attribute(json, "annotation", theme.textColor);
    theme.builtin = attribute(json, "builtin", theme.textColor);
    theme.comment = attribute(json, "comment", theme.textColor);
    theme.constant = attribute(json, "constant", theme.textColor);
    theme.entity = attribute(json, "entity", theme.textColor);
    theme.heredoc = attribute(json, "heredoc", theme.textColor);
    theme.heredocContent = attribute(json, "heredocContent", theme.textColor);
    theme.key = attribute(json, "key", theme.textColor);
    theme.keyword = attribute(json, "keyword", theme.textColor);
    theme.number = attribute(json, "number", theme.textColor);
    theme.operator = attribute(json, "operator", theme.textColor);
    theme.propertyKey = attribute(json, "propertyKey", theme.textColor);
    theme.shebang = attribute(json, "shebang", theme.textColor);
    theme.string = attribute(json, "string", theme.textColor);
    theme.styleBlock = attribute(json, "styleBlock", theme.textColor);
    theme.styleProperty = attribute(json, "styleProperty", theme.textColor);
    theme.symbol = attribute(json, "symbol", theme.textColor);
    theme.tag = attribute(json, "tag", theme.textColor);
    theme.type = attribute(json, "type", theme.textColor);
    theme.variable = attribute(json, "variable", theme.textColor);
    return theme;
  }

  private static ThemeAttribute attribute(JSONObject json, String name, int textColor) {
    JSONObject value = json.optJSONObject(name);
    // A missing key, or a value that isn't a JSON object, gives the text color with no background
    // and no style.
    if (value == null) {
      return new ThemeAttribute(textColor, 0, false, false);
    }
    // An absent background gives 0 below, which ThemeAttribute treats as no background.
    String background = value.optString("background", null);
    // Example: {"color":"#FF0000","bold":true} gives red text, no background, bold and not italic;
    // a missing boolean reads as false.
    return new ThemeAttribute(
        value.has("color") ? Color.parseColor(value.optString("color")) : textColor,
        background == null ? 0 : Color.parseColor(background),
        value.optBoolean("bold"),
        value.optBoolean("italic"));
  }
}
