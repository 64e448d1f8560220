package com.rsa.authmgr.internal.admin.radius;

import com.rsa.authmgr.admin.radius.RadiusServerConfigurationException;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.data.RadiusServer;
import com.rsa.authmgr.internal.admin.radius.impl.exception.RadiusReplicationDataAccessException;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServerList;
import com.rsa.authmgr.internal.radius.sbr.xui.XUIAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * implement all of the required crud operations for setting up radius here.
 * 
 */
public interface RadiusServerAdministration {

    // name of the bean for spring access
    public static final String BEAN_NAME = "RadiusServerAdministration";

    /**
     * add a radius server to the database and register it with sbr.
     * 
     * @param radiusServer
     * @return the GUID of the newly created server.
     */
    public GUID add(RadiusServerHBM radiusServer)
                throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException,
                DataNotFoundException,ConcurrentUpdateException;

    /**
     * remove a radius server and any peripherals(host, alternateip, principal?) from the database.
     * if there is an sbr configuration, that should also be removed.
     * 
     * @param guid
     */
    public void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException;
    
    /**
     * Delete the given AM RADIUS server and it's associated host, alternate IP's and radius principal (from id store if applicable)
     * 
     * @param guid the ID of the RADIUS server to delete
     */
    public void deleteAMOnly(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException;
    
    /**
     * SBR portion only. Delete the given AM RADIUS server from SBR
     * 
     * @param guid the ID of the RADIUS server to delete
     */
    public void deleteSBROnly(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException;
    
    /**
     * SBR portion only. Delete the given RADIUS server from SBR
     * 
     * @param hostname the hostname of the RADIUS server to delete
     * @param securityDomainId the ID of the security domain of the RADIUS server to delete
     */
    public boolean deleteSBROnlyByHostname(String hostname, GUID securityDomainId);
    
    /**
     * update a radius server's host and api port into sbr and the database.
     * 
     * @param radiusServer
     */
    public void update(RadiusServerHBM radiusServer) throws InsufficientPrivilegeException,ConcurrentUpdateException,
                ObjectInUseException, DataNotFoundException, DuplicateDataException, InvalidArgumentException;    
    
    /**
     * Initialize the server in SBR
     * 
     * @param radiusServer
     * @param serverPassword
     * @return true if the sbr client was created 
     */
    public boolean createSBRRadiusServer(RadiusServerHBM radiusServer, char[] serverPassword);

    /**
     * find and return the RadiusServer object based on it's GUID.
     * 
     * @param guid
     * @return the RadiusServer
     * @throws DataNotFoundException
     *             if the guid doesn't exist in the database.
     */
    public RadiusServerHBM lookup(GUID guid) throws DataNotFoundException,
                                            InvalidArgumentException,
                                            InsufficientPrivilegeException;
    
    /**
     * Lookup a RADIUS server by it's associated Host ID.
     * 
     * @param guid the id of the host to search for
     * @return the radius server associated with the provided host id
     * @throws DataNotFoundException If the RADIUS server is not found
     * @throws InvalidArgumentException If an invalid host id is passed in
     * @throws InsufficientPrivilegeException If the caller lacks the required privileges to get the radius server
     */
     public RadiusServerHBM lookupByHostId(GUID guid) throws DataNotFoundException,InvalidArgumentException,InsufficientPrivilegeException;


    /**
     * find and return a list of RadiusServer objects based on it's ownerId.
     * 
     * @param filter
     * @param ownerId
     * @return the list of RadiusServers that match that sd
     * @throws DataNotFoundException
     *             if the ownerId doesn't exist in the database.
     */   
    public Collection<RadiusServerHBM> search(Filter filter, GUID ownerId) throws UnexpectedDataStoreException, InsufficientPrivilegeException,
                                                                                 DataNotFoundException, InvalidArgumentException;

    /**
     * get a list of all RadiusServers for the given sd guid
     * 
     * @param ownerId
     * @return a list of all RadiusServer objects
     */
    public Collection<RadiusServerHBM> search(GUID ownerId) throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * get a list of all RadiusServers for all domains
     * 
     * @return a list of all RadiusServer objects
     */
    public Collection<RadiusServerHBM> search() throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
 

    /**
     * gets the replica server's info. returned with the replica port for the alternate ip port.
     * JAXB objects are immutable
     * @param host
     * @param securityDomainId
     * @return
     * @throws DataNotFoundException
     */
    public SBRRadiusServer lookupSBRRadiusServer(String host, GUID securityDomainId) throws RadiusReplicationDataAccessException, 
                                                     InsufficientPrivilegeException, DataNotFoundException;
    
    /**
     * gets the server's info.
     * JAXB objects are immutable
     * @param host
     * @param xui
     * @return
     * @throws DataNotFoundException
     */
    public SBRRadiusServer lookupSBRRadiusServer(String host, XUIAccess xui) throws RadiusReplicationDataAccessException, DataNotFoundException;
    
    /**
     * Check if the given username and password can authenticate with the tomcat and aps1 of a radius server
     * 
     * @param hostname the name or ip address of the radius server to check
     * @param adminUser the username to authenticate with
     * @param adminPass the password to authenticate with
     * @return true if the credentials work with both tomcat and aps1
     */
    public boolean testRADIUSServerXUIConnection(String hostname, String adminUser, String adminPass);

    /**
     * updates the radius server's info in sbr and the persistence layer.
     * 
     * @param host
     * @param securityDomainId
     * @param newServerData
     * @param newAlternateIps
     * @throws RadiusReplicationDataAccessException 
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     * @throws ObjectInUseException
     * @throws ConcurrentUpdateException
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     */
    public void updateSBRRadiusServerAndAlternateIp( String host, GUID securityDomainId, SBRRadiusServer newServerData, String[] newAlternateIps ) throws RadiusReplicationDataAccessException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
    ConcurrentUpdateException, ObjectInUseException, DuplicateDataException;

    /**
     * returns the radius server object based on it's hostName
     * 
     * @param hostname
     * @return
     */
    public RadiusServerHBM lookupByHostname(String hostname) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * This method would identify whether the RADIUS cluster is configured
     * @param securityDomainId
     * @return
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     * @throws RadiusServerConfigurationException 
     */
    public boolean isRadiusConfigured( GUID securityDomainId ) throws InvalidArgumentException,
                DataNotFoundException,
                RadiusServerConfigurationException;
    
    /**
     * retrieves the alternate ip for this particular hbm record. will return an empty string[] if there are no alternate ips
     * 
     * @return the list of alternate ip string objects.
     */
    public String[] retrieveAlternateIps(RadiusServerHBM radiusServer) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * retrieves the radius server object from sbr by specifying the host name presented in sbr
     * JAXB objects are immutable
     * 
     * @param ipAddress of host name to look for
     * @param radiusPort the server port to look for
     * @param apiPort the api port to look for
     * @return a JAXB SBRRadiusServer type to compare against.
     * @throws InvalidConfigurationException
     */
    public SBRRadiusServer getRegisteredRADIUSServer(final String ipAddress, final String radiusPort, final String apiPort) throws InvalidConfigurationException;

    /**
     * This method will get all the registered RADIUS servers in SBR
     * 
     * @return
     * @throws InvalidConfigurationException
     */
    public SBRRadiusServerList getAllRegisteredRADIUSServers(GUID securityDomainId) throws InvalidConfigurationException;

    /**
     * update radius server data to an existing server in sbr
     * 
     * @param hostname
     * @param securityDomainId
     * @param radiusServer
     * @throws RadiusReplicationDataAccessException
     */
    public void executeXUIUpdate( String hostname, GUID securityDomainId, SBRRadiusServer radiusServer ) throws RadiusReplicationDataAccessException;
    
    /**
     * update radius server data to an existing server in sbr
     * 
     * @param hostname
     * @param radiusServer
     * @param xui
     * @throws RadiusReplicationDataAccessException
     */
    public void executeXUIUpdate( String hostname, SBRRadiusServer radiusServer, XUIAccess xui ) throws RadiusReplicationDataAccessException ;
    
    /**
     * retrieves a server from sbr and converts it to the dto representation
     * @param hostname
     * @param securityDomainId
     * @return
     */
    public RadiusServer lookupRADIUSServerFromSBR(String hostname, GUID securityDomainId) throws InsufficientPrivilegeException, Exception;
    
    /**
     * returns the dto representation of the RADIUS server
     * @param guid
     * @return
     */
    public RadiusServer lookupRADIUSServer(GUID guid) throws InsufficientPrivilegeException, InvalidArgumentException,DataNotFoundException;

    /**
     * retrieves the alternate ip for this particular hbm record. will return an empty string[] if there are no alternate ips
     * 
     * @return the list of alternate ip string objects.
     */
    public String[] retrieveAlternateIps(RadiusServer radiusServer) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    /**
     * returns the list of RADIUSServer Objects
     * @param filter
     * @param ownerId
     * @return
     */
    public Collection<RadiusServer> searchRADIUSServer(Filter filter, GUID ownerId) throws UnexpectedDataStoreException, InsufficientPrivilegeException,
                                                                                 DataNotFoundException, InvalidArgumentException;
    

    /**
     * returns the list of RADIUSServer Objects for the given owner
     * @param ownerId
     * @return
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException 
     */
    public Collection<RadiusServer> searchRADIUSServer(GUID ownerId) throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
    /**
     * returns all the registered RadiusServers
     * @return
     * @throws UnexpectedDataStoreException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public Collection<RadiusServer> searchRADIUSServer() throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * sets the serverPassword for the host entry in the sbr RADIUS server
     * 
     * @param radiusServer
     * @param serverPassword
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws RadiusReplicationDataAccessException
     */
    public void updateReplicationSecret( RadiusServerHBM radiusServer, char[] serverPassword )
                    throws InsufficientPrivilegeException, DataNotFoundException,
                    RadiusReplicationDataAccessException;

    /**
     * ensure the replication is in slot 1 name=primary 
     * @param securityDomainId
     */
    public void enableSBRServerReplication(GUID securityDomainId) throws RadiusReplicationDataAccessException, InsufficientPrivilegeException, DataNotFoundException;

    /**
     * ensure the replication is in slot 1 name=primary
     * 
     * @param hostname
     * @param xui
     * @throws RadiusReplicationDataAccessException
     * @throws DataNotFoundException
     */
    public void enableSBRServerReplication( String hostname, XUIAccess xui ) throws RadiusReplicationDataAccessException, DataNotFoundException;

    /**
     * Ensures the SBR configuration doesn't have replication set to default. If SBR replication is
     * not enabled all servers will identify as the primary RADIUS server.
     * 
     * @param securityDomainId
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws RadiusReplicationDataAccessException
     */
    public void ensureRadiusReplicationIsEnabled(GUID securityDomainId) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, RadiusReplicationDataAccessException;
    
    /**
     * Remove orphaned RADIUS servers from SBR.
     * @param securityDomainId
     * @throws InvalidArgumentException
     */
    public void removeOrphanedSBRRadiusServers(GUID securityDomainId) throws InvalidArgumentException;

    /**
     * Compares AM's RADIUS server list against SBR's MultipleToken REPLICATION_NODE servers list.
     * 
     * @param securityDomainId 
     * @return true if both lists contain 1:1 the same data
     */
    public boolean isAMRadiusServerListConsistentWithSBRRadiusServerList(GUID securityDomainId) throws InvalidArgumentException;
}
