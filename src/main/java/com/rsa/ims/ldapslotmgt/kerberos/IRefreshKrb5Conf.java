package com.rsa.ims.ldapslotmgt.kerberos;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;

/**
 * Allows reloading a new krb5.conf for an identity source that uses a Unix Principal for authentication.
 * 
 *
 */
public interface IRefreshKrb5Conf
{
    /**
     * Reloads the krb5.conf (for the whole IMS system) with the new one provided for the new identity source.
     * 
     */
    public void refreshKrb5ForNewIdentitySource(String ISName, ConnectionInfo[] connectInfo) throws DataNotFoundException, InsufficientPrivilegeException;
    
    /**
     * Reloads the krb5.conf (for the whole IMS system) to the default value.
     * 
     */
    public void revertKrb5ForNewIdentitySource() throws DataNotFoundException, InsufficientPrivilegeException;
}
