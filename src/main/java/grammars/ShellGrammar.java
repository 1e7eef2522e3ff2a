/*
 * Holds precompiled regular expressions for highlighting shell scripts, shared by all instances
 * and returned by one getter each.
 */
package grammars;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Token patterns of shell scripts.
 */
public class ShellGrammar implements Serializable {

  /** From "<<" to the closing delimiter word at the start of a later line. */
  private static final Pattern HEREDOC =
      Pattern.compile("<<-?\\s*['\"]?([A-Za-z_]\\w*)['\"]?[^\\n]*(?:\\n[\\s\\S]*?)?\\n\\1\\b");
  /**
   * Matches a braced form up to the first closing brace on the same line, a plain name, or exactly
   * one special character such as "$?" or "$1".
   */
  private static final Pattern VARIABLE =
      Pattern.compile("\\$(\\{[^}\\n]*\\}|[A-Za-z_]\\w*|[0-9@#?$!*-])");
  /**
   * Multiline mode lets "$" end each line. The lookbehind requires whitespace or the start of
   * input before "#", so "$#" or "a#b" is not taken for a comment.
   */
  private static final Pattern COMMENT = Pattern.compile("(?m)(?<![^\\s])#.*$");
  private static final Pattern KEYWORD = Pattern.compile("\\b(if|then|else|elif|fi|case|esac|for"
      + "|select|while|until|do|done|in|function|return|break|continue|exit|local|export|readonly"
      + "|declare|unset|shift)\\b");
  private static final Pattern NUMBER = Pattern.compile("\\b\\d+\\b");
  /**
   * An option must follow whitespace, so "-v" in "ls -v" matches but the minus in "a-b" does not.
   */
  private static final Pattern OPTION = Pattern.compile("(?<=\\s)--?[A-Za-z][\\w-]*");
  private static final Pattern OPERATOR = Pattern.compile("&&|\\|\\||;;|>>|[|&;<>]|\\[\\[?|\\]\\]?");
  /**
   * Without multiline mode "^" is only the start of the input, so only a "#!" on the first line
   * counts.
   */
  private static final Pattern SHEBANG = Pattern.compile("^#!.*");
  /**
   * Double-quoted strings step over escaped characters. Single-quoted ones end at the next quote,
   * because the pattern allows no escapes inside them.
   */
  private static final Pattern STRING = Pattern.compile("\"(?:\\\\.|[^\"\\\\])*\"|'[^']*'");
  private static final Pattern BUILTIN = Pattern.compile("\\b(echo|printf|read|cd|pwd|source|alias"
      + "|eval|exec|set|test|trap|umask|wait|kill|let|cat|chmod|chown|cp|mv|rm|mkdir|ls|grep|sed"
      + "|mount|su|busybox|toolbox)\\b");

  public Pattern heredocPattern() {
    return HEREDOC;
  }

  public Pattern variablePattern() {
    return VARIABLE;
  }

  public Pattern commentPattern() {
    return COMMENT;
  }

  public Pattern keywordPattern() {
    return KEYWORD;
  }

  public Pattern numberPattern() {
    return NUMBER;
  }

  public Pattern optionPattern() {
    return OPTION;
  }

  public Pattern operatorPattern() {
    return OPERATOR;
  }

  public Pattern shebangPattern() {
    return SHEBANG;
  }

  public Pattern stringPattern() {
    return STRING;
  }

  public Pattern builtinPattern() {
    return BUILTIN;
  }
}
