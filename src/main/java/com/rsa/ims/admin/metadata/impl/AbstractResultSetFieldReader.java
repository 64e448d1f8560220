/*
 * Base for readers that move one ResultSet column into a domain object by reflection; its string
 * form is the setter's signature.
 */
package com.rsa.ims.admin.metadata.impl;

import com.rsa.common.InvalidArgumentException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

abstract class AbstractResultSetFieldReader implements ResultSetFieldReader {

  private final Method setter;
  
  public AbstractResultSetFieldReader(Method setter) {
    this.setter = setter;
  }
  
  /**
   * Converts a field of the <code>ResultSet</code> into the value passed to the setter
   */
  protected abstract Object convert(ResultSet rs, int index)
      throws SQLException, InvalidArgumentException;

  public void read(Object instance, ResultSet rs, int index)
      throws SQLException, IllegalArgumentException, IllegalAccessException,
      InvocationTargetException, InvalidArgumentException {
    // The subclass's convert runs first, so a SQLException or InvalidArgumentException it throws
    // leaves the instance unchanged.
    setter.invoke(instance, convert(rs, index));
  }

  
  @Override
  public String toString() {
    return setter.toString();
  }
  
}
