package com.rsa.ims.admin;

import com.rsa.admin.data.search.PagedSearchRequest;
import com.rsa.admin.data.search.PagedSearchResult;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.List;
import java.util.Map;

/**
 * The <code>AdminRoleAdministration</code> interface defines methods that control how admin roles for IMS are maintained.
 * 
 * <p>
 * Permission names are used to update the admin role.  Use the following table for what these values should be set to.
 * This will allow the administrator to set the role's permissions to its predefined permissions in the Admin GUI.
 * 
 * Permission Name                                | Permission Definition
 * --------------------------------------------------------------------------------
 * PermissionType.?_AUTHENTICATOR                 | NONE
 * PermissionType.?_AUTHENTICATOR_POLICY.?        | NONE
 * PermissionType.?_AUTHENTICATOR_POLICY.ASSIGN   | READ
 * PermissionType.?_AUTHENTICATOR_POLICY.MAP      | READ
 * PermissionType.?_AUTHENTICATOR_POLICY.UNMAP    | READ
 * PermissionType.?_AUTHENTICATOR_REALM.?         | NONE
 * PermissionType.?_AUTHENTICATOR_REALM.ASSIGN    | READ
 * PermissionType.?_AUTHENTICATOR_REALM.MANAGE    | READ
 * PermissionType.?_AUTHENTICATOR_REALM.MAP       | READ
 * PermissionType.?_AUTHENTICATOR_REALM.UNMAP     | READ
 * PermissionType.?_DOMAIN                        | NONE
 * PermissionType.?_GROUP_MGMT                    | NONE
 * PermissionType.?_IDENTITY_ATTRIB               | NONE
 * PermissionType.?_IDENTITY_GROUP                | NONE
 * PermissionType.?_IDENTITY_LDAPSOURCE           | NONE
 * PermissionType.?_LOGGING                       | NONE
 * PermissionType.?_LOGGING_DESTINATION.?         | NONE
 * PermissionType.?_LOGGING_DESTINATION.ADD       | READ
 * PermissionType.?_LOGGING_DESTINATION.DELETE    | READ
 * PermissionType.?_LOGGING_DESTINATION.MODIFY    | READ
 * PermissionType.?_LOGGING_EVENTTYPE             | READ
 * PermissionType.?_LOGGING_GENERAL               | READ
 * PermissionType.?_PRINCIPAL.?                   | NONE
 * PermissionType.?_PRINCIPAL.ADD                 | READ
 * PermissionType.?_PRINCIPAL.DELETE              | READ
 * PermissionType.?_PRINCIPAL.MODIFY              | READ
 * PermissionType.?_PRINCIPAL.VIEW                | NONE
 * PermissionType.?_PRINCIPAL_ATTRIB              | READ
 * PermissionType.?_PRINCIPAL_GROUP               | READ
 * PermissionType.?_ROLE                          | NONE
 * PermissionType.?_ROLE.?                        | NONE
 * PermissionType.?_ROLE.ASSIGN                   | READ
 * PermissionType.?_ROLE.UNASSIGN                 | READ
 * PermissionType.?_ROLE_SRC.?                    | NONE
 * PermissionType.?_ROLE_SRC.ADD                  | READ
 * PermissionType.?_ROLE_SRC.DELETE               | READ
 * PermissionType.?_ROLE_SRC.MODIFY               | READ
 * PermissionType.?_USER_MGMT                     | NONE
 * 
 * OR
 * 
 * Permission Name   | Permission Definition
 * --------------------------------------------------------------------------------
 * PermissionType.?  | READ:UPDATE
 * <p>
 * Request special handling permission still specifies as follows:
 * <code>PermissionType.AUTHENTICATOR_REQUEST</code> and <code>PermissionType.REALM_REQUEST</code>
 * could be specified together with Realm Manage permission to allow user only requesting realm access.
 * 
 */
public interface AdminRoleAdministration {

    /** The JNDI name of this bean when deployed in an application server */
    public static final String BEAN_NAME = "AdminRoleAdministration";
    /**
     * A full read and update permission definition, used when a permission name is given without
     * an action suffix.
     */
    public static final String READ_WRITE = "READ:UPDATE";
    /**
     * Read-only definition, used for the action-level permission entries.
     */
    public static final String READ_ONLY = "READ";
    /**
     * Definition for permission entries that grant no access.
     */
    public static final String NONE = "NONE";


    /**
     * Creates a new admin role in IMS.
     * 
     * @param role
     *            the admin role, must not be null
     * 
     * @return the key of the new admin role, or null if the call failed
     * 
     * @throws DuplicateDataException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public GUID add(AdminRole role) throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException;


    /**
     * Deletes the admin role from IMS.
     * 
     * @param key
     *            the key of the admin role to delete
     * 
     * @throws ConcurrentUpdateException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public void delete(GUID key) throws ConcurrentUpdateException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException,
            UnexpectedDataStoreException;


    /**
     * Updates an admin role in IMS.
     * 
     * @param role
     *            the admin role, must not be null
     * 
     * @throws ConcurrentUpdateException
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public void update(AdminRole role) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException,
            InvalidArgumentException, UnexpectedDataStoreException;


    /**
     * Gets an admin role from IMS.
     * 
     * @param key
     *            the key of the admin role to retrieve
     * 
     * @return the admin role (null if no admin role could be found with the given key).
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException if a database error occurs
     * @throws InvalidArgumentException
     */
    public AdminRole lookup(GUID key) throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException,
            InvalidArgumentException;


    /**
     * Get an array of AdminRoles assigned to the given principal.
     * 
     * @param principalID
     *            a principal id
     * 
     * @return an array of AdminRoles assigned to the given principal
     * 
     * @throws DataNotFoundException
     *             if there is no principal with the given ID
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     */
    public AdminRole[] getAdminRolesForPrincipal(GUID principalID) throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;


    /**
     * Get an array of Principals assigned to the given AdminRole. No roles will be returned if not authorized to read user attribute.
     * 
     * @param key
     *            an AdminRole key
     * 
     * @return an array of Principals assigned to that AdminRole
     * 
     * @throws DataNotFoundException
     *             if there is no AdminRole with the given key
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     */
    public Principal[] getPrincipalsWithAdminRole(GUID key) throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;


    /**
     * Check to see if the given principal has any admin roles assigned to it.
     * 
     * <code>Note:</code> If the principal is not authorized to view user attribute, this method will return false.
     *
     * @param principalID
     *            a principal id
     * 
     * @return true if the principal has admin roles assigned to it; false otherwise
     * 
     * @throws DataNotFoundException
     *             if there is no principal with the given ID
     * @throws UnexpectedDataStoreException
     */
    public boolean hasAdminRoles(GUID principalID) throws DataNotFoundException, UnexpectedDataStoreException;


    /**
     * Assigns the given principals to the given AdminRoles.
     * 
     * @param roleKeys
     *            an array of AdminRoleKeys
     * @param principals
     *            an array of PrincipalKeys
     * @param modifyParent
     *            indicate parent permission if requested by user
     * 
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     *             if a Principal is already assigned the given role
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public void linkPrincipals(GUID[] roleKeys, GUID[] principals, boolean modifyParent) throws DataNotFoundException, DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException;


    /**
     * Unassigns the given principals from the given AdminRoles.
     * 
     * @param roleKeys
     *            an array of AdminRoleKeys
     * @param principals
     *            an array of PrincipalKeys
     * @param modifyParent
     *            indicate parent permission if requested by user
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     */
    public void unlinkPrincipals(GUID[] roleKeys, GUID[] principals, boolean modifyParent) throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException, InvalidArgumentException;


    /**
     * Searches for AdminRoles from a particular SecurityDomain.
     * 
     * @param sdKey
     *            the key of the security domain to search, null will cause all realms to be searched
     * @param srchFilter
     *            the search filter to use during search
     * @param maxElement
     *            the maximum elements that will be returned. Set this value to -1 for unlimited search results.
     * 
     * @return a list of roles from the search, it will not return null but an empty array if no results found
     * 
     * @throws UnexpectedDataStoreException
     * 
     */
    public AdminRole[] search(GUID sdKey, Filter srchFilter, int maxElement) throws UnexpectedDataStoreException;


    /**
     * Performs a light version of an admin role search may include domain object, identity and realm data.
     * 
     * @param sdKey
     *            the key of the security domain to search
     * @param srchFilter
     *            the search filter to use during search
     * @param maxElement
     *            the maximum elements that will be returned. Set this value to -1 for unlimited search results.
     * 
     * @return a list of roles from the search
     * 
     * @throws UnexpectedDataStoreException
     */
    public AdminRoleBase[] lwSearch(GUID sdKey, Filter srchFilter, int maxElement) throws UnexpectedDataStoreException;


    /**
     * Returns the keys of AdminRoles that match a set of permissions and are in the scope. Uses the identity of the caller to refine the search.
     * 
     * @param passportID
     *            the caller's identity
     * @param permissions
     *            an array of search permissions
     * @param isAndOpr
     *            describe the operation between each search permissions, if true perform AND operation else OR operation
     * 
     * @return a list of AdminRole keys that satisfy the search criteria
     * 
     * @throws UnexpectedDataStoreException
     */
    public List<GUID> search(GUID passportID, PermissionType[] permissions, boolean isAndOpr) throws InsufficientPrivilegeException, UnexpectedDataStoreException;

    /**
     * Deletes all adminroles assigned to the given principal.
     *
     * @param principalId
     *            the principal for which to delete adminroles
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     */
    public void deleteAdminRoles(GUID principalId) throws ConcurrentUpdateException, InsufficientPrivilegeException, InvalidArgumentException,
            UnexpectedDataStoreException;


    /**
     * Get an attribute restriction for the given adminRole and principal.
     * 
     * @param attrDefKey
     *            the attribute's definition key
     * @param adminRoleKey
     *            the admin role's key
     * @param passportID
     *            the caller's identity
     * 
     * @return the item restricted by the <code>AdminRole</code>.
     * 
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public Map<GUID, String> getAttributeRestrition(String attrDefKey, GUID adminRoleKey, GUID passportID) throws DataNotFoundException, InvalidArgumentException;


    /**
     * Flush all caches (persistence layer caches).
     * 
     */
    public void flushCaches();

    /**
     * Searches for the count of AdminRoles from a particular SecurityDomain.
     * Used with pagedSearch to provide a paged search capability through the UI and CLI.
     * 
     * @param sdKey
     *            the key of the security domain to search, null will cause all realms to be searched
     * @param srchFilter
     *            the search filter to use during search
     * @param maxElement
     *            the maximum elements that will be returned. Set this value to -1 for unlimited search results.
     * 
     * @return a count of roles from the search
     * 
     * @throws UnexpectedDataStoreException
     */
    public int count(GUID sdKey, Filter srchFilter, int maxElement) throws UnexpectedDataStoreException;

    /**
     * Performs a paged search of IMA that will return x number of roles up to the limitation set on maxCount.
     * Requires a PagedSearchRequest joined to the search in order to be processed.  The PagedSearchResult response must
     * be forwarded a second time if there are more entries to be returned.
     *
     *
     * @param securityDomainId
     *            the key of the security domain to search
     * @param searchFilter
     *            the search filter to use during search
     * @param pagedSearchRequest
     *            helper object to return the next set of results after the initial call
     * @return a PagedSearchResult object that contains the paged search results and whether more exist
     * @throws UnexpectedDataStoreException
     */

    public PagedSearchResult pagedSearch(GUID securityDomainId, Filter searchFilter, PagedSearchRequest pagedSearchRequest) throws UnexpectedDataStoreException;

}
