/*
 * Holds one type-length-value entry exactly as given; the length is not checked against the array
 * size.
 */
package com.rsa.riat.ws.security.trust.authn.impl;

class SSPISvcTLV {
    
    private final int TLV_TYPE;
    private final int length;
    private final byte[] value;
    
    SSPISvcTLV ( final int TLV_TYPE, final int length, final byte[] value ) {
        this.TLV_TYPE = TLV_TYPE;
        this.length = length;
        this.value = value;
    }
    
    int getTLV_TYPE () {
        return this.TLV_TYPE;
    }
    
    int getLength () {
        return this.length;
    }
    
    /**
     * Returns the stored array itself, not a copy.
     */
    byte[] getValue () {
        return this.value;
    }

}
