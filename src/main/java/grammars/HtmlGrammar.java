/*
 * Holds precompiled regular expressions for highlighting HTML and XML and returns each through its
 * own getter. The patterns are static, so every instance shares them. A tag match covers only the
 * name part, such as "<div" or "</div", plus the closing ">" or "/>" as separate matches, which
 * leaves the attributes between them to the other patterns.
 */
package grammars;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Token patterns of HTML and XML.
 */
public class HtmlGrammar implements Serializable {

  private static final Pattern TAG = Pattern.compile("</?[A-Za-z][\\w:.-]*|/?>|<\\?\\w*|\\?>");
  /**
   * Matches an attribute name only when an "=" follows. The lookahead keeps the "=" itself out of
   * the match.
   */
  private static final Pattern ATTRIBUTE = Pattern.compile("\\b[\\w:.-]+(?=\\s*=)");
  private static final Pattern STRING = Pattern.compile("\"[^\"]*\"|'[^']*'");
  private static final Pattern ENTITY = Pattern.compile("&#?\\w+;");
  /**
   * The backreference makes "<style" end only at "</style>", and the lazy body stops at the first
   * such closing tag.
   */
  private static final Pattern STYLE_BLOCK =
      Pattern.compile("<(style|script)\\b[^>]*>[\\s\\S]*?</\\1>");
  private static final Pattern COMMENT = Pattern.compile("<!--[\\s\\S]*?-->");

  public Pattern tagPattern() {
    return TAG;
  }

  public Pattern attributePattern() {
    return ATTRIBUTE;
  }

  public Pattern stringPattern() {
    return STRING;
  }

  public Pattern entityPattern() {
    return ENTITY;
  }

  public Pattern styleBlockPattern() {
    return STYLE_BLOCK;
  }

  public Pattern commentPattern() {
    return COMMENT;
  }
}
