/*
 * Declares name-keyed management of TokenAttributeMetaData plus two queries that map an int token
 * type to sets of Strings. Its add, update and delete mirror TokenAttributeMetaDataAccess but
 * declare InvalidArgumentException where that interface declares InvalidConfigurationException.
 * lookupMetaData declares only InvalidArgumentException and no DataNotFoundException, so its
 * result for an unknown name is left to the implementation.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.util.Set;

public abstract interface TokenAttributeMetaDataAdministration
{
  public static final String BEAN_NAME = "TokenAttributeMetaDataAdministration";
  
  public abstract void addMetaData(String name, TokenAttributeMetaData metaData)
    throws DuplicateDataException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
  
  public abstract TokenAttributeMetaData lookupMetaData(String name)
    throws InvalidArgumentException;
  
  public abstract void deleteMetaData(String name)
    throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
  
  public abstract void updateMetaData(String name, TokenAttributeMetaData metaData)
    throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, InvalidArgumentException;
  
  /**
   * Both token-type queries take an int and declare no exceptions.
   */
  public abstract Set<String> lookupTokenSubTypes(int tokenType);
  
  public abstract Set<String> lookupTokenTypeUIDs(int tokenType);
}
