package com.rsa.ims.condition.javacc;

/**
 * A token read by ParserImplTokenManager: its kind, its text and where it stands in the input.
 */
public class Token
{
  /** Kind of the token, as numbered by the token manager; 0 is end of input. */
  public int kind;

  /** Line and column of the token's first character. */
  public int beginLine;
  public int beginColumn;

  /** Line and column of the token's last character. */
  public int endLine;
  public int endColumn;

  /** The token's text. */
  public String image;

  /**
   * Returns a new token of the given kind.
   */
  public static Token newToken(int ofKind)
  {
    // Only kind is set; image stays null and the position fields stay 0 until the caller fills
    // them.
    Token t = new Token();
    t.kind = ofKind;
    return t;
  }
}
