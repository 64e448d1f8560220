/*
 * Chooses a map writer for one field after checking that the requested type equals the getter's
 * return type exactly, so a supertype, or a boxed type given for a primitive getter, is rejected
 * with IllegalArgumentException. A getter returning an Attribute array is expanded into one map
 * entry per attribute, keyed by that attribute's name. The result of any other getter is stored
 * under the logical field name.
 */
package com.rsa.ims.admin.metadata.impl;

import com.rsa.ims.admin.Attribute;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class KeyValueMapFieldWriterFactory {

  public KeyValueMapFieldWriter buildWriter(
      Class<?> type, 
      Method getter,
      String fieldName)
      throws IllegalArgumentException {
    if (!type.equals(getter.getReturnType())) {
      throw new IllegalArgumentException(
          "Requested type does not match getter return type.");
    }
    
    if (Attribute[].class == type) {
    	return new KeyValueMapAttributesWriter(getter, fieldName);
    }
    else { //Just copy the java object to the map
 	return new KeyValueMapObjectWriter(getter, fieldName);

    }
  }
  
  private class KeyValueMapAttributesWriter 
      extends AbstractKeyValueMapFieldWriter {

    public KeyValueMapAttributesWriter(
        Method getter, 
        String fieldName) {
      super(getter, fieldName);
    }

    public void write(Object instance, Map<String, Object> values)
        throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
      Attribute[] attrs = (
          (Attribute[])getGetter().invoke(instance));
      // The field name is not used here. An attribute whose name matches an existing key
      // overwrites that entry, and a null array throws NullPointerException in this loop.
      for (Attribute a : attrs) {
        values.put(a.getName(), a.getValue());
      }
    }
    
  }
  
  private class KeyValueMapObjectWriter
      extends AbstractKeyValueMapFieldWriter {

    public KeyValueMapObjectWriter(Method getter, String fieldName) {
      super(getter, fieldName);
    }

    public void write(Object instance, Map<String, Object> values)
        throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
      values.put(
          getFieldName(), 
          getGetter().invoke(instance));
    }
    
  }
  
}
