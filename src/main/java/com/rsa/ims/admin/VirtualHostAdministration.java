/*
 * Administers the virtual host. lookupVirtualHost takes no key, so the contract addresses a single
 * host. Callers can update it, activate its certificate with a keystore password, regenerate its
 * keystore, or resync that keystore from the database.
 */
package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.VirtualHost;

public interface VirtualHostAdministration {
  public static final String BEAN_NAME = "VirtualHostAdministration";
    
  /**
   * restartServers selects whether servers are restarted as part of applying this update.
   */
  public void updateVirtualHost(final VirtualHost virtualHost, final boolean restartServers) 
  throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException, ObjectInUseException;

  /**
   * Takes only the keystore password, so the certificate to activate is determined by the
   * implementation.
   */
  public void activateVirtualHostCertificate(final String vhKeystorePassword)
  throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException, ObjectInUseException;

  public void regenerateKeystore() throws DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException, DuplicateDataException, ConcurrentUpdateException;
    
  public VirtualHost lookupVirtualHost()
  throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException;

  /**
   * Declares no checked exceptions, so any failure here can surface only as an unchecked
   * exception.
   */
  public void syncVHKeystoreFromDB();
}
