package com.rsa.ims.registry.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.registry.data.Component;

/**
 * DAL interface providing access to component configuration data.
 */
public interface ComponentAccess {
   /**
    * Register component in the IMS component registry.
    * 
    * @param component registration information for the component
    */
   void registerComponent( Component component ) throws DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

   /**
    * Update the information for the given component.
    * 
    * @param component updated information
    * 
    * @throws DataNotFoundException thrown if component doesn't exist
    * @throws UnexpectedDataStoreException thrown if unexpected problems are encountered accessing the
    *        registry store
    */
   void updateComponent( Component component ) throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;

   /**
    * Find the component given the GUID.
    * 
    * @param instanceId GUID identifying the component to search for
    * 
    * @return the component
    * 
    * @throws DataNotFoundException thrown if component not currently registered
    */
   Component lookupComponent( GUID instanceId ) throws DataNotFoundException, UnexpectedDataStoreException;

   /**
    * Find the name component associated with the specified instance.
    * 
    * @param instanceId identifies the instance for which to lookup component
    * @param componentName component name
    * 
    * @exception DataNotFoundException thrown if component not currently registered
    */
   Component lookupComponent( GUID instanceId, String componentName ) throws DataNotFoundException, UnexpectedDataStoreException;
   
   /**
    * Returns the registered components matching the specified search criteria.
    * 
    * @param instanceID (optional) optional search parameter for instance ID. A <code>null</code> value results in instance ID being excluded from
    *       search criteria.
    *       Note that instanceId only applies to HomeSite instance accessed via Configuration Server.
    * @param object (optional) object (user item) to be used as search criteria. A
    *       <code>null</code> object must not match any components.
    * @param asset_type (optional) the asset type (user category) to be used as search criteria. A
    *       <code>null</code> assetType must not match any components.
    * @param category (optional) the category to be searched. This determines the contents
    *        of the assetType field of the returned Component[] objects. A <code>null</code> category must not match any components.
    * 
    * @return components found in the registry that match the above criteria
    */
   Component[] searchComponents( GUID instanceID, String object, String asset_type, String category ) throws UnexpectedDataStoreException ;

   /**
    * Returns all components dependent on the specified component.
    * 
    * @param instanceId identifies instance of interest
    * @param componentName name of component to check for dependencies
    */
   Component[] getDependentComponents( GUID instanceId, String componentName ) throws DataNotFoundException, UnexpectedDataStoreException;
   
   /**
    * Deregister (i.e., delete) component.
    * 
    * @param instanceId identifies instance being deregistered
    * @param componentName component name
    * 
    * @exception DataNotFoundException thrown if specified component not currently registered
    * @exception ObjectInUseException thrown if component is currently in use
    */
   void deregisterComponent( GUID instanceId, String componentName ) throws DataNotFoundException, ObjectInUseException, UnexpectedDataStoreException ;

   /**
    * Add a patch to the specified component.
    * 
    * @param instanceId instance identifier
    * @param componentName component name
    * @param patch patch to add
    * 
    * @throws DataNotFoundException thrown if specified component cannot be found
    * @throws DuplicateDataException thrown if patch is already registered with the component
    */
   void addPatch( GUID instanceId, String componentName, String patch ) throws DataNotFoundException, DuplicateDataException, UnexpectedDataStoreException;
   
   /**
    * Remove a patch from the specified component.
    * 
    * @param instanceId instance identifier
    * @param componentName component name
    * @param patch patch to remove
    * 
    * @throws DataNotFoundException thrown if specified component or patch cannot be found
    */
   void removePatch( GUID instanceId, String componentName, String patch ) throws DataNotFoundException, UnexpectedDataStoreException;

}
