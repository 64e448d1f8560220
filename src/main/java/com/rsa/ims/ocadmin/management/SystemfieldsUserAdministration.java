package com.rsa.ims.ocadmin.management;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.ocadmin.management.exception.LastUserInRoleException;
import com.rsa.ims.security.keymanager.sys.SystemFieldsPropertiesSynchronizer;

import java.util.Collection;

/**
 * Manages users through create, reset password, delete and role lookup, and grants or revokes
 * their access to system keys. Passwords and tokens are passed as char arrays rather than Strings.
 */
public interface SystemfieldsUserAdministration {

	/**
	 * Create new user
	 * 
	 * @param user
	 *            The user name
	 * @param password
	 *            The password in plaintext
	 * @exception InsufficientPrivilegeException
	 *                if the operation requires higher privilege.
	 * @exception InvalidArgumentException
	 *                if <code>user</code> is not valid.
	 * @exception DuplicateDataException
	 *                if the user already exists.
	 */
	public abstract void create(String user, char[] password) throws InsufficientPrivilegeException,
			InvalidArgumentException, DuplicateDataException;

	/**
	 * Get the set of users assigned to the role
	 * 
	 * @param role
	 *            The role name
	 * @return A set of the user names assigned to the role.
	 * @exception InvalidArgumentException
	 *                if <code> role </code> is not valid.
	 * @exception InsufficientPrivilegeException
	 *                if the operation requires higher privilege.
	 * @exception DataNotFoundException
	 *                if <code>role</code> is not found.
	 */
	public Collection<String> findUsersWithRole(String role) throws InvalidArgumentException,
			InsufficientPrivilegeException, DataNotFoundException;

	/**
	 * Reset password
	 * 
	 * @param user
	 *            The user name
	 * @param newPassword
	 *            The new password in plaintext
	 * @exception InvalidArgumentException
	 *                if <code>user</code> is not valid.
	 * @exception DataNotFoundException
	 *                if <code>user</code> is not found.
	 * @exception InsufficientPrivilegeException
	 *                if the operation requires higher privilege.
	 */
	public abstract void resetPassword(String user, char[] newPassword) throws InvalidArgumentException,
			InsufficientPrivilegeException, DataNotFoundException;

	/**
	 * Delete the user
	 * 
	 * @param user
	 *            The user name
	 * @exception InsufficientPrivilegeException
	 *                if the operation requires higher privilege.
	 * @exception InvalidArgumentException
	 *                if <code>user</code> is not valid.
	 * @exception DataNotFoundException
	 *                if <code>user</code> is not found.
	 * @exception LastUserInRoleException
	 *                if attempting to remove the last user assigned to the
	 *                role.
	 */
	public abstract void delete(String user) throws InsufficientPrivilegeException, InvalidArgumentException,
			LastUserInRoleException, DataNotFoundException;

	/**
	 * Declares no checked exceptions, unlike the other operations.
	 */
	public abstract SystemFieldsPropertiesSynchronizer getSynchronizer();

	/**
	 * Grants the named user access to system keys using authToken. Unlike resetPassword and
	 * delete, it does not declare DataNotFoundException.
	 */
	public abstract void allowAccessToSystemKeys(String userName, char[] authToken) throws InvalidArgumentException,
			InsufficientPrivilegeException;

	/**
	 * Takes only the user name; no token is needed to revoke access.
	 */
	public abstract void revokeAccessToSystemKeys(String userName) throws InvalidArgumentException,
			InsufficientPrivilegeException;
}
