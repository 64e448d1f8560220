package com.rsa.authmgr.internal.admin.puk;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

/**
 * Pin Unblock: the operations that the authentication manager's callers use.
 */
public interface PinUnblock {
    /**
     * The response is returned as a String built from identifier and pin. Invalid input, an
     * unknown identifier and missing privilege each surface as a separate checked exception.
     */
    String calculateResponse(String identifier, String pin) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException;
}
