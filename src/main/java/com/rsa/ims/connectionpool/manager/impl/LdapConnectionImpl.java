/*
 * Holds an LDAP DirContext together with a read-only flag. The flag defaults to true and can be
 * changed after construction, while the context stays fixed.
 */
package com.rsa.ims.connectionpool.manager.impl;

import com.rsa.ims.connectionpool.manager.LdapConnection;

import javax.naming.directory.DirContext;

public class LdapConnectionImpl implements LdapConnection {
    private DirContext context;
    private boolean bReadOnly;
    /**
     * Constructor.
     * 
     * @param contxt LDAP Directory Context
     */
    public LdapConnectionImpl(DirContext contxt) {
        // The one-argument form is read-only by default.
        this(contxt, true);
    }
    
    /**
     * Constructor.
     * 
     * @param contxt   LDAP Directory Context
     * @param readOnly read only flag
     */
    public LdapConnectionImpl(DirContext contxt, boolean readOnly) {
        context = contxt;
        bReadOnly = readOnly;
    }
    
    @Override
    public DirContext getDirContext() {
        return context;
    }
    
    @Override
    public boolean isReadOnly() {
        return bReadOnly;
    }
    
    /**
     * The only mutator; the context itself cannot be replaced.
     */
    public void setReadOnly(boolean readOnly) {
        bReadOnly = readOnly;
    }
}
