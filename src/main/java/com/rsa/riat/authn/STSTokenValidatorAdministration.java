package com.rsa.riat.authn;

import com.rsa.common.DataNotFoundException;

/**
 * The interface exposed by sts services to manage sts token validator configuration.
 * 
 *
 */
public interface STSTokenValidatorAdministration
{
  /**
   * Lookup key for the implementing bean; resolve it by this exact string.
   */
  public static final String BEAN_NAME = "STSTokenValidatorAdministration";
  
  /**
   * Get STSTokenValidator configuration by token type.
   * 
   * @param tokenType token type whose token validator configuration has to retrieved.
   * @return STSTokenValidator
   * @throws DataNotFoundException Thrown if configuration is not found.
   */
  STSTokenValidator lookup(String valueType, String tokenType) throws DataNotFoundException;
}
