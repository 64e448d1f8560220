package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

/**
 * Place holder for storing list of supported credential types.
 * 
 */
public class ListTokenTypesDTO implements Serializable {
	/**
	 * Kept fixed so serialized lists remain compatible.
	 */
	private static final long serialVersionUID = 3272399639405686438L;
	private TokenTypeDTO[] tokenTypes;
    /**
     * The accessors for this field are named SoftTokenDeviceTypes, not DeviceTypes, so bean-style
     * property names differ from the field name.
     */
    private SoftTokenDeviceTypeDTO[] deviceTypes;

    /**
     * Set the list of available credential types.
     * @param tokenTypes the list of available credential types.
     */
    public void setTokenTypes(TokenTypeDTO[] tokenTypes) {
        this.tokenTypes = tokenTypes;
    }

    /**
     * Return the list of available credential types.
     * @return tokenTypes : the list of available credential types.
     */
    public TokenTypeDTO[] getTokenTypes() {
        // Returns the stored array reference, or null when never set.
        return tokenTypes;
    }

    /**
     * Set the list of available device types.
     * @param deviceTypes the list of available device types.
     */
    public void setSoftTokenDeviceTypes(SoftTokenDeviceTypeDTO[] deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    /**
     * Return the list of available device types.
     * @return SoftTokenDeviceTypeDTO : the list of available device types.
     */
    public SoftTokenDeviceTypeDTO[] getSoftTokenDeviceTypes() {
        // Returns the stored array reference, or null when never set.
        return deviceTypes;
    }

}
