package com.rsa.ims.admin;

import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;

/**
 * The RealmPreferencesAdministration interface provides realm
 * preferences administration capabilities.  A realm can have
 * preferences (Key/Value pairs) associated with it. All
 * authenticated users in an enterprise can view these preferences,
 * but can't change them. Only an administrator can change the realm
 * preference properties. These preferences can be accessed by
 * components to perform system logic at runtime.
 */
public interface RealmPreferencesAdministration
{
  /**
   * Adds a set of preferences on a realm.
   *
   * @param realmId preference set owner
   * @param preferences array of preference objects
   * @exception UnexpectedDataStoreException for unexpected data store error
   * @exception DuplicateDataException DuplicateDataException
   * @exception DataNotFoundException DataNotFoundException
   * @exception InvalidArgumentException InvalidArgumentException
   * @exception InsufficientPrivilegeException InsufficientPrivilegeException
   */
  public void add(GUID realmId, RealmPreferenceDTO [] preferences)
    throws DuplicateDataException,
    UnexpectedDataStoreException,
    DataNotFoundException,
    InvalidArgumentException,
    InsufficientPrivilegeException;

  /**
   * Updates a set of preferences on a realm. XXX This behavior is more
   * like an add-and-replace.
   *
   * @param realmId preference set owner
   * @param preferences array of preference objects
   * @exception UnexpectedDataStoreException for unexpected data store error
   * @exception DataNotFoundException DataNotFoundException
   * @exception InvalidArgumentException InvalidArgumentException
   * @exception InsufficientPrivilegeException InsufficientPrivilegeException
   */
  public void update(GUID realmId, RealmPreferenceDTO [] preferences)
    throws UnexpectedDataStoreException,
    DataNotFoundException,
    InvalidArgumentException,
    InsufficientPrivilegeException;

  /**
   * Deletes a set of preferences on a realm.
   *
   * @param realmId preference set owner
   * @exception UnexpectedDataStoreException for unexpected data store error
   * @exception DataNotFoundException DataNotFoundException
   * @exception InvalidArgumentException InvalidArgumentException
   * @exception InsufficientPrivilegeException InsufficientPrivilegeException
   */
  public void delete(GUID realmId)
    throws UnexpectedDataStoreException,
    DataNotFoundException,
    InvalidArgumentException,
    InsufficientPrivilegeException;

  /**
   * Gets a set of preferences on a realm.
   *
   * @param realmId preference set owner
   * @return result realm preference
   * @exception UnexpectedDataStoreException for unexpected data store error
   * @exception DataNotFoundException DataNotFoundException
   * @exception InvalidArgumentException InvalidArgumentException
   * @exception InsufficientPrivilegeException InsufficientPrivilegeException
   */
  public RealmPreferenceDTO [] get(GUID realmId)
    throws UnexpectedDataStoreException,
    DataNotFoundException,
    InvalidArgumentException,
    InsufficientPrivilegeException;
}
