/*
 * Connection type for LDAP that exposes its JNDI DirContext.
 */
package com.rsa.ims.connectionpool.manager;

import javax.naming.directory.DirContext;

public interface LdapConnection extends IMSConnection {
    DirContext getDirContext();
}
