package com.rsa.authmgr.admin.attributemgt.data;

/**
 * 
 * Wraps all the values for a token. This object is able to transfer many values
 * of heterogeneous types.
 * 
 */
public class AMTokenAttributeValueDTO extends AMAttributeValueDTO {

	private static final long serialVersionUID = -1152410581395912386L;
	private String amTokenGUID = null;

	public String getTokenGUID() {
		return amTokenGUID;
	}

	public void setTokenGUID(String n) {
		this.amTokenGUID = n;
	}
}
