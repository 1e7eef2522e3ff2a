/*
 * Holds fixed regex patterns for key=value property text and returns them through getters. All
 * patterns are static, shared by every instance, and built once.
 */
package grammars;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Token patterns of build.prop and other key=value property files.
 */
public class BuildPropGrammar implements Serializable {

  /**
   * Multiline; matches from the first character that is not a space, "#" or "=" up to just before
   * "=", with inner spaces kept: "ro.build.id=X" gives "ro.build.id", and "a b =1" gives "a b ".
   */
  private static final Pattern PROPERTY_KEY = Pattern.compile("(?m)^\\s*[^#=\\s][^=\\n]*(?==)");
  /** The first segment of a dotted key, such as "ro" in "ro.build.id". */
  private static final Pattern KEY = Pattern.compile("(?m)^\\s*[\\w-]+(?=\\.[^=\\n]*=)");
  /**
   * A whole line whose first non-space character is "#".
   */
  private static final Pattern COMMENT = Pattern.compile("(?m)^\\s*#.*$");
  /**
   * The lookbehind matches only numbers right after "=": "x=-12.5" gives "-12.5", while "x= 3" and
   * "x=v2" give nothing.
   */
  private static final Pattern NUMBER = Pattern.compile("(?<==)-?\\d+(\\.\\d+)?");
  /**
   * Matches every "=", including any inside a value.
   */
  private static final Pattern SEPARATOR = Pattern.compile("=");

  public Pattern propertyKeyPattern() {
    return PROPERTY_KEY;
  }

  public Pattern keyPattern() {
    return KEY;
  }

  public Pattern commentPattern() {
    return COMMENT;
  }

  public Pattern numberPattern() {
    return NUMBER;
  }

  public Pattern separatorPattern() {
    return SEPARATOR;
  }
}
