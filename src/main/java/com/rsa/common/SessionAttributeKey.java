package com.rsa.common;

/**
 *
 * Keys of attributes kept in a session map.
 * It extends {@link com.rsa.common.IMSConstantsDefinition}
 * 
 */

public interface SessionAttributeKey
    extends IMSConstantsDefinition
{
    /**
     * Realm GUID of the principal.
     */
    public static final String PRINCIPAL_REALM_GUID = "urn:ims:console:principal:realm";
    
    /**
     * UserSearch on Unauthenticated map
     */
    public static final String UNAUTHENTICATED_SEARCH = "urn:ims:session:unauthenticated";

    /**
     * UserSearch on Authenticated map
     */
    public static final String AUTHENTICATED_SEARCH = "urn:ims:session:authenticated";
}
