/*
 * Holds fixed regex patterns for style-sheet tokens: selectors, property names, punctuation and
 * block comments.
 */
package grammars;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Token patterns of style sheets.
 */
public class CssGrammar implements Serializable {

  /**
   * The lazy match stops before the whitespace and "{" and never crosses braces or semicolons:
   * "div > p {" gives "div > p".
   */
  private static final Pattern SELECTOR = Pattern.compile("[^{};/\\s][^{};]*?(?=\\s*\\{)");
  /**
   * A word before a colon whose declaration reaches ";" before any "{": "color: red;" gives
   * "color", but "a:hover {" gives nothing.
   */
  private static final Pattern PROPERTY = Pattern.compile("[\\w-]+(?=\\s*:[^{]*;)");
  private static final Pattern SYMBOL = Pattern.compile("[{}:;,()]");
  private static final Pattern COMMENT = Pattern.compile("/\\*[\\s\\S]*?\\*/");

  public Pattern selectorPattern() {
    return SELECTOR;
  }

  public Pattern propertyPattern() {
    return PROPERTY;
  }

  public Pattern symbolPattern() {
    return SYMBOL;
  }

  public Pattern commentPattern() {
    return COMMENT;
  }
}
