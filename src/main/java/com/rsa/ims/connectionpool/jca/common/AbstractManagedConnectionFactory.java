/*
 * Configures and creates directory connections for one slot, set up through setters with the slot
 * name, role, secondary flag, slot administration service, home instance and ConnectionManager
 * factory bean. createConnectionFactory looks up the slot's ConnectionInfo as the system identity
 * and hands it, wrapped as request info, to InitialContextFactoryImpl. That request info comes
 * back in createManagedConnection, which picks the URL and credentials and calls the subclass's
 * newManagedConnection. Each new connection carries the ConnectionManager's current version, and
 * matchManagedConnections reuses a connection only while version, factory, credential and liveness
 * all still match.
 */
package com.rsa.ims.connectionpool.jca.common;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.spring.TransactionContext;
import com.rsa.ims.common.spring.TransactionContextKey;
import com.rsa.ims.connectionpool.manager.ConfigurableManagedConnectionFactory;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.security.SecurityContext;

import java.io.PrintWriter;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.ValidatingManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.springframework.beans.factory.FactoryBean;


/**
 * Factory equality rests only on slot role, slot name and the secondary flag, so separately
 * configured instances for the same slot and side count as one factory, both in connection
 * matching and when CommonUtils picks a subject's credential.
 */
public abstract class AbstractManagedConnectionFactory implements ValidatingManagedConnectionFactory,
		ConfigurableManagedConnectionFactory {

	private static final long serialVersionUID = 1L;

	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AbstractManagedConnectionFactory.class);

	private String productName;
	private String productVersion;

	/**
	 * Transient, so a deserialized factory has no log writer; every write below checks for null
	 * first.
	 */
	protected transient PrintWriter logWriter;

	protected String ctxFactory;

	private String slotName;
	private String slotRole;
	/**
	 * Selects which URL of the slot's connection info createManagedConnection uses: the secondary
	 * one when true, the primary one otherwise.
	 */
	private boolean isSecondary;

	private SlotAdministration slotAdmin;
	private GUID homeInstance; // this is used with slotName to get ConnectionInfo from DB

	private FactoryBean<ConnectionManager> cmFactory;

	protected AbstractManagedConnectionFactory(String defaultCtxFactory) {
		this.ctxFactory = defaultCtxFactory;
	}

	/**
	 * Subclass hook that opens the physical connection; version is the ConnectionManager version
	 * read just before the call, for the new connection to carry.
	 */
	protected abstract ManagedConnection newManagedConnection(String url, String user, String password,
			boolean gssApiSupported, int version) throws NamingException, ResourceException;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String name) {
		this.productName = name;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String version) {
		this.productVersion = version;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object createConnectionFactory() {
		// build a connectionRequestInfo
		final ConnectionRequestInfo requestInfo = buildConnectionRequestInfo();
		return new InitialContextFactoryImpl(this, null, requestInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object createConnectionFactory(final javax.resource.spi.ConnectionManager cxManager) {
		// build a connectionRequestInfo
		final ConnectionRequestInfo requestInfo = buildConnectionRequestInfo();
		return new InitialContextFactoryImpl(this, cxManager, requestInfo);
	}

	/**
	 * builds a connectionRequestInfo for use by the InitialContextFactoryImpl
	 */
	private ConnectionRequestInfo buildConnectionRequestInfo() {
		// Looks up the slot's connection info by slot name and home instance id, so slotAdmin and
		// homeInstance must be set before any connection factory is created.
		PrivilegedExceptionAction<ConnectionRequestInfo> action = new PrivilegedExceptionAction<ConnectionRequestInfo>() {
			@Override
			public ConnectionRequestInfo run() throws Exception {
				ConnectionInfo connectionInfo = slotAdmin.lookupConnectionInfo(getSlotName(), homeInstance.getId());

				IMSConnectionRequestInfo requestInfo = new SlotBasedConnectionRequestInfo(connectionInfo);

				return requestInfo;
			}
		};

		try {
			// The lookup runs as the system identity, independent of the caller's privileges;
			// every exception is rethrown as SystemException naming slot and role, since neither
			// createConnectionFactory method declares checked exceptions.
			return SecurityContext.doAsSystem(action);
		}
		catch(UnexpectedDataStoreException e) {
			throw new SystemException("Failed to retrieve connection info for slot " + getFriendlyName(), e);
		}
		catch(InsufficientPrivilegeException e) {
			throw new SystemException("Failed to retrieve connection info for slot " + getFriendlyName(), e);
		}
		catch(DataNotFoundException e) {
			throw new SystemException("Data not found retrieving connection info for slot " + getFriendlyName()+
					", instance " +homeInstance.getId(), e);
		}
		catch(Exception e) {
			throw new SystemException("Unexpected error retrieving connection info for slot " + getFriendlyName(), e);
		}
	}

	@Override
	public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException {

		// Expects the request info built by buildConnectionRequestInfo; any other type fails here
		// with ClassCastException.
		SlotBasedConnectionRequestInfo reqInfo = (SlotBasedConnectionRequestInfo)cxRequestInfo;

		String url = isSecondary ? reqInfo.getSecondaryUrl() : reqInfo.getPrimaryUrl();
		if (StringUtils.isBlank(url)) {
			throw new ResourceAdapterInternalException("URL is empty for " + getFriendlyName());
		}

		String user = reqInfo.getUser();
		String password = reqInfo.getPassword();

		// Get the JNDI security credentials.
		if (StringUtils.isBlank(user) && StringUtils.isBlank(password)) {
			user = (String)TransactionContext.get(TransactionContextKey.JNDI_PRINCIPAL);
			password = (String)TransactionContext.get(TransactionContextKey.JNDI_CREDENTIAL);
		}

		try {
			// A failure to get the ConnectionManager version is caught below and reported like a
			// failed connect.
			int version = getCmVersion();

			return newManagedConnection(url, user, password, reqInfo.isGssApiSupported(), version);
		}
		catch(Exception ex) {
			// The audit record gets the real user name before the message below replaces it with
			// GSSAPI for GSSAPI-capable slots.
			AUDIT_LOG.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ex, 
					new String[]{user, url});

			if (reqInfo.isGssApiSupported()) {
				user = "GSSAPI";
			}
			String err = "Unable to create a managed connection '" + url + "' with '" + user + "' Reason: " + ex;

			if (logWriter != null) {
				logWriter.println(err);
			}

			throw new ResourceAdapterInternalException(err, ex);
		}
	}

	@Override
	public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject, ConnectionRequestInfo cxRequestInfo)
			throws ResourceException {
		// Credential the caller asks for, from the subject if given, else from the request info;
		// when null it matches only connections opened without a credential.
		PasswordCredential pc = CommonUtils.getPasswordCredential(this, subject, (IMSConnectionRequestInfo)cxRequestInfo);

		// Get the cm version once.
		int version = getCmVersion();

		// Get a copy of the collection to avoid concurrent modification exceptions.
		Collection<ManagedConnection> connections = new ArrayList<ManagedConnection>(connectionSet);

		// Use the connection matching algorithm to shortlist the connections.
		for(Object obj : connections) {
			if (obj instanceof AbstractManagedDirectoryConnection) {
				AbstractManagedDirectoryConnection mc = (AbstractManagedDirectoryConnection)obj;

				ManagedConnectionFactory mcf = mc.getManagedConnectionFactory();
				// Returns the first connection passing every check; because && stops at the first
				// false, the server round trip of testConnection runs only after the cheap checks
				// pass. For example, a connection created at version 3 is skipped once the
				// ConnectionManager reports 4.
				if (version == mc.getVersion() && mcf.equals(this) && !mc.isDestroyed() &&
						CommonUtils.isPasswordCredentialEqual(mc.getPasswordCredential(), pc) && mc.testConnection()) {
					return mc;
				}
			}
		}
		return null;
	}

	/**
	 * Any exception from the factory bean or the ConnectionManager is wrapped, so callers see only
	 * ResourceException.
	 */
	private int getCmVersion() throws ResourceAdapterInternalException {
		try {
			int version = cmFactory.getObject().getVersion();
			return version;
		}
		catch(Exception e) {
			throw new ResourceAdapterInternalException("Failed to fetch the ConnectionManager from factory", e);
		}
	}

	@Override
	public Set getInvalidConnections(Set connections) {
		// Every element must be an AbstractManagedDirectoryConnection; a failing testConnection
		// also sends an error event to that connection's listeners.
		Set<ManagedConnection> invalidConnections = new HashSet<ManagedConnection>();

		for(Object connection : connections) {
			AbstractManagedDirectoryConnection mc = (AbstractManagedDirectoryConnection)connection;

			if (!mc.testConnection()) {
				invalidConnections.add(mc);
			}
		}

		if (logWriter != null) {
			logWriter.println("Invalid connections detected.");

			for(ManagedConnection invalidConnection : invalidConnections) {
				logWriter.println(invalidConnection.toString());
			}
		}

		return invalidConnections;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws ResourceException {
		logWriter = out;
	}

	@Override
	public PrintWriter getLogWriter() throws ResourceException {
		return logWriter;
	}

	/**
	 * A blank or null name is ignored, keeping the constructor's default or an earlier non-blank
	 * name.
	 */
	public void setContextFactoryName(String name) {
		if (!StringUtils.isBlank(name)) {
			ctxFactory = name;
		}
	}

	/**
	 * @return the slotName
	 */
	public String getSlotName() {
		return slotName;
	}

	/**
	 * @param slotName the slotName to set
	 */
	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}

	/**
	 * @param slotRole the slotRole to set
	 */
	public void setSlotRole(String slotRole) {
		this.slotRole = slotRole;
	}

	/**
	 * @return the slotRole
	 */
	public String getSlotRole() {
		return slotRole;
	}

	/**
	 * @return the isSecondary
	 */
	public Boolean isSecondary() {
		return isSecondary;
	}

	/**
	 * @param isSecondary the isSecondary to set
	 */
	public void setSecondary(Boolean isSecondary) {
		this.isSecondary = isSecondary;
	}

	/**
	 * @param cmFactory the cmFactory to set
	 */
	public void setConnectionManagerFactoryRef(FactoryBean<ConnectionManager> cmFactory) {
		this.cmFactory = cmFactory;
	}

	private String getFriendlyName() {
		return slotName +" (role "+ slotRole +")";
	}

	public void setSlotAdmin(SlotAdministration slotAdmin) {
		this.slotAdmin = slotAdmin;
	}

	public void setHomeInstanceID(GUID homeInstance) {
		this.homeInstance = homeInstance;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields equals compares, keeping hashCode consistent with equals.
		return new HashCodeBuilder(2131, 303).append(slotRole).append(slotName).append(isSecondary).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// The instanceof test also rejects null; different subclasses with the same slot fields
		// still compare equal.
		if (!(other instanceof AbstractManagedConnectionFactory)) {
			return false;
		}

		// Self check.
		if (this == other) {
			return true;
		}

		AbstractManagedConnectionFactory mc = (AbstractManagedConnectionFactory)other;
		return new EqualsBuilder().append(slotRole, mc.slotRole).append(slotName, mc.slotName).append(isSecondary, mc.isSecondary)
				.isEquals();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("slotRole", slotRole).append("slotName", slotName)
				.append("isSecondary", isSecondary).append("id", Integer.toHexString(System.identityHashCode(this))).toString();
	}
}
