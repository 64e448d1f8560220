package com.rsa.ims.condition.javacc;

/**
 * Thrown by ParserImplTokenManager when the input cannot be split into tokens.
 */
public class TokenMgrError extends Error
{
  /** A character that no token can start or continue with, or a bad unicode escape. */
  static final int LEXICAL_ERROR = 0;

  /** A switch to a lexical state that does not exist. */
  static final int INVALID_LEXICAL_STATE = 2;

  /** One of the reasons above. */
  int errorCode;

  public TokenMgrError(String message, int reason)
  {
    super(message);
    // The reason is kept apart from the message so it can be checked without parsing text; it is
    // one of the codes above.
    errorCode = reason;
  }

  /**
   * Builds the message of a lexical error from where it happened and what was read.
   */
  public TokenMgrError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar, int reason)
  {
    // At end of input <EOF> is shown instead of curChar; otherwise the character appears escaped
    // and as its code, e.g. a tab gives "\t" (9).
    this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
         + (EOFSeen ? "<EOF> " : "\"" + addEscapes(String.valueOf(curChar)) + "\" (" + (int) curChar + "), ")
         + "after : \"" + addEscapes(errorAfter) + "\"", reason);
  }

  /**
   * Writes control characters, quotes, backslashes and characters outside printable ASCII as
   * escapes, so the message stays on one readable line.
   */
  protected static final String addEscapes(String str)
  {
    StringBuilder sb = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++)
    {
      char ch = str.charAt(i);
      switch (ch)
      {
        case '\b': sb.append("\\b"); break;
        case '\t': sb.append("\\t"); break;
        case '\n': sb.append("\\n"); break;
        case '\f': sb.append("\\f"); break;
        case '\r': sb.append("\\r"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\\': sb.append("\\\\"); break;
        default:
          // Anything below space or above '~' becomes a four-digit hex escape, e.g. char 0xe9 is
          // written as backslash-u followed by 00e9.
          if (ch < 0x20 || ch > 0x7e)
            sb.append(String.format("\\u%04x", (int) ch));
          else
            sb.append(ch);
      }
    }
    return sb.toString();
  }
}
