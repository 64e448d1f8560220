package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.List;
import java.util.Set;

/**
 * This interface is implemented by data access layer classes that provide access to the permanent
 * data store(s) for adminrole objects.
 */
public interface AdminRoleAccess {
	/**
	 * Create a AdminRole and return it's unique identifier
	 */
	public GUID addAdminRole(AdminRoleAccessDTO aRole) throws UnexpectedDataStoreException, DuplicateDataException,
			InvalidArgumentException;

	/**
	 * Update an AdminRole object's permissions.
	 */
	public void updateRole(AdminRoleAccessDTO role) throws ConcurrentUpdateException, DataNotFoundException,
			DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * Load an AdminRole object
	 */
	public AdminRoleAccessDTO lookupRole(GUID adminRoleGUID) throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Delete an AdminRole object
	 */
	public void deleteRole(GUID adminRoleGUID) throws DataNotFoundException, ConcurrentUpdateException,
			UnexpectedDataStoreException;

	/**
	 * Link an AdminRole to a Principal
	 *
	 * @param adminRoleGUID
	 * @param principalGUID
	 */
	public void linkRolePrincipal(GUID adminRoleGUID, GUID principalGUID) throws DataNotFoundException,
			DuplicateDataException, UnexpectedDataStoreException;

	/**
	 * UnLink an AdminRole from a Principal
	 *
	 * @param adminRoleGUID
	 * @param principalGUID
	 */
	public void unlinkRolePrincipal(GUID adminRoleGUID, GUID principalGUID) throws DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * Get a list of the ADMIN roles linked to a given principal/group.
	 *
	 * @param aUser the principal/group whose roles are returned
	 */
	public List<GUID> getUserRoles(GUID aUser) throws UnexpectedDataStoreException;

	/**
	 * Return the total count of adminroles for an admin.
	 */
	public int countUserRoles(GUID aUser) throws UnexpectedDataStoreException;

	/**
	 * Get the principals linked to a given admin role.
	 *
	 * @param aRole the admin role whose principals are returned
	 *
	 * @return a list of principal GUIDs linked to the role.
	 */
	public List<GUID> getRoleUsers(GUID aRole) throws UnexpectedDataStoreException;

	/**
	 * Search on defined AdminRoles
	 *
	 * @param filter search filter
	 * @param sort whether the results are sorted
	 * @param maxItems maximum number of results
	 */
	public List<AdminRoleAccessDTO> searchAdminRole(Filter filter, boolean sort, int maxItems)
			throws UnexpectedDataStoreException;

	/**
	 * Reverse lookup for a security domain, returns a list of all admin roles which refer to it
	 * with one of the given permission types.
	 *
	 * @param securityDomainGuid security domain GUID
	 * @param permissionTypes permission types to look for
	 * @param sort boolean to indicate if sorting should be performed on the returned list.
	 */
	public List<GUID> searchAdminRole(GUID securityDomainGuid, PermissionType[] permissionTypes, boolean sort)
			throws UnexpectedDataStoreException;

	/**
	 * Deletes the permissions related to the provided security domain
	 *
	 * @param securityDomainGuid security domain GUID
	 *
	 * @return the guids of the deleted AdminRole objects.
	 */
	public Set<GUID> deleteAdminRoleInSecurityDomain(GUID securityDomainGuid) throws ConcurrentUpdateException,
			UnexpectedDataStoreException;
}
