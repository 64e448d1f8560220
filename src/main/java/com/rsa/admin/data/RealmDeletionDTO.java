package com.rsa.admin.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;

/**
 * Data transfer object naming a realm to delete and, for each identity source linked to it, whether
 * the principals and groups of that source are deleted (name: identity source GUID, value: Boolean).
 */
public class RealmDeletionDTO implements Serializable
{
    /**
     * Fixed serial version. Changing it breaks deserialization of instances written with the old
     * value.
     */
    private static final long serialVersionUID = 3859125370166418811L;

    /** The GUID of the top-level security domain of the realm */
    private String securityDomainGuid;

    /** Identity source GUIDs with their delete flags */
    private NameValuePair[] identitySrc;

    /**
     * @return the GUID of the top-level security domain of the realm
     */
    public String getSecurityDomainGuid()
    {
        return this.securityDomainGuid;
    }

    /**
     * @param aSecurityDomainGuid the GUID of the top-level security domain of the realm
     */
    public void setSecurityDomainGuid(String aSecurityDomainGuid)
    {
        this.securityDomainGuid = aSecurityDomainGuid;
    }

    /**
     * @return identity source GUIDs with their delete flags
     */
    public NameValuePair[] getIdentitySrc()
    {
        // Each value is expected to be a Boolean delete flag keyed by identity source GUID.
        // Nothing here checks the type or rejects duplicate names.
        return this.identitySrc;
    }

    /**
     * @param aIdentitySrc identity source GUIDs with their delete flags
     */
    public void setIdentitySrc(NameValuePair[] aIdentitySrc)
    {
        this.identitySrc = aIdentitySrc;
    }

    /**
     * Checks that the realm and its identity source list are set.
     *
     * @return true if the dto is populated.
     */
    public boolean checkPopulated()
    {
        // Only tests for null. An empty identity source array or an empty GUID string still counts
        // as populated, and the pairs inside are not inspected.
        return (this.securityDomainGuid != null) && (this.identitySrc != null);
    }
}
