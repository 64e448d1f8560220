/*
 * Declares importing a token from a named file, protected by a password, optionally replacing an
 * existing token, for the given user GUID.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.ImportTokenInfoDTO;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

public interface SynchronousImporter {

    public static final String BEAN_NAME = "SynchronousTokenImporter";

    /**
     * Returns the import details as an ImportTokenInfoDTO, and rejects bad input or missing
     * privilege with the declared exceptions.
     */
    ImportTokenInfoDTO importToken(String fileName, String password, boolean replaceExisting, GUID userGuid)
            throws InsufficientPrivilegeException, InvalidArgumentException;

}
