/*
 * Copies one field of an object into a key/value map and passes on any reflection error from the
 * getter.
 */
package com.rsa.ims.admin.metadata.impl;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

interface KeyValueMapFieldWriter  {

  public void write(Object instance, Map<String,Object> values)
      throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
  
}
