package com.rsa.authmgr.admin.agentmgt.data;

/**
 * Specify the user access granted to the agent
 */
public enum TrustedUserAuthentication {
    /**
     * Trusted users are all trusted 
     */
    ALL_TRUSTED_USERS,
    /**
     * All trusted users who have been granted access for this agent are trusted
     */
    TRUSTED_USERS_WITH_AGENT_ACCESS
}
