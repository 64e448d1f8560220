/*
 * Holds the inputs of a node-secret export request: whether to generate a node secret, a password,
 * the agent GUIDs concerned and an unprotected node-secret byte array.
 */
package com.rsa.authmgr.admin.agentmgt.data;

import java.io.Serializable;

public final class ExportNodeSecretRequest implements Serializable {
    
    private static final long serialVersionUID = 20060331L;
    
    private boolean genNodeSecret;
    private String password;
    /**
     * The array is stored and returned by reference, so later changes to it by the caller show
     * through this object.
     */
    private String[] agentGuids;
    /**
     * Also kept by reference, without a copy.
     */
    private byte[] unProtectedAgentNodeSecret;
    
    public boolean isGenNodeSecret() {
        return genNodeSecret;
    }
    public void setGenNodeSecret(boolean genNodeSecret) {
        this.genNodeSecret = genNodeSecret;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String[] getAgentGuids() {
        return agentGuids;
    }
    public void setAgentGuids(String[] agentGuids) {
        this.agentGuids = agentGuids;
    }
    
    
    /**
     * @return the unProtectedAgentNodeSecret
     */
    public byte[] getUnProtectedAgentNodeSecret() {
    
        return unProtectedAgentNodeSecret;
    }
    
    /**
     * @param unProtectedAgentNodeSecret the unProtectedAgentNodeSecret to set
     */
    public void setUnProtectedAgentNodeSecret(byte[] unProtectedAgentNodeSecret) {
    
        this.unProtectedAgentNodeSecret = unProtectedAgentNodeSecret;
    }
}
