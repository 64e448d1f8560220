package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.common.GUID;

/******************************************************************************
 * Support for objects belonging to a specific security domain.
 */
public interface SecurityDomainOwned {

    /**
     * Security domain ID.
     */
    public static final String FILTER_ATTR_SECURITY_DOMAIN_ID = "securityDomainId";

    /**
     * @return GUID of the security domain to which this object belongs.
     */
    public GUID getSecurityDomainId();

    /**
     * Set the GUID of the security domain to which this object belongs.
     * 
     * @param securityDomainId GUID of the security domain to which this object
     *            belongs.
     */
    public void setSecurityDomainId(GUID securityDomainId);

}
