/*
 * Holds precompiled regular expressions for highlighting Java source, shared by all instances and
 * returned by one getter each. The literals true, false and null count as keywords.
 */
package grammars;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Token patterns of Java source.
 */
public class JavaGrammar implements Serializable {

  private static final Pattern KEYWORD = Pattern.compile("\\b(abstract|assert|boolean|break|byte|case"
      + "|catch|char|class|const|continue|default|do|double|else|enum|extends|final|finally|float|for"
      + "|goto|if|implements|import|instanceof|int|interface|long|native|new|package|private"
      + "|protected|public|return|short|static|strictfp|super|switch|synchronized|this|throw|throws"
      + "|transient|try|void|volatile|while|true|false|null)\\b");
  /**
   * Needs at least two capitals, digits or underscores, so "MAX_SIZE" matches but a single letter
   * such as "T" does not.
   */
  private static final Pattern CONSTANT = Pattern.compile("\\b[A-Z][A-Z0-9_]+\\b");
  /**
   * Matches hex literals with an optional long suffix, or decimals with an optional fraction,
   * exponent and type suffix, such as "1.5e3f".
   */
  private static final Pattern NUMBER =
      Pattern.compile("\\b(0[xX][0-9a-fA-F]+[lL]?|\\d+(\\.\\d+)?([eE][+-]?\\d+)?[fFdDlL]?)\\b");
  private static final Pattern ANNOTATION = Pattern.compile("@[A-Za-z_]\\w*");
  /**
   * An escaped character is consumed as a pair, so a quote after a backslash does not end the
   * string. A line break is excluded, so a match never spans two lines.
   */
  private static final Pattern STRING =
      Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'");
  private static final Pattern COMMENT = Pattern.compile("//[^\\n]*|/\\*[\\s\\S]*?\\*/");

  public Pattern keywordPattern() {
    return KEYWORD;
  }

  public Pattern constantPattern() {
    return CONSTANT;
  }

  public Pattern numberPattern() {
    return NUMBER;
  }

  public Pattern annotationPattern() {
    return ANNOTATION;
  }

  public Pattern stringPattern() {
    return STRING;
  }

  public Pattern commentPattern() {
    return COMMENT;
  }
}
