package com.rsa.ims.registry.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.InstanceVersion;
import com.rsa.ims.registry.data.Node;

import java.util.Date;
import java.util.List;

/**
 * Registry access for instances and their nodes. getPrimaryInstance may return null, so callers
 * that wrap the result must allow for it.
 */
public interface InstanceAccess {

   /**
    * Register instance in the IMS registry.
    * 
    * @param instanceInfo instance registration information
    * 
    * @return instance id assigned
    */
   GUID registerInstance( Instance instanceInfo ) throws DuplicateDataException, UnexpectedDataStoreException;

   /**
    * Update the information for the given instance.
    * 
    * @param instanceInfo updated information
    * 
    * @throws DuplicateDataException thrown if instance name is already registered
    * @throws DataNotFoundException thrown if instance doesn't exist
    * @throws UnexpectedDataStoreException thrown if unexpected problems are encountered accessing the
    *        registry store
    */
   void updateInstance( Instance instanceInfo ) throws DuplicateDataException, DataNotFoundException, UnexpectedDataStoreException;

   /**
    * Find the instance ID associated with the given instance name.
    * 
    * @param id instance name
    * 
    * @return instance ID
    * 
    * @throws DataNotFoundException thrown if no instance has the given name
    */
   GUID lookupInstanceID( String id ) throws DataNotFoundException, UnexpectedDataStoreException;

   /**
    * Find the instance associated with the specified instance ID.
    * 
    * @param instanceId instance identifying the instance
    * 
    * @exception DataNotFoundException thrown if instance not currently registered
    * @exception UnexpectedDataStoreException thrown if unexpected problems are encountered accessing the
    *        registry store
    */
   Instance lookupInstance( GUID instanceId ) throws DataNotFoundException, UnexpectedDataStoreException;

   /**
    * Returns the registered instances matching the specified search criteria.
    * 
    * @param instanceIdPattern (optional) pattern of instance IDs to be used as search criteria. 
    *        Note that a <code>null</code> value results in the entire set of instances being
    *        returned.
    * 
    * @return list of instances found in the registry that match the above criteria.
    */
   Instance[] searchInstances( String instanceIdPattern ) throws UnexpectedDataStoreException;

   /**
    * Delete the specified instance.
    * <p>
    * The instance must be inactive. If the instance to be deleted is the primary instance, then the
    * primary instance ID is set to <code>null</code>.
    * 
    * @param instanceId unique identifier of instance being deregistered
    * 
    * @exception DataNotFoundException thrown if specified instance not currently registered with IMS
    * @exception UnexpectedDataStoreException thrown if unexpected problems are encountered accessing the
    *        registry store
    */
   void deregisterInstance( GUID instanceId ) throws DataNotFoundException, UnexpectedDataStoreException;

   /**
    * Returns the primary site instance ID. When running operating in violation mode the primary instance may be NULL.
    * 
    * @return primary instance database ID 
    * 
    * @exception SystemException thrown if unexpected problems are encountered accessing the registry store
    */
   String getPrimaryInstance();
   
   /**
    * Update the replication status of the specified instances.
    * 
    * @param replicaInstances instances to be updated
    */
   void updateReplicationStatus( Instance[] replicaInstances );
   
   /**
    * Returns nodes for the specified instance.
    * 
    * @param instanceId instance of interest
    * 
    * @return nodes for given instance
    */
   List<Node> getNodes( GUID instanceId );
   
   /**
    * Register a new node with the registry.
    */
   void addNode( Node node );
   
   /**
    * Remove (unregister) specified node.
    * 
    * @param nodeId identifier of node to be removed
    */
   void deleteNode( GUID nodeId );
   
   /**
    * Update the status of the specified node.
    * 
    * @param nodeId identifies node of interest
    * @param status status to be recorded
    */
   void updateNodeStatus( GUID nodeId, Date status );

   /**
    * Update the product patch string for the specified node.
    * 
    * @param nodeId identifies node of interest
    * @param productPatchString new product patch string value
    */
   void updateNodeProductPatch( GUID nodeId, String productPatchString );

   /**
    * Returns node representing this host/server.
    */
   Node getThisNode() throws UnexpectedDataStoreException;

   /**
    * Stores the product version installed on an instance, replacing the one stored before.
    */
   void updateInstanceVersion( InstanceVersion version ) throws DataNotFoundException, UnexpectedDataStoreException;

   /**
    * Returns the product version installed on an instance.
    */
   InstanceVersion lookupInstanceVersion( GUID instanceId ) throws DataNotFoundException, UnexpectedDataStoreException;

   /**
    * Returns the product versions of all instances.
    */
   InstanceVersion[] getInstanceVersions() throws UnexpectedDataStoreException;

   /**
    * Returns the time, in milliseconds, an instance version was last stored; 0 if none was.
    */
   long getMostRecentInstanceUpdateTime() throws UnexpectedDataStoreException;

}
