package com.rsa.riat.authn.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.riat.authn.STSTokenValidator;
import com.rsa.riat.authn.STSTokenValidatorAdministration;
import com.rsa.riat.authn.dal.STSTokenValidatorAccess;

/**
 * Finds the validator (authentication plug-in) registered for a token type and value type
 * through its data access; both take the token type first, as STSConfigUtil passes it.
 */
public class STSTokenValidatorAdministrationImpl implements STSTokenValidatorAdministration
{
  private STSTokenValidatorAccess tokenValidatorAccess;

  public STSTokenValidator lookup(String tokenType, String valueType) throws DataNotFoundException
  {
    // Both arguments are Strings, so swapping them still compiles; the token type must stay first.
    return tokenValidatorAccess.lookup(tokenType, valueType);
  }

  public void setTokenValidatorAccess(STSTokenValidatorAccess tokenValidatorAccess)
  {
    this.tokenValidatorAccess = tokenValidatorAccess;
  }
}
