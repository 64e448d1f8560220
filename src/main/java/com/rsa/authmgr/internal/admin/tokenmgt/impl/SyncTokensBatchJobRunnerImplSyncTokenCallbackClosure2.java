/*
 * Saves an edited AMPrincipal through amPrincipalAdmin.update on the runner that owns the given
 * SyncTokenCallback, passing the prior state alongside the new one. It is wrapped as a
 * PrivilegedExceptionAction, and run declares the checked exceptions the update can raise.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.security.PrivilegedExceptionAction;

class SyncTokensBatchJobRunnerImplSyncTokenCallbackClosure2 implements PrivilegedExceptionAction<Object> {

    final SyncTokensBatchJobRunnerImpl.SyncTokenCallback callback;
    private final AMPrincipal amPrinc;
    /**
     * Prior state of the principal, handed to update together with amPrinc.
     */
    private final AMPrincipal oldAmPrinc;

    SyncTokensBatchJobRunnerImplSyncTokenCallbackClosure2(SyncTokensBatchJobRunnerImpl.SyncTokenCallback callback,
            AMPrincipal amPrinc, AMPrincipal oldAmPrinc) {
        this.callback = callback;
        this.amPrinc = amPrinc;
        this.oldAmPrinc = oldAmPrinc;
    }

    /**
     * Narrows the declared return type to AMPrincipal, which is allowed because AMPrincipal is a
     * subtype of Object, yet it always returns null since update's outcome is not passed on.
     */
    @Override
    public AMPrincipal run() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, ConcurrentUpdateException {
        this.callback.outer.amPrincipalAdmin.update(this.amPrinc, this.oldAmPrinc, false);
        return null;
    }
}
