package com.rsa.authmgr.internal.admin.radius;

import com.rsa.command.CommandException;

/**
 * Controls the running state of a named service; both calls are conditional, so repeating one is
 * expected to have no effect.
 */
public interface RadiusServiceController {

    /**
     * Stop a service.
     *
     * @param serviceName name of the service to stop.
     * @throws CommandException in case of any error.
     */
    void stopIfRunning(String serviceName) throws CommandException;

    /**
     * Start a service.
     *
     * @param serviceName name of the service to start.
     * @throws CommandException in case of any error.
     */
    void startIfNotRunning(String serviceName) throws CommandException;
}
