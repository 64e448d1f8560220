package com.rsa.ims.authn.impl.ace.spi;

import com.rsa.ims.authn.impl.aceagent.AceAgentAPI;

import javax.resource.cci.Connection;

/**
 * AceConnection interface that extends {@link AceAgentAPI} interface and the
 * {@link Connection} interface. Implemented as part of the JCA connection
 * architecture. This is returned to the client after it retrieves a
 * connection by calling {@link AceConnectionFactory#getConnection()}.
 */
public interface AceConnection extends Connection, AceAgentAPI {

    /**
     * Closes this Connection. Since the connection is pooled, calling
     * {@link #close} releases it and returns it to the pool.
     */
    void close();

    /**
     * Invalidate this AceConnection.
     */
    void invalidate();
}
