package com.rsa.ucm.internal.admin;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ucm.internal.admin.data.RBANotificationPolicy;
import com.rsa.ucm.internal.workflow.data.WorkflowPolicy;

/**
 * Workflow Policy Administration: the operations that the credential manager's callers use.
 */
public interface WorkflowPolicyAdministration {
    void delete(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException;
    GUID add(WorkflowPolicy arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.GUID.UnknownGUIDTypeException, com.rsa.common.DuplicateDataException, com.rsa.common.ObjectInUseException;
    RBANotificationPolicy[] search(GUID arg0, Filter arg1, int arg2) throws com.rsa.common.InsufficientPrivilegeException;
    void update(WorkflowPolicy arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.GUID.UnknownGUIDTypeException, com.rsa.common.DuplicateDataException;
    WorkflowPolicy lookupProxy(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException;}
