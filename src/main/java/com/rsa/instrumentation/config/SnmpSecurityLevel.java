package com.rsa.instrumentation.config;

/**
 * SNMPv3 security levels. Each one carries its protocol text, for example AUTH_PRIV gives
 * "authPriv".
 */
public enum SnmpSecurityLevel {
    
    // Enum values
    
    NO_AUTH("noAuthNoPriv"),
    AUTH_NO_PRIV("authNoPriv"),
    AUTH_PRIV("authPriv");

    // private
    
    private final String propertyValue;
    
    // constructor
    
    SnmpSecurityLevel(String propertyValue) {
        
        this.propertyValue = propertyValue;
    }
    
    /**
     * Returns the protocol text of this security level.
     * 
     * @return the protocol text
     */
    public String protocolText() {
        
        return this.propertyValue;
    }
}
