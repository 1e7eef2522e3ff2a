/*
 * Generic highlighting grammar: six patterns (comment, keyword, number, string, symbol, builtin)
 * given to the constructor and handed back by getters. The C, JAVASCRIPT and PYTHON constants are
 * ready-made instances of it. The constructor does no checks, so a getter returns null where null
 * was passed, which the keyword and builtin slots allow.
 */
package grammars;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A grammar given as six patterns, for languages without a highlighter of their own. The keyword
 * and builtin patterns may be null.
 */
public class GlobalGrammar implements Serializable {

  /**
   * C comments are line comments, block comments and preprocessor directives such as "#include" at
   * a line start; the (?m) flag applies from that alternative on. Numbers are hex or decimal with
   * u, l or f suffixes, so "0x1Fu" and "2.5f" match. Strings and character literals stay on one
   * line and skip escaped quotes.
   */
  public static final GlobalGrammar C = new GlobalGrammar(
      Pattern.compile("//[^\\n]*|/\\*[\\s\\S]*?\\*/|(?m)^\\s*#\\s*\\w+"),
      Pattern.compile("\\b(auto|break|case|char|class|const|continue|default|delete|do|double|else|enum"
          + "|extern|float|for|goto|if|inline|int|long|namespace|new|private|protected|public"
          + "|register|return|short|signed|sizeof|static|struct|switch|template|this|typedef|union"
          + "|unsigned|using|virtual|void|volatile|while)\\b"),
      Pattern.compile("\\b(0[xX][0-9a-fA-F]+|\\d+(\\.\\d+)?)[uUlLfF]*\\b"),
      Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'"),
      Pattern.compile("[{}()\\[\\];,.=+\\-*/%<>!&|^~?:]"),
      Pattern.compile("\\b(NULL|true|false|printf|malloc|free|size_t)\\b"));

  /**
   * Template literals in backticks match across lines because [^`] also matches newlines; the
   * other strings stay on one line. Numbers take no suffix.
   */
  public static final GlobalGrammar JAVASCRIPT = new GlobalGrammar(
      Pattern.compile("//[^\\n]*|/\\*[\\s\\S]*?\\*/"),
      Pattern.compile("\\b(break|case|catch|class|const|continue|default|delete|do|else|export|extends"
          + "|finally|for|function|if|import|in|instanceof|let|new|return|switch|this|throw|try"
          + "|typeof|var|void|while|yield)\\b"),
      Pattern.compile("\\b(0[xX][0-9a-fA-F]+|\\d+(\\.\\d+)?)\\b"),
      Pattern.compile("\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'|`[^`]*`"),
      Pattern.compile("[{}()\\[\\];,.=+\\-*/%<>!&|^~?:]"),
      Pattern.compile("\\b(true|false|null|undefined|window|document|console)\\b"));

  /**
   * Triple-quoted strings come first in the alternation, so """ is not split into an empty string
   * and a stray quote, and they may span lines.
   */
  public static final GlobalGrammar PYTHON = new GlobalGrammar(
      Pattern.compile("#[^\\n]*"),
      Pattern.compile("\\b(and|as|assert|break|class|continue|def|del|elif|else|except|finally|for"
          + "|from|global|if|import|in|is|lambda|not|or|pass|raise|return|try|while|with|yield)\\b"),
      Pattern.compile("\\b\\d+(\\.\\d+)?\\b"),
      Pattern.compile("\"\"\"[\\s\\S]*?\"\"\"|'''[\\s\\S]*?'''|\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'"),
      Pattern.compile("[{}()\\[\\];,.=+\\-*/%<>!&|^~:]"),
      Pattern.compile("\\b(True|False|None|self|print|len|range|open)\\b"));

  /**
   * Each field is one token class; the keyword and builtin fields may be null.
   */
  private final Pattern comment;
  private final Pattern keyword;
  private final Pattern number;
  private final Pattern string;
  private final Pattern symbol;
  private final Pattern builtin;

  /**
   * Patterns are stored as passed, without null checks or copies.
   */
  public GlobalGrammar(Pattern comment, Pattern keyword, Pattern number, Pattern string,
      Pattern symbol, Pattern builtin) {
    this.comment = comment;
    this.keyword = keyword;
    this.number = number;
    this.string = string;
    this.symbol = symbol;
    this.builtin = builtin;
  }

  public Pattern commentPattern() {
    return comment;
  }

  public Pattern keywordPattern() {
    // Null when the grammar was built without keywords; callers must check before matching.
    return keyword;
  }

  public Pattern numberPattern() {
    return number;
  }

  public Pattern stringPattern() {
    return string;
  }

  public Pattern symbolPattern() {
    return symbol;
  }

  public Pattern builtinPattern() {
    // Null when the grammar was built without builtins.
    return builtin;
  }
}
