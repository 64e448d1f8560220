package com.rsa.authmgr.internal.admin.radius;

import com.rsa.authmgr.internal.radius.sbr.xui.XUIAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;

import java.util.List;

/**
 * Replication state and triggers for a security domain's RADIUS servers. For a local
 * single-cluster membership, isDataInSync reports true, while isPrimaryModified and
 * publishReplication report false.
 */
public interface RadiusReplicationAdministration {
	
    // name of the bean for spring access
    // Constant for the Spring Beans in the policy-hub configuration files
    public static final String BEAN_NAME = "RadiusReplicationAdministration";

	/**
	 * checks the scheduled state of the replication job
	 * and returns true if the replication is scheduled 
	 * and false if not.
	 * If the radius membership is local (single-cluster AM),
	 * will always return true.
	 * 
	 * @param securityDomainId
	 * @return true for scheduled (or local) replication, false otherwise.
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidConfigurationException
	 */
    public boolean isDataInSync(GUID securityDomainId)
            throws InsufficientPrivilegeException, InvalidConfigurationException;

	/**
	 * checks if the primary server has been modified
	 * and is newer than any or even one of the replica servers.
	 * If the radius membership is local (single-cluster AM),
	 * this will always return false. 
	 * @param securityDomainId
	 * @return true if the primary has been modified and the replica has not been updated since.
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidConfigurationException
	 */
    public boolean isPrimaryModified(GUID securityDomainId)
            throws InsufficientPrivilegeException, InvalidConfigurationException;

	/**
	 * checks if the replication is in progress currently
	 * @param securityDomainId
	 * @return true 	if the replication thread is running currently
	 * 		   false 	if there is no active replication in progress and next replica task, if any is scheduled
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidConfigurationException
	 */
    public boolean isReplicaUpdateInProgress(GUID securityDomainId)
            throws InsufficientPrivilegeException, InvalidConfigurationException;

	/**
	 * fires the scheduler for replication
	 * When applied to a local (single-cluster AM) radius membership, 
	 * will always return false.
	 * @param securityDomainId
	 * @return true if replication is performed; false, if no change to DB since last replication or local membership.
	 * @throws InsufficientPrivilegeException
	 */
    public boolean publishReplication(GUID securityDomainId) throws InsufficientPrivilegeException;  
    
	/**
	 * fires the scheduler for replication
	 * 
	 * @param securityDomainId
	 * @param force - force a replication even if the primary hasn't been modified since the last replication in order to push the secret
	 * @return true if replication is performed; false, if no change to DB since last replication or local membership.
	 * @throws InsufficientPrivilegeException
	 */
    public boolean publishReplication(GUID securityDomainId, boolean force)
            throws InsufficientPrivilegeException;

	/**
	 * Copies RADIUS configuration data from the RADIUS primary to the specified replica
	 * 
	 * @param securityDomainId The ID of the security domain that owns the RADIUS configuration
	 * @param guid The ID of the replica
	 */
    public boolean notifyReplication(GUID securityDomainId, GUID guid) throws InsufficientPrivilegeException, DataNotFoundException;
    
    /**
     * Ensures the SBR configuration doesn't have replication set to default. If SBR replication is
     * not enabled all servers will identify as the primary RADIUS server.
     * 
     * @param securityDomainId the security domain to get the RADIUS servers from
     */
    public void ensureRadiusReplicationIsEnabled(GUID securityDomainId);
    
    /**
     * Checks the replication status of the RADIUS servers
     * 
     * @param securityDomainId the SD that contains the servers to check
     * @return list of replication errors in AMRadiusServer order. A null entry means no issue
     */
    public List<RadiusReplicationHealthStatus> checkReplicationHealth(GUID securityDomainId)
            throws InsufficientPrivilegeException, InvalidConfigurationException;

    /**
     * This method would compare the AM servers  and the SBR servers list i.e SBR Radius Server List.
     * 
     * @param securityDomainID the SD that contains the servers to check
     * @return false if the list is not consistent otherwise true.
     *
     */
    
    public boolean isAMRadiusServerListConsistentWithSBRRadiusServerList(GUID securityDomainID) throws InvalidArgumentException;

    /**
     * Calls the publishReplication method of trustedXUI object
     * @param xui a trusted xui object
     */
    public void trustedPublishToAll(XUIAccess xui);
 
}
