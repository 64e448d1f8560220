/*
 * Base Hibernate UserType that stores a SecurityBlock in one VARCHAR column as its Base64 text. On
 * read, nullSafeGet hands the column string to a String constructor of the block class, and the
 * SecurityBlock(String) constructor only stores it for later decoding. On write, nullSafeSet calls
 * convertToBase64, which reuses the stored text unless the block was changed. Subclasses supply
 * the block class and deepCopy, which replace also uses.
 */
package com.rsa.authmgr.internal.admin.common.dal;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Generic base class for {@link UserType} implementations which encrypt their
 * value to be stored in the datastore. The {@link #returnedClass()} method
 * should return the appropriate subclass of {@link SecurityBlock}.
 */

public abstract class SecurityBlockTypeBase
        implements UserType {

  public static int updateCount;

  /**
   * Exception messages by index: 0 for a failed encode on write, 1 for assemble, 2 for disassemble
   * and 3 for any failure to construct the block.
   */
  private static final String[] MESSAGES = {decodeString(toMaskedChars("")),
          decodeString(toMaskedChars("")),
          decodeString(toMaskedChars("")),
          decodeString(toMaskedChars(""))};

  public abstract Object deepCopy(Object value)
      throws HibernateException;

  public abstract Class<?> returnedClass();

  /**
   * Being mutable, blocks are copied with deepCopy for Hibernate's snapshots and compared with
   * equals for dirty checking.
   */
  public boolean isMutable() {
    return true;
  }
  
  /**
   * Same reference or two nulls count as equal; otherwise the block's own equals decides, which in
   * SecurityBlock compares versions.
   */
  public boolean equals(Object x, Object y)
      throws HibernateException {
    if (x == y)
      return true;
    if (x == null || y == null)
      return false;
    return x.equals(y);
  }
  
  public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
      throws HibernateException, SQLException {
    // A NULL column gives str null, and the constructor is still called with it, so a block with
    // no input is returned instead of null.
    String str = (String)Hibernate.STRING.nullSafeGet(resultSet, names[0]);
    Object block;
    try {
      // getConstructor finds only public constructors, so returnedClass must declare a public one
      // taking a String.
      block = returnedClass().getConstructor(String.class).newInstance(str);
    } catch (IllegalAccessException illegalAccessException) {
      throw new HibernateException(MESSAGES[3], illegalAccessException);
    } catch (InstantiationException instantiationException) {
      throw new HibernateException(MESSAGES[3], instantiationException);
    } catch (SecurityException securityException) {
      throw new HibernateException(MESSAGES[3], securityException);
    } catch (NoSuchMethodException noSuchMethodException) {
      throw new HibernateException(MESSAGES[3], noSuchMethodException);
    } catch (IllegalArgumentException illegalArgumentException) {
      throw new HibernateException(MESSAGES[3], illegalArgumentException);
    } catch (InvocationTargetException invocationTargetException) {
      throw new HibernateException(MESSAGES[3], invocationTargetException);
    } 
    return block;
  }
  
  public void nullSafeSet(PreparedStatement statement, Object value, int index)
      throws HibernateException, SQLException {
    // A null value stays null here and is written as SQL NULL.
    String encoded = null;
    if (value != null) {
      try {
        encoded = ((SecurityBlock) value).convertToBase64();
      } catch (Exception exception) {
        throw new HibernateException(MESSAGES[0], exception);
      }
    }
    Hibernate.STRING.nullSafeSet(statement, encoded, index);
  }
  
  public int[] sqlTypes() {
    // 12 is java.sql.Types.VARCHAR, matching the string read and written above.
    return new int[] { 12 };
  }
  
  public int hashCode(Object value)
      throws HibernateException {
    return value.hashCode();
  }
  
  public Serializable disassemble(Object value)
      throws HibernateException {
    
    // Blocks have no cacheable form; disassemble and assemble both throw
    // UnsupportedOperationException.
    throw new UnsupportedOperationException(MESSAGES[2]);
  }
  
  public Object assemble(Serializable cached, Object owner)
      throws HibernateException {
    
    throw new UnsupportedOperationException(MESSAGES[1]);
  }
  
  public Object replace(Object original, Object target, Object owner)
      throws HibernateException {
    
    // During a merge the target is ignored and a copy of the original is returned.
    return deepCopy(original);
  }
  
  private static char[] toMaskedChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2)
      chars[0] ^= 0xE; 
    return chars;
  }
  
  // XORs each character with a key cycling over five values
  private static String decodeString(char[] chars) {
    for (int i = 0; chars.length > i; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 48;
          break;
        case 1:
          key = 116;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 22;
          break;
        default:
          key = 14;
          break;
      } 
      chars[i] = (char)(chars[i] ^ key);
    } 
    return new String(chars).intern();
  }
}
