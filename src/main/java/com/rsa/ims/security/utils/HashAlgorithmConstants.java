/*
 * String names of the password schemes, inherited by any class that implements this interface.
 */
package com.rsa.ims.security.utils;

/**
 * Constants used in supporting password algorithms.
 */
public interface HashAlgorithmConstants {

  String SSHA256 = "SSHA256";
  
  String MD5 = "MD5";

  String SHA = "SHA";

  String SSHA = "SSHA";

  String CRYPT = "CRYPT";

  String CLEAR = "CLEAR";

  String SYNTEGRA = "SYNTEGRA";

  String PASSTHRU = "PASSTHRU";

}
