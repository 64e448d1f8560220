package com.rsa.ims.connectionpool.jca.ldap;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * An implementation of the <code>javax.resource.spi.ManagedConnectionMetaData</code> interface. This describes any
 * resource adapter and underlying EIS instance connected through the ManagedConnection.
 * </p>
 */
public final class ManagedConnectionMetaDataImpl implements ManagedConnectionMetaData {

    private final ManagedConnectionFactoryImpl mcf;

    /**
     * Creates the metadata for the given managed connection.
     * 
     * @param managedConnection a managed connection
     */
    public ManagedConnectionMetaDataImpl(final ManagedConnection managedConnection) {
        // Works only for a ManagedConnectionImpl whose factory is a ManagedConnectionFactoryImpl;
        // other types fail with ClassCastException.
        this.mcf = (ManagedConnectionFactoryImpl) ((ManagedConnectionImpl) managedConnection)
                .getManagedConnectionFactory();
    }

    /**
     * Returns the product name.
     * 
     * @return the product name.
     */
    public String getEISProductName() throws ResourceException {
        return mcf.getProductName();
    }

    /**
     * Returns the product version.
     * 
     * @return the product version.
     */
    public String getEISProductVersion() throws ResourceException {
        return mcf.getProductVersion();
    }

    /**
     * Returns the maximum connections allowed.
     * 
     * @return the maximum connections.
     */
    public int getMaxConnections() throws ResourceException {
        // Unboxing: a factory that never had maxConnections set reports 0.
        return mcf.getMaxConnections();
    }

    /**
     * Returns the user name.
     * 
     * @return always an empty string.
     */
    public String getUserName() throws ResourceException {
        // No user name is exposed, because the identity comes from the slot at connect time.
        return "";
    }
}
