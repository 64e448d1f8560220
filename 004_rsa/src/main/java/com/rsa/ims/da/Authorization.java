/*
 * Declares the authorization contract for asking whether the caller may perform an action on an
 * admin resource, and for narrowing lists of domains and attributes to what that caller may see.
 * No method takes the caller as an argument, so an implementation must hold the caller's context
 * itself. Most methods can fail with UnexpectedDataStoreException. AuthorizationAllow below is one
 * implementation, and it permits everything.
 */
package com.rsa.ims.da;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IdentifiableDomainObject;

import java.util.Set;

public abstract interface Authorization {
    /**
     * Bean name by which implementations of this contract are looked up.
     */
    public static final String BEAN_NAME = "Authorization";

    /**
     * The two admin role ids are fixed strings, not GUID objects, so callers compare them as text.
     */
    public static final String SUPER_ADMIN_ROLE_ID = "000000000000000000001000e0031000";

    public static final String CROSS_REALM_ADMIN_ROLE_ID = "000000000000000000001000e0031001";

    /**
     * These two role ids are readable labels rather than the fixed id format used above.
     */
    public static final String SELF_MODIFICATION_ROLE_ID = "Self-Modification-Role-ID";

    public static final String TRUSTED_APPLICATION_ROLE_ID = "Trusted-Application-Role-ID";

    /**
     * This overload names only the admin resource; the ResourceData overloads add domain, identity
     * source, principal and values to the check.
     */
    public abstract boolean checkAccess(String action, String adminResource)
            throws UnexpectedDataStoreException;

    public abstract boolean checkAccess(String action, ResourceData resource)
            throws UnexpectedDataStoreException;

    /**
     * Asks about specific attributes of one resource, unlike filterAttributes, which returns the
     * permitted subset.
     */
    public abstract boolean checkAccess(String action, ResourceData resource, GUID[] attributes)
            throws UnexpectedDataStoreException;

    /**
     * Checks several resources in one call and returns a single answer.
     */
    public abstract boolean checkAccess(String action, ResourceData[] resources)
            throws UnexpectedDataStoreException;

    public abstract GUID[] getVisibleDomains()
            throws UnexpectedDataStoreException;

    public abstract GUID[] getVisibleDomains(String adminResource)
            throws UnexpectedDataStoreException;

    /**
     * Returns the subset of the given domains that is visible for the resource; the next overload
     * also narrows by identity source.
     */
    public abstract GUID[] filterVisibleDomains(String adminResource, GUID[] domains)
            throws UnexpectedDataStoreException;

    public abstract GUID[] filterVisibleDomains(String adminResource, GUID identitySource, GUID[] domains)
            throws UnexpectedDataStoreException;

    public abstract GUID[] filterVisibleAttributes(String adminResource, GUID identitySource, GUID domain,
                                                   GUID[] attributes)
            throws UnexpectedDataStoreException;

    public abstract Set<IdentifiableDomainObject> filterVisibleAttributes(String adminResource, GUID identitySource,
                                                                          GUID domain, Set<IdentifiableDomainObject> attributes)
            throws UnexpectedDataStoreException;

    /**
     * Filters by action and resource, whereas filterVisibleAttributes filters by resource name,
     * identity source and domain.
     */
    public abstract GUID[] filterAttributes(String action, ResourceData resource, GUID[] attributes)
            throws UnexpectedDataStoreException;

    /**
     * The type picks WITH_IS or WITHOUT_IS; what each means is left to the implementation.
     */
    public abstract GUID[] filterAttributes(String action, ResourceData resource, GUID[] attributes,
                                            Authorization.ResourceFilterType type) throws UnexpectedDataStoreException;

    public abstract Set<IdentifiableDomainObject> filterAttributes(String action, ResourceData resource,
                                                                   Set<IdentifiableDomainObject> attributes)
            throws UnexpectedDataStoreException;

    public abstract boolean isAdmin()
            throws UnexpectedDataStoreException;

    /**
     * Unlike the other checks, this one declares no checked exception.
     */
    public abstract boolean isPrincipal(GUID principal);

    public abstract boolean isSystemOrSuperAdmin()
            throws UnexpectedDataStoreException;

    public static enum ResourceFilterType {
        WITH_IS, WITHOUT_IS;
    }
}
