/*
 * Reads offline-authentication policies from the data layer. A caller can find the policy ID a
 * security domain uses, then load that policy; both steps declare DataNotFoundException.
 */
package com.rsa.authmgr.internal.admin.policymgt.util;

import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

public abstract interface OfflineAuthnPolicyDalHelper
{
  public abstract OfflineAuthnPolicy loadOfflineAuthnPolicy(GUID policyId)
    throws DataNotFoundException;

  public abstract GUID findOfflineAuthnPolicyUsedBySecurityDomain(GUID securityDomainId)
    throws DataNotFoundException;
}
