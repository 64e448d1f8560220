package com.rsa.ims.topology.dal;

/**
 * Internal interface used to get the replication related information from the database.
 *
 */
public interface TopologyAccess {

    /**
     * Returns a boolean value that indicates if the deployment is a network system.
     * 
     * @return true if the deployment is a network system.
     */
    public boolean isReplicationSystem();

	/**
	 * Retrieve primary site information for replication.
	 * 
	 * @return site information, or null if there is no primary site.
	 * @throws UnexpectedDataStoreException
	 *             if more than one primary site exists or the lookup fails.
	 */
    public Site getPrimarySite();

	/**
	 * Get the primary site's instance name.
	 * 
	 * @return primary site's instance name.
	 */
    public String getPrimaryInstanceHostName();

	/**
	 * Determines whether a given instance is a master instance or a satellite instance
	 *
	 * @param instanceName
	 *            name of the instance
	 * @return true if the instance is a satellite instance; false otherwise
	 */
    public boolean isRemoteDatabase(String instanceName);
}
