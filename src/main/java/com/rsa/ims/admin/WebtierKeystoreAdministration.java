/*
 * Administers web-tier keystores. lookup and delete are keyed by alias string, add returns a GUID,
 * and retrieveAllWebtierKeystore lists every stored keystore.
 */
package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.WebtierKeystore;

import java.util.List;

public interface WebtierKeystoreAdministration
{
  /**
   * checkStaleness is a flag passed alongside the alias.
   */
  public WebtierKeystore lookup (final String alias,final boolean checkStaleness) 
  throws DataNotFoundException, InsufficientPrivilegeException;

  /**
   * Returns the new keystore's GUID, though lookup and delete in this interface take an alias
   * instead.
   */
  public GUID add (final WebtierKeystore color) 
  throws InsufficientPrivilegeException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

  public void update (final WebtierKeystore color) 
  throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

  public void delete (final String alias) 
  throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

  public List<WebtierKeystore> retrieveAllWebtierKeystore() 
  throws DataNotFoundException, InsufficientPrivilegeException;
}
