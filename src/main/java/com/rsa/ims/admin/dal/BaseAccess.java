package com.rsa.ims.admin.dal;

import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for data access classes. It holds the shared trace and audit logs and the connection
 * manager.
 */
public abstract class BaseAccess {
	/**
	 * Both logs are created for BaseAccess, so entries from every subclass are recorded under that
	 * one class.
	 */
	protected static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(BaseAccess.class);
	protected static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(BaseAccess.class);
	/**
	 * Stays null until setConnectionManager is called, so subclasses need it set before requesting
	 * connections.
	 */
	protected ConnectionManager mgr = null;

	/**
	 * Sets the connection manager to use for retrieving JNDI connections.
	 */
	public void setConnectionManager(ConnectionManager newMgr) {
		// No null check; passing null restores the initial unset state.
		mgr = newMgr;
	}

	/**
	 * Converts a collection to a string array; returns null if the conversion fails.
	 */
	protected String[] collectionToStrings(Collection<String> collection) {
		// Any failure, including a null collection, is logged at VERBOSE and turned into a null
		// return. Callers must handle null.
		try {
			// An empty collection yields an empty array, not null.
			return collection.toArray(new String[collection.size()]);
		} catch (Exception causeEx) {
			TRACE_LOG.log(Level.VERBOSE, "failed to convert collection to strings array", causeEx);
			return null;
		}
	}

	/**
	 * Returns a fresh HashMap, so callers can change it without touching the source's own
	 * mappings. A null mapping map from the source makes putAll throw.
	 */
	protected Map<String, String> copyPrincipalMappings(IdentitySource source) {
		Map<String, String> dnMap = new HashMap<String, String>();
		// The new map holds the same key and value objects as the source's map.
		dnMap.putAll(source.getPrincipalMappings());
		return dnMap;
	}

	/**
	 * Adds to the mappings used for a search those the type of the identity source needs; none
	 * here.
	 */
	public void injectISSpecificMappingsForSearch(IdentitySource identitySource, Map<String, String> mappings) {
	}

}
