/*
 * Localizable exception for failed identity-source connections, carrying a fixed message, a key, a
 * cause and parameters such as the source's name and GUID.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.LocalizableSystemException;

public final class ConnectionException extends LocalizableSystemException
{
    private static final long serialVersionUID = -4429645664531776045L;

	public ConnectionException(String key, Throwable cause, String ... params)
    {
    	super("Error connecting to the identity source", key, cause, params);
    }
}
