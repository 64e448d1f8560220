package com.rsa.authmgr.admin.agentmgt.data;

/**
 * Specify the primary authentication method which can be in the request from this agent for RBA authentication
 */
public enum RBAPrimaryAuthnMethod {
    /**
     * LDAP password
     */
    LDAP_PASSWORD,
    /**
     * Native SecurID  
     */
    SECURID
}
