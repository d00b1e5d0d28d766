package com.ibm.leakbot.heapdump.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one record line into its space-separated tokens; token 0 is the record code. The
 * getters read a token by index as a character, a decimal or hex number, or a string.
 */
public class Parser {

  public static class ParserException extends Exception {
    public ParserException(String message) {
      super(message);
    }
  }

  /**
   * Thrown when a token is asked for at an index the line does not reach.
   */
  public static class BadBreak extends ParserException {
    public BadBreak(String message) {
      super(message);
    }
  }

  private final List<String> tokens = new ArrayList<String>();

  private String line;

  public void parse(String line) {
    this.line = line;
    tokens.clear();
    int n = line.length();
    int i = 0;
    while (i < n) {
      while (i < n && Character.isWhitespace(line.charAt(i))) {
        i++;
      }
      int start = i;
      while (i < n && !Character.isWhitespace(line.charAt(i))) {
        i++;
      }
      if (i > start) {
        tokens.add(line.substring(start, i));
      }
    }
  }

  /**
   * @return the number of tokens on the line last parsed
   */
  public int breakCount() {
    return tokens.size();
  }

  public String getString(int index) throws ParserException {
    if (index < 0 || index >= tokens.size()) {
      throw new BadBreak("no token " + index + " in: " + line);
    }
    return tokens.get(index);
  }

  public boolean stringEquals(int index, String match) throws ParserException {
    return getString(index).equals(match);
  }

  /**
   * @return the first character of the token
   */
  public char getChar(int index) throws BadBreak {
    if (index < 0 || index >= tokens.size()) {
      throw new BadBreak("no token " + index + " in: " + line);
    }
    return tokens.get(index).charAt(0);
  }

  public int getDecimal(int index) throws ParserException {
    return (int) getLongDecimal(index);
  }

  /**
   * Hex ids fill all 32 bits, so a value above Integer.MAX_VALUE keeps its bits.
   */
  public int getHex(int index) throws ParserException {
    return (int) getLongHex(index);
  }

  public long getLongDecimal(int index) throws ParserException {
    return getLong(index, 10);
  }

  public long getLongHex(int index) throws ParserException {
    return getLong(index, 16);
  }

  private long getLong(int index, int radix) throws ParserException {
    String token = getString(index);
    try {
      return Long.parseUnsignedLong(token, radix);
    } catch (NumberFormatException e) {
      try {
        return Long.parseLong(token, radix);
      } catch (NumberFormatException e2) {
        throw new ParserException("not a number: " + token + " in: " + line);
      }
    }
  }

  /**
   * Reads the decimal digits that follow the first skipChars characters of the token, so
   * "[16]" with skipChars 1 gives 16.
   */
  public int getDecimal(int index, int skipChars) throws ParserException {
    return (int) getLongRun(index, skipChars, 10);
  }

  /**
   * Reads a hex id written with a "0x" prefix, as "0x00a10018".
   */
  public int getHexWith0x(int index) throws ParserException {
    return getHexWith0x(index, 2);
  }

  /**
   * Reads the hex digits that follow the first skip characters of the token. Like getHex, all
   * 32 bits are kept.
   */
  public int getHexWith0x(int index, int skip) throws ParserException {
    return (int) getLongRun(index, skip, 16);
  }

  /**
   * @return the tokens from index to the end of the line, joined by single spaces; empty when the
   *         line has fewer tokens
   */
  public String rest(int index) {
    if (index >= tokens.size()) {
      return "";
    }
    return String.join(" ", tokens.subList(index, tokens.size()));
  }

  /**
   * Reads the run of digits in the radix that starts after the first skip characters of the token
   * and ends at the first other character.
   */
  private long getLongRun(int index, int skip, int radix) throws ParserException {
    String token = getString(index);
    int end = skip;
    while (end < token.length() && Character.digit(token.charAt(end), radix) >= 0) {
      end++;
    }
    try {
      return Long.parseUnsignedLong(token.substring(skip, end), radix);
    } catch (RuntimeException e) {
      throw new ParserException("not a number: " + token + " in: " + line);
    }
  }
}
