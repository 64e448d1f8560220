/*
 * Remote token administration interface registered under BEAN_NAME. Its single operation takes two
 * GUIDs and a boolean and returns a GUID. It may fail on privilege, missing data, invalid
 * arguments, duplicates, data-store errors or concurrent updates.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;

public abstract interface RemoteTokenAdministration
{
  public static final String BEAN_NAME = "RemoteTokenAdministration";

  public abstract GUID createRemoteToken(GUID firstGuid, GUID secondGuid, boolean flag)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, DuplicateDataException, UnexpectedDataStoreException, ConcurrentUpdateException;
}
