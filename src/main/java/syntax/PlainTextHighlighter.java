/*
 * A GlobalGrammar built with all six constructor arguments null, used for plain text.
 */
package syntax;

import grammars.GlobalGrammar;

/**
 * The grammar of plain text: it has no tokens, so nothing is styled.
 */
public class PlainTextHighlighter extends GlobalGrammar {

  public PlainTextHighlighter() {
    super(null, null, null, null, null, null);
  }
}
