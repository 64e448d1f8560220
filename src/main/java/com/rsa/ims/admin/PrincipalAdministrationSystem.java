package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

/**
 * This interface defines system methods for principal administration.
 */
public interface PrincipalAdministrationSystem {
    /**
     * Sets the registered identity source of a principal.
     * @param userId - The principal
     * @param isId - The identity source
     * @throws com.rsa.common.InsufficientPrivilegeException
     * @throws com.rsa.common.DataNotFoundException
     * @throws com.rsa.common.InvalidArgumentException
     * @throws com.rsa.common.ConcurrentUpdateException
     */
    public void setPrincipalRegisteredIdentitySource(GUID userId, GUID isId)
        throws InvalidArgumentException,
               InsufficientPrivilegeException,
               DataNotFoundException,
               ConcurrentUpdateException;
}
