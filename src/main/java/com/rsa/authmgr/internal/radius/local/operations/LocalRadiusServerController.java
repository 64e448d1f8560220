package com.rsa.authmgr.internal.radius.local.operations;

import com.rsa.common.InvalidConfigurationException;

/**
 * Controls the RADIUS server that runs on this machine.
 */
public interface LocalRadiusServerController {

    /** The states of the local RADIUS server. */
    enum ServerState {
        /**
         * The server's lifecycle states. startServer and stopServer throw
         * InvalidRadiusServerStateException when the current state does not allow the request.
         */
        STARTING,
        RUNNING,
        STOPPING,
        STOPPED,
        UNRECOVERABLE_ERROR
    }

    ServerState getServerState() throws InvalidConfigurationException;

    void startServer() throws InvalidConfigurationException, InvalidRadiusServerStateException;

    void stopServer() throws InvalidConfigurationException, InvalidRadiusServerStateException;
}
