package com.rsa.ims.ocadmin.management;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.ocadmin.management.exception.LastUserInRoleException;

import java.util.Set;

/**
 * Role management for users. Under the method contracts, assigning a role the user already has
 * returns false rather than throwing. Unassigning a role the user lacks also returns false.
 * getAssignedRoles returns an empty set, not null, for a user without roles.
 * LastUserInRoleException stops removal of the last user in the administrators role, both on
 * unassign and on the cleanup run when a user is deleted. That cleanup declares neither
 * InsufficientPrivilegeException nor DataNotFoundException. So callers get no privilege or
 * not-found failure from it, only an invalid name or the last-user rule.
 */
public interface SystemfieldsRoleAdministration {

	/**
	 * Name of the administrators role that LastUserInRoleException protects; it matches the role
	 * named in the trustedDeleteUserRoleRecords contract. As an interface field it is implicitly
	 * public, static and final.
	 */
	static final String OC_ADMIN_GROUP = "OperationsConsole-Administrators";

	/**
	 * Add new role
	 * 
	 * @param roleName
	 *            The role name
	 * @exception InvalidArgumentException
	 *                if <code>roleName</code> is not valid.
	 * @exception DuplicateDataException
	 *                if <code>roleName</code> already exists.
	 * @exception InsufficientPrivilegeException
	 *                if the operation requires a higher level of privilege.
	 */
	public abstract void addRole(String roleName) throws InvalidArgumentException, DuplicateDataException,
			InsufficientPrivilegeException;

	/**
	 * Delete role
	 * 
	 * @param roleName
	 *            The role name
	 * @exception InvalidArgumentException
	 *                if <code>roleName</code> is not valid.
	 * @exception DataNotFoundException
	 *                if <code>roleName</code> is not found.
	 * @exception InsufficientPrivilegeException
	 *                if the operation requires a higher level of privilege.
	 */
	public abstract void deleteRole(String roleName) throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException;

	/**
	 * Assign the role to a user
	 * 
	 * @param user
	 *            The user name
	 * @param roleName
	 *            The role name
	 * @return true if the user was not already assigned to the role,
	 *         otherwise false.
	 * @exception InvalidArgumentException
	 *                if <code>user</code> and/or <code>roleName</code> are not
	 *                valid.
	 * @exception DataNotFoundException
	 *                if <code>user</code> and/or <code>roleName</code> are not
	 *                found.
	 * @exception InsufficientPrivilegeException
	 *                if the operation requires a higher level of privilege.
	 */
	public abstract boolean assignRoleToUser(String user, String roleName) throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException;

	/**
	 * Unassign the role from the user
	 * 
	 * @param user
	 *            The user name
	 * @param roleName
	 *            The role name
	 * @return true if the user was assigned to the role, otherwise false.
	 * @exception InvalidArgumentException
	 *                if <code>user</code> and/or <code>roleName</code> are not
	 *                valid.
	 * @exception DataNotFoundException
	 *                if <code>user</code> and/or <code>roleName</code> are not
	 *                found.
	 * @exception InsufficientPrivilegeException
	 *                if the operation requires a higher level of privilege.
	 */
	public abstract boolean unassignRoleFromUser(String user, String roleName) throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException, LastUserInRoleException;

	/**
	 * Get the set of roles assigned to the user
	 * 
	 * @param userName
	 *            The user name
	 * @return A set of the names of roles assigned to the user. Empty if the
	 *         user is not assigned to any roles.
	 * @exception InvalidArgumentException
	 *                if <code>userName</code> is not valid.
	 * @exception DataNotFoundException
	 *                if <code>userName</code> is not found.
	 */
	public abstract Set<String> getAssignedRoles(String userName) throws InvalidArgumentException, DataNotFoundException;

	/**
	 * Is the user assigned the role?
	 * 
	 * @param user
	 *            The user name
	 * @param role
	 *            The role name
	 * @return true if the user is assigned the role otherwise false.
	 * @exception InvalidArgumentException
	 *                if <code>user</code> and/or <code>role</code> are
	 *                not valid.
	 * @exception DataNotFoundException
	 *                if the user and/or role are not found.
	 */
	public abstract boolean isUserAssignedRole(String user, String role) throws InvalidArgumentException,
			DataNotFoundException;

	/**
	 * Remove role reference from the user when the user is deleted
	 * 
	 * @param userName
	 *            The user name
	 * @exception InvalidArgumentException
	 *                if <code>userName</code> is not valid.
	 * @exception LastUserInRoleException
	 *                if an attempt is made to remove the last user assigned to
	 *                the OperationsConsole-Administrators role.
	 */
	public abstract void trustedDeleteUserRoleRecords(String userName) throws InvalidArgumentException,
			LastUserInRoleException;
}
