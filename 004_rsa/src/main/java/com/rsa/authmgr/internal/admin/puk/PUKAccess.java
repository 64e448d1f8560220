package com.rsa.authmgr.internal.admin.puk;

import com.rsa.authmgr.internal.admin.puk.dal.PUK;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import java.util.Collection;

/**
 * PUK Access: the operations that the authentication manager's callers use.
 */
public interface PUKAccess {
    void delete(PUK arg0) throws com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException;
    GUID add(PUK arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.GUID.UnknownGUIDTypeException, com.rsa.common.DuplicateDataException, com.rsa.common.ObjectInUseException;
    Collection<PUK> search(Filter arg0, int arg1) ;
    PUK lookup(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DuplicateDataException;}
