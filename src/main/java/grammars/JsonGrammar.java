/*
 * Holds precompiled regular expressions for highlighting JSON, shared by all instances and
 * returned by one getter each.
 */
package grammars;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Token patterns of JSON.
 */
public class JsonGrammar implements Serializable {

  /**
   * The same pattern as STRING, but it matches only when a colon follows. This tells a key such as
   * "name" in "name": 1 apart from a string value.
   */
  private static final Pattern KEY = Pattern.compile("\"(?:\\\\.|[^\"\\\\])*\"(?=\\s*:)");
  private static final Pattern STRING = Pattern.compile("\"(?:\\\\.|[^\"\\\\])*\"");
  private static final Pattern NUMBER = Pattern.compile("-?\\b\\d+(\\.\\d+)?([eE][+-]?\\d+)?\\b");
  private static final Pattern SYMBOL = Pattern.compile("[{}\\[\\],:]|\\b(true|false|null)\\b");

  public Pattern keyPattern() {
    return KEY;
  }

  public Pattern stringPattern() {
    return STRING;
  }

  public Pattern numberPattern() {
    return NUMBER;
  }

  public Pattern symbolPattern() {
    return SYMBOL;
  }
}
