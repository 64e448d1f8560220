package com.rsa.ucm.internal.admin;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ucm.internal.workflow.data.WorkflowPolicy;

/**
 * Workflow Policy Administration: the operations that the credential manager's callers use.
 */
public interface WorkflowPolicyAdministration {
    void delete(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.ObjectInUseException, com.rsa.common.DataNotFoundException;
    /**
     * add hands back a GUID, while update returns nothing, so the policy passed to update must
     * already carry its GUID.
     */
    GUID add(WorkflowPolicy arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException, com.rsa.common.DuplicateDataException;
    WorkflowPolicy[] search(GUID arg0, Filter arg1, int arg2) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.DataNotFoundException;
    /**
     * Unlike the RBA policy update, this update declares neither DataNotFoundException nor
     * UnknownGUIDTypeException.
     */
    void update(WorkflowPolicy arg0) throws com.rsa.common.DuplicateDataException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ConcurrentUpdateException, com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
    WorkflowPolicy lookupProxy(GUID arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException;}
