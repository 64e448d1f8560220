/*
 * Carries the outcome of a domain lookup: two admin flags that default to false, and a set of
 * domain GUIDs. The set stays null until setDomains is called, so readers must check it for null.
 */
package com.rsa.ims.da.dal;

import com.rsa.common.GUID;

import java.util.Set;

public final class SecurityDomainsResult
{
    private boolean isSuperAdmin = false;
    private boolean isXRAdmin = false;
    private Set<GUID> domains;

    public boolean isSuperAdmin() {
        return isSuperAdmin;
    }

    public void setSuperAdmin(boolean superAdmin) {
        isSuperAdmin = superAdmin;
    }

    public boolean isXRAdmin() {
        return isXRAdmin;
    }

    public void setXRAdmin(boolean XRAdmin) {
        isXRAdmin = XRAdmin;
    }

    public Set<GUID> getDomains() {
        return domains;
    }

    public void setDomains(Set<GUID> domains) {
        this.domains = domains;
    }
}
