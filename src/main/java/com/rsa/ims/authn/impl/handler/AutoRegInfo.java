package com.rsa.ims.authn.impl.handler;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * <code>AutoRegInfo</code> stores information that is needed for auto registration. In particular, the authentication policy and method id 
 * that were used in the call are stored in the session so that this information is accessible when the chain continues after auto registration.
 * */

public class AutoRegInfo implements Serializable {
    
    
    /**
     * Instances are stored in the session, so changing the fields needs care to keep stored data
     * readable.
     */
    private static final long serialVersionUID = 5637288471676686912L;
    private GUID policyGuid;
    private String authenticationMethodId;
    
    /**
     * Gets the authenticationMethodId for this auto registration.
     * @return
     */
    public String getAuthenticationMethodId() {
        return authenticationMethodId;
    }

    /**
     * Sets the authenticationMethodId for this auto registration.
     * @param authenticationMethodId
     */
    public void setAuthenticationMethodId(String authenticationMethodId) {
        this.authenticationMethodId = authenticationMethodId;
    }

    /**
     * Returns the GUID for the authentication policy for this auth request.
     * @return
     */
    public GUID getPolicyGuid() {
        return policyGuid;
    }

    /**
     * Sets the authentication policy for this auto registration to the provided GUID.
     * @param policyGuid
     */
    public void setPolicyGuid(GUID policyGuid) {
        this.policyGuid = policyGuid;
    }

    
    

}
