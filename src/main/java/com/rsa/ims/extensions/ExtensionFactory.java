package com.rsa.ims.extensions;

import com.rsa.common.InsufficientPrivilegeException;

import java.util.List;

/**
 * Factory responsible for retrieving extensions based on interfaces or classes
 * that represent the extensions.
 */
public interface ExtensionFactory {

  /**
   * Returns every extension found for the given interface or class; callers must handle the
   * privilege check failing as well as reflective loading errors.
   */
  public List<Object> getExtensions(Class<?> extensionClass) throws ClassNotFoundException, IllegalAccessException,
      InstantiationException, InsufficientPrivilegeException;

  public Object getInstance(String extensionName) throws ClassNotFoundException, IllegalAccessException,
      InstantiationException, InsufficientPrivilegeException;
}
