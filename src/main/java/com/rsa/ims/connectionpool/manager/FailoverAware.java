package com.rsa.ims.connectionpool.manager;

/**
 * Implemented by components that switch between a primary and a secondary connection and report
 * the switch.
 */
public interface FailoverAware {
    /**
     * Informs subscribers that a failover has occurred
     *
     * @param ex exception affecting connection causing failover
     */
    public void failover(Exception ex);

    /**
     * Informs subscribers that the connection has been restored
     */
    public void restore();

    /**
     * Checks failover status for component
     *
     * @return component failover status
     */
    public boolean isInFailure();

    /**
     * Tests connection to primary
     *
     * @return true if successful;
     *         false otherwise
     */
    public boolean testPrimaryConnection();

    /**
     * Tests connection to secondary
     *
     * @return true if successful;
     *         false otherwise
     */
    public boolean testSecondaryConnection();
}
