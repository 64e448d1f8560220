package com.rsa.authmgr.internal.admin.principalres;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.principalres.data.PrincipalResolutionInfo;
import com.rsa.authmgr.internal.admin.principalres.data.RemotePrincipalResolutionInfo;
import com.rsa.common.GUID;

public interface PrincipalResolution {

    public static final String BEAN_NAME = "PrincipalResolution";

    /**
     * Resolves the given userId to a principal for the given agent.
     */
    public PrincipalResolutionInfo resolve(String userId, Agent agent) throws PrincipalResolutionException;

    /**
     * Resolves the given userId through its aliases for the given agent.
     */
    public PrincipalResolutionInfo resolveByAlias(String userId, Agent agent) throws PrincipalResolutionException;

    /**
     * Resolves the given userId to a principal within the given top level security domain.
     */
    public PrincipalResolutionInfo resolve(String userId, GUID topLevelSecurityDomainID) throws PrincipalResolutionException;

    public RemotePrincipalResolutionInfo resolveRemotePrincipal(String userId, Agent agent) throws PrincipalResolutionException;

    /**
     * Do agent access check on the PrincipalResolutionInfo object.
     */
    public void agentAccessCheck(PrincipalResolutionInfo principalResInfo, Agent agent) throws AgentAccessCheckException;

    /**
     * Do agent access check on the RemotePrincipalResolutionInfo object.
     */
    public void agentAccessCheck(RemotePrincipalResolutionInfo remotePrincipalResInfo, Agent agent) throws AgentAccessCheckException;

}
