package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

/**
 * This class implements the DomainObjectDetails interface for security
 * domains. Auditing logging requires all Domain Objects to provide a
 * way to record details of them in the audit record. This class provides
 * that information for a Security Domain.
 */
public final class SecurityDomainObjectDetails implements DomainObjectDetails {

    /**
     * Both fields stay null when the constructor gets a null domain, and id stays null when the
     * domain has no key.
     */
    private String name = null;
    private String id = null;

    /**
     * Constructor is passed a security domain object and stores the
     * details needed to report on the security domain.
     *
     * @param securityDomain the security domain to report details about
     */
    public SecurityDomainObjectDetails(SecurityDomain securityDomain)
    {
        if (null != securityDomain) {
            name = securityDomain.getName();
            if (null != securityDomain.getKey()) {
                id = securityDomain.getKey().getId();
            }
        }
    }

    /**
     * Only the id is known here, so getName returns null for details built this way.
     */
    public SecurityDomainObjectDetails(GUID domainGUID)
    {
        if (null != domainGUID)
            id = domainGUID.getId();
    }

    /**
     * Returns the name of the Domain Object described.
     *
     * @return the name (or null if not set)
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the type of Domain Object described.
     *
     * @return the type.
     */
    public DomainObjectType getType()
    {
        return DomainObjectType.SECURITY_DOMAIN;
    }

    public String getId()
    {
        return id;
    }


    public String getIdentitySourceId()
    {
        // No identity source with a security domain.
        return null;
    }

    /**
     * A security domain is its own domain, so this returns the same id as getId.
     */
    public String getSecurityDomainId()
    {
        return id;
    }
}
