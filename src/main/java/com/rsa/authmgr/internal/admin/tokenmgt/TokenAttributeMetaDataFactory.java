/*
 * Declares a registry with a getter and setter for each of three kinds of data: metadata keyed by
 * String name, token types held as a set of Strings, and UID and subtype sets keyed by an int
 * token type. addTokenTypeUID and addTokenType add single entries. The two convert methods map
 * between the int and String forms of a token type used by these keyings.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import java.util.Set;

public abstract interface TokenAttributeMetaDataFactory
{
  public static final String BEAN_NAME = "TokenAttributeMetaDataFactory";
  
  public abstract void addTokenTypeUID(int tokenType, String uid);
  
  public abstract void addTokenType(String tokenType);
  
  public abstract TokenAttributeMetaData getMetaData(String name);
  
  public abstract void setMetaData(String name, TokenAttributeMetaData metaData);
  
  public abstract Set<String> getTokenTypes();
  
  public abstract void setTokenTypes(Set<String> tokenTypes);
  
  public abstract Set<String> getTokenTypeUIDs(int tokenType);
  
  public abstract void setTokenTypeUIDs(int tokenType, Set<String> uids);
  
  public abstract Set<String> getTokenSubTypes(int tokenType);
  
  public abstract void setTokenSubTypes(int tokenType, Set<String> subTypes);
  
  public abstract String convertTokenTypeToString(int tokenType);
  
  public abstract int convertTokenTypeToInt(String tokenType);
}
