/*
 * String keys naming radius profile fields, shared so that callers spell them one way.
 */
package com.rsa.authmgr.internal.admin.radius;

public class ProfileConstants {

    public static final String NAME = "name";
    
    public static final String DESCRIPTION = "description";
    
    public static final String LAST_UPDATED_ON = "lastUpdatedOn";
    
    public static final String LAST_UPDATED_BY = "lastUpdatedBy";
    
    public static final String ID  = "id";
    
    /**
     * OWNER_ID and SECURITY_DOMAIN hold the same key, so either one names the same field.
     */
    public static final String OWNER_ID  = "securityDomainId";
    
    public static final String SECURITY_DOMAIN = "securityDomainId";
    
    public static final String NOTES = "notes";
}
