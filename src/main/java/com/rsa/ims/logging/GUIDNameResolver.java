package com.rsa.ims.logging;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;

/**
 * Resolve a GUID to a name for use in log messages. This interface and its
 * child interfaces can be implemented in the applicable modules. Installing
 * modules will then be able to resolve GUIDs to names in log messages.
 */
public interface GUIDNameResolver {

    /**
     * Given a GUID return the corresponding name. Return null if GUID is not
     * found.
     * 
     * @param guid the guid.
     * @return the corresponding name or null if guid not found
     * @exception UnexpectedDataStoreException
     * @exception DataNotFoundException
     */
    public String getNameFromGUID(String guid) throws UnexpectedDataStoreException, DataNotFoundException;

}
