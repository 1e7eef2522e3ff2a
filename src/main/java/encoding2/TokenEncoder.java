package encoding2;

/**
 * Encodes carriage return, '*', '>', space, digits and upper-case letters in triplets.
 */
final class TokenEncoder extends TokenEncoderBase {

  @Override
  public void encode(InputCursor sc) {

    StringBuilder temp = new StringBuilder();

    while (sc.hasMoreChars()) {
      char c = sc.currentChar();
      sc.pos++;
      encodeChar(c, temp);

      if (temp.length() % 3 != 0) continue;

      writeTriplet(sc, temp);

      int idx = CodeTable.lookAhead(sc.message(), sc.pos, getBlockSize());
      if (idx != getBlockSize()) {
        sc.switchMode(idx);
        break;
      }
    }

    finish(sc, temp);
  }

  @Override
  int encodeChar(char c, StringBuilder temp) {
    if (c == '\r') {
      temp.append('\u0000');
    } else if (c == '*') {
      temp.append('\u0001');
    } else if (c == '>') {
      temp.append('\u0002');
    } else if (c == ' ') {
      temp.append('\u0003');
    } else if (c >= '0' && c <= '9') {
      temp.append((char) (c - '0' + ((char) 4)));
    } else if (c >= 'A' && c <= 'Z') {
      temp.append((char) (c - 'A' + ((char) 14)));
    } else {
      CodeTable.illegalCharacter(c);
    }
    return 1;
  }

  @Override
  public int getBlockSize() {
    return 3;
  }

  @Override
  void finish(InputCursor sc, StringBuilder temp) {
    sc.updateSymbolInfo();

    int remaining = sc.symbolInfo().dataCapacity() - sc.codewordCount();
    int sourceCount = temp.length();

    // rewind over the characters of the incomplete triplet
    sc.pos -= sourceCount;

    if (sc.remainingChars() > 1 || remaining > 1 || sc.remainingChars() != remaining) sc.writeCodeword('\u00FE');

    if (sc.newMode() < 0) sc.switchMode(0);
  }
}
