/*
 * Declares bulk issuance of tokens as SDTID software tokens, driven by an issuance request. The
 * outcome for each token is reported through the supplied event handler.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;

public interface SoftTokenSdtidExporter {

    /**
     * Returns a GUID. The declared exceptions cover privilege, missing data, invalid arguments,
     * data store errors, concurrent updates and duplicates.
     */
    GUID issueSoftwareTokens(Token[] tokens, IssueSoftTokenRequest distributeSoftTokenRequest,
            SoftTokenExportEventHandler eventHandler) throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, UnexpectedDataStoreException, ConcurrentUpdateException, DuplicateDataException;
}
