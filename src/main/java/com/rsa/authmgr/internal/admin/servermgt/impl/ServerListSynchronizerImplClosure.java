/*
 * Wraps one synchronization pass of ServerListSynchronizerImpl as a PrivilegedExceptionAction so
 * it can be run under a security context. run() calls doSynch with the stored forceFullSynch flag
 * and returns null.
 */
package com.rsa.authmgr.internal.admin.servermgt.impl;

import java.security.PrivilegedExceptionAction;

/**
 * Privileged action that runs a synch.
 *
 */
class ServerListSynchronizerImplClosure implements PrivilegedExceptionAction
{
    final ServerListSynchronizerImpl synchronizer;
    private final boolean forceFullSynch;


    ServerListSynchronizerImplClosure(ServerListSynchronizerImpl synchronizer, boolean forceFullSynch)
    {
        this.synchronizer = synchronizer;
        this.forceFullSynch = forceFullSynch;
    }

    public Object run() throws Exception
    {
        this.synchronizer.doSynch(forceFullSynch);
        return null;
    }
}
