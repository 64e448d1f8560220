/*
 * Fetches the admin roles of one principal through the runner's adminRoleAdministration, as a
 * PrivilegedExceptionAction whose run lets any checked exception from the lookup propagate to the
 * caller.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.common.GUID;
import com.rsa.ims.admin.AdminRole;

import java.security.PrivilegedExceptionAction;

class SyncTokensBatchJobRunnerImplClosure3 implements PrivilegedExceptionAction<AdminRole[]> {

    final SyncTokensBatchJobRunnerImpl runner;
    /**
     * Fixed at construction; each call to run queries this same principal.
     */
    private final GUID principalId;

    SyncTokensBatchJobRunnerImplClosure3(SyncTokensBatchJobRunnerImpl runner, GUID principalId) {
        this.runner = runner;
        this.principalId = principalId;
    }

    @Override
    public AdminRole[] run() throws Exception {
        return this.runner.adminRoleAdministration.getAdminRolesForPrincipal(this.principalId);
    }
}
