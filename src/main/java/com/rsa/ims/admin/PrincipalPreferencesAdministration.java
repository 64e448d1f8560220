package com.rsa.ims.admin;

import com.rsa.admin.data.PrincipalPreferenceDTO;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;

/**
 * The PrincipalPreferencesAdministration interface provides principal
 * preferences administration capabilities. A principal can have
 * preferences (Key/Value pairs) associated with it. These preferences
 * can be changed by the principal owner and administrator.
 */
public interface PrincipalPreferencesAdministration
{
  /**
   * Adds a set of preferences on a principal.
   *
   * @param principalId preference set owner
   * @param preferences array of preference objects
   * @exception UnexpectedDataStoreException for unexpected data store error
   * @exception DuplicateDataException duplicate data exception
   * @exception DataNotFoundException DataNotFoundException
   * @exception InvalidArgumentException InvalidArgumentException
   */
  public void add(GUID principalId, PrincipalPreferenceDTO [] preferences)
    throws UnexpectedDataStoreException,
    DuplicateDataException,
    DataNotFoundException,
    InvalidArgumentException,
    InsufficientPrivilegeException;

  /**
   * Updates a set of preferences on a principal. XXX This behavior is
   * more like an add-and-replace.
   *
   * @param principalId preference set owner
   * @param preferences array of preference objects
   * @exception UnexpectedDataStoreException for unexpected data store error
   * @exception DataNotFoundException DataNotFoundException
   * @exception InvalidArgumentException InvalidArgumentException
   */
  public void update(GUID principalId, PrincipalPreferenceDTO [] preferences)
    throws UnexpectedDataStoreException,
    DataNotFoundException,
    InvalidArgumentException,
    InsufficientPrivilegeException;

  /**
   * Deletes a set of preferences on a principal.
   *
   * @param principalId preference set owner
   * @exception UnexpectedDataStoreException for unexpected data store error
   * @exception DataNotFoundException DataNotFoundException
   * @exception InvalidArgumentException InvalidArgumentException
   */
  public void delete(GUID principalId)
    throws UnexpectedDataStoreException,
    DataNotFoundException,
    InvalidArgumentException,
    InsufficientPrivilegeException;

  /**
   * Gets a set of preferences on a principal.
   *
   * @param principalId preference set owner
   * @return result principal preference
   * @exception UnexpectedDataStoreException for unexpected data store error
   * @exception DataNotFoundException DataNotFoundException
   * @exception InvalidArgumentException InvalidArgumentException
   */
  public PrincipalPreferenceDTO [] get(GUID principalId)
    throws UnexpectedDataStoreException,
    DataNotFoundException,
    InvalidArgumentException,
    InsufficientPrivilegeException;
}
