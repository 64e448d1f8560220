/*
 * Supplies the set of all domain GUIDs, which AuthorizationAllow returns as visible domains.
 */
package com.rsa.ims.da.dal;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;

import java.util.Set;

public abstract interface RTDomainAccess {
    public abstract Set<GUID> getAllDomains()
            throws UnexpectedDataStoreException;
}
