package com.rsa.authmgr.internal.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

/**
 * Agent Locator: the operations that the authentication manager's callers use.
 */
public interface AgentLocator {
    Agent lookup(GUID arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException;
    /**
     * Short form of the seven-argument searchAgents below. Both forms may throw
     * InvalidArgumentException.
     */
    Agent[] searchAgents(Filter arg0, String arg1, String arg2, int arg3) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException;
    Agent[] searchAvailableAgentsByTrustedUserGroupID(GUID arg0, Filter arg1, String arg2, String arg3, int arg4) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException;
    Agent[] searchAgentsByGroupId(GUID arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException;
    /**
     * Declares only InsufficientPrivilegeException, so finding no match is not reported as
     * DataNotFoundException here.
     */
    int count(Filter arg0, String arg1, String arg2, Object arg3) throws com.rsa.common.InsufficientPrivilegeException;
    Agent[] searchAgents(Filter arg0, String arg1, String arg2, int arg3, int arg4, String arg5, String arg6) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException;
    Agent lookupByHostId(GUID arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException;
    Agent locateByName(String arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException;
    Agent locateByIP(String arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException;
    /**
     * locate and lookup come in pairs, by GUID and by IP, and each declares its own exceptions, so
     * callers must handle both sets.
     */
    Agent locate(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException;
    Agent lookupByIP(String arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException;}
