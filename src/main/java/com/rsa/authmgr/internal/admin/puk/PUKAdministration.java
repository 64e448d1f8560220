package com.rsa.authmgr.internal.admin.puk;

import com.rsa.authmgr.internal.admin.puk.dal.PUK;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;

/**
 * PUK Administration: the operations that the authentication manager's callers use.
 */
public interface PUKAdministration {
    /**
     * The overwrite flag is part of the contract. Callers must handle all five declared checked
     * exceptions, including DataNotFoundException and ObjectInUseException, not just the duplicate
     * case.
     */
    GUID add(PUK puk, boolean overwrite) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, ObjectInUseException;
    /**
     * Looks up by the tokenSN string, whereas PUKAccess.lookup takes a GUID. A caller without the
     * privilege gets InsufficientPrivilegeException.
     */
    PUK lookup(String tokenSN) throws DataNotFoundException, InsufficientPrivilegeException;
}
