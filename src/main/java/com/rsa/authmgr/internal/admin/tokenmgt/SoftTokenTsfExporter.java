/*
 * Declares TSF issuance for soft tokens in two forms: one token at a time, or a bulk run over an
 * array. Both forms are configured by the same distribution request type.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;

public interface SoftTokenTsfExporter {

    /**
     * A single token yields its TSF result as a String, and no event handler is involved.
     */
    String issueTsf(Token token, DistributeSoftTokenRequest tsfRequest) throws InsufficientPrivilegeException,
            ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException,
            ObjectInUseException;

    /**
     * The bulk form reports each token's outcome through the event handler and returns a GUID
     * instead of a String. Unlike the single form, it declares SystemException and not
     * ObjectInUseException.
     */
    GUID issueBulkTSF(Token[] tokens, DistributeSoftTokenRequest distributeSoftTokenRequest,
            SoftTokenExportEventHandler eventHandler) throws InvalidArgumentException, DuplicateDataException, DataNotFoundException,
                InsufficientPrivilegeException, ConcurrentUpdateException, SystemException;

}
