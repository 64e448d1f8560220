/*
 * Declares the contract for permission checks and visibility filtering over administrative
 * resources, domains and attributes. Each check takes a permission string with a resource name or
 * ResourceData descriptors and returns a boolean. Each filter takes candidate IDs or objects and
 * returns a value of the same type. Every method may throw UnexpectedDataStoreException, so
 * callers must handle a data-store failure apart from a false or filtered result.
 */
package com.rsa.ims.da;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IdentifiableDomainObject;

import java.util.Set;

public interface Authorization
{
    /**
     * String constant equal to the interface's simple name, so any lookup by this name depends on
     * the text staying the same.
     */
    public static final String BEAN_NAME = "Authorization";
    public boolean checkAccess( String permission, String adminResource ) throws UnexpectedDataStoreException;
    public boolean checkAccess( String permission, ResourceData resourceData ) throws UnexpectedDataStoreException;
    /**
     * Same check as the single-resource form, but also passes attribute GUIDs with the resource.
     */
    public boolean checkAccess( String permission, ResourceData resourceData, GUID[] attrs) throws UnexpectedDataStoreException;
    public boolean checkAccess( String permission, ResourceData[] resourceDataArray ) throws UnexpectedDataStoreException;
    public GUID[] getVisibleDomains() throws UnexpectedDataStoreException;
    public GUID[] getVisibleDomains(String permission) throws UnexpectedDataStoreException;
    public GUID[] filterVisibleDomains(String permission, GUID[] allDomainIds) throws UnexpectedDataStoreException;
    public GUID[] filterVisibleDomains(String permission, GUID identitySource, GUID[] allDomainIds) throws UnexpectedDataStoreException;
    /**
     * The GUID array and Set overloads take the same permission, identity source and domain, and
     * differ only in how the candidates are given.
     */
    public GUID[] filterVisibleAttributes(String permission, GUID identitySource, GUID domain, GUID[] allAttributeIds) throws UnexpectedDataStoreException;
    public Set<IdentifiableDomainObject> filterVisibleAttributes(String permission, GUID identitySource, GUID domain, Set<IdentifiableDomainObject> allAttributes) throws UnexpectedDataStoreException;
    public GUID[] filterAttributes(String permission, ResourceData resourceData, GUID[] allAttributeIds) throws UnexpectedDataStoreException;
    public Set<IdentifiableDomainObject> filterAttributes(String permission, ResourceData resourceData, Set<IdentifiableDomainObject> allAttributes) throws UnexpectedDataStoreException;
    public boolean isAdmin() throws UnexpectedDataStoreException;
    public boolean isSystemOrSuperAdmin() throws UnexpectedDataStoreException;
}
