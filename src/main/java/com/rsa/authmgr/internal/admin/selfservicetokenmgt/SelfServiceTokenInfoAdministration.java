/*
 * Declares the administration operations on self-service token info records: add, update and
 * delete, lookup by the record's own GUID, by token type, by soft token device type or by soft
 * token profile, and a Filter search. Every operation declares InsufficientPrivilegeException, so
 * callers must handle a permission failure on reads as well as writes.
 */
package com.rsa.authmgr.internal.admin.selfservicetokenmgt;

import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

public interface SelfServiceTokenInfoAdministration {

    /**
     * Bean name constant for this service; the data access interface declares its own separate
     * BEAN_NAME.
     */
    String BEAN_NAME = "SelfServiceTokenInfoAdministration";

    /**
     * Returns the GUID of the added record; DuplicateDataException and ConcurrentUpdateException
     * are both declared, so callers must expect either.
     */
    GUID add(SelfServiceTokenInfo selfServiceTokenInfo) throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;

    void delete(GUID selfServiceTokenInfoId) throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException;

    void update(SelfServiceTokenInfo selfServiceTokenInfo) throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException;

    SelfServiceTokenInfo lookup(GUID selfServiceTokenInfoId) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    SelfServiceTokenInfo lookupByTokenType(GUID tokenId) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    SelfServiceTokenInfo lookupBySoftTokenDeviceType(GUID deviceTypeId) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    SelfServiceTokenInfo lookupBySoftTokenProfile(GUID softTokenProfileId) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * Returns an array, while the data access search returns a Collection; this one also declares
     * DataNotFoundException and UnexpectedDataStoreException.
     */
    SelfServiceTokenInfo[] search(Filter filter) throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
}
