package com.rsa.ims.admin.dal;

import com.rsa.common.ConnectionException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;

import javax.naming.directory.DirContext;

/**
 * Shared utility operations for data access code.
 */
public interface AccessUtils {
	/**
	 * Attribute name used when building object class filters. It is lower case as written here.
	 */
	public static final String GROUP_OC_ATTR = "objectclass";

	/**
	 * Ensure String is two digits
	 *
	 * @param num number to process.
	 *
	 * @return double digit string.
	 */
	public String AddLeadingZero(int num);

	/**
	 * Utility for converting the byte array GUID to a printable string representation.
	 *
	 * @param bArray the GUID bytes
	 */
	public String guid2String(byte[] bArray);

	/**
	 * Whenever we capture a ConnectionManagerException in an attempt to get a JNDI connection, we
	 * call this method to ensure that the connection manager releses the IdentitySource
	 * appropriately.
	 *
	 * @param source the identity source the connection was requested for
	 * @param connException the exception caught from the connection manager
	 */
	public void throwConnectionException(IdentitySource source, ConnectionManagerException connException)
			throws ConnectionException;

	/**
	 * Builds a search filter for the given object class name(s).
	 */
	public String buildObjectClassFilter(String classNameString);

	/**
	 * Closes a DirContext.
	 */
	public void closeContext(DirContext ctx);
}
