package com.rsa.ims.connectionpool.jca.ldap;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * This class is <CODE>ConnectionManager</CODE> implementation.<br>
 * <br>
 * It allocates the connection from <CODE>ManagedConnectionFactory</CODE>. <br>
 * 
 */
public final class ConnectionManagerImpl implements ConnectionManager {

    /**
     * SerialVersionUID.
     */
    private static final long serialVersionUID = -8409850558658346493L;

    /**
     * {@inheritDoc}
     * Allocate a connection object from the ManagerConnectionFactory by
     * creating a new ManagedConnection each time. <br>
     */

    public Object allocateConnection(final ManagedConnectionFactory mcf,
            final ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        // No pooling happens here: every allocation creates a fresh ManagedConnection with a null
        // Subject, so credentials come only from cxRequestInfo.
        ManagedConnection mc = mcf
                .createManagedConnection((Subject) null, cxRequestInfo);
        // The connection handle is requested with a null Subject as well, matching the creation
        // call.
        return mc.getConnection(null, cxRequestInfo);
    }

}
