/*
 * Mutable holder for the resource an access check is about: an admin resource name, plus an
 * optional security domain, identity source and resource values. Every field starts null, and the
 * constructors set only the first one or two. The rest come from setters, so consumers must treat
 * any field as possibly null.
 */
package com.rsa.ims.da;

import com.rsa.common.GUID;
import com.rsa.ims.common.Values;

public final class ResourceData
{
    private String adminResource = null;
    private GUID securityDomain = null;
    private GUID identitySource = null;
    private Values resourceValues = null;

    /**
     * Leaves every field null, so the setters must fill the object before it is passed to a check.
     */
    public ResourceData() {}

    public ResourceData(String adminResource)
    {
        this.adminResource = adminResource;
    }

    public ResourceData(String adminResource, GUID securityDomain)
    {
        this.adminResource = adminResource;
        this.securityDomain = securityDomain;
    }

    public String getAdminResource()
    {
        return this.adminResource;
    }

    public GUID getSecurityDomain()
    {
        return this.securityDomain;
    }

    public void setAdminResource(String adminResource)
    {
        this.adminResource = adminResource;
    }

    public void setSecurityDomain(GUID securityDomain)
    {
        this.securityDomain = securityDomain;
    }

    public GUID getIdentitySource() {
        return identitySource;
    }

    public void setIdentitySource(GUID identitySource) {
        this.identitySource = identitySource;
    }

    public Values getResourceValues() {
        return resourceValues;
    }

    public void setResourceValues(Values resourceValues) {
        this.resourceValues = resourceValues;
    }
}
