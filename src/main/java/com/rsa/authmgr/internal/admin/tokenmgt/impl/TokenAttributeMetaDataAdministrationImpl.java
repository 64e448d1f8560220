/*
 * Administers token attribute metadata by pairing a read-only lookup factory with a write-side
 * access object. Each add, update or delete first validates the name and checks the factory for
 * the entry under a normalized key. It then writes through the access object with the name as
 * given, and finally refreshes the factory so later lookups and checks see the change. Lookups of
 * metadata, subtypes and UIDs read the factory directly. Both collaborators must be injected
 * through the setters before any method is called.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaData;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataFactory;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.util.Set;

import org.springframework.beans.factory.dynamic.DynamicObject;

public class TokenAttributeMetaDataAdministrationImpl
  implements TokenAttributeMetaDataAdministration
{
  /**
   * Source of every read and existence check; this class never writes to it directly, only asks it
   * to refresh.
   */
  private TokenAttributeMetaDataFactory factory;
  /**
   * Receives every add, update and delete.
   */
  private TokenAttributeMetaDataAccess access;
  /**
   * Messages and the name-splitting pattern, decoded once at class load and used only by position:
   * 0 and 2 for invalid names, 3 and 1 for missing entries, 5 and 6 for duplicates, 4 for
   * splitting.
   */
  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

  public void setTokenAttributeMetaDataFactory(TokenAttributeMetaDataFactory factory)
  {
    this.factory = factory;
  }

  public void setTokenAttributeMetaDataAccess(TokenAttributeMetaDataAccess access)
  {
    this.access = access;
  }

  public void addMetaData(String name, TokenAttributeMetaData data)
    throws DuplicateDataException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
  {
    if (!isValidName(name)) {
      throw new InvalidArgumentException(new StringBuilder(strings[0]).append(name).toString(), strings[2]);
    }

    // the factory is keyed by the name without blanks, in lower case
    String normalizedName = name.replace(" ", "").toLowerCase();
    // The duplicate check runs against the normalized key, so "Key Fob" and "keyfob" count as the
    // same entry even though access.add receives the original spelling.
    if (this.factory.getMetaData(normalizedName) != null) {
      throw new DuplicateDataException(strings[5], strings[6]);
    }

    this.access.add(name, data);

    // Without the refresh the factory keeps its old contents, so a second add of the same name
    // would pass the duplicate check.
    refreshFactory();
  }

  public TokenAttributeMetaData lookupMetaData(String name) throws InvalidArgumentException {
    if (!isValidName(name)) {
      throw new InvalidArgumentException(new StringBuilder(strings[0]).append(name).toString(), strings[2]);
    }

    // Uses the same normalization as the write methods, so any spelling that differs only in
    // blanks or case finds the same entry.
    name = name.replace(" ", "").toLowerCase();
    return this.factory.getMetaData(name);
  }

  public void deleteMetaData(String name)
    throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException
  {
    if (!isValidName(name)) {
      throw new InvalidArgumentException(new StringBuilder(strings[0]).append(name).toString(), strings[2]);
    }

    String normalizedName = name.replace(" ", "").toLowerCase();
    // A delete of an entry the factory does not know fails before the access object is touched.
    if (this.factory.getMetaData(normalizedName) == null) {
      throw new DataNotFoundException(strings[3], strings[1]);
    }

    this.access.delete(name);

    refreshFactory();
  }

  public void updateMetaData(String name, TokenAttributeMetaData data)
    throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, InvalidArgumentException
  {
    if (!isValidName(name)) {
      throw new InvalidArgumentException(new StringBuilder(strings[0]).append(name).toString(), strings[2]);
    }

    String normalizedName = name.replace(" ", "").toLowerCase();
    // Updates require the entry to exist already; this method never creates a new one.
    if (this.factory.getMetaData(normalizedName) == null) {
      throw new DataNotFoundException(strings[3], strings[1]);
    }

    this.access.update(name, data);

    refreshFactory();
  }

  public Set<String> lookupTokenSubTypes(int tokenType) {
    return this.factory.getTokenSubTypes(tokenType);
  }

  public Set<String> lookupTokenTypeUIDs(int tokenType) {
    return this.factory.getTokenTypeUIDs(tokenType);
  }

  private void refreshFactory() {
    // Only a factory that is a DynamicObject can be refreshed; any other factory is left unchanged
    // and keeps its state from when it was built.
    if (!(this.factory instanceof DynamicObject)) {
      return;
    }

    ((DynamicObject)this.factory).refresh();
  }

  // a valid name splits into exactly two parts, neither of them empty or a single blank
  private boolean isValidName(String name)
  {
    if (name == null) {
      return false;
    }

    if (name.contains("")) {
      return false;
    }

    if (!name.contains("")) {
      return false;
    }

    // String.split treats the pattern as a regular expression and drops trailing empty parts, so a
    // name ending in the separator yields one part and fails the length check.
    String[] nameArray = name.split(strings[4]);

    if (nameArray.length != 2) {
      return false;
    }

    // Only a part that is exactly one blank is rejected here; a part of two blanks still passes.
    if (nameArray[0].equals(" ") || nameArray[1].equals(" ")) {
      return false;
    }

    if (nameArray[0].equals("") || nameArray[1].equals("")) {
      return false;
    }

    return true;
  }

  /**
   * Returns the characters of s, and for a string shorter than two characters first XORs its
   * single character with a fixed key.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ 's');
    }
    return chars;
  }

  /**
   * XORs each character in place with one of five fixed keys chosen by its index modulo 5, so
   * index 7 uses the key for index 2. The result is interned.
   */
  private static String xorDecode(char[] chars) {
    int i = 0; for (int l = chars.length; i < l; i++) {
      char c = chars[i];
      switch (i % 5) {
      case 0:
        c = (char)(c ^ '<');
        break;
      case 1:
        c = (char)(c ^ '\025');
        break;
      case 2:
        c = (char)(c ^ ';');
        break;
      case 3:
        c = (char)(c ^ 23);
        break;
      default:
        c = (char)(c ^ 's');
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
