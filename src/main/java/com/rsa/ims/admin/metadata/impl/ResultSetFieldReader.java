package com.rsa.ims.admin.metadata.impl;

import com.rsa.common.InvalidArgumentException;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <code>ResultSetFieldReader</code> is intended to be used by a 
 * <code>ResultSetDomainObjectReader</code> to map a particular value from          
 * the underlying <code>ResultSet</code> to a <code>DomainObject</code> setter.
 * 
 * @see DomainObjectReader
 *
 */

interface ResultSetFieldReader {
    
  /**
   * Reads a field from the ResultSet's field with index.
   *
   * @param instance DomainObject to modify
   * @param rs ResultSet with data to deserialize from
   * @param index Index in ResultSet of data
   * @exception SQLException
   * @exception IllegalArgumentException
   * @exception IllegalAccessException
   * @exception InvocationTargetException
   * @exception InvalidArgumentException
   */
  public void read(
      Object instance, ResultSet rs, int index) 
      throws SQLException, IllegalArgumentException, IllegalAccessException, 
        InvocationTargetException, InvalidArgumentException;
}
