package com.rsa.riat.kerberos;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;

/**
 * Helper interface defining methods for refreshing kerberos configuration file at runtime.
 * 
 *
 */
public interface RefreshKerberosConf
{
  /**
   * Reads realm and kdc information configured in the configuration admin and writes to kerberos configuration file.
   * @throws DataNotFoundException 
   * @throws InsufficientPrivilegeException
   */
 public void refreshKerberosConfFile() throws DataNotFoundException, InsufficientPrivilegeException;
 
 /**
  * Reads realm and kdc information configured in the configuration admin and writes to kerberos configuration file.
  * sets kerberos Realm if provided as an input.
  * @param defaultRealm - default kerberos realm
  * @throws DataNotFoundException
  * @throws com.rsa.common.InsufficientPrivilegeException
  */
 public void refreshKerberosConfFile(String defaultRealm) throws DataNotFoundException, InsufficientPrivilegeException;
}
