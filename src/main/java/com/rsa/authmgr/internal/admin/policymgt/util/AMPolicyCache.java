/*
 * Caches the token and offline-authentication policies resolved for each security domain.
 * Invalidation calls drop one runtime policy or the domain-to-policy linkages, so that later
 * lookups resolve them again.
 */
package com.rsa.authmgr.internal.admin.policymgt.util;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;

import java.util.Collection;

public abstract interface AMPolicyCache
{
  public static final String COMPONENT_ID = "AuthenticationManagerPolicyCache";

  public abstract void invalidateRuntimePolicy(GUID policyGuid);

  public abstract void invalidateSdPolicyLinkages(GUID securityDomainGuid);

  public abstract void invalidateDomainsTokenPolicyLinkages(Collection<GUID> securityDomainGuids);

  public abstract void invalidateDomainsOfflineAuthnPolicyLinkages(Collection<GUID> securityDomainGuids);

  /**
   * Returns the token policy linked to the given security domain; a failure to resolve it surfaces
   * as a SystemException.
   */
  public abstract RuntimeTokenPolicy locateTokenPolicyBySecurityDomain(GUID securityDomainGuid)
    throws SystemException;

  public abstract OfflineAuthnPolicy locateOfflineAuthnPolicyBySecurityDomain(GUID securityDomainGuid)
    throws SystemException;
}
