/*
 * Reads token policies from the data layer. A caller finds the policy ID a security domain uses,
 * then loads its runtime form; both steps declare DataNotFoundException.
 */
package com.rsa.authmgr.internal.admin.policymgt.util;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

public abstract interface TokenPolicyDalHelper
{
  public abstract GUID findTokenPolicyUsedBySecurityDomain(GUID securityDomainId)
    throws DataNotFoundException;

  public abstract RuntimeTokenPolicy loadRuntimePolicy(GUID tokenPolicyId)
    throws DataNotFoundException;
}
