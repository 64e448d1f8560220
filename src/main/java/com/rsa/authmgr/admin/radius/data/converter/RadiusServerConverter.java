package com.rsa.authmgr.admin.radius.data.converter;

import com.rsa.authmgr.admin.hostmgt.converter.CommandToDomainHostConverter;
import com.rsa.authmgr.admin.hostmgt.converter.DomainToCommandHostConverter;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.admin.radius.data.RadiusServerDTO;
import com.rsa.authmgr.admin.radius.data.RadiusServerListDTO;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.radius.RadiusReplicationStatusDecorator;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.data.RadiusServer;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer;
import com.rsa.authmgr.internal.radius.util.SecurityDomainUtil;
import com.rsa.authmgr.radius.common.CommonUtils;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * Converts data between the application layer RADIUS server DTO and a
 * {@link RadiusServerHBM} domain object.
 *
 */
public class RadiusServerConverter {
	/**
	 * Trace Log.
	 */
	private static TraceLog trace = TraceLog.getTraceLogger(RadiusServerConverter.class);

	/**
	 * Builds the host DTO with the "DomainToCommandHostConverter" bean, which is looked up on
	 * every call. A fresh HostDTO is passed in, so nothing is shared between results.
	 */
	protected static HostDTO convertHostFromDALToCommand(Host domainObject) {
		HostDTO hostDTO = new HostDTO();
		DomainToCommandHostConverter converter = (DomainToCommandHostConverter) ComponentUtils
				.getBean("DomainToCommandHostConverter");

		return converter.convert(hostDTO, domainObject);
	}

	/**
	 * Any InvalidArgumentException from the host converter passes straight up, which makes a bad
	 * host abort the whole server conversion.
	 */
	protected static Host convertHostFromCommandToDAL(HostDTO commandDTO) throws InvalidArgumentException {
		CommandToDomainHostConverter converter = (CommandToDomainHostConverter) ComponentUtils
				.getBean("CommandToDomainHostConverter");

		return converter.convertHost(commandDTO);
	}

	/**
	 * Fills a caller-supplied list DTO and returns the same instance. That lets the full
	 * RadiusServerDTO reuse this step for the shared fields. The host is copied only when present,
	 * so a server without a host keeps whatever host the DTO already had.
	 */
	protected static RadiusServerListDTO convertFromDALToCommandList(SecurityDomainAdministration secAdmin,
	        RadiusServerHBM server, RadiusServerListDTO dto) {
		if (server.getHost() != null) {
			dto.setHost(convertHostFromDALToCommand(server.getHost()));
		}
		// IDs go out as strings; convertFromCommandToDAL parses them back with GUID.parse.
		dto.setGuid(CommonUtils.convertGuidToString(server.getId()));
		dto.setRowVersion(server.getRowVersion());
		dto.setNotes(server.getNotes());
		dto.setSecurityDomainId(CommonUtils.convertGuidToString(server.getSecurityDomainId()));
		// The domain name is resolved through the given administration object, so every server in
		// a batch uses one lookup bean.
		dto.setSecurityDomainName(SecurityDomainUtil.getSecurityDomainName(secAdmin, server.getSecurityDomainId()));
		dto.setReplicaType(server.getReplicaType());
		return dto;
	}

	/**
	 * Convert an object from the persisted layer, to an object in the
	 * application layer.
	 *
	 * @param dal
	 *            server The object from the persisted layer.
	 * @return The corresponding object in the application layer.
	 */
	public static RadiusServerDTO convertFromDALToCommmand(RadiusServerHBM dal) {
		// Starts from a fresh DTO; the two-argument form fills a DTO the caller supplies.
		RadiusServerDTO cmd = new RadiusServerDTO();
		return convertFromDALToCommmand(cmd, dal);
	}

	/**
	 * Convert an object from the persisted layer, to an object in the
	 * application layer.
	 *
	 * @param cmd
	 *            Existing DTO to populate.
	 * @param dal
	 *            server The object from the persisted layer.
	 * @return The corresponding object in the application layer.
	 */
	public static RadiusServerDTO convertFromDALToCommmand(RadiusServerDTO cmd, RadiusServerHBM dal) {
		// This must run before the setters below. It fills the shared list fields, and the lines
		// that follow then add the detail-only fields on top.
		convertFromDALToCommandList(dal, cmd);
		// The DAL's last-updated fields appear on the DTO as last-modified.
		cmd.setLastModifiedOn(dal.getLastUpdatedOn());
		cmd.setLastModifiedBy(dal.getLastUpdatedBy());
		// Row version was already copied by the list conversion. Setting it again here leaves the
		// result unchanged.
		cmd.setRowVersion(dal.getRowVersion());
		// Admin port and user name are copied, but the admin password is never read back to the
		// DTO.
		cmd.setAdminPort(dal.getAdminPort());
		cmd.setAdminUsername(dal.getAdminUsername());
		// Agent lookup failures are logged and swallowed inside this call, so the DTO comes back
		// without an agent ID rather than failing.
		setLinkedAgentID(dal, cmd);

		// The guard keeps the message, including the DTO's toString, from being built when verbose
		// tracing is off.
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, new StringBuilder("convertDALToCommand() Returning ").append(cmd).toString());
		}

		return cmd;
	}

	/**
	 * Add the replica information from the XUI RADIUS server object into the
	 * DTO.
	 *
	 * @param cmd
	 *            RadiusServerDTO to add information on to.
	 * @param xuiServer
	 *            The XUI RADIUS server object.
	 * @return The RadiusServerDTO.
	 */
	public static RadiusServerDTO convertFromDALToCommmand(RadiusServerDTO cmd, final SBRRadiusServer xuiServer) {
		// The secret itself is never copied to the DTO, only whether one exists. Null or empty
		// leaves the flag untouched, so a flag already set on the reused DTO stays true.
		if (xuiServer.getEncryptedSecret() != null && !xuiServer.getEncryptedSecret().equals("")) {
			cmd.setRadiusSecretSet(true);
		}
		// Boolean.parseBoolean gives false for null or any text other than a case-insensitive
		// "true". For example, "TRUE" gives true and "yes" gives false.
		cmd.setReplicationEnabled(Boolean.parseBoolean(xuiServer.getEnable()));
		// Copied as given, so a null on the SBR object overwrites any value already on the DTO.
		// Last replication takes the current stamp, and current replication takes the publication
		// stamp.
		cmd.setReplicaStatus(xuiServer.getStatus());
		cmd.setReplicaPath(xuiServer.getPath());
		cmd.setLastReplication(xuiServer.getCurrentStamp());
		cmd.setCurrentReplication(xuiServer.getPublicationStamp());
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE,
					new StringBuilder("convertDALToCommand(dal, xui) Returning ").append(cmd).toString());
		}

		return cmd;
	}

	/**
	 * Convert an object from the persisted layer, to an object in the
	 * application layer.
	 *
	 * @param secAdmin
	 *            Security Domain Administration object.
	 * @param dal
	 *            The object from the persisted layer.
	 * @return The corresponding object in the application layer.
	 */
	protected static RadiusServerListDTO convertFromDALToCommandList(SecurityDomainAdministration secAdmin,
	        RadiusServerHBM dal) {
		return convertFromDALToCommandList(secAdmin, dal, new RadiusServerListDTO());
	}

	/**
	 * Convert an object from the persisted layer, to an object in the
	 * application layer.
	 *
	 * @param dal
	 *            The object from the persisted layer.
	 * @return The corresponding object in the application layer.
	 */
	public static RadiusServerListDTO convertFromDALToCommandList(RadiusServerHBM dal) {
		// Fetches the domain administration bean on each call; the collection form fetches it once
		// for all servers.
		SecurityDomainAdministration secAdmin = (SecurityDomainAdministration) ComponentUtils
				.getBean("SecurityDomainAdministration");
		return convertFromDALToCommandList(secAdmin, dal, new RadiusServerListDTO());
	}

	/**
	 * Convert an object from the persisted layer, to an object in the
	 * application layer.
	 *
	 * @param dal
	 *            The object from the persisted layer.
	 * @param dto
	 *            RadiusServerListDTO The reference object to populate.
	 * @return The corresponding object in the application layer.
	 */
	protected static RadiusServerListDTO convertFromDALToCommandList(RadiusServerHBM dal, RadiusServerListDTO dto) {
		SecurityDomainAdministration secAdmin = (SecurityDomainAdministration) ComponentUtils
				.getBean("SecurityDomainAdministration");
		return convertFromDALToCommandList(secAdmin, dal, dto);
	}

	/**
	 * Converts a collection of RadiusServers to RadiusServerListDTOs.
	 *
	 * @param servers
	 * @return array of RadiusServerListDTOs, can be empty.
	 */
	public static RadiusServerListDTO[] convertFromDALToCommandList(Collection<RadiusServerHBM> servers) {
		// One bean lookup serves the whole batch.
		SecurityDomainAdministration secAdmin = (SecurityDomainAdministration) ComponentUtils
				.getBean("SecurityDomainAdministration");

		// The result array is sized from servers.size(). The loop adds exactly one DTO per
		// element, so the list and the array always match in length.
		ArrayList<RadiusServerListDTO> serverDTOs = new ArrayList<RadiusServerListDTO>(servers.size());
		for (RadiusServerHBM server : servers) {
			RadiusServerListDTO serverDTO = convertFromDALToCommandList(secAdmin, server);
			serverDTOs.add(serverDTO);
		}

		// An empty collection gives a zero-length array, never null.
		return serverDTOs.toArray(new RadiusServerListDTO[servers.size()]);
	}

	/**
	 * Convert an object from the application layer, to an object in the
	 * persisted layer. If conversion fails, an exception will be thrown.
	 *
	 * @param dto
	 *            server The object from the application layer.
	 * @return The corresponding object in the persisted layer.
	 * @throws GUID.UnknownGUIDTypeException
	 *             RADIUS Exception
	 * @throws InvalidArgumentException
	 *             RADIUS exception
	 */
	public static final RadiusServerHBM convertFromCommandToDAL(RadiusServerDTO dto)
			throws GUID.UnknownGUIDTypeException, InvalidArgumentException {
		RadiusServerHBM server = new RadiusServerHBM();
		return convertFromCommandToDAL(dto, server);
	}

	/**
	 * Convert an object from the application layer, to an object in the
	 * persisted layer.
	 *
	 * @param dto
	 *            server The object from the application layer.
	 * @return The corresponding object in the persisted layer.
	 */
	public static final SBRRadiusServer convertFromCommandToDALReplica(RadiusServerDTO dto) {
		// Only the secret and the enable flag are set; every other replica field keeps the
		// SBRRadiusServer default.
		SBRRadiusServer xuiServer = new SBRRadiusServer();
		// These are three cases. A flag with a non-empty secret sends the new secret. A flag with
		// an empty secret leaves the secret unset on the replica object, so the existing one is
		// kept. No flag sends "" to clear it.
		if (dto.isRadiusSecretSet()) {
			if (!StringUtils.isEmpty(dto.getRadiusSecret())) {
				xuiServer.setCleartextSecret(dto.getRadiusSecret());
			}
		} else {
			/*
			 * Clear the SharedSecret because it has not been set. The empty
			 * string is required for the Replication Services (XUI) API to
			 * understand that the shared secret has been cleared.
			 */
			xuiServer.setCleartextSecret("");
		}
		// Written as "true" or "false", which convertFromDALToCommmand reads back with
		// Boolean.parseBoolean.
		xuiServer.setEnable(Boolean.toString(dto.isReplicationEnabled()));
		return xuiServer;
	}

	/**
	 * Convert an object from the application layer, to an object in the
	 * persisted layer. If conversion fails, an exception will be thrown.
	 *
	 * @param cmd
	 *            server The object from the application layer.
	 * @param dal
	 *            An existing DAO object
	 * @return The corresponding object in the persisted layer.
	 * @throws GUID.UnknownGUIDTypeException
	 *             RADIUS Exception
	 * @throws InvalidArgumentException
	 *             RADIUS exception
	 */
	public static final RadiusServerHBM convertFromCommandToDAL(RadiusServerDTO cmd, RadiusServerHBM dal)
			throws GUID.UnknownGUIDTypeException, InvalidArgumentException {
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, new StringBuilder("convertFromCommandToDal() cmd: ").append(cmd).toString());
		}

		// GUID.parse may throw UnknownGUIDTypeException for an unparsable ID. When it does, the
		// DAL object has not been changed yet, because these are the first field writes.
		dal.setId(GUID.parse(cmd.getGuid()));
		dal.setRowVersion(cmd.getRowVersion());
		// Parsed after the id and row version are written, so an unparsable domain ID throws with
		// those two fields on the DAL already changed.
		dal.setSecurityDomainId(GUID.parse(cmd.getSecurityDomainId()));
		dal.setNotes(cmd.getNotes());
		dal.setRowVersion(cmd.getRowVersion());
		// The host is always replaced with a newly converted object, even when the DAL already
		// held one.
		dal.setHost(convertHostFromCommandToDAL(cmd.getHost()));
		dal.setReplicaType(cmd.getReplicaTypeEnum());
		dal.setAdminPort(cmd.getAdminPort());
		dal.setAdminUsername(cmd.getAdminUsername());
		// The admin password is copied as given. A null on the DTO therefore overwrites any stored
		// value.
		dal.setAdminPassword(cmd.getAdminPassword());

		return dal;
	}

	/**
	 * Order matters here. The DAL fields come first, then the replica fields from the SBR object,
	 * and the decorator runs last. Running it last lets it override the replica status that was
	 * set just before.
	 */
	public static final RadiusServerDTO convertDTO(RadiusServer radiusServer) {
		RadiusServerDTO radiusServerDTO = convertFromDALToCommmand(radiusServer);
		// RadiusServer is passed as the DAL type above and also supplies the SBR replica object
		// here.
		convertFromDALToCommmand(radiusServerDTO, radiusServer.getSBRRadiusServer());
		decorateDTOReplicationStatus(radiusServer, radiusServerDTO);
		return radiusServerDTO;
	}

	/**
	 * List form: the shared fields plus the decorated replica status, with no detail fields,
	 * replica copy or agent lookup.
	 */
	public static final RadiusServerListDTO convertListDTO(RadiusServer radiusServer) {
		// The SBR replica fields are not copied here, so the only replica status on the list DTO
		// is the one the decorator step sets.
		RadiusServerListDTO radiusServerListDTO = convertFromDALToCommandList(radiusServer);
		decorateDTOReplicationStatus(radiusServer, radiusServerListDTO);
		return radiusServerListDTO;
	}

	/**
	 * The array is filled by position in iteration order, so the output order follows the
	 * collection's iterator.
	 */
	public static final RadiusServerListDTO[] convertListDTO(Collection<RadiusServer> collectionServer) {
		// An empty collection yields a zero-length array, never null.
		RadiusServerListDTO[] arrayOfDTO = new RadiusServerListDTO[collectionServer.size()];
		int i = 0;
		for (RadiusServer radiusServer : collectionServer) {
			arrayOfDTO[i++] = convertListDTO(radiusServer);
		}
		return arrayOfDTO;
	}

	/**
	 * Used by both the detail and the list conversions; the decorator bean is looked up on every
	 * call.
	 */
	private static final void decorateDTOReplicationStatus(RadiusServer radiusServer,
	        RadiusServerListDTO radiusServerListDTO) {
		RadiusReplicationStatusDecorator replicationStatusDecorator = (RadiusReplicationStatusDecorator) ComponentUtils
				.getBean("RadiusReplicationStatusDecorator");
		// The realm passed to the decorator is the server's security domain ID.
		GUID realm = radiusServer.getSecurityDomainId();
		SBRRadiusServer sbrRadiusServer = radiusServer.getSBRRadiusServer();

		// A failure to decorate is logged and ignored, so listing servers never fails because of
		// replication status.
		try {
			replicationStatusDecorator.decorateReplicationStatus(realm, radiusServer, sbrRadiusServer,
					radiusServerListDTO);
		} catch (Exception ex) {
			trace.log(Level.ERROR, "Could not decorate the RADIUS replication status: ", ex);
		}
		// This runs whether or not decoration succeeded. The decorator writes its status into the
		// SBR object, so the decorated status is the one copied here. It assumes
		// getSBRRadiusServer() is non-null.
		radiusServerListDTO.setReplicaStatus(sbrRadiusServer.getStatus());
	}

	/**
	 * Lookup Security Domain by ID
	 *
	 * @param guid
	 * @return realm name
	 */
	protected static String lookupSecurityDomainName(GUID guid) {
		// A null ID maps to the placeholder "<unassigned>". An ID with no matching domain maps to
		// "<unknown>" instead of throwing.
		if (guid == null) {
			return "<unassigned>";
		}
		SecurityDomainAdministration secAdmin = (SecurityDomainAdministration) ComponentUtils
				.getBean("SecurityDomainAdministration");
		try {
			return secAdmin.getSecurityDomainName(guid);
		} catch (DataNotFoundException e) {
			return "<unknown>";
		}
	}

	/**
	 * Lookup agent by host id, sets it if successful.
	 *
	 * @param server
	 * @param dto
	 */
	protected static void setLinkedAgentID(RadiusServerHBM server, RadiusServerDTO dto) {
		// The agent is found through the server's host ID. A server without a host is left
		// without an agent ID. Only the three checked lookup failures listed below are caught.
		if (server.getHost() == null) {
			return;
		}
		AgentLocator agentLocator = (AgentLocator) ComponentUtils.getBean("AgentLocator");
		try {
			// The agent is found only through the host ID, and its ID is stored on the DTO as a
			// string.
			Agent linkedAgent = agentLocator.lookupByHostId(server.getHost().getId());
			String agentId = CommonUtils.convertGuidToString(linkedAgent.getId());
			dto.setAgentID(agentId);
			trace.log(Level.VERBOSE, new StringBuilder("setLinkedAgentID() Found Agent id=").append(agentId).toString());
		} catch (DataNotFoundException e) {
			// Each caught failure leaves the DTO's agent ID as it was before the call.
			trace.log(Level.ERROR, "setLinkedAgentID() Associated Agent not found.", e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			trace.log(Level.ERROR, "setLinkedAgentID() Invalid Host GUID.", e);
		} catch (InsufficientPrivilegeException e) {
			trace.log(Level.ERROR, "setLinkedAgentID() Unable to lookup Host GUID (No Privileges).", e);
		}
	}
}
