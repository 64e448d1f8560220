package com.rsa.authmgr.admin.agentmgt.data;

import java.io.Serializable;

/**
 * Agent details
 */
public class AgentDTO extends ListAgentDTO implements Serializable{

	/**
	 * Fixed serial version; changing it breaks deserialization of instances already serialized
	 * with this value.
	 */
	static final long serialVersionUID = -7847943116578777461L;
	
    /**
     * Node Secret
     */
    private byte[] nodeSecret;
    
    /**
     * Server List GUID
     */
    private String serverListGuid;
    
    /**
     * Indicates if the association  is manual or not. Defaults to false
     */
    private boolean isManualServerListAssociation;
    
    /**
     * String representing Radius Client GUID.
     */    
    private String radiusClientGuid;
    
    /**
     * The primary authentication method that needs to be used for RBA authentication. 
     * It can have the values LDAP_PASSWORD and SECURID.
     */
    private RBAPrimaryAuthnMethod requiredRBAPrimaryAuthnMethod;
    /**
     * Inherits the ListAgentDTO set-up, so the host starts out marked as not a primary server.
     */
    public AgentDTO() {
        super();
    }
    /**
     * Stores the caller's array itself, so later changes to that array show through this object.
     */
    public void setNodeSecret(byte[] nodeSecret) {
        this.nodeSecret = nodeSecret;
    }
    
    /**
     * Returns the stored array itself; callers that change it change this object's node secret.
     */
    public byte[] getNodeSecret() {
        return this.nodeSecret;
    }

    /**
     * @return the isManualServerListAssociation
     */
    public boolean isManualServerListAssociation() {
        return isManualServerListAssociation;
    }
    
    /**
     * @param isManualServerListAssociation the isManualServerListAssociation to set
     */
    public void setManualServerListAssociation(boolean isManualServerListAssociation) {
        this.isManualServerListAssociation = isManualServerListAssociation;
    }
    
    /**
     * @return the serverListGuid
     */
    public String getServerListGuid() {
        return serverListGuid;
    }
    
    /**
     * @param serverListGuid the serverListGuid to set
     */
    public void setServerListGuid(String serverListGuid) {
        this.serverListGuid = serverListGuid;
    }

    /**
     * @return the radiusClientGuid
     */
    public String getRadiusClientGuid() {
        return radiusClientGuid;
    }
    
    /**
     * @param radiusClientGuid the radiusClientGuid to set
     */
    public void setRadiusClientGuid(String radiusClientGuid) {
        this.radiusClientGuid = radiusClientGuid;
    }
    
	/**
	 * @return the requiredRBAPrimaryAuthnMethod
	 */
	public RBAPrimaryAuthnMethod getRequiredRBAPrimaryAuthnMethod() {
		return requiredRBAPrimaryAuthnMethod;
	}
	
	/**
	 * @param requiredRBAPrimaryAuthnMethod the requiredRBAPrimaryAuthnMethod to set
	 */
	public void setRequiredRBAPrimaryAuthnMethod(
			RBAPrimaryAuthnMethod requiredRBAPrimaryAuthnMethod) {
		this.requiredRBAPrimaryAuthnMethod = requiredRBAPrimaryAuthnMethod;
	}

}
