package com.rsa.ims.condition.javacc;

/**
 * Token kinds and lexical states shared by the condition parser and its token manager.
 */
public interface ParserImplConstants
{
  /** Kind of the token returned at end of input. */
  int EOF = 0;

  /** The only lexical state (see ParserImplTokenManager.lexStateNames). */
  int DEFAULT = 0;
}
