/*
 * Holds key fragments for token type and attribute metadata settings. TOKEN_TYPES equals
 * TOKENTYPE_SECTION followed by ".token_types", and the other suffixes begin with a dot. For
 * example, ATTRIBUTE_META_DATA_SECTION + ".x" + DEFAULT_VALUE gives
 * auth_manager.token.attribute.x.default_value. DELIMITER holds a semicolon.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

public abstract interface TokenAttributeMetaDataConfiguration
{
  public static final String TOKENTYPE_SECTION = "auth_manager.supported";
  
  public static final String TOKEN_TYPES = "auth_manager.supported.token_types";
  
  public static final String TOKEN_SUBTYPES = ".token_subtypes";
  
  public static final String ATTRIBUTE_META_DATA_SECTION = "auth_manager.token.attribute";
  
  public static final String ATTRIBUTE_META_DATA = ".meta_data";
  
  public static final String DEFAULT_VALUE = ".default_value";
  
  public static final String TYPE = ".type";
  
  public static final String SENSITIVE = ".sensitive";
  
  public static final String MULTI_VALUE = ".multi_value";
  
  public static final String DELIMITER = ";";
}
