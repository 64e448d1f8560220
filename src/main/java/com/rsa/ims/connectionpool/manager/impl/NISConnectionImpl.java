/*
 * Wraps a directory context for NIS access and always reports it as read-only, with no way to
 * change that.
 */
package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.NISConnection;

import javax.naming.directory.DirContext;

public class NISConnectionImpl implements NISConnection {
    private DirContext context;
    
    /**
     * Constructor.
     * 
     * @param contxt LDAP Directory Context
     */
    public NISConnectionImpl(DirContext contxt) {
        context = contxt;
    }
    
    @Override
    public DirContext getDirContext() {
        return context;
    }
    
    @Override
    public boolean isReadOnly() {
        // Constant, whatever the wrapped context allows.
        return true;
    }
    
}
