package com.rsa.ucm.internal.workflow;

import com.rsa.common.GUID;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.workflow.data.Workflow;

/**
 * Workflow Service: the operations that the credential manager's callers use.
 */
public interface WorkflowService {
    /**
     * Declares no checked exceptions, unlike the security-domain variant, which also declares
     * GUID.UnknownGUIDTypeException.
     */
    SelfServiceOperation[] getSelfServiceOperations(String arg0);
    Workflow[] getWorkflowDefinitions() throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ucm.common.WorkflowException;
    SelfServiceOperation[] getSelfServiceOperationsBySecurityDomain(String arg0) throws com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException, com.rsa.common.GUID.UnknownGUIDTypeException;
    Workflow getWorkflowFromWorkflowId(String arg0) throws com.rsa.ucm.common.WorkflowException;
    void updateWorkflowData(Workflow arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.ucm.common.WorkflowException;
    void updateSelfServiceOperations(SelfServiceOperation[] arg0) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException;
    /**
     * Takes a GUID object where getWorkflowFromWorkflowId takes a String, and declares no checked
     * exceptions.
     */
    Workflow getWorkflow(String arg0, GUID arg1);}
