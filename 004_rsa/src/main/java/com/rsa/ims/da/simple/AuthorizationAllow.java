/*
 * Implements Authorization by permitting everything: every access and role check returns true, and
 * every filter hands back its input without change. The only real lookup is getVisibleDomains,
 * which asks the injected RTDomainAccess for all domains, whatever resource name is given.
 * setAccess must be called before domains can be listed; until then the result is an empty array.
 */
package com.rsa.ims.da.simple;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IdentifiableDomainObject;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.da.dal.RTDomainAccess;

import java.util.Set;

public class AuthorizationAllow
        implements Authorization {
    /**
     * Null until setAccess is called; only getVisibleDomains reads it.
     */
    private RTDomainAccess access;

    @Override
    public boolean checkAccess(String action, String adminResource)
            throws UnexpectedDataStoreException {
        return true;
    }

    @Override
    public boolean checkAccess(String action, ResourceData resource)
            throws UnexpectedDataStoreException {
        return true;
    }

    @Override
    public boolean checkAccess(String action, ResourceData resource, GUID[] attributes)
            throws UnexpectedDataStoreException {
        return true;
    }

    @Override
    public boolean checkAccess(String action, ResourceData[] resources)
            throws UnexpectedDataStoreException {
        return true;
    }

    /**
     * Every filter method returns the same array or set reference it was given, so a caller that
     * changes the result also changes its own input, and a null input comes back as null.
     */
    @Override
    public GUID[] filterAttributes(String action, ResourceData resource, GUID[] attributes)
            throws UnexpectedDataStoreException {
        return attributes;
    }

    @Override
    public Set<IdentifiableDomainObject> filterAttributes(String action, ResourceData resource, Set<IdentifiableDomainObject> attributes)
            throws UnexpectedDataStoreException {
        return attributes;
    }

    @Override
    public GUID[] filterAttributes(String action, ResourceData resource, GUID[] attributes, Authorization.ResourceFilterType type)
            throws UnexpectedDataStoreException {
        return attributes;
    }

    @Override
    public GUID[] filterVisibleAttributes(String adminResource, GUID identitySourceId, GUID domainId, GUID[] attributes)
            throws UnexpectedDataStoreException {
        return attributes;
    }

    @Override
    public Set<IdentifiableDomainObject> filterVisibleAttributes(String adminResource, GUID identitySourceId, GUID domainId, Set<IdentifiableDomainObject> attributes)
            throws UnexpectedDataStoreException {
        return attributes;
    }

    @Override
    public GUID[] filterVisibleDomains(String adminResource, GUID[] domains)
            throws UnexpectedDataStoreException {
        return domains;
    }

    @Override
    public GUID[] filterVisibleDomains(String adminResource, GUID identitySource, GUID[] domains)
            throws UnexpectedDataStoreException {
        return domains;
    }

    @Override
    public GUID[] getVisibleDomains()
            throws UnexpectedDataStoreException {
        // Passing null is harmless because the other overload never reads adminResource.
        return getVisibleDomains(null);
    }

    @Override
    public GUID[] getVisibleDomains(String adminResource)
            throws UnexpectedDataStoreException {
        // When no access has been injected, this returns an empty array instead of throwing.
        if (this.access == null) {
            return new GUID[0];
        }
        // toArray with a zero-length array allocates a correctly sized GUID array; the element
        // order is whatever order the returned set iterates in.
        return this.access.getAllDomains().toArray(new GUID[0]);
    }

    @Override
    public boolean isAdmin()
            throws UnexpectedDataStoreException {
        return true;
    }

    /**
     * Returns true for any id, null included.
     */
    @Override
    public boolean isPrincipal(GUID principalId) {
        return true;
    }

    @Override
    public boolean isSystemOrSuperAdmin()
            throws UnexpectedDataStoreException {
        return true;
    }

    public void setAccess(RTDomainAccess access) {
        this.access = access;
    }
}
