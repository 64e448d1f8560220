package com.rsa.ims.common.xmldb;

/**
 * Any objects implementing this interface will be asked to replace any matches appropriately.
 * 
 */
public interface MatchAndReplace {
  /**
   * Given a matching string, returns a substitution for use.
   * 
   * @param matchingString a String value to replace
   * @return a String that will be placed in the xml
   */
  String replaceAll(String matchingString);
}
