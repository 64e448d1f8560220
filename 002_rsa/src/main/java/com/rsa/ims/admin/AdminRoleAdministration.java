package com.rsa.ims.admin;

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
 * Interface that details the methods associated with
 * AdminRole maintenance.
 *
 */
public interface AdminRoleAdministration {

    /**
     * The bean with this name implements this interface.
     */
    public static final String BEAN_NAME = "AdminRoleAdministration";   

    /**
     *  if you want a permission which is read and write. 
     */
    public static final String READ_WRITE = "READ:UPDATE";
        
    /**
     * If  you want  permissions which is only read.
     */
    public static final String READ_ONLY = "READ";
    
    /**
     * Instead of null we will send this value. 
     */
    public static final String NONE = "NONE";
    
    /**
     * Adds a new AdminRole.
     * @param administrationRole the new Role to add.
     * @return the identifier of the new Role.
     * @exception DuplicateDataException if the role already exists.
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the add operation from completing.
     * @exception InsufficientPrivilegeException if the caller did not have the
     *            appropriate privilege to add the Role.
     * @precondition administrationRole != null
     * @postcondition administrationRole.Key != null
     */
    public GUID add(AdminRole administrationRole)
        throws DuplicateDataException,
               InsufficientPrivilegeException,
               InvalidArgumentException,
               UnexpectedDataStoreException;

    /**
     * Deletes an AdminRole matching the parameter ID.
     * @param roleId is the identifier of the Role to delete.
     * @exception DataNotFoundException if the role with the given ID doesn't exist.
     * @exception ConcurrentUpdateException if some other process has updated the role
     *            after the caller fetched it but before this operation was attempted,
     *            in a way that would affect the success of the operation.
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the delete operation from completing.
     * @precondition roleId != null
     */
    public void delete(GUID roleId)
        throws ConcurrentUpdateException,
               DataNotFoundException,
               InsufficientPrivilegeException,
               InvalidArgumentException,
               UnexpectedDataStoreException;

    /**
     * Updates an AdminRole.
     * @param administrationRole the Role information to update.
     * @exception DuplicateDataException if the update would result in a duplicate Role.
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the update operation from completing.
     * @exception InsufficientPrivilegeException if the caller did not have the
     *            appropriate privilege to update the Role.
     * @exception ConcurrentUpdateException if some other process has updated the Role
     *            after the caller fetched it but before this operation was attempted,
     *            in a way that would affect the success of the operation.
     * @exception DataNotFoundException if the Role to be updated doesn't exist.
     * @precondition administrationRole != null
     * @precondition administrationRole.Name != null
     * @precondition administrationRole.Owner != null
     * @precondition administrationRole.Key != null
     */
    public void update(AdminRole administrationRole)
        throws ConcurrentUpdateException,
               DataNotFoundException,
               DuplicateDataException,
               InsufficientPrivilegeException,
               InvalidArgumentException,
               UnexpectedDataStoreException;

    /**
     * Gets an AdminRole.
     * @param roleId is the identifier of the target administration Role.
     * @return the Role identified by the given identifier.
     * @exception DataNotFoundException if the Role with the given identifier doesn't
     *            exist.
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the lookup operation from completing.
     * @exception InsufficientPrivilegeException if the caller did not have the
     *            appropriate privilege to lookup the Role.
     * @precondition roleId != null
     */
    public AdminRole lookup(GUID roleId)
        throws InsufficientPrivilegeException,
               DataNotFoundException,
               UnexpectedDataStoreException;

    /**
     * Returns the admin roles that have been linked (assigned) to the specified principal.
     * @param principalId the GUID of the principal that has the roles.
     * @return an array of admin roles.
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the operation from completing.
     * @exception DataNotFoundException if the principal identified by the given
     *            GUID doesn't exist.
     * @precondition principalId != null
     */
    public AdminRole[] getAdminRolesForPrincipal( GUID principalId )
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Returns the principals that have been linked (assigned) to the specified admin role.
     * @param adminRoleId the GUID of the admin role
     * @return an array of principals.
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the operation from completing.
     * @exception DataNotFoundException if the admin role identified by the given
     *            GUID doesn't exist.
     * @precondition adminRoleId != null
     */
    public Principal[] getPrincipalsWithAdminRole( GUID adminRoleId )
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Indicates if the given principal (by GUID) has any admin roles assigned.
     * @return true if the principal has admin roles assigned, false otherwise.
     * @exception DataNotFoundException if no principal exists with the given GUID
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the operation from completing.
     * @precondition principalId != null
     */
    public boolean hasAdminRoles( final GUID principalId )
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Assigns an AdminRole to the specified Principal or Principals.
     * @param principal target of the assignment, or an array of Principal
     *                  IDs.
	 *@param adminRole role being assigned.
     * @exception DataNotFoundException if the Role to be assigned doesn't exist.
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the assign operation from completing.
     * @exception InsufficientPrivilegeException if the caller did not have the
     *            appropriate privilege to assign the Role.
         * @exception DuplicateDataException if one or more Principals from the
         *            target already have the Role.
     */
    public void linkPrincipals(GUID[] principal,
                             GUID[] adminRole, boolean allPrincipals)
        throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException,
               InvalidArgumentException, UnexpectedDataStoreException;

    /**
     * Removes an administration Role assigned to a user or set of users.
     * @param principal target of the removal, or an array of Principal IDs.
     * @param adminRole identifier specifies a unique role.
     * @exception DataNotFoundException if the Role to be unassigned/removed
     *            doesn't exist, or if any of the Principals or Groups are not valid.
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the unassign operation from completing.
     * @exception InsufficientPrivilegeException if the caller did not have the
     *            appropriate privilege to unassign the Role.
     */
    public void unlinkPrincipals(GUID[] principal,
                                  GUID[] adminRole, boolean allPrincipals)
        throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    
    /**
     * Returns details of the Administration Roles that match the
     * search terms.
     * @param securityDomain the Attribute Domain to search within.
     * @param filter the rules to test the Attributes against.
     * @param maxResults the maximum number of roles to return.
     * @exception UnexpectedDataStoreException
     * @precondition filter != null
     * @precondition securityDomain != null
     * @postcondition returnValue != null
     */
    public AdminRole[] search( GUID securityDomain, Filter filter,
                                     int maxResults )
        throws UnexpectedDataStoreException;

    /**
     * Returns details of the Administration Roles that match the
     * search terms.
     * @param securityDomain the Attribute Domain to search within.
     * @param filter the rules to test the Attributes against.
     * @param maxResults the maximum number of roles to return.
     * @exception UnexpectedDataStoreException
     * @precondition filter != null
     * @precondition securityDomain != null
     * @postcondition returnValue != null
     */
    public AdminRoleBase[] lwSearch( GUID securityDomain, Filter filter,
                                     int maxResults )
            throws UnexpectedDataStoreException;

    /**
     * Returns list of the Administration Roles for a given
     * list of permissions within current principals scope.
     * @param securityDomain the Attribute Domain within which roles should be searched
     * @param permissionTypes permissions to check for
     * @param isAllPermissions indicates whether all permissions must
     *        match or not
     * @exception InsufficientPrivilegeException
     * @exception UnexpectedDataStoreException
     * @precondition permissionTypes != null
     * @precondition securityDomain != null
     * @postcondition returnValue != null
     */
    public List<GUID> search(GUID securityDomain, PermissionType[] permissionTypes,
                      boolean isAllPermissions)
        throws InsufficientPrivilegeException, UnexpectedDataStoreException;

    /**
     * Deletes the AdminRoles for a given principal ID.
     * @param principal target of the removal.
     * @exception UnexpectedDataStoreException thrown if some other error prevented
     *            the delete operation from completing.
     * @exception InsufficientPrivilegeException if the caller did not have the
     *            appropriate privilege to delete the Admin Role assignment.
     * @exception ConcurrentUpdateException if the Admin Role to be deleted
     *            has been updated already by another caller.
     * @precondition principal != null
     */
    public void deleteAdminRoles( GUID principal )
        throws ConcurrentUpdateException, InsufficientPrivilegeException, InvalidArgumentException,
               UnexpectedDataStoreException;
    
    /**
     * Get Attribute Restriction from Admin Role.
     * @param idType  Type of attribute 
     * @param principal  target principal GUID 
     * @param roleId  Role GUID
     * @return restriction.
     * @exception DataNotFoundException if the attribute not found.
     */ 
    public Map getAttributeRestrition(String idType, GUID principal, GUID roleId)
    throws DataNotFoundException;
    
    /**
     * Flush all the cache that is used in this class.
     */
    public void flushCaches();
}
