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
 * Data access operations for administrative roles, their links to principals and their lookup by
 * security domain and permission.
 */
public interface AdminRoleAccess
{
    /**
     * Returns the id assigned to the new role; a role that already exists is reported as
     * DuplicateDataException.
     */
    GUID addAdminRole(
		    AdminRoleAccessDTO p_adminRoleDTO)
	    throws
		    UnexpectedDataStoreException,
		    DuplicateDataException,
			InvalidArgumentException;


    /**
     * The DTO row version lets a stale update be reported as ConcurrentUpdateException instead of
     * overwriting newer data.
     */
    void updateRole(
		    AdminRoleAccessDTO p_adminRoleDTO)
	    throws
		    ConcurrentUpdateException,
		    DataNotFoundException,
		    DuplicateDataException,
		    UnexpectedDataStoreException,
			InvalidArgumentException;


    /**
     * Throws DataNotFoundException rather than returning null when no role has the given id.
     */
    AdminRoleAccessDTO lookupRole(
		    GUID p_roleId)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;


    /**
     * Deleting a role that is missing or was changed concurrently is reported through the declared
     * exceptions.
     */
    void deleteRole(
		    GUID p_roleId)
	    throws
		    DataNotFoundException,
		    ConcurrentUpdateException,
		    UnexpectedDataStoreException;


    /**
     * Links a principal to a role
     *
     * @param p_roleId      the id of role
     * @param p_principalId the id of principal
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    void linkRolePrincipal(
		    GUID p_roleId,
		    GUID p_principalId)
		    throws
	    DataNotFoundException,
	    DuplicateDataException,
	    UnexpectedDataStoreException;

    /**
     * Unlinks a principal from a role
     *
     * @param p_roleId      the id of role
     * @param p_principalId the id of principal
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    void unlinkRolePrincipal(
		    GUID p_roleId,
		    GUID p_principalId)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;

    /**
     * Returns a list of roles linked to a principal
     *
     * @param p_userId the id of user
     * @return a list of roles linked to a principal
     * @throws UnexpectedDataStoreException
     */
    List getUserRoles(
		    GUID p_userId)
	    throws
		    UnexpectedDataStoreException;


    /**
     * Returns a count of the roles linked to a principal
     *
     * @param p_userId the id of user
     * @return a count of the roles linked to a principal
     * @throws UnexpectedDataStoreException
     */
    int countUserRoles(
			    GUID p_userId)
		    throws
		    UnexpectedDataStoreException;


    /**
     * Returns a list of principals linked to a role
     *
     * @param p_roleId the id of role
     * @return a list of principals linked to a role
     * @throws UnexpectedDataStoreException
     */
    List getRoleUsers(
		    GUID p_roleId)
	    throws
		    UnexpectedDataStoreException;




    /**
     * With p_summaryDataOnly true, the returned DTOs carry only summary data and have
     * isSummaryDataOnly set; p_maxResults caps the list size.
     */
    List<AdminRoleAccessDTO> searchAdminRole(
            Filter p_filter,
            boolean p_summaryDataOnly,
            int p_maxResults)
        throws UnexpectedDataStoreException;


    /**
     * @param p_securityDomain
     * @param p_permissionTypes
     * @param p_findDelegableOnly
     * @return The list of found role's GUID.
     * @throws UnexpectedDataStoreException
     */
    List<GUID> searchAdminRole(
            GUID p_securityDomain,
            PermissionType[] p_permissionTypes,
            boolean p_findDelegableOnly)
        throws UnexpectedDataStoreException;



    /**
     * Removes every role tied to the given security domain and returns a raw Set describing what
     * was removed.
     */
    Set deleteAdminRoleInSecurityDomain(
            GUID p_securityDomain)
    throws
            ConcurrentUpdateException,
            UnexpectedDataStoreException;

}
