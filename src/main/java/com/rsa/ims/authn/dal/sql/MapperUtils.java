package com.rsa.ims.authn.dal.sql;

import java.lang.reflect.Field;

/**
 * Helper class to consolidate code related to Object-Relational Mapping of field to fields.
 * <P>
 * 
 */

public final class MapperUtils {
  /**
   * private constructor.
   */
  private MapperUtils() {
    // no op privatizing the constructor of this util class.
  }

  /**
   * Resolve a field by doing a reflective lookup of it within the given Class.
   * 
   * @param clazz
   *            The Class to perform the lookup.
   * @param mappedName
   *            The name of the field to map.
   * 
   * @return The resolved Field object.
   */
  public static Field mapField(Class clazz, String mappedName) {
    // The search walks from clazz up through its superclasses, so fields inherited from a base
    // domain class resolve too. The closest declaration wins.
    Field field = null;
    Class clas = clazz;
    while (clas != null) {
      if ((field = establishField(clas, mappedName)) != null) {
        return field;
      }
      clas = clas.getSuperclass();
    }
    // This is reached only when no class in the chain declares the name. A misspelled field name
    // in the mapping fails here.
    if (field == null) {
      throw new IllegalStateException("Cannot resolve field name:" + mappedName);
    }
    return field;

  }

  /**
   * Try to return a member field by accessing a particular class.
   * 
   * @param clas
   *            The Class over which to perform the lookup.
   * @param fieldName
   *            The field to look up.
   * 
   * @return Field the established field.
   */
  private static Field establishField(Class clas, String fieldName) {
    Field field = null;
    try {
      field = clas.getDeclaredField(fieldName);
      // Private fields become reflectively readable and writable. Each call sets this on the Field
      // object it returns.
      field.setAccessible(true);
      return field;
    } catch (NoSuchFieldException ex) {
      return null;
    }

  }

}
