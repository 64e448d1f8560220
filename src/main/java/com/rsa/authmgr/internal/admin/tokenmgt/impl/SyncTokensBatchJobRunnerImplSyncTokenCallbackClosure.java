/*
 * Looks up an AMPrincipal by GUID through the amPrincipalAdmin of the runner that owns the given
 * SyncTokenCallback. It is wrapped as a PrivilegedExceptionAction, and run declares the lookup's
 * three checked exceptions.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.security.PrivilegedExceptionAction;

class SyncTokensBatchJobRunnerImplSyncTokenCallbackClosure implements PrivilegedExceptionAction<AMPrincipal> {

    final SyncTokensBatchJobRunnerImpl.SyncTokenCallback callback;
    private final GUID principalId;

    SyncTokensBatchJobRunnerImplSyncTokenCallbackClosure(SyncTokensBatchJobRunnerImpl.SyncTokenCallback callback, GUID principalId) {
        this.callback = callback;
        this.principalId = principalId;
    }

    @Override
    public AMPrincipal run() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
        // Reaches the runner through the callback's outer field, so that runner's amPrincipalAdmin
        // must already be set.
        return this.callback.outer.amPrincipalAdmin.lookup(this.principalId);
    }
}
