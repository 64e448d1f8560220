package com.rsa.authmgr.internal.admin.puk;

import com.rsa.authmgr.internal.admin.puk.dal.PUK;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import java.util.Collection;

/**
 * PUK Access: the operations that the authentication manager's callers use.
 */
public interface PUKAccess {
    /**
     * The declared ObjectInUseException is checked, so every caller that deletes a PUK must handle
     * it.
     */
    void delete(PUK arg0) throws com.rsa.common.ObjectInUseException;
    /**
     * Returns the GUID of the added record; duplicate or invalid input comes back as one of the
     * two declared checked exceptions.
     */
    GUID add(PUK arg0) throws com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException;
    Collection<PUK> search(Filter arg0, int arg1);
    /**
     * A GUID with no record is reported through DataNotFoundException, which callers must handle.
     */
    PUK lookup(GUID arg0) throws com.rsa.common.DataNotFoundException;}
