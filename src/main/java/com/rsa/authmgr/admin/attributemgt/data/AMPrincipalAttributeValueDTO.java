package com.rsa.authmgr.admin.attributemgt.data;

/**
 * Wraps all values for a role. This object is able to transfer many values
 * of heterogeneous types.
 *
 */
public class AMPrincipalAttributeValueDTO extends AMAttributeValueDTO {


	private static final long serialVersionUID = 5933640587550250003L;
	private String principalGUID = null;

    public String getPrincipalGUID() {
        return principalGUID;
    }

    public void setPrincipalGUID(String n) {
        this.principalGUID = n;
    }
}
