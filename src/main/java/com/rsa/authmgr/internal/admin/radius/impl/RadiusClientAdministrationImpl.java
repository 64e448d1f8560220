/*
 * Administers RADIUS client records kept in two stores: rows in the AM database reached through
 * amRadiuClientAcces, and entries in a remote store reached over XUI through xuiConnMgr, plus
 * optional links from each client to an agent. Create and update share one path: check the
 * license, validate, reject an IP shared with a RADIUS server, check authorization, then run the
 * database write and the XUI create inside one new transaction, and link an agent after that
 * transaction ends. Listing reads only the database, while lookup and synchronization read XUI XML
 * through the JAXB contexts built by init, so init must run before any XML conversion.
 * Synchronization matches XUI entries to database rows by name, then adds rows for XUI-only
 * entries and deletes or flags database-only rows. The class also listens for agent-created events
 * and links a new agent to a client with the same IP address.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.admin.agentmgt.data.AgentDTO;
import com.rsa.authmgr.admin.radius.data.DeviceModelDTO;
import com.rsa.authmgr.admin.radius.data.RadiusClientAgentGUIDsDTO;
import com.rsa.authmgr.admin.radius.data.RadiusClientDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusConverters;
import com.rsa.authmgr.admin.radius.data.converter.RadiusProfileConverter;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.authmgr.internal.admin.agentmgt.AgentCreatedEvent;
import com.rsa.authmgr.internal.admin.agentmgt.AgentCreatedEventListener;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.AMRadiusClientAccess;
import com.rsa.authmgr.internal.admin.radius.dal.AgentRadiusClientAccess;
import com.rsa.authmgr.internal.admin.radius.dal.AgentRadiusClientAssocHBM;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusClientHBM;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.impl.exception.TransactionException;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusAuthzCheck;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusLicenseCheck;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.topology.TopologyHelper;
import com.rsa.authmgr.internal.radius.jaxb.device.DeviceModels;
import com.rsa.authmgr.internal.radius.jaxb.radiusclient.RadiusClient;
import com.rsa.authmgr.internal.radius.jaxb.radiusclient.RadiusClients;
import com.rsa.authmgr.internal.radius.sbr.xui.RSARadiusDataStream;
import com.rsa.authmgr.internal.radius.sbr.xui.XUIConnectionManager;
import com.rsa.authmgr.internal.radius.util.JAXBUtil;
import com.rsa.authmgr.internal.radius.util.SessionUtil;
import com.rsa.authmgr.internal.radius.util.XUIUrlBuilder;
import com.rsa.authmgr.internal.util.trusted.TrustedExecutor;
import com.rsa.authmgr.radius.common.RadiusDomainObjectType;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * All collaborators arrive through setters. setAgentAdmin, setAgentLocator and setTopologyHelper
 * store whatever TrustedExecutor.trustedCall returns for the given object, and setEventRegister
 * subscribes this instance to AgentCreatedEvent so that onApplicationEvent receives those events.
 */
public class RadiusClientAdministrationImpl implements
		RadiusClientAdministration, AgentCreatedEventListener {

	private static final TraceLog trace = TraceLog.getTraceLogger(RadiusClientAdministrationImpl.class);

	/**
	 * Records admin events only after an operation has succeeded: create, update and delete, plus
	 * rows added or deleted during synchronization.
	 */
	protected static AuditLog audit = AuditLogFactory
			.getLog(RadiusClientAdministrationImpl.class);

	/**
	 * Label passed to JAXBUtil with m_jaxbContext on every conversion of RADIUS client XML, in
	 * both directions.
	 */
	private static final String DOMAIN_OBJECT = "RADIUS clients";

	/**
	 * Built by initJAXBCtx from the radiusclient JAXB package; it stays null until init runs, and
	 * convertFromXML and convertToXml depend on it.
	 */
	private JAXBContext m_jaxbContext;

	/**
	 * Built alongside m_jaxbContext from the device JAXB package; only convertFromDeviceModelXML
	 * uses it.
	 */
	private JAXBContext m_jaxbContextDevice;

	/**
	 * Performs the permission checks; authZCheck and linkAgentToRadiusClient use it, and the
	 * synchronization methods use it for the system or super admin test.
	 */
	private RadiusAuthzCheck authz;

	/**
	 * Database access for RADIUS client rows: load, save, update, delete and search.
	 */
	private AMRadiusClientAccess amRadiuClientAcces;
	
	private AgentAdministration agentAdmin = null;

	private AgentLocator agentLocator = null;

	private PlatformTransactionManager platformTransactionManager = null;

	private XUIConnectionManager xuiConnMgr;

	/**
	 * Holds the association rows, each pairing one RADIUS client GUID with one agent GUID.
	 */
	private AgentRadiusClientAccess agentRadiusAssocAccess;
	
	/**
	 * Used only in resolveOutOfSynch, so that XUI-only entries are added to the database on the
	 * primary instance alone.
	 */
	private TopologyHelper topologyHelper = null; 
	
	/**
	 * Searched by security domain so that a client IP equal to a RADIUS server host's primary IP
	 * can be rejected.
	 */
	private RadiusServerAccess serverAccess = null;

	/**
	 * Must be called before any XML conversion; if a context cannot be built, the SystemException
	 * thrown by initJAXBCtx propagates out of this method.
	 */
	public void init() {
		initJAXBCtx();
	}

	/**
	 * Both contexts are built in one try block, so a failure on either one leaves the object
	 * unusable for XML work; the cause is traced and then wrapped in SystemException.
	 */
	private void initJAXBCtx() {
		try {
			m_jaxbContext = JAXBContext
					.newInstance("com.rsa.authmgr.internal.radius.jaxb.radiusclient");
			
			m_jaxbContextDevice = JAXBContext
					.newInstance("com.rsa.authmgr.internal.radius.jaxb.device");
		} catch (JAXBException exp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(
						Level.ERROR,
						" [JAXB_ISSUE] Unable to initialize JAXB context(s)for RADIUS clients",
						exp);
			}
			throw new SystemException("Unable to initialize JAXB context", exp);
		}
	}

	public PlatformTransactionManager getPlatformTransactionManager() {
		return platformTransactionManager;
	}

	public void setPlatformTransactionManager(PlatformTransactionManager tm) {
		this.platformTransactionManager = tm;
	}

	public RadiusAuthzCheck getAuthz() {
		return authz;
	}

	public void setAuthz(RadiusAuthzCheck authz) {
		this.authz = authz;
	}

	public AMRadiusClientAccess getAmRadiuClientAcces() {
		return amRadiuClientAcces;
	}

	public void setAmRadiuClientAcces(AMRadiusClientAccess amRadiuClientAcces) {
		this.amRadiuClientAcces = amRadiuClientAcces;
	}

	public XUIConnectionManager getXuiConnMgr() {
		return xuiConnMgr;
	}

	public void setXuiConnMgr(XUIConnectionManager xuiConnMgr) {
		this.xuiConnMgr = xuiConnMgr;
	}

	public AgentAdministration getAgentAdmin() {
		return agentAdmin;
	}

	public void setAgentAdmin(AgentAdministration agentAdmin) {
		this.agentAdmin = (AgentAdministration) TrustedExecutor.trustedCall(agentAdmin);
	}

	public AgentLocator getAgentLocator() {
		return agentLocator;
	}

	public void setAgentLocator(AgentLocator agentLocator) {
		this.agentLocator = (AgentLocator) TrustedExecutor.trustedCall(agentLocator);
	}

	public AgentRadiusClientAccess getAgentRadiusAssocAccess() {
		return agentRadiusAssocAccess;
	}

	public void setAgentRadiusAssocAccess(
			AgentRadiusClientAccess agentRadiusAssocAccess) {
		this.agentRadiusAssocAccess = agentRadiusAssocAccess;
	}

	public RadiusServerAccess getServerAccess() {
		return serverAccess;
	}

	public void setServerAccess(RadiusServerAccess serverAccess) {
		this.serverAccess = serverAccess;
	}

	/**
	 * Builds the audit and authorization details from the DTO's name, id and security domain. The
	 * id is parsed with GUID.parse and the domain with GUID.parse2, and an unknown GUID type on
	 * either becomes InvalidArgumentException. Callers invoke this several times for one
	 * operation, and each call parses again.
	 */
	private DomainObjectDetails fetchSimpleDomainObjectDetails(
			RadiusClientDTO p_client) throws InvalidArgumentException {

		try {
			return new SimpleDomainObjectDetails(
					RadiusDomainObjectType.RADIUS_CLIENTS, 
					p_client.getName(), 
					GUID.parse(p_client.getId()),
					GUID.parse2(p_client.getSecurityDomain()));

		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUIDs",
					"UNKNOW_GUID_TYPE_EXP");
		}
	}

	/**
	 * Public create entry. The order is license, DTO validation, the server-host check, the
	 * authorization check, then the transactional create. A failure at any step stops everything
	 * after it. The result carries the new client's typed GUID and the GUID of an auto-linked
	 * agent, or null when no agent was linked.
	 */
	public RadiusClientAgentGUIDsDTO createRadiusClient(
			RadiusClientDTO p_client) throws InsufficientPrivilegeException,
			InvalidArgumentException, DuplicateDataException {
		trace.log(Level.VERBOSE, "createRadiusClient() - Enters");
		RadiusLicenseCheck.checkRadiusLicense("Create Radius Client");
		// Validate input
		RadiusValidators.validateRadiusClientDTO(p_client,
				RadiusValidators.Actions.CREATE);

		if (!p_client.getName().equals("<ANY>") ) {
			GUID sdGuid;
			try {
				sdGuid = GUID.parse2(p_client.getSecurityDomain());
			} catch (GUID.UnknownGUIDTypeException e) {
				// A bad domain GUID here raises SystemException, whereas getSecurityDomainGUID,
				// called just after, maps the same parse failure to InvalidArgumentException.
				throw new SystemException("Invalid security domain GUID " + p_client.getSecurityDomain());
			}
			Collection<RadiusServerHBM> results = serverAccess.search(Filter.empty(), sdGuid);
			for (RadiusServerHBM server : results) {
				if( server.getHost().getPrimaryIpAddress().equals(p_client.getIpaddress())) { 
					throw new InvalidArgumentException("A RADIUS client cannot be on the same host as a RADIUS server",
					 "CLIENT_ON_SAME_HOST_AS_SERVER");
				}
			}
		}
		
		GUID securityDomainGUID = getSecurityDomainGUID(p_client);
		// Authorization runs after validation and the host check, so malformed input or a host
		// clash is reported before privileges are tested.
		authZCheck(AMAdminActionKey.AM_RADIUS_CREATE_CLIENT, securityDomainGUID,
				fetchSimpleDomainObjectDetails(p_client));
		RadiusClientAgentGUIDsDTO dto = null;
		try {
			// With p_update false, the private overload saves a new database row and auto-links an
			// agent whose IP and host name match.
			dto = createRadiusClient(p_client, false, securityDomainGUID);
			
			trace.log(
					Level.VERBOSE,
					"createRadiusClient() - success: "
							+ fetchSimpleDomainObjectDetails(p_client));
			audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_CREATE_CLIENT,
					fetchSimpleDomainObjectDetails(p_client));
		} catch (ConcurrentUpdateException conExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace
						.log(
								Level.ERROR,
								" [RADIUS_DAL_ISSUE] Unexcepted issue in creating RADIUS client",
								conExp);
			}
			throw new SystemException(
					"Unexcepted issue in creating RADIUS client");
		} catch (DataNotFoundException dnfExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace
						.log(
								Level.ERROR,
								" [RADIUS_DAL_ISSUE] Unexcepted issue in creating RADIUS client",
								dnfExp);
			}
			throw new SystemException(
					"Unexcepted issue in creating RADIUS client");
		}
		trace.log(Level.VERBOSE, "createRadiusClient() - Exit");
		return dto;
	}

	/**
	 * Parses the DTO's security domain with GUID.parse2 and reports an unknown GUID type as
	 * InvalidArgumentException.
	 */
	private GUID getSecurityDomainGUID(RadiusClientDTO p_client)
			throws InvalidArgumentException {
		try {
			return GUID.parse2(p_client.getSecurityDomain());

		} catch (GUID.UnknownGUIDTypeException e) {

			throw new InvalidArgumentException(
					"Invalid Security Domain GUID", "UNKNOW_GUID_TYPE_EXP");
		}
	}

	/**
	 * Shared by create (p_update false) and update (p_update true). It writes the database row and
	 * then the XUI entry inside one transaction. After that transaction ends, it links or updates
	 * the agent and returns both GUIDs as typed strings.
	 */
	private RadiusClientAgentGUIDsDTO createRadiusClient(
			final RadiusClientDTO p_client, final boolean p_update,
			final GUID securityDomain) throws InsufficientPrivilegeException,
			DuplicateDataException, ConcurrentUpdateException,
			DataNotFoundException {
		GUID amclientGuid =null;
		TransactionTemplate creatTransaction = new TransactionTemplate(
				getPlatformTransactionManager());
		// REQUIRES_NEW suspends any transaction the caller holds and runs this work in its own
		// transaction, so its commit or rollback does not depend on the caller's.
		creatTransaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		try {
			// TransactionTemplate.execute returns the callback's value. An unchecked exception
			// thrown inside the callback rolls the transaction back and propagates, which is how
			// checked DAO exceptions, wrapped in TransactionException, get out of doInTransaction.
			amclientGuid = (GUID) creatTransaction
					.execute(new TransactionCallback() {
						public Object doInTransaction(TransactionStatus status) {
							boolean amStatus = false;
							boolean sbrStatus = false;

							// The database write comes first. If the XUI create after it throws,
							// the rollback also undoes this row.
							GUID guid = createOrUpdateAMRadiusClientInTransaction(
									p_client, p_update);
							amStatus = (guid != null);
							// A null GUID from the database step is turned into SystemException,
							// which rolls the transaction back before the XUI store is touched.
							if (!amStatus) {								
								if (trace.isEnabled(Level.ERROR)) {
									trace
											.log(
													Level.ERROR,
													" [RADIUS_DAL_ISSUE] Unknow issue - unable to create/update RADIUS client in AM database\n");
								}
								throw new SystemException(
										"Unknow issue - unable to create/update RADIUS client - "
												+ p_client.toString());
							} else {
								if (trace.isEnabled(Level.VERBOSE)) {
									trace
											.log(
													Level.VERBOSE,
													"Succesfully created/updated RADIUS client in AM database");
								}
							}
							// A false result from the XUI create raises nothing. It only stops the
							// success trace below, so the GUID is still returned and the
							// transaction commits.
							sbrStatus = createRadiusClientToSBRInTranscation(
									p_client, securityDomain);
							if (amStatus && sbrStatus) {
								trace
										.log(Level.VERBOSE,
												"Succesfully created/updated RADIUS client");
							}
							return guid;
						}
					});

		} catch (TransactionException transExp) {
			if (transExp.getCause() instanceof ConcurrentUpdateException) {
				if (trace.isEnabled(Level.ERROR)) {
					trace
							.log(
									Level.ERROR,
									" [RADIUS_DAL_ISSUE] Administrators are concurrently updating the same RADIUS client object\nRadiusClient :  "
											+ p_client.toString());
				}
				throw (ConcurrentUpdateException) transExp.getCause();
			}
			if (transExp.getCause() instanceof DuplicateDataException) {
				if (trace.isEnabled(Level.ERROR)) {
					trace
							.log(
									Level.ERROR,
									" [RADIUS_DAL_ISSUE] Administrators are trying to create/update a duplicate RADIUS client object\nRadiusClient :  "
											+ p_client.toString());
				}
				throw (DuplicateDataException) transExp.getCause();
			}
			if (transExp.getCause() instanceof DataNotFoundException) {
				if (trace.isEnabled(Level.ERROR)) {
					trace
							.log(
									Level.ERROR,
									" [RADIUS_DAL_ISSUE] Could not find RADIUS client for update "
											+ p_client.toString());
				}
				throw (DataNotFoundException) transExp.getCause();
			}

			throw new SystemException(
					"Unexpected issue in creating/updatingRADIUS client",
					transExp);

		}
		// Runs only after the transaction has committed, so a failure while linking the agent does
		// not undo the client in either store.
		RadiusClientAgentGUIDsDTO guidDTO = new RadiusClientAgentGUIDsDTO();
		guidDTO.setRadiusClientGuid(amclientGuid.getTypedGuid());
		guidDTO.setAssociatedAgentGuid(autoLinkRadiusClientAndAgent(p_client,
				p_update, amclientGuid));

		return guidDTO;
	}

	public String autoLinkRadiusClientAndAgent(RadiusClientDTO client,
			boolean isUpdate, GUID amclientGuid)
			throws InsufficientPrivilegeException, DataNotFoundException {
		if (isUpdate) {
			return updateAgentAssociation(client, amclientGuid);
		} else {
			Agent agent = lookupAgentByIp(client);
			if (agent == null) {
				return null;
			} else if (!StringUtils.isEmpty(client.getName()) && client.getName().equalsIgnoreCase(agent.getHost().getName())) {
				try {
					linkAgentToRadiusClient(amclientGuid, agent);
				} catch (Exception anyExp) {
					trace
							.log(
									Level.ERROR,
									"Unexpected issue in automatically linking an agent with RADIUS client",
									anyExp);
					return null;
				}

				return agent.getId().getTypedGuid();
			} else {
				return null;
			}
		}

	}

	/**
	 * Converts the DTO to a database row and tags its notes as a create or an update. An update
	 * returns the GUID already carried by the converted row, while a create returns the GUID from
	 * saveRadiusClient. Checked DAO exceptions are wrapped in TransactionException so they can
	 * leave the transaction callback.
	 */
	private GUID createOrUpdateAMRadiusClientInTransaction(RadiusClientDTO p_client, boolean p_update) {
		GUID guid = null;

		try {
			RadiusClientHBM tmp = RadiusConverters.createAMRadiusClient(p_client);
			if (p_update) {
				tmp.setNotes("UPDATING RADIUS client");
				amRadiuClientAcces.updateRadiusClient(tmp);
				guid = tmp.getId();
			} else {
				tmp.setNotes("CREATING RADIUS client");
				guid = amRadiuClientAcces.saveRadiusClient(tmp);
			}

		} catch (ConcurrentUpdateException conExp) {
			throw new TransactionException(conExp);
		} catch (DuplicateDataException dupExp) {
			throw new TransactionException(dupExp);
		} catch (DataNotFoundException dnfExp) {
			throw new TransactionException(dnfExp);
		}
		return guid;
	}

	/**
	 * Wraps the single client in a RadiusClients list before marshalling, because convertToXml
	 * takes the list type. The XML is sent to the create URL built from the converted client's id.
	 * A RadiusSystemException is traced and rethrown, which makes the surrounding transaction roll
	 * back the database write.
	 */
	private boolean createRadiusClientToSBRInTranscation(
			RadiusClientDTO p_client, GUID securityDomain) {
		RadiusClient l_client = RadiusConverters.creatRadiusClientFromDTO(p_client);
		RadiusClients l_clients = new RadiusClients();
		List<RadiusClient> l_lists = l_clients.getRadiusClient();
		l_lists.add(l_client);
		boolean sbrStatus = false;
		try {
			sbrStatus = xuiConnMgr.getAccess().create(XUIUrlBuilder.buildCreateRadiusClientURL(
					l_client.getId()), convertToXml(l_clients));
		} catch (RadiusSystemException anyExp) {
			trace
					.log(Level.ERROR,
							" [XUI_ISSUE] Unable to create/update RADIUS client");
			throw anyExp;
		}
		return sbrStatus;
	}

	/**
	 * Look up an agent with the given IP address
	 * 
	 * @param p_client the radius client
	 * @return the Agent, or null if the agent does not exist
	 * @throws InsufficientPrivilegeException
	 */
	private Agent lookupAgentByIp(RadiusClientDTO p_client)
			throws InsufficientPrivilegeException {
		try {
			return agentLocator.lookupByIP(p_client.getIpaddress());
		} catch (InsufficientPrivilegeException inSuffExp) {
			// Privilege failures propagate to the caller, while a missing agent becomes null, so
			// creating a client with no matching agent simply creates no link.
			throw inSuffExp;
		} catch (DataNotFoundException e) {
			return null;
		}
	}

	/**
	 * Look up the agent ID associated with the given radius client.
	 * 
	 * @param p_clientGuid the radius client guid
	 * @return the agent guid, or null if no agent is associated with the radius
	 * client
	 */
	private GUID lookupAssociatedAgentGuid(GUID p_clientGuid) {
		AgentRadiusClientAssocHBM assoc = null;
		try {
			// A missing association is swallowed here, so the method returns null instead of
			// throwing.
			assoc = agentRadiusAssocAccess.getAssociatedAgent(p_clientGuid);
		} catch (DataNotFoundException e) {

		}
		return assoc != null ? assoc.getAgentGuid() : null;
	}

	/**
	 * Does nothing and returns null unless the DTO carries an agent GUID. The agent is found
	 * through the stored association for the client, not through the DTO's agent GUID. The
	 * client's current IP is copied onto that agent's host primary IP, and the agent is saved. Any
	 * failure while saving becomes SystemException. The DTO's own agent GUID string is returned.
	 */
	public String updateAgentAssociation(RadiusClientDTO client,
			GUID amRadiusClient) throws InsufficientPrivilegeException,
			DataNotFoundException {
		if (StringUtils.isEmpty(client.getAgentGuid())) {
			return null;
		}
		// We are updating an agent
		Agent agent = agentLocator.lookup(lookupAssociatedAgentGuid(amRadiusClient));
		agent.getHost().setPrimaryIpAddress(client.getIpaddress());
		try {
			agentAdmin.update(agent);
		} catch (Exception anyExp) {
			throw new SystemException("Unable to update the associated agent",
					anyExp);
		}
		return client.getAgentGuid();
	}

	/**
	 * Finds the agent through the client's association and deletes it. A failure in the lookup or
	 * in the delete becomes SystemException, except ObjectInUseException, which is only traced.
	 * The method returns true whenever it returns normally.
	 */
	public boolean deleteAssociatedAgent(GUID p_clientGuid) {
		Agent agent = null;
		try {
			agent = agentLocator.lookup(lookupAssociatedAgentGuid(p_clientGuid));
		} catch (Exception anyExp) {
			throw new SystemException("Unable to find the associated Agent for this RADIUS client", anyExp);
		}
		
		try {
			agentAdmin.delete(agent.getId());
		} catch (ObjectInUseException e) {
			//this error is swallowed just because deleting a radius client should not 
			//completely fail if associated agent can't be deleted for any reason. 
			trace.log(Level.VERBOSE, " [RADIUS_DAL_ISSUE] Unable to delete associated RADIUS client's agent since it is in use");
		} catch(Exception anyExp) {
			throw new SystemException("Unable to delete associated Agent", anyExp);
		}
		return true;
	}

	/**
	 * The client type is set before both the add and the update branch so either path saves it. An
	 * agent without an id is new: it needs a CREATE authorization check on its security domain and
	 * is added, which assigns its GUID. The association is then looked up by agent, so an agent
	 * already linked to another client is repointed to this one; when no row exists, a new row is
	 * added.
	 */
	public boolean linkAgentToRadiusClient(GUID clientId, Agent agent)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			DuplicateDataException, DataNotFoundException,
			ConcurrentUpdateException, ObjectInUseException {
		agent.setClientType(4);

		GUID agentId = agent.getId();

		if (agentId == null) {
			authz.authzCheck("CREATE",
					AMAdminActionKey.AUTHMGR_AGENT_CREATE,
					"AGENT", agent.getSecurityDomainId(),
					new SimpleDomainObjectDetails(
							AMDomainObjectType.AM_AGENT, null, null, 
							agent.getSecurityDomainId()));
			agentId = agentAdmin.add(agent);
		} else {
			agentAdmin.update(agent);
		}
		try {
			AgentRadiusClientAssocHBM assoc = agentRadiusAssocAccess
					.getAssociatedRadiusClient(agentId);
			assoc.setAgentGuid(agentId);
			assoc.setRadiusClientGuid(clientId);
			agentRadiusAssocAccess.update(assoc);
		} catch (DataNotFoundException e) {
			AgentRadiusClientAssocHBM assoc = new AgentRadiusClientAssocHBM();
			assoc.setAgentGuid(agentId);
			assoc.setRadiusClientGuid(clientId);
			agentRadiusAssocAccess.add(assoc);
		}
		return true;
	}

	/**
	 * Public overload taking a DTO. It checks the license, validates the client GUID and rejects a
	 * null agent, then converts the DTO to an Agent with no existing object. Both kinds of
	 * conversion failure are reported as this package's InvalidArgumentException before delegating
	 * to the Agent overload.
	 */
	public boolean linkAgentToRadiusClient(GUID p_client, AgentDTO p_agentDTO)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			DuplicateDataException, DataNotFoundException,
			ConcurrentUpdateException, ObjectInUseException {
		RadiusLicenseCheck.checkRadiusLicense("Link Radius Client And Agent");
		RadiusValidators.validateGUIDObjects(new GUID[] { p_client });
		if (p_agentDTO == null) {
			throw new InvalidArgumentException("Agent cannot be null",
					"AGENTMGT_AGENT_INVALID_ARGUMENT");
		}

		Agent bizAgentObj;
		try {
			bizAgentObj = Converter.convertToDalObject(p_agentDTO, null);
		} catch (com.rsa.command.exception.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Unknown GUID Type exception",
					"UNKNOW_GUID_TYPE_EXP");
		}
		return linkAgentToRadiusClient(p_client, bizAgentObj);
	}

	/**
	 * Delegates to the three-argument form with Filter.empty() and a limit of 0.
	 */
	@Override
	public List<RadiusClientDTO> getRadiusClients(GUID p_sd)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		return getRadiusClients(p_sd, Filter.empty(), 0);
	}

	/**
	 * Delegates to the three-argument form with the given filter and a limit of 0.
	 */
	@Override
	public List<RadiusClientDTO> getRadiusClients(GUID p_sd, Filter filter)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		return getRadiusClients(p_sd, filter, 0);
	}

	/**
	 * Checks the license, validates the domain GUID and authorizes READ on that domain. It then
	 * reads only the database; the XUI store is not contacted when listing.
	 */
	@Override
	public List<RadiusClientDTO> getRadiusClients(final GUID p_sd,
			final Filter filter, final int limit)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		RadiusLicenseCheck.checkRadiusLicense("View Radius Client");
		RadiusValidators.validateGUIDObjects(new GUID[] { p_sd });
		authZCheck(AMAdminActionKey.AM_RADIUS_VIEW_CLIENT, p_sd, new SimpleDomainObjectDetails(
				RadiusDomainObjectType.RADIUS_CLIENTS, null, null, p_sd));
		return getRadiusClientList(p_sd, filter, limit);
	}
	
	/**
	 * The same checks as the three-argument form, then a database read that also passes the after
	 * argument to the DAO.
	 */
	@Override
	public List<RadiusClientDTO> getRadiusClients(final GUID p_sd,
			final Filter filter, final int limit, final int after)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		RadiusLicenseCheck.checkRadiusLicense("View Radius Client");
		RadiusValidators.validateGUIDObjects(new GUID[] { p_sd });
		authZCheck(AMAdminActionKey.AM_RADIUS_VIEW_CLIENT, p_sd, 
				new SimpleDomainObjectDetails(
					RadiusDomainObjectType.RADIUS_CLIENTS, null, null, p_sd));
		return getRadiusClientList(p_sd, filter, limit, after);
	}

	/**
	 * Reconciles the database with the full XUI client list. When XUI returns blank text, the
	 * result is an empty list and nothing in the database changes. Otherwise the returned list
	 * holds only the reconciled entries: XUI-only clients just added to the database, and, when
	 * deleteDangling is false, database-only clients flagged dangling. Clients present in both
	 * stores are not included.
	 */
	@Override
	public List<RadiusClientDTO> synchronizeRadiusClients(GUID p_sd, boolean deleteDangling)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException, DataNotFoundException,
			ConcurrentUpdateException {
		
		// The system or super admin test runs before the license check, so other administrators
		// are refused even when no license is present.
		if (!(authz.getAuthz().isSystemOrSuperAdmin())) {
			throw new InsufficientPrivilegeException(
					"Unauthorized RADIUS synchronization attempted.", "RADIUS_INSUFFICIENT_PRIVILEGE");
		}
		RadiusLicenseCheck.checkRadiusLicense("View Radius Client");
		RadiusValidators.validateGUIDObjects(new GUID[] { p_sd });
		String l_respXML = null;
		try {
			l_respXML = xuiConnMgr.getAccess().read("/radiusClients/");
		} catch (RadiusSystemException anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace
						.log(Level.ERROR,
								" [XUI_ISSUE] Unable to List RADIUS client",
								anyExp);
			}
			throw anyExp;
		}
		if (StringUtils.isBlank(l_respXML)) {
			return Collections.emptyList();
		}
		return convertFromJAXBPojoToClientDTO(convertFromXML(l_respXML), p_sd, deleteDangling);
	}
	
	/**
	 * Only for system or super admins. It reads the XUI client list as a stream and copies each
	 * XUI IPv6 address onto the database row with the same name when the two differ. Blank XUI
	 * text returns without any change.
	 */
	@Override
	public void synchronizeIPv6RadiusClients(GUID p_sd)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException, DataNotFoundException,
			ConcurrentUpdateException {
		if (!(authz.getAuthz().isSystemOrSuperAdmin())) {
			throw new InsufficientPrivilegeException(
					"Unauthorized RADIUS synchronization attempted.", "RADIUS_INSUFFICIENT_PRIVILEGE");
		}
		RadiusLicenseCheck.checkRadiusLicense("View Radius Client");
		RadiusValidators.validateGUIDObjects(new GUID[] { p_sd });
		String l_respXML = getSBRClientsXML();
		if (StringUtils.isBlank(l_respXML)) {
			return;
		}
		int i = syncIPv6(convertFromXML(l_respXML), p_sd);
		//Start :: Debug Code
		if (trace.isEnabled(Level.INFO)) {
			trace
					.log(Level.INFO, " [RADIUS_DEBUG] Synchronized " + i +" RADIUS client IPv6 addresses.");
 		}
		//End :: Debug Code				
	}
	
	/**
	 * Reads the whole XUI client list as UTF-8 text in chunks of 1024*4 = 4096 characters.
	 * RadiusSystemException is traced and rethrown as is, and any other failure is wrapped in
	 * SystemException. The finally block closes the reader, ignoring close errors, and releases
	 * the stream's connection even when reading failed.
	 */
	private String getSBRClientsXML(){
		RSARadiusDataStream radiusDataStream = null;
		BufferedReader bufReader = null;
		String l_respXML = null;
		try{			
			radiusDataStream	=	xuiConnMgr.getAccess().getDataAsStream("/radiusClients/");
			bufReader =	new BufferedReader(new InputStreamReader(
									radiusDataStream.getInputStream(),"UTF-8"));
			char[] buffer = new char[1024*4];
			int len = 0;
			StringBuilder sb = new StringBuilder();
			while ((len = bufReader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			l_respXML = sb.toString();
		} catch (RadiusSystemException  anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR," [XUI_ISSUE] Unable to List RADIUS client",anyExp);			
			}
			throw anyExp;
		} catch (Exception exc){
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR,"Unable to List RADIUS clients",exc);
			}
			throw new SystemException("Unable to List RADIUS clients", exc);			
		} finally{
			if(bufReader != null) {
				try {
					bufReader.close();
				} catch (Exception ignore) {
					//ignore
				}
			}
			if(radiusDataStream != null) {
				// Runs only when getDataAsStream succeeded, and it runs on every exit path after
				// that, so the connection is given back even if reading failed.
				radiusDataStream.releaseConnection();
			}
		}
		return l_respXML;
	}
	
	/**
	 * Matches XUI entries to database rows by name; if two rows share a name, the row put last
	 * into the map wins. Both addresses pass through trimToEmpty, so null and blank compare equal,
	 * and the comparison ignores case. For example, XUI "FE80::1" against database "fe80::1"
	 * leaves the row alone, while XUI blank against database "fe80::1" sets the row to an empty
	 * string and adds one to the count.
	 */
	private int syncIPv6(RadiusClients p_clients, GUID p_topLevelSD) throws DuplicateDataException,
			DataNotFoundException, ConcurrentUpdateException {
		int i = 0;
		List<RadiusClientDTO> xuiRadiusClientList = RadiusConverters
				.getRadiusClients(p_clients);
		List<RadiusClientHBM> amRadiusClientList =
			(List<RadiusClientHBM>) amRadiuClientAcces.getRadiusClients(p_topLevelSD, null, 0);
		HashMap<String, RadiusClientHBM> radClntsMap = new HashMap<String, RadiusClientHBM>(
				amRadiusClientList.size());
		for (RadiusClientHBM radClnt : amRadiusClientList) {
			radClntsMap.put(radClnt.getName(), radClnt);
		}
		String ipV6AddressSBR = null;
		String ipV6AddressAM = null;		
		Iterator<RadiusClientDTO> iter = xuiRadiusClientList.iterator();
		while (iter.hasNext()) {
			RadiusClientDTO dto = iter.next();
			ipV6AddressSBR = StringUtils.trimToEmpty(dto.getIpV6address());
			RadiusClientHBM amRadiusClient = radClntsMap.get(dto.getName());
			if (amRadiusClient != null) {
				ipV6AddressAM 	= StringUtils.trimToEmpty(amRadiusClient.getIpV6Address());
				if (!ipV6AddressSBR.equalsIgnoreCase(ipV6AddressAM)) {
					//Same IP but different IPv6 hence synch IPv6 
					amRadiusClient.setIpV6Address(ipV6AddressSBR);
					amRadiuClientAcces.updateRadiusClient(amRadiusClient);
					i++;
				}				
			}
		}		
		return i;
	}

	/**
	 * Reads one window of rows from the database and turns it into DTOs with their agent GUIDs.
	 */
	private List<RadiusClientDTO> getRadiusClientList(GUID p_topLevelSD,
			Filter filter, int limit) {
		
		List<RadiusClientHBM> amRadiusClientList =
			(List<RadiusClientHBM>) amRadiuClientAcces.getRadiusClients(p_topLevelSD, filter, limit);
                
		List<RadiusClientDTO> finalList = getRadiusClientDTOs(amRadiusClientList);
		
		return finalList;
	}
	
	/**
	 * Like the three-argument form, but also passes the after argument to the DAO.
	 */
	private List<RadiusClientDTO> getRadiusClientList(GUID p_topLevelSD,
			Filter filter, int limit, int after) {
		
		List<RadiusClientHBM> amRadiusClientList =
			(List<RadiusClientHBM>) amRadiuClientAcces.getRadiusClients(p_topLevelSD, filter, limit, after);
                
		List<RadiusClientDTO> finalList = getRadiusClientDTOs(amRadiusClientList);
		
		return finalList;
	}
	
	/**
	 * Loads every association once into a map keyed by client GUID, instead of querying per row;
	 * if a client has several association rows, the last one wins. Each row's identity, address,
	 * model and audit fields are copied into a new DTO, and the agent GUID is set only when an
	 * association exists. The shared secret is not among the copied fields.
	 */
	private List<RadiusClientDTO> getRadiusClientDTOs(List<RadiusClientHBM> amRadiusClientList) {
		List<AgentRadiusClientAssocHBM> amRadiusClientAgentAssocList = 
			agentRadiusAssocAccess.getAllRadiusClientAgentAssoc();
		HashMap<GUID, AgentRadiusClientAssocHBM> radClntsAgentAssocMap = 
			new HashMap<GUID, AgentRadiusClientAssocHBM>(amRadiusClientAgentAssocList.size());
		for (AgentRadiusClientAssocHBM assoc : amRadiusClientAgentAssocList) {
			radClntsAgentAssocMap.put(assoc.getRadiusClientGuid(), assoc);
		}
		List<RadiusClientDTO> finalList = new ArrayList<RadiusClientDTO>(amRadiusClientList.size());
		for (RadiusClientHBM amRadiusClient : amRadiusClientList) {
			RadiusClientDTO dto = new RadiusClientDTO();
			dto.setId(amRadiusClient.getId().getTypedGuid());
			dto.setName(amRadiusClient.getName());
			dto.setIpaddress(amRadiusClient.getIpAddress());
			dto.setIpV6address(amRadiusClient.getIpV6Address());
			dto.setDescription(amRadiusClient.getDescription());
			dto.setModel(amRadiusClient.getMakeAndModel());
			dto.setSecurityDomain(amRadiusClient.getSecurityDomainId().getTypedGuid());
			dto.setRowVer(amRadiusClient.getRowVersion());
			dto.setLastUpdatedOn(amRadiusClient.getLastUpdatedOn());
			dto.setLastUpdatedBy(amRadiusClient.getLastUpdatedBy());
			dto.setAgentGuid(radClntsAgentAssocMap.get(amRadiusClient.getId()) == null?
					null : 
					radClntsAgentAssocMap.get(amRadiusClient.getId()).getAgentGuid().getTypedGuid());			
			finalList.add(dto);
		}		
		return finalList;
	}
	
	/**
	 * Works in three phases. It loads the database rows and all associations into maps, matches
	 * each XUI entry to a row by name, then resolves whatever did not match. A matched XUI DTO is
	 * given the row's id, domain, row version, audit fields and agent GUID, and is then dropped
	 * from both lists. After the loop, xuiRadiusClientList holds only XUI-only entries and
	 * amRadiusClientList holds only database-only rows.
	 */
	private List<RadiusClientDTO> convertFromJAXBPojoToClientDTO(
			RadiusClients p_clients, GUID p_topLevelSD,
			boolean deleteDangling) throws DuplicateDataException,
			DataNotFoundException, ConcurrentUpdateException {
		List<RadiusClientDTO> xuiRadiusClientList = RadiusConverters
				.getRadiusClients(p_clients);
		List<RadiusClientHBM> amRadiusClientList =
			(List<RadiusClientHBM>) amRadiuClientAcces.getRadiusClients(p_topLevelSD, null, 0);
		// Lookup table that maps the radius client GUID to associated agent GUID
		// if any
		List<AgentRadiusClientAssocHBM> amRadiusClientAgentAssocList = 
			agentRadiusAssocAccess.getAllRadiusClientAgentAssoc();
		HashMap<GUID, AgentRadiusClientAssocHBM> radClntsAgentAssocMap = 
			new HashMap<GUID, AgentRadiusClientAssocHBM>(amRadiusClientAgentAssocList.size());
		for (AgentRadiusClientAssocHBM assoc : amRadiusClientAgentAssocList) {
			radClntsAgentAssocMap.put(assoc.getRadiusClientGuid(), assoc);
		}
		HashMap<String, RadiusClientHBM> radClntsMap = new HashMap<String, RadiusClientHBM>(
				amRadiusClientList.size());
		for (RadiusClientHBM radClnt : amRadiusClientList) {
			radClntsMap.put(radClnt.getName(), radClnt);
		}
		Iterator<RadiusClientDTO> iter = xuiRadiusClientList.iterator();
		while (iter.hasNext()) {
			RadiusClientDTO dto = iter.next();
			RadiusClientHBM amRadiusClient = radClntsMap.get(dto.getName());
			if (amRadiusClient != null) {
				dto.setId(amRadiusClient.getId().getTypedGuid());
				dto.setSecurityDomain(amRadiusClient.getSecurityDomainId()
						.getTypedGuid());
				dto.setRowVer(amRadiusClient.getRowVersion());
				dto.setLastUpdatedOn(amRadiusClient.getLastUpdatedOn());
				dto.setLastUpdatedBy(amRadiusClient.getLastUpdatedBy());
				dto.setAgentGuid(radClntsAgentAssocMap.get(amRadiusClient.getId()) == null?
						null : 
						radClntsAgentAssocMap.get(amRadiusClient.getId()).getAgentGuid().getTypedGuid());
				// Remove the object from list so that you don't evaluate for it
				// in second round of iteration
				amRadiusClientList.remove(amRadiusClient);
				// Remove the SBR object so that the XUI Radius client list,
				// after processing has only the object that needs to be created
				// in AM database
				iter.remove();
			}
		}

		List<RadiusClientDTO> updatedList = new ArrayList<RadiusClientDTO>();
		// The empty updatedList is returned untouched when every entry matched on both sides.
		if (needToResolveOutOfSynch(xuiRadiusClientList, amRadiusClientList)) {
			return resolveOutOfSynch(xuiRadiusClientList, amRadiusClientList,
					updatedList, p_topLevelSD, deleteDangling);
		} else {
			return updatedList;
		}
	}

	/**
	 * Look up the GUID for an associated agent
	 * 
	 * @param radClntsAgentAssocMap an in-memory mapping of associations
	 * @param guid the radius client GUID
	 * @return the agent GUID, or null if there is no agent associated with the
	 * client
	 */
	@SuppressWarnings("unused")
	private String lookupAssocAgentGUID(
			HashMap<GUID, AgentRadiusClientAssocHBM> radClntsAgentAssocMap,
			GUID guid) {
		if (radClntsAgentAssocMap.get(guid) != null) {
			AgentRadiusClientAssocHBM assoc = radClntsAgentAssocMap.get(guid);
			return assoc.getAgentGuid().getTypedGuid();
		} else {
			return null;
		}
	}

	/**
	 * True when either store still has entries left unmatched by name.
	 */
	private boolean needToResolveOutOfSynch(
			List<RadiusClientDTO> xuiRadiusClientList,
			List<RadiusClientHBM> amRadiusClientList) {
		return xuiRadiusClientList.size() > 0 || amRadiusClientList.size() > 0;
	}

	/**
	 * XUI-only entries are written to the database only when topologyHelper reports the primary
	 * instance. Database-only rows are handled on every instance. Additions run before deletions
	 * or flagging, and both append to the same updatedList.
	 */
	private List<RadiusClientDTO> resolveOutOfSynch(
			List<RadiusClientDTO> xuiRadiusClientList,
			List<RadiusClientHBM> amRadiusClientList,
			List<RadiusClientDTO> updatedList,
			GUID topLevelSD, boolean deleteDangling)
			throws DuplicateDataException, DataNotFoundException,
			ConcurrentUpdateException {
		trace.log(Level.ERROR, "RADIUS Client are out of synch");
		if (xuiRadiusClientList.size() > 0 && topologyHelper.isPrimaryInstance()) {
			resolveSBRDBOutofSynch(xuiRadiusClientList, updatedList, topLevelSD);
		}
		
		if (amRadiusClientList.size() > 0) {
			resolveAMDBOutOfSynch(amRadiusClientList, updatedList, deleteDangling);
		}

		return updatedList;
	}

	/**
	 * With deleteDangling true, each database-only row is deleted and audited, and an audit GUID
	 * parse failure is only traced, so the deletion stands. This path calls the DAO delete alone;
	 * it does not touch the XUI store, the association or the agent. With deleteDangling false,
	 * each row becomes a DTO flagged dangling and is added to updatedList.
	 */
	private void resolveAMDBOutOfSynch(final List<RadiusClientHBM> amRadiusClientList,
			List<RadiusClientDTO> updatedList, boolean deleteDangling)
			throws ConcurrentUpdateException {
		trace
				.log(Level.ERROR,
						"AM has dangling RADIUS clients that do not exist in SBR server");
		trace
				.log(
						Level.ERROR,
						"List of RADIUS clients that exist in AM but not in SBR server"
								+ amRadiusClientList.size());
		trace.log(Level.ERROR, amRadiusClientList.toString());

		for (RadiusClientHBM tmp : amRadiusClientList) {
				
				if (deleteDangling) {
					amRadiuClientAcces.deleteRadiusClient(tmp.getId());
					try {
						audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_DELETE_CLIENT, 
								new SimpleDomainObjectDetails(
										RadiusDomainObjectType.RADIUS_CLIENTS, 
										tmp.getName(), 
										GUID.parse(tmp.getId().getTypedGuid()),
										GUID.parse(tmp.getSecurityDomainId().getTypedGuid())));
					} catch (GUID.UnknownGUIDTypeException e) {
						trace.log(Level.ERROR, "Invalid GUID found when deleting client "
								+ tmp.getName() + " from database.");
					}
				} else {
					RadiusClientDTO dto = new RadiusClientDTO();
					dto.setId(tmp.getId().getTypedGuid());
					dto.setName(tmp.getName());
					dto.setDescription(tmp.getDescription());
					dto.setModel(tmp.getMakeAndModel());
					dto.setSecurityDomain(tmp.getSecurityDomainId().getTypedGuid());
					dto.setRowVer(tmp.getRowVersion());
					dto.setLastUpdatedOn(tmp.getLastUpdatedOn());
					dto.setLastUpdatedBy(tmp.getLastUpdatedBy());					
					dto.setIpaddress(tmp.getIpAddress());
					dto.setIpV6address(tmp.getIpV6Address());
					dto.setDangling(true);
					updatedList.add(dto);
				}
			}
	}
	
	/**
	 * For each XUI-only entry, a new database row is built in the top-level domain from the
	 * entry's name, description, model and addresses, stamped with the session principal and the
	 * current time. The row is saved, then reloaded to get its GUID and row version, which are
	 * copied back onto the XUI DTO before it is audited and added to the result. A null reload is
	 * traced and the entry is left out. DuplicateDataException and DataNotFoundException are
	 * traced and rethrown, which stops the loop at that entry.
	 */
	private void resolveSBRDBOutofSynch(List<RadiusClientDTO> xuiRadiusClientList, List<RadiusClientDTO> finalList, GUID topLevelSD)
			throws DuplicateDataException, DataNotFoundException {
		trace
				.log(Level.ERROR,
						"SBR has some RADIUS clients out of synch with AM ");
		trace
				.log(Level.ERROR,
						"List of RADIUS clients that exist in SBR but not in AM"
								+ xuiRadiusClientList.size());
		trace.log(Level.ERROR, xuiRadiusClientList.toString());
		RadiusClientHBM amObj = null;
		GUID guid = null;
		RadiusClientHBM lookupObj = null;
		try {
			for(RadiusClientDTO xuiObj: xuiRadiusClientList) {
				 amObj = new RadiusClientHBM();
     			amObj.setName(xuiObj.getName());
     			amObj.setDescription(xuiObj.getDescription());
     			amObj.setMakeAndModel(xuiObj.getModel());
                amObj.setSecurityDomainId(topLevelSD);
                amObj.setIpAddress(xuiObj.getIpaddress());
                amObj.setIpV6Address(xuiObj.getIpV6address());
                amObj.setLastUpdatedBy(SessionUtil.getPrincipalInSession());
                amObj.setLastUpdatedOn(new Date());
                guid = amRadiuClientAcces.saveRadiusClient(amObj);
                lookupObj = amRadiuClientAcces.load(guid);
                if (lookupObj != null) {
     				xuiObj.setId(lookupObj.getId().getTypedGuid());
     				xuiObj.setRowVer(lookupObj.getRowVersion());
     				xuiObj.setSecurityDomain(lookupObj.getSecurityDomainId().getTypedGuid());
     				try {
						audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_CREATE_CLIENT, fetchSimpleDomainObjectDetails(xuiObj));
					} catch (InvalidArgumentException e) {
						trace.log(Level.ERROR, "Failed to write to audit log when adding client " 
								+ xuiObj.getName() + " to database.");
					}
     				finalList.add(xuiObj);
     			} else {
     				trace.log(Level.ERROR, "Failed to lookup an AM RADIUS client object which was just created before lookup");
     			}
			}
		} catch (DuplicateDataException e) {
			trace.log(Level.ERROR, "Unexpected issue in resolving AM DB out-of-synch with SBR server's DB", e);
			throw e;
		} catch (DataNotFoundException e) {
			trace.log(Level.ERROR, "Unexpected issue in resolving AM DB out-of-synch with SBR server's DB", e);
			throw e;
		} 
	}

	/**
	 * Uses the first XUI entry when the parsed list is not empty. Otherwise it builds a DTO from
	 * the database row's name, description and model, flagged dangling, with constant literal
	 * address and secret values. In both cases the id, domain, row version, audit fields and agent
	 * GUID are then taken from the database row, so those fields never come from XUI.
	 */
	private RadiusClientDTO convertSingleJAXBPojoToClientDTO(
			RadiusClients p_xuiRadiusClients, RadiusClientHBM p_amRadiusClient) {
		List<RadiusClientDTO> xuiRadiusClientList = RadiusConverters
				.getRadiusClients(p_xuiRadiusClients);
		RadiusClientDTO dto = null;
		if (xuiRadiusClientList != null && !xuiRadiusClientList.isEmpty()) {
			dto = xuiRadiusClientList.get(0);
		} else {
			dto = new RadiusClientDTO();
			dto.setName(p_amRadiusClient.getName());
			dto.setDescription(p_amRadiusClient.getDescription());
			dto.setModel(p_amRadiusClient.getMakeAndModel());
			dto.setDangling(true);
			dto.setIpaddress("1.2.3.4");
			dto.setIpV6address("::ffff:1.2.3.4");
            dto.setSharedSecret("abcd");
		}
		dto.setId(p_amRadiusClient.getId().getTypedGuid());
		dto.setSecurityDomain(p_amRadiusClient.getSecurityDomainId()
				.getTypedGuid());
		dto.setRowVer(p_amRadiusClient.getRowVersion());
		dto.setLastUpdatedOn(p_amRadiusClient.getLastUpdatedOn());
		dto.setLastUpdatedBy(p_amRadiusClient.getLastUpdatedBy());
		dto.setAgentGuid(getAssociatedAgentGUID(dto, p_amRadiusClient.getId()));
		return dto;
	}

	/**
	 * Any exception during the association lookup, including not-found, gives null instead of an
	 * error.
	 */
	private String getAssociatedAgentGUID(RadiusClientDTO p_dto,
			GUID amRadiusClient) {
		AgentRadiusClientAssocHBM assoc = null;
		try {
			assoc = agentRadiusAssocAccess.getAssociatedAgent(amRadiusClient);

		} catch (Exception e) {
			return null;
		}
		return assoc.getAgentGuid().getTypedGuid();
	}

	/**
	 * Needs init to have run first; otherwise m_jaxbContext is null.
	 */
	public RadiusClients convertFromXML(String p_xml) {
		return (RadiusClients)JAXBUtil.convertFromXMLToObject(p_xml,
												RadiusClientAdministrationImpl.DOMAIN_OBJECT, m_jaxbContext);
	}
	
	private DeviceModels convertFromDeviceModelXML(String p_xml) {
		return (DeviceModels)JAXBUtil.convertFromXMLToObject(p_xml,
												"Device Models", m_jaxbContextDevice);
	}

	/**
	 * Checks the license and validates the domain GUID. The client row is loaded before
	 * authorization because its details go into the DELETE check, so an unknown GUID fails as a
	 * load error. Inside a new transaction, the database delete, which also removes any associated
	 * agent, runs before the XUI delete. An exception from the XUI side rolls the database delete
	 * back. The audit entry is written only after the transaction succeeds.
	 */
	public boolean deleteRadiusClient(final GUID p_client, final GUID p_sd)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			ConcurrentUpdateException, DataNotFoundException {
		// Validation.
		RadiusLicenseCheck.checkRadiusLicense("Delete Radius Client");
		RadiusValidators.validateGUIDObjects(new GUID[] { p_sd });
		final RadiusClientHBM l_client = amRadiuClientAcces.load(p_client);

		authZCheck(AMAdminActionKey.AM_RADIUS_DELETE_CLIENT, p_sd,
				l_client.getSimpleDomainObjectDetails());

		TransactionTemplate deleteTransaction = new TransactionTemplate(
				getPlatformTransactionManager());
		deleteTransaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		Boolean status = null;
		try {
			status = (Boolean) deleteTransaction
					.execute(new TransactionCallback() {
						public Object doInTransaction(TransactionStatus status) {
							// The name is captured before the database delete because the XUI
							// delete URL is built from the client name, not its GUID.
							String l_clientName = l_client.getName();

							boolean amStatus = deleteAMRadiusClientInTransaction(p_client);
							boolean sbrStatus = deleteSBRRadiusClientInTransaction(
									p_sd, l_clientName);
							// amStatus is always true at this point, since
							// deleteAMRadiusClientInTransaction throws otherwise. A false result
							// can therefore come only from the XUI delete, and in that case the
							// database delete still commits.
							return (amStatus && sbrStatus) ? true : false;
						}
					});

			audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_DELETE_CLIENT,
					l_client.getSimpleDomainObjectDetails());
		} catch (TransactionException transExp) {

			// Only a concurrent update is restored to its own type; any other failure inside the
			// transaction becomes SystemException.
			if (transExp.getCause() instanceof ConcurrentUpdateException) {
				if (trace.isEnabled(Level.ERROR)) {
					trace
							.log(
									Level.ERROR,
									" [RADIUS_DAL_ISSUE] Administrators are concurrently deleting the same RADIUS client object\nRadiusClient :  "
											+ p_client.toString());
				}
				throw (ConcurrentUpdateException) transExp.getCause();
			}
			throw new SystemException(
					"Unexpected issue in deleting aRadius client object",
					transExp);
		}
		return status.booleanValue();
	}

	/**
	 * Runs the same checks as create, with update-specific messages and UPDATE authorization, but
	 * lets ConcurrentUpdateException and DataNotFoundException propagate as declared. The audit
	 * entry and success trace come only after the shared create path returns.
	 */
	public RadiusClientAgentGUIDsDTO updateRadiusClient(RadiusClientDTO p_client)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			ConcurrentUpdateException, DuplicateDataException,
			DataNotFoundException {
		trace.log(Level.VERBOSE, "updateRadiusClient() - Enters");
		RadiusLicenseCheck.checkRadiusLicense("Update Radius Client");
		// Validate input
		RadiusValidators.validateRadiusClientDTO(p_client,
				RadiusValidators.Actions.UPDATE);
		
		if (!p_client.getName().equals("<ANY>") ) {
			GUID sdGuid;
			try {
				sdGuid = GUID.parse2(p_client.getSecurityDomain());
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new SystemException("Invalid security domain GUID " + p_client.getSecurityDomain());
			}
			Collection<RadiusServerHBM> results = serverAccess.search(Filter.empty(), sdGuid);
			for (RadiusServerHBM server : results) {
				if( server.getHost().getPrimaryIpAddress().equals(p_client.getIpaddress())) { 
					throw new InvalidArgumentException("A RADIUS client to be updated cannot be on the same host as a RADIUS server",
					 "UPDATED_CLIENT_ON_SAME_HOST_AS_SERVER");
				}
			}
		}

		GUID securityDomainGUID = getSecurityDomainGUID(p_client);
		authZCheck(AMAdminActionKey.AM_RADIUS_UPDATE_CLIENT, securityDomainGUID,
				fetchSimpleDomainObjectDetails(p_client));
		//At this point the object exist in the AM db
		RadiusClientAgentGUIDsDTO dto = createRadiusClient(p_client, true, securityDomainGUID);
		
		audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_UPDATE_CLIENT,
				fetchSimpleDomainObjectDetails(p_client));
		trace.log(
				Level.VERBOSE,
				"updateRadiusClient() - success: "
						+ fetchSimpleDomainObjectDetails(p_client));
		return dto;

	}

	/**
	 * Marshals with m_jaxbContext, so init must have run first.
	 */
	private String convertToXml(RadiusClients p_client) {
		return JAXBUtil.convertFromObjectToXML(p_client,
				RadiusClientAdministrationImpl.DOMAIN_OBJECT, m_jaxbContext);
	}

	/**
	 * Null GUIDs are rejected with IllegalArgumentException, before the authorization check. The
	 * database row supplies the name that the XUI lookup URL is built from. Blank XUI text gives
	 * null, and otherwise the response is wrapped so it parses as a RadiusClients list.
	 */
	public RadiusClientDTO lookupRadiusClient(GUID p_client, GUID p_sd)
			throws InsufficientPrivilegeException, DataNotFoundException {
		RadiusLicenseCheck.checkRadiusLicense("View Radius Client");
		if (p_client == null || p_sd == null) {
			throw new IllegalArgumentException(
					"Valid RADIUS client guid and top-level security domain GUID are expected.");
		} 

		authZCheck(AMAdminActionKey.AM_RADIUS_VIEW_CLIENT, p_sd, new SimpleDomainObjectDetails(
				RadiusDomainObjectType.RADIUS_CLIENTS, null, null, p_sd));
		// Get the radius client from AM	
		RadiusClientHBM amObj = amRadiuClientAcces.load(p_client);
		if (amObj == null) {
			throw new SystemException(
					"Unexpected issue - Unable to get a Radius client from AM datstore\n.");
		}
		String getUrl = XUIUrlBuilder
				.buildLookupRadiusClientURL(amObj.getName());
		String respXML = null;
		try {
			respXML = xuiConnMgr.getAccess().read(getUrl);
		} catch (RadiusSystemException anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR, new StringBuilder()
						.append(
								" [XUI_ISSUE] Unable to lookup Radius client")
						.append(amObj.getName()).toString());
			}
			throw anyExp;
		}
		if (StringUtils.isBlank(respXML)) {
			return null;
		}
		respXML = formatXML(respXML);

		return convertSingleJAXBPojoToClientDTO(convertFromXML(respXML), amObj);
	}

	/**
	 * The single object response from XUI, itself has an abberant XML structure
	 * with a. Has < xml version = "1.0"?> b. Cannot be JAXB deserialized in own
	 * POJOs because the wrapper JAXB element- radiusClients is missing. Missing
	 * element is <radiusClients></radiusClients>
	 */
	private String formatXML(String p_origXML) {
		String xmlPI = "<?xml version = \"1.0\"?>";
		// The input is trimmed before the declaration test, and the declaration is removed only
		// when it matches xmlPI exactly, so the prefix written next does not appear twice.
		String tempXml = p_origXML.trim();
		if (tempXml.startsWith(xmlPI)) {
			tempXml = tempXml.substring(xmlPI.length(), tempXml.length());
		}
		// The capacity adds 50 to the original length, to make room for the declaration and the
		// wrapper tags around the body. For example, a body "<radiusClient>…</radiusClient>"
		// becomes the declaration, then "<radiusClients>", the body, and "</radiusClients>".
		StringBuilder buffer = new StringBuilder(p_origXML.length() + 50);
		buffer.append(xmlPI);
		buffer.append("<radiusClients>");
		buffer.append(tempXml);
		buffer.append("</radiusClients>");
		return buffer.toString();
	}

	/**
	 * Maps the four client action keys to CREATE, UPDATE, READ and DELETE, and passes the result
	 * to authz with the object type "RADIUS_CLIENT". Any other key fails with
	 * InsufficientPrivilegeException before authz is consulted.
	 */
	private void authZCheck(AdminActionKey p_actionKey, GUID p_sd,
			DomainObjectDetails p_domainObj)
			throws InsufficientPrivilegeException {
		String action = null;
		if (p_actionKey
				.equals(AMAdminActionKey.AM_RADIUS_CREATE_CLIENT)) {
			action = "CREATE";
		} else if (p_actionKey
				.equals(AMAdminActionKey.AM_RADIUS_UPDATE_CLIENT)) {
			action = "UPDATE";
		} else if (p_actionKey
				.equals(AMAdminActionKey.AM_RADIUS_VIEW_CLIENT)) {
			action = "READ";
		} else if (p_actionKey
				.equals(AMAdminActionKey.AM_RADIUS_DELETE_CLIENT)) {
			action = "DELETE";
		} else {
			throw new InsufficientPrivilegeException("Unknown operation");
		}
		authz.authzCheck(action, p_actionKey,
				"RADIUS_CLIENT",
				p_sd, p_domainObj);

	}

	/**
	 * Reads the device model list from XUI and parses it with the device JAXB context. Blank text
	 * gives an empty list, and a RadiusSystemException is traced and rethrown.
	 */
	public List<DeviceModelDTO> getAllDeviceModels(GUID p_sd) {
		// Add license check for AuthMgr
		RadiusLicenseCheck.checkRadiusLicense("Create Radius Client");
		String getUrl = "/deviceModels/";
		String l_respXML = null;
		try {
			l_respXML = xuiConnMgr.getAccess().read(getUrl);
		} catch (RadiusSystemException anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace
						.log(Level.ERROR,
								" [XUI_ISSUE] Unable to get RADIUS client's make/model");
			}
			throw anyExp;
		}
		if (StringUtils.isBlank(l_respXML)) {
			return Collections.emptyList();
		}
		return RadiusProfileConverter.getDeviceModels(convertFromDeviceModelXML(l_respXML));
	}

	/**
	 * When an association exists, the linked agent is deleted first. Its status is then
	 * overwritten by the client delete result, so only the client delete decides amStatus. A
	 * concurrent update is wrapped for the transaction, and a false result raises SystemException
	 * so the transaction rolls back.
	 */
	private boolean deleteAMRadiusClientInTransaction(final GUID p_client) {
		boolean amStatus = false;
		try {
			if (lookupAssociatedAgentGuid(p_client) != null )
				amStatus = deleteAssociatedAgent(p_client);
			
			amStatus = amRadiuClientAcces.deleteRadiusClient(p_client);
			
		} catch (ConcurrentUpdateException concExp) {

			throw new TransactionException(concExp);
		}
		if (!amStatus) {
			throw new SystemException("Unknow reason - failed to delete RADIUS  client");
		}
		return amStatus;
	}

	/**
	 * Deletes the XUI entry by client name. A RadiusSystemException is traced and rethrown, so the
	 * caller's transaction rolls back the database delete.
	 */
	private boolean deleteSBRRadiusClientInTransaction(GUID p_sd,
			String l_clientName) {
		boolean sbrStatus = false;
		try {
			sbrStatus = xuiConnMgr
					.getAccess()
					.delete(XUIUrlBuilder.buildDeleteRadiusClientURL(l_clientName));
		} catch (RadiusSystemException anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(
						Level.ERROR,
						" [XUI_ISSUE] Unable to delete Radius client", anyExp);
			}
			throw anyExp;
		}
		return sbrStatus;
	}

	/**
	 * Events other than AgentCreatedEvent are ignored. The new agent is loaded, and client rows
	 * are searched by ipAddress equal to the agent host's primary IP, with 1 passed as the second
	 * argument. A link is made only when exactly one row comes back. Any failure is wrapped in
	 * SystemException and thrown back to whoever published the event.
	 */
	public void onApplicationEvent(IMSEvent event) {
		if (event instanceof AgentCreatedEvent) {
			AgentCreatedEvent agentEvent = (AgentCreatedEvent) event;
			try {
				Agent agent = agentLocator.lookup(agentEvent
						.getAgentId());
				Collection<RadiusClientHBM> clients = amRadiuClientAcces.search(
						Filter.equal("ipAddress", agent.getHost().getPrimaryIpAddress()), 1);
				if (clients.size() == 1) {
					RadiusClientHBM client = clients.iterator().next();
					linkAgentToRadiusClient(client.getId(), agent);
				}
			} catch (Exception e) {
				throw new SystemException(
						"Failed to associate agent with radius client", e);
			}
		}

	}

	public TopologyHelper getTopologyHelper() {
		return topologyHelper;
	}

	public void setTopologyHelper(TopologyHelper topologyHelper) {
		this.topologyHelper = (TopologyHelper) TrustedExecutor.trustedCall(topologyHelper);
	}

	/**
	 * Registers this instance for AgentCreatedEvent only, so onApplicationEvent is called for
	 * agent creation and no other event type.
	 */
	public void setEventRegister(IMSEventRegister eventRegister) {
		eventRegister.registerForEvent(this, AgentCreatedEvent.class, null);
	}
	
}
