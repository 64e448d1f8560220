package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * A trust domain belonging to a trust.
 */
public final class TrustDomain implements Serializable
{
    /**
     * Fixed so that serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = -1890392276059970486L;

    /**
     * An int, unlike the long row versions used for principals.
     */
    private int rowVersion = 0;                // Row version of this data object.
    /**
     * Null until setKey is called. The class never generates a key itself.
     */
    private GUID guid	   = null;		       // Unique Id for this data object;
    private GUID trustGuid = null;             // Unique Id of the parent trust.
    private String name    = null;             // Trust domain name.

    /**
     * Gets the row version.
     * @return the row version.
     */
    public int getRowVersion()
    {
        return rowVersion;
    }

    /**
     * Sets the row version.
     * @param rowVersion the row version.
     */
    public void setRowVersion( int rowVersion )
    {
        this.rowVersion = rowVersion;
    }

    /**
     * Gets the name of the domain.
     * @return the domain name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the domain.
     * @param name the domain name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get the unique key of this trust domain.
     * @return the GUID.
     */
    public GUID getKey()
    {
        return guid;
    }

    /**
     * Set the unique key for this trust domain.
     * @param guid  the GUID.
     */
    public void setKey(GUID guid)
    {
        this.guid = guid;
    }

    /**
     * Returns the trust this domain belongs to.
     *
     * @return  the trust guid.
     */
    public GUID getTrustGuid()
    {
        return trustGuid;
    }

    /**
     * Sets the trust this domain belongs to.
     *
     * @param guid  the trust guid.
     */
    public void setTrustGuid(GUID guid)
    {
        trustGuid = guid;
    }
}
