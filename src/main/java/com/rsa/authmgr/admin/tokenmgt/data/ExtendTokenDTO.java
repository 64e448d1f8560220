package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

/**
 * ExtendTokenDTO is a place holder for storing the input parameters for extending a token
 */
public class ExtendTokenDTO implements Serializable
{
	/**
	 * Kept fixed so serialized instances remain compatible across builds.
	 */
	private static final long serialVersionUID = -5135691563707968623L;
/**
 * GUID of the token being extended, as opposed to the extension token below.
 */
private String extendedTokenGuid;
private String extentionTokenGuid;
	
public String getExtentionTokenGuid() {
	return extentionTokenGuid;
}

public void setExtentionTokenGuid(String extentionTokenGuid) {
	this.extentionTokenGuid = extentionTokenGuid;
}

public String getExtendedTokenGuid() {
	return extendedTokenGuid;
}

public void setExtendedTokenGuid(String extendedTokenGuid) {
	this.extendedTokenGuid = extendedTokenGuid;
}

}
