package com.rsa.authmgr.internal.admin.radius;

import com.rsa.authmgr.admin.agentmgt.data.AgentDTO;
import com.rsa.authmgr.admin.radius.data.DeviceModelDTO;
import com.rsa.authmgr.admin.radius.data.RadiusClientAgentGUIDsDTO;
import com.rsa.authmgr.admin.radius.data.RadiusClientDTO;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.radius.jaxb.radiusclient.RadiusClients;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;

import java.util.List;

/**
 * Administration tasks relating to Radius Client, generally its CRUD functionality and additional
 * related functionality
 */
public interface RadiusClientAdministration {

    // Constant for the Spring Beans in the policy-hub configuration files
    public static final String BEAN_NAME = "RadiusClientAdministration";

    /**
     * Creates a Radius client
     * 
     * @param radiusClient both source and destination IP addresses are required
     */
    public RadiusClientAgentGUIDsDTO createRadiusClient(RadiusClientDTO radiusClient) 
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;

    /*
     * Returns a list of Radius clients based on a search.
     * 
     * @param securityDomainId The ID of the owner of the radius clients
     * @param filter The search parameters
     * @param maxReturnSize The maximum size to return
     */
    public List<RadiusClientDTO> getRadiusClients(GUID securityDomainId, Filter filter, int maxReturnSize)
            throws InsufficientPrivilegeException, InvalidArgumentException;
    
    /**
     * Returns a list of Radius clients under the specified securityDomainId
     * @param securityDomainId
     * @param filter
     * @param firstResult
     * @param maxResults
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    public List<RadiusClientDTO> getRadiusClients(GUID securityDomainId, Filter filter, int firstResult, int maxResults)
            throws InsufficientPrivilegeException, InvalidArgumentException;

    /*
     * Returns a list of Radius clients based on search and filter.
     * 
     * @param securityDomainId The ID of the owner of the radius clients.
     * @param filter The search parameters.
     */    
    public List<RadiusClientDTO> getRadiusClients(GUID securityDomainId, Filter filter)
            throws InsufficientPrivilegeException, InvalidArgumentException ;
    
    /*
     * Returns a list of Radius Clients based on security domain.
     * 
     * @param securityDomainId The ID of the owner of the radius clients.
     */
    public List<RadiusClientDTO> getRadiusClients(GUID securityDomainId)
            throws InsufficientPrivilegeException, InvalidArgumentException ;

    /*
     * Deletes a Radius Client
     * @param securityDomainId
     * @param radiusClientId
     */
    public boolean deleteRadiusClient(GUID securityDomainId, GUID radiusClientId)
            throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException;

    /*
     * Updates a Radius client.
     * 
     * @param radiusClient Note both source IpAddress and destination ids are still needed
     */
    public RadiusClientAgentGUIDsDTO updateRadiusClient(RadiusClientDTO radiusClient)
            throws InsufficientPrivilegeException, ConcurrentUpdateException, InvalidArgumentException, 
                    DuplicateDataException, DataNotFoundException;
    
    /**
     * Returns the corresponding radiusClientDTO for the
     * given GUID of the radiusClient
     * @param securityDomainId
     * @param radiusClientId
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public RadiusClientDTO lookupRadiusClient(GUID securityDomainId, GUID radiusClientId)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
    
    /** 
     * Returns list of DeviceModelDTOs 
     * @param securityDomainId
     * @return
     */
    public List<DeviceModelDTO> getAllDeviceModels(GUID securityDomainId);

    /**
     * Associate an agent with a RADIUS client
     * @param radiusClientId
     * @param agent
     * @return
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DuplicateDataException
     * @throws DataNotFoundException
     * @throws ConcurrentUpdateException
     * @throws ObjectInUseException
     */
    public boolean linkAgentToRadiusClient( GUID radiusClientId, AgentDTO agent ) 
                        throws InvalidArgumentException, InsufficientPrivilegeException,
                        DuplicateDataException,
                        DataNotFoundException, ConcurrentUpdateException, ObjectInUseException;
    
    /**
     * Associate an agent with a RADIUS client
     * @param radiusClientId
     * @param agent
     * @return
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ConcurrentUpdateException
     * @throws DuplicateDataException
     * @throws ObjectInUseException
     * 
     * @see linkAgentToRadiusClient(GUID, AgentDTO)
     */
    public boolean linkAgentToRadiusClient( GUID radiusClientId, Agent agent )
                        throws InvalidArgumentException, InsufficientPrivilegeException,
                        DuplicateDataException,
                        DataNotFoundException, ConcurrentUpdateException, ObjectInUseException;
    
    /**
     * Automatically link an agent to a RADIUS client, or create an agent if needed
     * to link with the newly imported client
     * 
     * @param radiusClient the RADIUS client to link
     * @param installCert
     * @param securityDomainId
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @return a status message to display to the user in the UI
     */
    public String autoLinkRadiusClientAndAgent(RadiusClientDTO radiusClient, boolean installCert, GUID securityDomainId)
            throws InsufficientPrivilegeException, DataNotFoundException;
    
    /**
     * This method is to enforce consistency in updates for Radius Client between AM DB and SBR DB.
     * Below are the High level steps to perform Radius client sync.
     * 
     *  Step 1: Obtain all the Radius Client records from AM DB and call them radiusClientsOnAM list.
     *  Step 2: Obtain all the Radius Client records from SBR DB and call them radiusClientsOnSBR list.
     *  Step 3: Traverse radiusClientsOnAM and see which clients are new and missing from SBR based on IpAddress.
     *  Step 4: Add all the new clients from AM to SBR and DB and call the newly added list as radiusClientsAddedToSBR.
     *  Step 5: Traverse radiusClientsOnSBR and see which clients are missing in AM DB based on IpAddress.
     *  Step 6: Do one of the following
     *  (i) if Auto Sync is On call them radiusClientsAddedToAM.
     *  (ii) else call them radiusClientsDeletedFromSBR
     *  Step 7: return a combined list to hub which contains radiusClientsAddedToSBR , radiusClientsDeletedFromSBR
     *  and radiusClientsAddedToAM as one list
     * 
     * @param securityDomainId
     * @param autoSync
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DuplicateDataException 
     */
    public List<RadiusClientDTO> synchronizeRadiusClients(GUID securityDomainId, boolean autoSync) 
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, DataNotFoundException, ConcurrentUpdateException;
    
    /**
     * Runs a client sync for one security domain. It declares the same exceptions as
     * synchronizeRadiusClients, but it takes no autoSync flag and returns nothing, so callers get
     * no list of changed clients back.
     */
    public void synchronizeIPv6RadiusClients(GUID securityDomainId) 
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, DataNotFoundException, ConcurrentUpdateException;
 
    /**
     * This method would convert the radius client xml to the java object
     * @param xml
     * @return radiusClients returns the radius clients jaxb object.
     */
    public RadiusClients convertFromXML(String xml);
}
