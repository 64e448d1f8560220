/*
 * Declares paired enable and disable operations for two authenticator kinds, SID and SMS, plus a
 * trusted form of the SID disable. Each takes only a principal GUID and returns nothing, so any
 * outcome reaches callers through exceptions. All five declare InsufficientPrivilegeException,
 * InvalidArgumentException, DataNotFoundException and ConcurrentUpdateException. Only the enable
 * operations also declare DuplicateDataException.
 */
package com.rsa.authmgr.internal.admin.principalmgt;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

public interface PrincipalAuthenticatorHelper {

    /**
     * A compile-time constant, so its value is copied into any class that reads it.
     */
    public static final String BEAN_NAME = "PrincipalAuthenticatorHelper";

    void enableSIDAuthenticator(GUID principalId)
            throws InsufficientPrivilegeException,
                   InvalidArgumentException,
                   DataNotFoundException, ConcurrentUpdateException, DuplicateDataException;

    void disableSIDAuthenticator(GUID principalId)
            throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, InvalidArgumentException;

    /**
     * Declares exactly the same exceptions as disableSIDAuthenticator,
     * InsufficientPrivilegeException included, so callers must still handle a privilege failure.
     */
    void trustedDisableSIDAuthenticator(GUID principalId)
            throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, InvalidArgumentException;

    /**
     * Its declared exceptions match enableSIDAuthenticator's exactly.
     */
    void enableSMSAuthenticator(GUID principalId) throws InsufficientPrivilegeException,
                                                         InvalidArgumentException,
                                                         DataNotFoundException,
                                                         ConcurrentUpdateException,
                                                         DuplicateDataException;

    void disableSMSAuthenticator(GUID principalId) throws InsufficientPrivilegeException,
                                                          DataNotFoundException,
                                                          ConcurrentUpdateException,
                                                          InvalidArgumentException;
}
