package com.rsa.riat.authn;

import com.rsa.common.DataNotFoundException;

/**
 * The interface exposed by sts services to manage sts token profile configuration.
 * 
 *
 */
public interface STSTokenProfileAdministration
{
  /**
   * Lookup key for the implementing bean; lookup takes no argument, so there is a single profile.
   */
  public static final String BEAN_NAME = "STSTokenProfileAdministration";
  
  /**
   * Get STSTokenProfile configuration.
   * 
   * @return STSTokenProfile 
   * @throws DataNotFoundException Thrown if configuration is not found.
   */
  STSTokenProfile lookup() throws DataNotFoundException;
}
