package com.rsa.authmgr.admin.agentmgt.data;

/**
 * Specify the credential types accepted from clients of this agent
 */
public enum CredentialType {
    /**
     * Native SecurID
     */
    NATIVE_SECURID,
    /**
     * Authentication Artifact  
     */
    AUTHN_ARTIFACT
}
