package com.rsa.ims.extensions;

import java.util.List;

/**
 * Looks up external plugin implementations by the fully qualified name of an extension point.
 */
public interface PluginManager {
  
  /**
   * This method is used to retrieve a list of external plugin implementations that implement the specified
   * extension point.  The extension point arg should be the fully qualified class name, i.e.
   * "com.rsa.ims.testextensions.framework.test.TestIMSExtension"
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   * @throws InstantiationException
   */
  public List getExtensionPoint(String extensionPoint) throws IllegalAccessException, ClassNotFoundException, InstantiationException;

}
