package com.rsa.admin.data;

import java.io.Serializable;

/**
 * Data transfer object for a realm: a top-level security domain with the identity sources linked to it.
 */
public class RealmDTO implements Serializable
{
    /**
     * Fixed serial version. Changing it breaks deserialization of instances written with the old
     * value.
     */
    private static final long serialVersionUID = 4150338722045566861L;

    /** The top-level security domain of the realm */
    private SecurityDomainDTO topLevelSecurityDomain;

    /** The identity sources linked to the realm */
    private IdentitySourceDTO[] identitySources;

    /**
     * @return the top-level security domain of the realm
     */
    public SecurityDomainDTO getTopLevelSecurityDomain()
    {
        return this.topLevelSecurityDomain;
    }

    /**
     * @param aTopLevelSecurityDomain the top-level security domain of the realm
     */
    public void setTopLevelSecurityDomain(SecurityDomainDTO aTopLevelSecurityDomain)
    {
        this.topLevelSecurityDomain = aTopLevelSecurityDomain;
    }

    /**
     * @return the identity sources linked to the realm
     */
    public IdentitySourceDTO[] getIdentitySources()
    {
        // Returns the stored array itself, which may be null if never set. Element changes made by
        // a caller change this DTO.
        return this.identitySources;
    }

    /**
     * @param aIdentitySources the identity sources linked to the realm
     */
    public void setIdentitySources(IdentitySourceDTO[] aIdentitySources)
    {
        // Keeps the caller's array by reference rather than copying it.
        this.identitySources = aIdentitySources;
    }
}
