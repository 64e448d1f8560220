package com.rsa.ims.instrumentation.monitor;

/**
 * Interface for a data source monitor. Provides access to the common monitoring
 * data.
 *
 */
public interface DataSourceMonitor extends Comparable {

    /**
     * Gets the name of this monitor.
     * @return The name of this monitor.
     */
    public String getName();
    
    /**
     * Gets the total number of requests after this monitor was started or reset.
     * @return The total number of requests after this monitor was started or reset.
     */
    public int getTotalRequests();

    /**
     * Gets the average number of requests per second after this monitor was started or reset.
     * @return The average number of requests per second after this monitor was started or reset.
     */
    public float getRequestsPerSecond();

    /**
     * Gets the minimum request time after this monitor was started or reset.
     * @return The minimum request time after this monitor was started or reset.
     */
    public int getMinResponseTime();

    /**
     * Gets the average request time after this monitor was started or reset.
     * @return The average request time after this monitor was started or reset.
     */
    public int getAvgResponseTime();

    /**
     * Gets the maximum request time after this monitor was started or reset.
     * @return The maximum request time after this monitor was started or reset.
     */
    public int getMaxResponseTime();

    /**
     * Gets the total number of active connections after this monitor was started or reset.
     * @return The total number of active connections after this monitor was started or reset.
     */
    public int getActiveConnections();

    /**
     * Gets the total number of failed requests after this monitor was started or reset.
     * @return The total number of failed requests after this monitor was started or reset.
     */
    public int getFailedRequests();
}
