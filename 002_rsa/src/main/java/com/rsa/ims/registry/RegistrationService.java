package com.rsa.ims.registry;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.registry.data.Component;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.Node;

import java.util.UUID;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;
import javax.naming.NamingException;

/**
 * RegistrationService interface-describes the interface that must be implemented by any registration service.
 */
public interface RegistrationService
{
  /**
   * Bean name under which the Registration Service is located.
   */
  public static final String BEAN_NAME = "Registry";


  /**
   * Retrieves the current Deployment UUID for this deployment.
   * 
   * @return Returns a UUID object representing the Deployment UUID.
   */
  public UUID getDeploymentUUID()
    throws DataNotFoundException, InsufficientPrivilegeException;


  /**
   * Retrieves the specific GUID for this Instance.
   * 
   * @return The GUID of the Instance.
   * 
   * @throws HomeInstanceUnknownException
   *           the IMS Registry was unable to determine the Home Instance ID.
   */
  public GUID getHomeInstanceID()
    throws HomeInstanceUnknownException;


  /**
   * Container method used to obtain the guid for the Node this instance is being executed on.
   */
  public GUID getNodeID();


  /**
   * Registers an instance in the registration service.
   * <p>
   * This method assigns the Instance a unique ID and returns the ID to the caller.
   * </p>
   * 
   * @param instance
   *          -- The instance to register
   * 
   * @return GUID of the registered instance.
   * 
   * @throws InvalidArgumentException
   *           -- If any of the arguments fail validation
   * @throws DuplicateDataException
   *           -- If this Instance is already registered
   * @throws InsufficientPrivilegeException
   *           -- If the caller does not has required privileges
   * @throws SystemException
   *           -- In case of a system error.
   */
  public GUID registerInstance(Instance instance)
    throws InvalidArgumentException,
      DuplicateDataException,
      InsufficientPrivilegeException,
      SystemException;


  /**
   * Attempts to update the registration information for the instance
   * 
   * @param instance
   *          -- an instance
   * 
   * @throws InvalidArgumentException
   *           -- If any of the arguments fail validation
   * @throws DuplicateDataException
   *           -- If this Instance is already registered
   * @throws InsufficientPrivilegeException
   *           -- if the calling subject does not have the privilege to perform this operation.
   * @throws SystemException
   *           -- In case of a system error.
   */
  public void updateInstance(Instance instance)
    throws InvalidArgumentException,
      DataNotFoundException,
      DuplicateDataException,
      InsufficientPrivilegeException,
      SystemException;


  /**
   * Looks up an instance given its instance ID
   * 
   * @param instanceID
   *          the instance id related to the instance being looked up
   */
  public Instance lookupInstance(GUID instanceID)
    throws DataNotFoundException,
      SystemException;


  /**
   * Searches for Instances using the optionally-specified Instance name
   * 
   * @param instanceName
   *          The name of the Instance to narrow down the search
   * 
   * @return An array of Instances using the optionally-specified Instance name
   * 
   * @throws SystemException
   *           -- In case of a system error.
   */
  public Instance[] searchInstances(String instanceName)
    throws SystemException;


  /**
   * Updates the replication status of registered instances
   * 
   * @param instances
   *          -- registered instances
   * 
   * @throws InsufficientPrivilegeException
   *           -- if the caller does not have the required privilege
   */
  public void updateReplicationStatus(Instance[] instances)
    throws InsufficientPrivilegeException;


  /**
   * Deregisters an Instance with the specified GUID
   * 
   * @param instanceID
   *          -- Instance ID to deregister
   * 
   * @throws DataNotFoundException
   *           -- If the Instance could not be found
   * @throws InsufficientPrivilegeException
   *           -- If the caller does not has required privileges
   * @throws SystemException
   *           -- In case of a system error
   */
  public void deregisterInstance(GUID instanceID)
    throws DataNotFoundException,
      InsufficientPrivilegeException,
      SystemException;


  /**
   * Returns the Primary instance
   * 
   * @return name of the primary instance
   * 
   * @throws InsufficientPrivilegeException
   *           -- if the caller does not have the privilege to perform this operation.
   * 
   */
  public String getPrimaryInstance()
    throws InsufficientPrivilegeException;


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


  /**
   * Returns the name of the server this registry is running on; the caller needs the privilege to
   * read it.
   */
  public String getRunningServerName()
    throws InsufficientPrivilegeException;


  /**
   * Returns the list of Cluster nodes associated with this instance GUID
   */
  public Node[] getInstanceNodes(GUID instanceID)
    throws InsufficientPrivilegeException;


  /**
   * Confirms accuracy of the information in the registry by comparing it with information compiled by introspecting the
   * cluster configuration. Builds the registry from scratch when it detects the registry is not initialized (
   * <em>empty registry</em>).
   * 
   * @throws InstanceNotFoundException
   * @throws ReflectionException
   * @throws MBeanException
   * @throws AttributeNotFoundException
   * @throws DataNotFoundException
   * @throws DuplicateDataException
   * @throws NamingException
   * @throws MalformedObjectNameException
   * @throws TimerServiceException
   * @throws InsufficientPrivilegeException
   */
  public void confirmClusterInfo()
    throws ReflectionException,
      InstanceNotFoundException,
      MBeanException,
      AttributeNotFoundException,
      DataNotFoundException,
      DuplicateDataException,
      NamingException,
      MalformedObjectNameException,
      TimerServiceException,
      InsufficientPrivilegeException,
      InvalidConfigurationException;


  /**
   * Releases what the service holds; after this call it should not be used again.
   */
  void destroy();
}
