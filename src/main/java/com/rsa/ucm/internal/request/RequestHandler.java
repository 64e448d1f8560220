package com.rsa.ucm.internal.request;

import com.rsa.common.search.Filter;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * Request Handler: the operations that the credential manager's callers use.
 */
public interface RequestHandler {
    /**
     * Declares ProcessingFailedException, as do all calls here except getUCMRequestDetails.
     */
    UCMRequest[] getUCMRequests(Filter arg0, Filter arg1, String arg2, String arg3, Filter arg4, int arg5, boolean arg6) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.ConcurrentUpdateException, com.rsa.ucm.common.ProcessingFailedException;
    UCMRequest[] searchByAttributeValue(String arg0, UCMAttribute[] arg1) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ucm.common.ProcessingFailedException;
    int completeWorkflowRequestActions(String[] arg0, String arg1, String arg2) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ucm.common.ProcessingFailedException;
    UCMRequest getWorkflowRequestActionDetails(String arg0) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ucm.common.ProcessingFailedException;
    /**
     * Unlike the other lookups, this one declares WorkflowException rather than
     * ProcessingFailedException, and also DataNotFoundException.
     */
    UCMRequest getUCMRequestDetails(String arg0) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.ucm.common.WorkflowException;
    /**
     * The single-request completion declares no InvalidArgumentException, while the batch form
     * completeWorkflowRequestActions does.
     */
    void completeWorkflowRequestAction(UCMRequest arg0) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.ucm.common.ProcessingFailedException;
    UCMRequest[] getProvisioneeRequests(String arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.InvalidArgumentException, com.rsa.ucm.common.ProcessingFailedException;
    UCMRequest addUCMRequest(UCMRequest arg0) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.InvalidArgumentException, com.rsa.ucm.common.ProcessingFailedException;
    /**
     * Declares DataNotFoundException but no InvalidArgumentException, the reverse of
     * addUCMRequest.
     */
    void updateUCMRequest(UCMRequest arg0, boolean arg1, boolean arg2) throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException, com.rsa.ucm.common.ProcessingFailedException;}
