/*
 * Reports fixed metadata about a managed connection: the product name, version and user name given
 * at construction, plus a constant connection limit.
 */
package com.rsa.ims.connectionpool.jca.common;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

public final class ManagedConnectionMetaDataImpl
        implements ManagedConnectionMetaData {

    private final String productName;
    private final String productVersion;
    private final String userName;

    public ManagedConnectionMetaDataImpl(final String productName,
            final String productVersion,
            final String userName) {
        this.productName = productName;
        this.productVersion = productVersion;
        this.userName = userName;
    }

    @Override
    public String getEISProductName()
            throws ResourceException {
        return this.productName;
    }

    @Override
    public String getEISProductVersion()
            throws ResourceException {
        return this.productVersion;
    }

    @Override
    public int getMaxConnections()
            throws ResourceException {
        // Always reports Integer.MAX_VALUE, 2147483647, as the connection limit, whatever the
        // constructor arguments.
        return Integer.MAX_VALUE;
    }

    @Override
    public String getUserName()
            throws ResourceException {
        return this.userName;
    }
}
