package com.rsa.ims.registry;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.InstanceVersion;

import java.util.UUID;

/**
 * This service extends the ReadOnlyInstanceRegistry by providing methods to manage all the instances. 
 * (Read-write access)
 * 
 * Instance is represented by com.rsa.ims.registry.data.Instance
 * Instance Version is represented by com.rsa.ims.registry.data.InstanceVersion
 *
 * @see com.rsa.ims.registry.ReadOnlyInstanceRegistry
 * @see com.rsa.ims.registry.data.Instance
 * @see com.rsa.ims.registry.data.InstanceVersion
 */
public interface RegistrationService extends ReadOnlyInstanceRegistry {

    
    /**
     * This bean name differs from the read-only registry's, so the two interfaces are wired as
     * separate beans.
     */
    public static final String BEAN_NAME = "Registry";

    public UUID getDeploymentUUID() throws DataNotFoundException, InsufficientPrivilegeException;
    
    /**
     * Throws HomeInstanceUnknownException when the home instance cannot be resolved, including an
     * unregistered value in the instance GUID property.
     */
    public GUID getHomeInstanceID() throws HomeInstanceUnknownException;

    public GUID getNodeID();

    /**
     * Returns the GUID assigned to the registered instance; a duplicate registration raises
     * DuplicateDataException.
     */
    public GUID registerInstance( Instance instance ) throws InvalidArgumentException, DuplicateDataException, InsufficientPrivilegeException, SystemException;

    public void updateInstance( Instance instance ) throws InvalidArgumentException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, SystemException;

    public void updateInstanceVersion( InstanceVersion instanceVersion ) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, SystemException;

    /**
     * Returned as a long timestamp so callers can compare it with a previously seen value to
     * detect changes.
     */
    public long getMostRecentInstanceUpdateTime() throws SystemException;
    
    public void updateReplicationStatus( Instance[] instances ) throws InsufficientPrivilegeException;

    /**
     * Deregistration is where InstanceCleanerHandler implementations come into play, each cleaning
     * the removed instance in its Ordered sequence.
     */
    public void deregisterInstance( GUID theId ) throws DataNotFoundException, InsufficientPrivilegeException, SystemException ;

    public String getPrimaryInstance() throws InsufficientPrivilegeException;

    public void confirmClusterInfo() throws Exception;

    public void destroy();
}
