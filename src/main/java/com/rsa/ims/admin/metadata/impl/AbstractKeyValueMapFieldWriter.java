/*
 * Base for writers that copy one domain object field into a key/value map; it holds the getter to
 * invoke and the map key, and its string form is the getter's signature.
 */
package com.rsa.ims.admin.metadata.impl;

import java.lang.reflect.Method;

abstract class AbstractKeyValueMapFieldWriter implements KeyValueMapFieldWriter {
  
  private final Method getter;
  private final String fieldName;
  
  public AbstractKeyValueMapFieldWriter(Method getter, String fieldName) {
    this.getter = getter;
    this.fieldName = fieldName;
  }

  
  protected final Method getGetter() {
    return getter;
  }
  
  
  protected final String getFieldName() {
    return fieldName;
  }
  
  @Override
  public String toString() {
    return getter.toString();
  }
  
}
