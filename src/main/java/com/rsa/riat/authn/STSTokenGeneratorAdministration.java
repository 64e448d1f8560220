package com.rsa.riat.authn;

import com.rsa.common.DataNotFoundException;

/**
 * The interface exposed by sts services to manage sts token generator configuration.
 * 
 *
 */
public interface STSTokenGeneratorAdministration
{
  /**
   * Lookup key for the implementing bean; resolve it by this exact string.
   */
  public static final String BEAN_NAME = "STSTokenGeneratorAdministration";
  
  /**
   * Get STSTokenGenerator configuration by token type.
   * 
   * @param guid token type whose token generator configuration has to retrieved.
   * @return STSTokenGenerator
   * @throws DataNotFoundException Thrown if configuration is not found.
   */
  STSTokenGenerator lookup(String guid) throws DataNotFoundException;
}
