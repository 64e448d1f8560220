package com.rsa.ims.condition.javacc;

/**
 * Character stream for ParserImplTokenManager. Unicode escapes (a backslash, one or more 'u' and
 * four hex digits) are read as the character they stand for, unless the backslash is itself
 * escaped by an odd number of backslashes before it. The characters of the current token are
 * kept, with their line and column, so the token manager can back up and take the token's text.
 * End of input is reported by an IOException.
 */
public class JavaCharStream
{
  /** Columns a tab advances to: the next multiple of this. */
  private static final int TAB_SIZE = 8;

  private final java.io.Reader input;
  /**
   * Raw input is read in blocks of up to 4096 chars.
   */
  private final char[] raw = new char[4096];
  private int rawPos;
  private int rawLen;
  /** A raw character read ahead and not yet taken, or -1. */
  private int pushedBack = -1;
  /** Backslashes read in a row just before the current raw character. */
  private int backslashRun;

  /** Characters read since the current token began, with where each stands in the input. */
  private char[] buffer = new char[256];
  private int[] bufLine = new int[256];
  private int[] bufColumn = new int[256];
  /** Number of characters held in the buffer. */
  private int filled;
  /** Index of the last character handed out; characters after it were backed up. */
  private int bufpos = -1;
  private int tokenBegin;

  /** Position of the last raw character read. */
  private int line = 1;
  private int column;
  private boolean afterLineFeed;
  private boolean afterCarriageReturn;

  /** Where the character returned by readUnescaped begins in the input. */
  private int charLine;
  private int charColumn;

  public JavaCharStream(java.io.Reader stream)
  {
    this.input = stream;
  }

  /**
   * Starts a new token at the next character and returns that character.
   */
  public char BeginToken() throws java.io.IOException
  {
    // Chars that were backed up but not handed out move to the front. Example: filled 5 and bufpos
    // 2 keep 2 chars.
    int keep = filled - (bufpos + 1);
    System.arraycopy(buffer, bufpos + 1, buffer, 0, keep);
    System.arraycopy(bufLine, bufpos + 1, bufLine, 0, keep);
    System.arraycopy(bufColumn, bufpos + 1, bufColumn, 0, keep);
    filled = keep;
    bufpos = -1;
    tokenBegin = 0;
    return readChar();
  }

  /**
   * Returns the next character, first those given back by backup.
   */
  public char readChar() throws java.io.IOException
  {
    if (bufpos + 1 < filled)
      return buffer[++bufpos];

    char c = readUnescaped();
    // The buffer grows by doubling, and all three arrays must stay the same length.
    if (filled == buffer.length)
    {
      buffer = java.util.Arrays.copyOf(buffer, filled * 2);
      bufLine = java.util.Arrays.copyOf(bufLine, filled * 2);
      bufColumn = java.util.Arrays.copyOf(bufColumn, filled * 2);
    }
    buffer[filled] = c;
    bufLine[filled] = charLine;
    bufColumn[filled] = charColumn;
    filled++;
    return buffer[++bufpos];
  }

  /**
   * Gives back the last amount characters read; the next reads return them again.
   */
  public void backup(int amount)
  {
    // amount must not exceed the chars read since BeginToken, since nothing here checks it.
    bufpos -= amount;
  }

  /**
   * Returns the text of the current token, from its first character to the last one read.
   */
  public String GetImage()
  {
    int length = bufpos - tokenBegin + 1;
    return length <= 0 ? "" : new String(buffer, tokenBegin, length);
  }

  public int getBeginLine()
  {
    // Before any char of the token is held, the current stream position is used instead.
    return tokenBegin < filled ? bufLine[tokenBegin] : line;
  }

  public int getBeginColumn()
  {
    return tokenBegin < filled ? bufColumn[tokenBegin] : column;
  }

  public int getEndLine()
  {
    return bufpos >= 0 ? bufLine[bufpos] : line;
  }

  public int getEndColumn()
  {
    return bufpos >= 0 ? bufColumn[bufpos] : column;
  }

  /**
   * Reads one character of the input, turning a unicode escape into the character it stands for.
   */
  private char readUnescaped() throws java.io.IOException
  {
    char c = takeRaw();
    charLine = line;
    charColumn = column;
    // A backslash after an odd run of backslashes is escaped itself and starts no unicode escape.
    if (c != '\\' || backslashRun % 2 == 1)
    {
      backslashRun = (c == '\\') ? backslashRun + 1 : 0;
      return c;
    }
    if (peekRaw() != 'u')
    {
      backslashRun = 1;
      return c;
    }
    // Extra 'u's are allowed, so a backslash followed by "uuu1234" reads as one char.
    while (peekRaw() == 'u')
      takeRaw();
    int value = 0;
    for (int i = 0; i < 4; i++)
    {
      // End of input inside an escape is a lexical error, not the IOException that marks a normal
      // end.
      int digit = (peekRaw() < 0) ? -1 : Character.digit(takeRaw(), 16);
      if (digit < 0)
        throw new TokenMgrError("Invalid escape character at line " + line + " column " + column + ".", TokenMgrError.LEXICAL_ERROR);
      // Example: the digits 1, 2, 3, 4 give 0x1234.
      value = value * 16 + digit;
    }
    // A backslash produced by an escape does not count toward the next backslash run.
    backslashRun = 0;
    return (char) value;
  }

  /**
   * Returns the next raw character without taking it, or -1 at end of input.
   */
  private int peekRaw() throws java.io.IOException
  {
    if (pushedBack < 0)
    {
      if (rawPos == rawLen)
      {
        rawLen = input.read(raw, 0, raw.length);
        rawPos = 0;
        // read returns -1 at end of input. rawLen is set to 0 so the next peek tries to read
        // again.
        if (rawLen <= 0)
        {
          rawLen = 0;
          return -1;
        }
      }
      pushedBack = raw[rawPos++];
    }
    return pushedBack;
  }

  /**
   * Takes the next raw character and moves the line and column on past it. A line break (CR, LF or
   * CR LF) starts a new line at the character after it; a tab moves to the next tab stop.
   */
  private char takeRaw() throws java.io.IOException
  {
    if (peekRaw() < 0)
      throw new java.io.IOException("End of input");
    char c = (char) pushedBack;
    pushedBack = -1;

    column++;
    // CR LF counts as one break: after a CR the line moves on unless this char is an LF.
    if (afterLineFeed || (afterCarriageReturn && c != '\n'))
    {
      line++;
      column = 1;
    }
    afterLineFeed = (c == '\n');
    afterCarriageReturn = (c == '\r');
    if (c == '\t')
      column += TAB_SIZE - ((column - 1) % TAB_SIZE) - 1;
    return c;
  }
}
