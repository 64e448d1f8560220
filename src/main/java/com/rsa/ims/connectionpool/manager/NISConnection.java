/*
 * Connection type for NIS that also exposes a JNDI DirContext.
 */
package com.rsa.ims.connectionpool.manager;

import javax.naming.directory.DirContext;

public interface NISConnection extends IMSConnection {
    DirContext getDirContext();
}
