package com.rsa.ims.registry;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.registry.data.Component;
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

    /**
     * The deployment identifier is a java.util.UUID, unlike the GUID used for instances and nodes;
     * callers must handle its absence and a privilege denial.
     */
    public UUID getDeploymentUUID() throws DataNotFoundException, InsufficientPrivilegeException;
    
    /**
     * Throws HomeInstanceUnknownException when the home instance cannot be resolved, including an
     * unregistered value in the instance GUID property.
     */
    public GUID getHomeInstanceID() throws HomeInstanceUnknownException;

    /**
     * Unlike getHomeInstanceID, this declares no checked exception, so callers need no failure
     * handling for it.
     */
    public GUID getNodeID();

    /**
     * Returns the GUID assigned to the registered instance; a duplicate registration raises
     * DuplicateDataException.
     */
    public GUID registerInstance( Instance instance ) throws InvalidArgumentException, DuplicateDataException, InsufficientPrivilegeException, SystemException;

    /**
     * Unlike updateInstanceVersion, this can also fail with DuplicateDataException, so an update
     * may clash with existing data as well as miss its target.
     */
    public void updateInstance( Instance instance ) throws InvalidArgumentException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, SystemException;

    /**
     * Unlike updateInstance, this declares no DuplicateDataException; a missing target still
     * raises DataNotFoundException.
     */
    public void updateInstanceVersion( InstanceVersion instanceVersion ) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, SystemException;

    /**
     * Returned as a long timestamp so callers can compare it with a previously seen value to
     * detect changes.
     */
    public long getMostRecentInstanceUpdateTime() throws SystemException;
    
    /**
     * Takes an array of instances and declares only InsufficientPrivilegeException, so a store
     * failure is not surfaced here as a checked SystemException.
     */
    public void updateReplicationStatus( Instance[] instances ) throws InsufficientPrivilegeException;

    /**
     * Deregistration is where InstanceCleanerHandler implementations come into play, each cleaning
     * the removed instance in its Ordered sequence.
     */
    public void deregisterInstance( GUID theId ) throws DataNotFoundException, InsufficientPrivilegeException, SystemException ;

    /**
     * Returns a String, not a GUID like the other identifiers here, and declares no store failure.
     */
    public String getPrimaryInstance() throws InsufficientPrivilegeException;

    /**
     * Declares plain Exception, so callers must be ready to catch any checked exception type.
     */
    public void confirmClusterInfo() throws Exception;

    /**
     * Declares no exception, so a caller tearing the service down needs no failure handling around
     * it.
     */
    public void destroy();

  /**
   * Registers a Component.
   * 
   * @param component
   *          -- The Component to register
   * 
   * @throws InvalidArgumentException
   *           -- If any of the arguments fail validation
   * @throws DataNotFoundException
   *           -- If the specified Instance does not exist
   * @throws DuplicateDataException
   *           -- If this Component is already registered
   * @throws InsufficientPrivilegeException
   *           -- If the caller does not have required privileges
   * @throws SystemException
   *           -- In case of a system error
   */
  public void registerComponent(Component component)
    throws InvalidArgumentException,
      DataNotFoundException,
      DuplicateDataException,
      InsufficientPrivilegeException,
      SystemException;


  /**
   * Updates attributes for a specific component
   * 
   * @param component
   *          the component to update
   * 
   * @throws InvalidArgumentException
   *           thrown if the arguments are invalid
   * @throws DataNotFoundException
   *           thrown if the component is not found
   * @throws InsufficientPrivilegeException
   *           thrown if the caller does not have permission to perform this operation
   * @throws SystemException
   *           thrown in the event of a system failure
   */
  public void updateComponent(Component component)
    throws InvalidArgumentException,
      DataNotFoundException,
      InsufficientPrivilegeException,
      SystemException;


  /**
   * Looks up a Component with the specified GUID
   * 
   * @param componentID
   *          -- GUID of the Component that will be looked up
   * 
   * @throws DataNotFoundException
   *           -- If the specified Component cannot be found
   * @throws SystemException
   *           -- In case of a system error
   */
  public Component lookupComponent(GUID componentID)
    throws DataNotFoundException,
      SystemException;


  /**
   * Looks up a Component with the specified instance ID and name.
   * 
   * @param instanceID
   *          the instance ID the Component applies to
   * @param componentName
   *          the name of the Component to look up
   * 
   * @return the Component
   * 
   * @throws DataNotFoundException
   *           If the Component could not be found
   * @throws SystemException
   *           If a system error occurred
   */
  public Component lookupComponent(GUID instanceID,
                                   String componentName)
    throws DataNotFoundException,
      SystemException;


  /**
   * Searches for Components using the specified search parameters, where any parameter may be NULL
   * 
   * @param componentID
   *          The ID to filter on, if specified
   * @param componentName
   *          The name to filter on, if specified
   * @param componentVersion
   *          The version to filter on, if specified
   * @param componentPatch
   *          The patch level to filter on, if specified
   * 
   * @return An array of Components that matched the specified criteria
   */
  public Component[] searchComponents(GUID componentID,
                                      String componentName,
                                      String componentVersion,
                                      String componentPatch)
    throws SystemException;


  /**
   * Gets the list of Components that depend upon, i.e. uses the specified Component.
   * 
   * @param instanceID
   *          -- The instance GUID the Component being searched for belongs to
   * @param componentName
   *          -- The name of the Component that is used by other Components
   * 
   * @return An array of Components using the specified Component
   */
  public Component[] getDependentComponents(GUID instanceID,
                                            String componentName)
    throws DataNotFoundException,
      SystemException;


  /**
   * Deregisters a Component with the specified GUID and name
   * 
   * @param instanceID
   *          -- Instance ID for the Components to deregister
   * @param componentName
   *          -- The Component name to deregister
   * 
   * @throws DataNotFoundException
   *           -- If the Component could not be found
   * @throws InsufficientPrivilegeException
   *           -- If the caller does not has required privileges
   * @throws SystemException
   *           -- In case of a system error
   * @throws ObjectInUseException
   */
  public void deregisterComponent(GUID instanceID,
                                  String componentName)
    throws DataNotFoundException,
      InsufficientPrivilegeException,
      SystemException,
      ObjectInUseException;


  /**
   * Adds a new Patch to the Component
   * 
   * @param instanceID
   *          the instance ID the Component applies to
   * @param componentName
   *          the name of the Component to which the patch will be added
   * @param patchName
   *          the name of the patch the Component will be patched to
   * 
   * @throws InvalidArgumentException
   *           If any of the arguments fail validation
   * @throws DataNotFoundException
   *           If the Instance does not exist
   * @throws DuplicateDataException
   *           If this Component is already registered
   * @throws SystemException
   *           If a system error occurred
   */
  public void addPatch(GUID instanceID,
                       String componentName,
                       String patchName)
    throws InvalidArgumentException,
      DataNotFoundException,
      DuplicateDataException,
      InsufficientPrivilegeException,
      SystemException;


  /**
   * Removes a patch -
   * 
   * @param instanceID
   *          the instance ID the Component applies to
   * @param componentName
   *          the name of the Component from which the patch will be removed
   * @param patchName
   *          the name of the patch to remove
   * 
   * @throws InvalidArgumentException
   *           If any of the arguments fail validation
   * @throws DataNotFoundException
   *           If the Instance does not exist
   * @throws SystemException
   *           If a system error occurred
   */
  public void removePatch(GUID instanceID,
                          String componentName,
                          String patchName)
    throws InvalidArgumentException,
      DataNotFoundException,
      InsufficientPrivilegeException,
      SystemException;
}
