package com.rsa.authmgr.internal.admin.puk;

import com.rsa.authmgr.internal.admin.puk.dal.PUK;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import java.util.Collection;

/**
 * PUK Access: the operations that the authentication manager's callers use.
 */
public interface PUKAccess {
    void delete(PUK arg0) throws com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException, com.rsa.common.ObjectInUseException, com.rsa.common.DataNotFoundException;
    GUID add(PUK arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException, com.rsa.common.DuplicateDataException;
    Collection<PUK> search(Filter arg0, int arg1) throws com.rsa.common.InvalidArgumentException, com.rsa.common.DataNotFoundException;
    PUK lookup(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ConcurrentUpdateException;}
