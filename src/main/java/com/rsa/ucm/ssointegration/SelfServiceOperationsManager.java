package com.rsa.ucm.ssointegration;

import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * Self Service Operations Manager: the operations that the credential manager's callers use.
 */
public interface SelfServiceOperationsManager {
    /**
     * Both overloads return nothing, so a rejected request is reported only by one of the two
     * declared exceptions.
     */
    void validateRequest(UCMRequest arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException;
    void validateRequest(UCMRequest arg0, String arg1) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException;}
