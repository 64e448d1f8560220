package com.rsa.ucm.internal.admin;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ucm.internal.admin.data.RBANotificationPolicy;

/**
 * RBA Notification Policy Administration: the operations that the credential manager's callers use.
 */
public interface RBANotificationPolicyAdministration {
    void delete(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.ObjectInUseException, com.rsa.common.DataNotFoundException;
    RBANotificationPolicy[] search(GUID arg0, Filter arg1, int arg2) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.DataNotFoundException;
    /**
     * add also declares ConcurrentUpdateException, DataNotFoundException and
     * UnknownGUIDTypeException, which WorkflowPolicyAdministration.add does not.
     */
    GUID add(RBANotificationPolicy arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException, com.rsa.common.DuplicateDataException, com.rsa.common.DataNotFoundException, com.rsa.common.ConcurrentUpdateException, GUID.UnknownGUIDTypeException;
    /**
     * No checked exception is declared here, so a missing policy cannot be reported through the
     * signature.
     */
    RBANotificationPolicy lookupPolicyForSecurityDomainOrRealmDefault(GUID arg0);
    /**
     * update declares UnknownGUIDTypeException and DataNotFoundException, so callers must catch or
     * map both.
     */
    void update(RBANotificationPolicy arg0) throws com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ConcurrentUpdateException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException, com.rsa.common.DataNotFoundException, GUID.UnknownGUIDTypeException;
    RBANotificationPolicy lookupProxy(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException;}
