package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 *
 * This information gives the mapping between the RDN string and the Security Domain in which they are part of
 *
 */
public class SecDomainMappingDTO implements Serializable {
	/**
	 * Fixed serial version: if the fields change incompatibly, this number must be changed too.
	 */
	private static final long serialVersionUID = 1L;

	private String exUid;
    /**
	 * Guid of Secuirty Domain Guid
	 */
	private GUID secDomainGuid;
	/**
	 * RDN String
	 */
	private String rdnString;
	/**
	 * Boxed Boolean, so it can be null when unset, and callers must check for null before
	 * unboxing.
	 */
	private Boolean isBaseDn;
	/**
	 * RDN rdnString in reverse order with "|" as delimiter
	 */
	private String reverseRdnString;
	
	public Boolean getIsBaseDn() {
		return isBaseDn;
	}
	public void setIsBaseDn(Boolean isBaseDn) {
		this.isBaseDn = isBaseDn;
	}
	public void setExUid(String exUid) {
	    this.exUid = exUid;
    }
	

	public void setSecDomainGuid(GUID guid) {
    	this.secDomainGuid = guid;
    }

	public String getExUid() {
	    return exUid;
    }

	
	public GUID getSecDomainGuid() {
    	return secDomainGuid;
    }

	public String getReverseRdnString() {
    	return reverseRdnString;
    }


	public String getRdnString() {
    	return rdnString;
    }


	public void setRdnString(String rdnString) {
    	this.rdnString = rdnString;
    }


	/**
	 * Nothing links this value to rdnString. The caller has to keep the two consistent when
	 * setting either one.
	 */
	public void setReverseRdnString(String reverseRdn) {
    	this.reverseRdnString = reverseRdn;
    }

}
