/*
 * Finds the offline-authentication policy for a given principal and agent, returned as one merged
 * policy object.
 */
package com.rsa.authmgr.internal.admin.policymgt.util;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.ims.admin.Principal;

public abstract interface OaPolicyFinder
{
  public abstract OfflineAuthnPolicy findMergedOfflineAuthnPolicy(Principal paramPrincipal, Agent paramAgent);
}
