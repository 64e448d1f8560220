/*
 * Base for writers that take one value from a domain object through a stored getter; its string
 * form is the getter's signature.
 */
package com.rsa.ims.admin.metadata.impl;

import java.lang.reflect.Method;

abstract class AbstractResultSetFieldWriter implements ResultSetFieldWriter {
  
  private final Method getter;
  
  public AbstractResultSetFieldWriter(Method getter) {
    this.getter = getter;
  }
  
  
  protected final Method getGetter() {
    return getter;
  }
  
  @Override
  public String toString() {
    return getter.toString();
  }
  
}
