package com.rsa.riat.authn.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.riat.authn.STSTokenGenerator;
import com.rsa.riat.authn.STSTokenGeneratorAdministration;
import com.rsa.riat.authn.dal.STSTokenGeneratorAccess;

/**
 * Finds the token generator registered for a token type through its data access.
 */
public class STSTokenGeneratorAdministrationImpl implements STSTokenGeneratorAdministration
{
  /**
   * Set only through setTokenGeneratorAccess; lookup throws NullPointerException until it is set.
   */
  private STSTokenGeneratorAccess tokenGeneratorAccess;

  public STSTokenGenerator lookup(String tokenType) throws DataNotFoundException
  {
    // A DataNotFoundException for an unknown token type comes from the data access unchanged.
    return tokenGeneratorAccess.lookup(tokenType);
  }

  public void setTokenGeneratorAccess(STSTokenGeneratorAccess tokenGeneratorAccess)
  {
    this.tokenGeneratorAccess = tokenGeneratorAccess;
  }
}
