/*
 * Keeps token attribute metadata in memory: metadata by UID, subtype sets and UID sets by token
 * type, and a set of type names. Methods that take an integer type code turn it into a type name
 * through convertTokenTypeToString, and convertTokenTypeToInt maps names back to codes. Any
 * unrecognized code or name falls back to code 4. Nothing is synchronized, and the stored sets are
 * kept by reference rather than copied.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaData;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TokenAttributeMetaDataFactoryImpl
  implements TokenAttributeMetaDataFactory
{
  /**
   * Keyed by UID, as built by the factory bean.
   */
  private Map<String, TokenAttributeMetaData> metaDataByName;
  /**
   * Keyed by the type name that convertTokenTypeToString returns, not by the integer code.
   */
  private Map<String, Set<String>> tokenSubTypes;
  private Set<String> tokenTypes;
  private Map<String, Set<String>> tokenTypeUIDs;
  /**
   * The seven type names, used only by position; code 0 uses index 0, 1 uses 5, 2 uses 3, 3 uses
   * 2, 4 uses 1, 5 uses 4 and 9 uses 6.
   */
  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

  public TokenAttributeMetaDataFactoryImpl()
  {
    this.metaDataByName = new HashMap();
    this.tokenSubTypes = new HashMap();
    this.tokenTypes = new HashSet();
    this.tokenTypeUIDs = new HashMap();
  }

  public void addTokenTypeUID(int tokenType, String uid)
  {
    String tokenTypeString = convertTokenTypeToString(tokenType);
    // A UID set must already be stored for this type through setTokenTypeUIDs; otherwise get
    // returns null and contains throws NullPointerException.
    boolean flag = this.tokenTypeUIDs.get(tokenTypeString).contains(uid);

    if (!flag)
      this.tokenTypeUIDs.get(tokenTypeString).add(uid);
  }

  public void addTokenType(String tokenType)
  {
    this.tokenTypes.add(tokenType);
  }

  public TokenAttributeMetaData getMetaData(String name)
  {
    return this.metaDataByName.get(name);
  }

  public void setMetaData(String name, TokenAttributeMetaData tokenAttributeMetaData)
  {
    this.metaDataByName.put(name, tokenAttributeMetaData);
  }

  public Set<String> getTokenTypes()
  {
    // Returns the live set, so a caller's changes alter this store.
    return this.tokenTypes;
  }

  public void setTokenTypes(Set<String> tokenTypes)
  {
    this.tokenTypes = tokenTypes;
  }

  public Set<String> getTokenTypeUIDs(int tokenType)
  {
    // Returns null for a type whose UIDs were never set.
    return this.tokenTypeUIDs.get(convertTokenTypeToString(tokenType));
  }

  public void setTokenTypeUIDs(int tokenType, Set<String> tokenTypeUIDs)
  {
    this.tokenTypeUIDs.put(convertTokenTypeToString(tokenType), tokenTypeUIDs);
  }

  public Set<String> getTokenSubTypes(int tokenType)
  {
    return this.tokenSubTypes.get(convertTokenTypeToString(tokenType));
  }

  public void setTokenSubTypes(int tokenType, Set<String> tokenSubTypes)
  {
    this.tokenSubTypes.put(convertTokenTypeToString(tokenType), tokenSubTypes);
  }

  /**
   * Codes 0 to 5 and 9 each have their own name, and any other code, such as 7, gets the same name
   * as 4. Each call returns a new String that is equal to the stored name but is not the same
   * object.
   */
  public String convertTokenTypeToString(int tokenType)
  {
    String type = null;

    switch (tokenType)
    {
    case 0:
      type = new String(strings[0]);
      break;
    case 1:
      type = new String(strings[5]);
      break;
    case 2:
      type = new String(strings[3]);
      break;
    case 3:
      type = new String(strings[2]);
      break;
    case 4:
      type = new String(strings[1]);
      break;
    case 5:
      type = new String(strings[4]);
      break;
    case 9:
      type = new String(strings[6]);
      break;
    default:
      type = new String(strings[1]);
    }
    return type;
  }

  /**
   * A case-insensitive inverse of convertTokenTypeToString, and an unmatched name returns 4. An
   * unknown code therefore round-trips to 4: 7 becomes the name for 4, which becomes 4.
   */
  public int convertTokenTypeToInt(String tokenTypeString)
  {
    if (tokenTypeString.equalsIgnoreCase(strings[1]))
      return 4;
    if (tokenTypeString.equalsIgnoreCase(strings[0]))
      return 0;
    if (tokenTypeString.equalsIgnoreCase(strings[5]))
      return 1;
    if (tokenTypeString.equalsIgnoreCase(strings[3]))
      return 2;
    if (tokenTypeString.equalsIgnoreCase(strings[4]))
      return 5;
    if (tokenTypeString.equalsIgnoreCase(strings[2]))
      return 3;
    if (tokenTypeString.equalsIgnoreCase(strings[6]))
      return 9;
    if (tokenTypeString.equalsIgnoreCase(strings[6])) {
      return 9;
    }
    return 4;
  }

  /**
   * Returns the characters of s, and for a string shorter than two characters first XORs its
   * single character with a fixed key.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ 'O');
    }
    return chars;
  }

  /**
   * XORs each character in place with one of five fixed keys chosen by its index modulo 5. The
   * result is interned.
   */
  private static String xorDecode(char[] chars) {
    int i = 0; for (int l = chars.length; i < l; i++) {
      char c = chars[i];
      switch (i % 5) {
      case 0:
        c = (char)(c ^ '5');
        break;
      case 1:
        c = (char)(c ^ 'B');
        break;
      case 2:
        c = (char)(c ^ '8');
        break;
      case 3:
        c = (char)(c ^ '+');
        break;
      default:
        c = (char)(c ^ 'O');
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
