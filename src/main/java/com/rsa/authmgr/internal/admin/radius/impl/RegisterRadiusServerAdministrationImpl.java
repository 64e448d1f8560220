/*
 * Registers a RADIUS server with the authentication manager. The registration DTO is turned into a
 * stored server record that carries the agent node secret. The record is added through the RADIUS
 * server administration and read back. Its host name is then made to match the name the RADIUS
 * server reports for its own registration, and replication is switched on through the server's XUI
 * and published for the server's security domain. Protected helpers build a result with the server
 * config file and a node secret, and update an existing record found by host name. All
 * collaborators are injected through setters.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.admin.agentmgt.data.ExportNodeSecretRequest;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.admin.radius.data.RadiusServerDTO;
import com.rsa.authmgr.admin.radius.data.RegisterRadiusServerDTO;
import com.rsa.authmgr.admin.radius.data.RegisterRadiusServerResultDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusServerConverter;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.hostmgt.dal.HostAccess;
import com.rsa.authmgr.internal.admin.radius.RadiusReplicationAdministration;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.RegisterRadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerationException;
import com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerator;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer;
import com.rsa.authmgr.radius.exception.RadiusFailureCauses;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * Implementation class for registration of Radius servers
 * 
 */

public class RegisterRadiusServerAdministrationImpl implements
        RegisterRadiusServerAdministration {

	private static TraceLog trace = TraceLog
			.getTraceLogger(RegisterRadiusServerAdministrationImpl.class);
	
    /**
     * Constant password placed on every node secret export request built in generateNodeSecret.
     */
    private static final String FIXED_PASSWORD = "PassWord123$";
    
    private RadiusServerAdministration radServAdmin;
    private ServerConfigGenerator serverConfigAdmin;
    private AgentAdministration agentAdmin;
    private AgentLocator agentLocatorAdmin;
    /**
     * Stays null until setHostAccess runs, and is used only when the host names differ during
     * registration.
     */
    private HostAccess hostAccess = null;
    private RadiusReplicationAdministration radiusRepAdmin;
    
    /**
     * This is used to enable the RADIUS to RADIUS replication between the 
     * registered, to-be-replicated RADIUS server, and RADIUS SERVERS ON AM. 
     */
    public RadiusReplicationAdministration getRadiusRepAdmin() {
    	return radiusRepAdmin;
    }
    
    public void setRadiusRepAdmin(RadiusReplicationAdministration radiusRepAdmin) {
		this.radiusRepAdmin = radiusRepAdmin;
	}
    
    /**
     * This is used to export node secret information for the Agent installed on 
     * the RADIUS (to-be-replicated, to-be-configured) server. 
     */
	public AgentAdministration getAgentAdmin() {
		return agentAdmin;
	}

	public void setAgentAdmin(AgentAdministration agentAdmin) {
		this.agentAdmin = agentAdmin;
	}

	public RadiusServerAdministration getRadServAdmin() {
		return radServAdmin;
	}

	public void setRadServAdmin(RadiusServerAdministration radServAdmin) {
		this.radServAdmin = radServAdmin;
	}

	public ServerConfigGenerator getServerConfigAdmin() {
		return serverConfigAdmin;
	}

	public void setServerConfigAdmin(ServerConfigGenerator serverConfigAdmin) {
		this.serverConfigAdmin = serverConfigAdmin;
	}

	public AgentLocator getAgentLocatorAdmin() {
		return agentLocatorAdmin;
	}

	public void setAgentLocatorAdmin(AgentLocator agentLocatorAdmin) {
		this.agentLocatorAdmin = agentLocatorAdmin;
	}

	/* (non-Javadoc)
     * registers the given radius server and returns the registered server entry
     * @see com.rsa.authmgr.internal.admin.radius.RegisterRadiusServerAdministration#registerRadiusServer(com.rsa.authmgr.admin.radius.data.RegisterRadiusServerDTO, byte[])
     */
	@Override
    public RadiusServerHBM registerRadiusServer(
            final RegisterRadiusServerDTO regDTO, byte[] nodeSecret) throws RadiusSystemException, InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, ServerConfigGenerationException, UnexpectedDataStoreException, ObjectInUseException{
        RadiusServerHBM server = null;
        try{
        	// The registration DTO goes through RadiusServerDTO, then through the converter into
        	// the stored form. The node secret is attached before the add, so it is saved with the
        	// record.
        	server = RadiusServerConverter.convertFromCommandToDAL(createRadiusServerDTOFromDTO(regDTO));
        	server.setAgentNodeSecret(nodeSecret);
        } catch(com.rsa.command.exception.InvalidArgumentException invalidExp) {
        	// The command-layer argument error is wrapped in the common InvalidArgumentException
        	// that this method declares.
        	throw new InvalidArgumentException(invalidExp);
        } catch(GUID.UnknownGUIDTypeException guidExp) {
        	// A GUID of unknown type, such as a bad security domain GUID, is reported as an
        	// invalid argument with the INVALID_GUID key.
        	throw new InvalidArgumentException(guidExp.getLocalizedMessage(),"INVALID_GUID");
        }
        
        return doRegistration(regDTO, server);
    }

	private RadiusServerHBM doRegistration(final RegisterRadiusServerDTO regDTO,
			RadiusServerHBM server) throws InsufficientPrivilegeException,
			DuplicateDataException, InvalidArgumentException,
			DataNotFoundException, ConcurrentUpdateException,
			ObjectInUseException {
		  	// The order matters. The record must exist before its host name can be compared and
		  	// updated. Replication is enabled only on the record that is read after that update.
		  	GUID radiusServerGuid = radServAdmin.add(server);
		  	RadiusServerHBM addedServer = radServAdmin.lookup(radiusServerGuid);
		  	ensureRadiusServerHostNameMatchesSBR(addedServer, regDTO);
		  	
		  	// Fetch once again after host name is updated
		  	RadiusServerHBM correctServer = radServAdmin.lookup(radiusServerGuid);
		  	enableRADIUSServerReplication(correctServer);
		  	return correctServer;
	}

	private void ensureRadiusServerHostNameMatchesSBR(
			RadiusServerHBM addedServer,  final RegisterRadiusServerDTO regDTO) throws InsufficientPrivilegeException, ConcurrentUpdateException, ObjectInUseException, DataNotFoundException, DuplicateDataException, InvalidArgumentException {
		// Asks the RADIUS server itself, using the admin credentials and host name from the
		// registration request, for the entry it holds for this registration.
		SBRRadiusServer regServerEntryFromSBR = radServAdmin.getRegisteredRADIUSServer(regDTO.getRadiusServerAdminUserName(), regDTO.getRadiusServerAdminPassword(), regDTO.getRadiusServerHostname());
		String sbrRegHostName = regServerEntryFromSBR.getId();
		String amRegHostName = addedServer.getHost().getName();
		
		trace.log(Level.INFO,"Ensuring both SBR and AM registered RADIUS entry matches");
		trace.log(Level.INFO,new StringBuilder().append("AM Registered hostname :").append(amRegHostName).toString());
		trace.log(Level.INFO,new StringBuilder().append("SBR registered hostname :").append(sbrRegHostName).toString());
		
		// The comparison is exact and case-sensitive, so "rad1" and "RAD1" count as a mismatch and
		// the stored name becomes "RAD1".
		if(amRegHostName.equals(sbrRegHostName)){
			trace.log(Level.INFO,"Both SBR and AM registration entries matches");
		}else{
			trace.log(Level.INFO,"Both SBR and AM registration entries DOES NOT matches");
			// The RADIUS server's id wins: the stored host is renamed to it, so later lookups by
			// host name find the name the RADIUS server uses.
			addedServer.getHost().setName(sbrRegHostName);
			trace.log(Level.INFO,"Updating AM registration entry to match SBR");
			hostAccess.update(addedServer.getHost());
			trace.log(Level.INFO,"Successfully updated RADIUS server entry");
		}
	}

	/**
	 * The status is always true, because any failure while building the files throws instead of
	 * returning a false result. A new server config is generated and downloaded on each call, and
	 * a new node secret is generated as well.
	 */
	protected RegisterRadiusServerResultDTO buildResultDTO(RadiusServerHBM addedServer) throws ServerConfigGenerationException, InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException{
		RegisterRadiusServerResultDTO resultDTO = new RegisterRadiusServerResultDTO();
		resultDTO.setRegistrationStatus(true);
		resultDTO.setSdconfrecFileContent(generateSdConfrec());
		resultDTO.setSecuridFileContent(generateNodeSecret(addedServer));
		return resultDTO;
	}

	/**
	 * Precondition: a server record with the new server's host name already exists. If the lookup
	 * fails, it is reported as an unchecked RuntimeException, not as DataNotFoundException. The
	 * changes are applied to the stored record, and its existing id is returned.
	 */
	protected GUID updateRadiusServer(RadiusServerHBM newServer) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException{
		try {
			RadiusServerHBM oldServer = radServAdmin.lookupByHostname(newServer.getHost().getName());
			prepareServerForUpdate(oldServer, newServer);			
			radServAdmin.update(oldServer);
			return oldServer.getId();
		} catch (DataNotFoundException e) {
			throw new RuntimeException("Error Updating RADIUS Server - Server Exists, " +
					"but can't be looked up.");
		}
		
	}
	
	/**
	 * Only the host name, primary IP address, admin port, replica type and admin credentials are
	 * copied. Every other field on the old record, such as the RADIUS secret and the security
	 * domain, keeps its stored value.
	 */
	protected void prepareServerForUpdate(RadiusServerHBM oldServer, RadiusServerHBM newServer){
		oldServer.getHost().setName(newServer.getHost().getName());
		oldServer.getHost().setPrimaryIpAddress(newServer.getHost().getPrimaryIpAddress());
		oldServer.setAdminPort(newServer.getAdminPort());
		oldServer.setReplicaType(newServer.getReplicaType());
		oldServer.setAdminUsername(newServer.getAdminUsername());
		oldServer.setAdminPassword(newServer.getAdminPassword());
	}
	
	/**
	 * Enable replication between the registered Radius server and master Radius node.
	 * @param radiusServer
	 * @throws DataNotFoundException
	 */
	protected void enableRADIUSServerReplication(RadiusServerHBM radiusServer)
	throws DataNotFoundException {
		
		try{
			// The XUI entry is found by host name and security domain, so this must run after the
			// host name matches the RADIUS server's own entry.
			SBRRadiusServer radiusServerFromXUI = radServAdmin.lookupSBRRadiusServer(radiusServer.getHost().getName(), radiusServer.getSecurityDomainId());
			// The enable flag is a string on the XUI record, so it is set to the text "true".
			radiusServerFromXUI.setEnable("true");
			radServAdmin.executeXUIUpdate(radiusServer.getHost().getName(), radiusServer.getSecurityDomainId(), radiusServerFromXUI);
			// Replication is published for the whole security domain, and only after the XUI
			// update has succeeded.
			this.radiusRepAdmin.publishReplication(radiusServer.getSecurityDomainId());
		} catch(DataNotFoundException dnfExp){
			// DataNotFoundException is rethrown as a RadiusSystemException that keeps the original
			// message and message key. The other catch does not see this new exception, because
			// the two catches are siblings.
			throw new RadiusSystemException(RadiusFailureCauses.SYSTEM_ISSUES,
                    dnfExp.getMessage(), dnfExp.getMessageKey());
		} catch(Exception e) {
			// Any other failure, checked or not, becomes a RadiusSystemException with the
			// registration-failed key, and the cause is kept.
			throw new RadiusSystemException(RadiusFailureCauses.SYSTEM_ISSUES,
                                    new StringBuilder().append("Failed to enable replication :").append(e.getMessage()).toString(),
                                    "AM_REPLICA_RADIUS_REGISTRATION_FAILED", e);
		}
	}
	
	
    private byte[] generateSdConfrec() throws ServerConfigGenerationException, InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
		GUID servConfigGuid = serverConfigAdmin.generateServerConfig();
		return (serverConfigAdmin.downloadServerConfig(servConfigGuid));
	}

	private byte[] generateNodeSecret(RadiusServerHBM radiuServer) throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException{
		// Finds the agent through the host id of the RADIUS server, so an agent must already be
		// bound to that host.
		Agent agent = this.agentLocatorAdmin.lookupByHostId(radiuServer.getHost().getId());
		ExportNodeSecretRequest nodeSecReq = new ExportNodeSecretRequest();
		nodeSecReq.setAgentGuids(new String [] {agent.getId().getTypedGuid()});
		nodeSecReq.setPassword(FIXED_PASSWORD);
		nodeSecReq.setGenNodeSecret(true);
		// The false argument is passed as the API requires. The unprotected secret is then read
		// back from the same request object, which the export call is expected to have filled in.
		this.agentAdmin.exportNodeSecret(nodeSecReq, false);	
		return nodeSecReq.getUnProtectedAgentNodeSecret();
	}
	
	 /**
	  * Only the host name and primary IP address are carried over from the registration request.
	  */
	 public static HostDTO createHostDTOFromDTO(RegisterRadiusServerDTO dto) {
	        HostDTO host = new HostDTO();
	        host.setName(dto.getRadiusServerHostname());
	        host.setPrimaryIpAddress(dto.getRadiusServerIpAddress());
	        
	        return host;
	    }	
	 
	/**
	 * Renames fields on the way: the replication secret becomes the RADIUS secret, the server type
	 * becomes the replica type, and the security domain GUID becomes the security domain id. The
	 * admin port is not set here.
	 */
	public static RadiusServerDTO createRadiusServerDTOFromDTO(RegisterRadiusServerDTO regDto){
	    	RadiusServerDTO radServDto = new RadiusServerDTO();
	    	radServDto.setHost(createHostDTOFromDTO(regDto));
	    	radServDto.setAdminUsername(regDto.getRadiusServerAdminUserName());
	    	radServDto.setAdminPassword(regDto.getRadiusServerAdminPassword());
	    	radServDto.setRadiusSecret(regDto.getReplicationSecret());
	    	radServDto.setSecurityDomainId(regDto.getSecurityDomainGuid());
	    	radServDto.setReplicaType(regDto.getServerType());
	    	
	    	return radServDto;
	    }

	public HostAccess getHostAccess() {
		return hostAccess;
	}

	public void setHostAccess(HostAccess hostAccess) {
		this.hostAccess = hostAccess;
	}
}
