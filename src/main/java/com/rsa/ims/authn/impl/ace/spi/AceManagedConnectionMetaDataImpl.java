package com.rsa.ims.authn.impl.ace.spi;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * The ConnectionImplMetaData implementation.
 */
public class AceManagedConnectionMetaDataImpl implements ManagedConnectionMetaData {

    /** Constant - ACE User. */
    private static final String ACE_USER = "N/A";

    /** Constant - MAX Connections. */
    private static final int MAX_CONNECTIONS = 1;

    /** Constant - VERSION. */
    private static final String VERSION = "5.5";

    /** Constant - RSA ACE Server. */
    private static final String ACE_SERVER = "ACE Server";

    /**
     * Return the Ace product name.
     * 
     * @return the String "ACE Server".
     */
    @Override
    public String getEISProductName() throws ResourceException {
        // A fixed name, not read from the server.
        return AceManagedConnectionMetaDataImpl.ACE_SERVER;
    }

    /**
     * Return the Ace product version.
     * 
     * @return the String representing the Ace product version.
     */
    @Override
    public String getEISProductVersion() throws ResourceException {
        // A fixed version string, not queried from the server.
        return AceManagedConnectionMetaDataImpl.VERSION;
    }

    /**
     * Return the maximum number of active cxs to Ace.
     * 
     * @return 1
     */
    @Override
    public int getMaxConnections() throws ResourceException {
        // Reports a limit of 1, but this class does not enforce it; the pool decides.
        return AceManagedConnectionMetaDataImpl.MAX_CONNECTIONS;
    }

    /**
     * The user name for the AceManagedConnection.
     * 
     * @return String representing the user name that the ManagedConnection
     *         instance uses to connect to the EIS
     */
    @Override
    public String getUserName() throws ResourceException {
        // No per-user sign-on is used, so a placeholder user name is reported.
        return AceManagedConnectionMetaDataImpl.ACE_USER;
    }
}
