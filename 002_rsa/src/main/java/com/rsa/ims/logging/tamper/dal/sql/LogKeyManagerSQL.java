/*
 * Stores and reads the signing keys behind tamper-evident logging, which live in the IMS_LOG_KEYS
 * table, and reports the last serial number and last entry time held in the audit log tables. Both
 * setters must run before use: every guarded method consults authz, and addSigningKey and
 * setLastSerial run through transactionTemplate. Inserts and end-serial updates run in their own
 * new transaction. Deletes and the MAX queries take a raw connection from JdbcDaoSupport and
 * release it in a finally block. Log types are stored and matched by enum ordinal, so reordering
 * LogType constants changes the meaning of rows already stored.
 */
package com.rsa.ims.logging.tamper.dal.sql;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.LogType;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.config.LoggingConfigName;
import com.rsa.ims.logging.tamper.SigningKey;
import com.rsa.ims.logging.tamper.dal.LogKeyManagerDAO;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/** Class that manages the logging key manager table. */
public final class LogKeyManagerSQL extends JdbcDaoSupport implements LogKeyManagerDAO {
	/** Audit logger used by this class. */
	private static AuditLog auditLog = AuditLogFactory.getLog(LogKeyManagerSQL.class);
	/** Trace logger used by this class.*/
	private static TraceLog traceLog = TraceLog.getTraceLogger(LogKeyManagerSQL.class);
	/** Entity used for checking the privileges of the internal system user or superadmin.*/
	private Authorization authz;
	/** Transaction template for the DML operations on this class. */
	private TransactionTemplate transactionTemplate; 	
	
	/** Set the authorization handler.
	 * @param auth Authorization handler to set.
	 */
	public void setAuthorization(final Authorization auth) {
		// Must be set before any privilege-checked method runs; while it is null, the first
		// isSystemOrSuperAdmin call throws NullPointerException.
		authz = auth;
	}
	
	/**Set the platform transaction manager for the data source.
	 * @param transactionManager Transaction manager to set.
	 */
	public void setTransactionManager(final PlatformTransactionManager transactionManager) {
		// PROPAGATION_REQUIRES_NEW suspends any caller transaction, so a key insert or end-serial
		// update commits on its own and is not undone if the caller later rolls back.
		transactionTemplate = new TransactionTemplate(transactionManager);
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);		
	}
	
	/**
	 * Generates a GUID when the key has none and writes it back into the caller's object, so the
	 * caller learns the stored ID after the call.
	 */
	public void addSigningKey(final SigningKey signingKey) throws InsufficientPrivilegeException,
					UnexpectedDataStoreException {
		if (!authz.isSystemOrSuperAdmin()) {
			traceLog.log(Level.ERROR, "Caller do not have sufficient privileges to add signing key");
			throw new InsufficientPrivilegeException("Insufficient privilege to add signing key");
		}
		final String sql = "INSERT INTO IMS_LOG_KEYS (ID, START_TIME, START_SERIAL, END_SERIAL, LOG_TYPE, SERVER_NODE_IP, INSTANCE_ID, SEED_DATA)" +
			" VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		// doInTransaction declares no checked exceptions, so UnexpectedDataStoreException must be
		// unchecked here; as a runtime exception it makes TransactionTemplate roll back the new
		// transaction.
		this.transactionTemplate.execute(new TransactionCallback() {
			@Override
			public Object doInTransaction(final TransactionStatus st) {
				GUID guid = signingKey.getGuid();
				long startTime = signingKey.getStartTime();
				// Guid can be sent or not sent by clients. If it is not sent by the client, we have
				// to set one
				if (guid == null) {
					guid = new IMSGUID();
					signingKey.setGuid(guid);  //Return the GUID back to the caller through updated object
				}
				if (LogKeyManagerSQL.traceLog.isEnabled(Level.VERBOSE)) {
					LogKeyManagerSQL.traceLog.log(Level.VERBOSE, "Adding signing key: " + signingKey);
				}
				try {
					// Values follow the INSERT column order. The start time is normalized here and
					// denormalized in getSigningKeys. Seed bytes become a String in the platform
					// default charset and are turned back with getBytes(), so the two sides must
					// agree on that charset.
					LogKeyManagerSQL.this.getJdbcTemplate().update(sql, new Object[] {
						guid.getId(), TimestampHelper.normalize( new Date(startTime)),
						signingKey.getStartSerial(), signingKey.getEndSerial(),
						new Integer(signingKey.getType().ordinal()),
						signingKey.getNodeIp(),
						signingKey.getInstanceId().getId(), new String(signingKey.getSeedData())
					});
				} catch (DataAccessException e) {
					if (LogKeyManagerSQL.traceLog.isEnabled(Level.VERBOSE)) {
						LogKeyManagerSQL.traceLog.log(Level.ERROR, "Error adding signing key: "
							+ signingKey.getGuid(), e);
					}
					throw new UnexpectedDataStoreException(e);
				}
				return null;
			}
		});
    }
	
	/**
	 * Refuses to delete any key whose START_SERIAL equals the highest start serial recorded for
	 * the key's log type and node IP. Example: with start serials 1, 100 and 200 for one type and
	 * node, deleting the key starting at 200 matches no row.
	 */
	public void removeSigningKey(final SigningKey key) throws InsufficientPrivilegeException,
			UnexpectedDataStoreException {
		if (!authz.isSystemOrSuperAdmin()) {
			traceLog.log(Level.ERROR, "Caller do not have sufficient privileges to remove signing key");
			throw new InsufficientPrivilegeException("Insufficient privilege to remove signing key");
		}
		final String sql = "DELETE FROM IMS_LOG_KEYS WHERE ID = ? AND "
			+ "ID NOT IN (SELECT ID FROM IMS_LOG_KEYS WHERE "
			+ "START_SERIAL IN (SELECT MAX(START_SERIAL) FROM IMS_LOG_KEYS WHERE LOG_TYPE = ? "
			+ "AND SERVER_NODE_IP = ?))";
		
		// Runs outside transactionTemplate, so the delete follows the connection's own commit
		// behaviour rather than a new transaction.
		final Connection c = getConnection();
		try {
			final PreparedStatement ps = c.prepareStatement(sql);
			try {
				if (traceLog.isEnabled(Level.VERBOSE)) {
					traceLog.log(Level.VERBOSE, "Deleting signing key: " + key);
				}
				ps.setString(1, key.getGuid().getId());
				ps.setInt(2, key.getType().ordinal());
				ps.setString(3, key.getNodeIp());
				// A success audit event is written only when a row was removed. Zero rows covers
				// both a protected key and an unknown ID, and both are only traced.
				if(ps.executeUpdate() > 0) {
					auditLog.logSystemEvent(SystemActionKey.DELETE_SIGNING_KEY, 
							new String[] {key.getGuid().getTypedGuid()});
				} else {
					if (traceLog.isEnabled(Level.VERBOSE)) {
						traceLog.log(Level.VERBOSE, "Signing key is in use. Not deleting: " + key);
					}
				}
			} finally {
				ps.close();
			}
		} catch (SQLException se) {
			if (traceLog.isEnabled(Level.VERBOSE)) {
				traceLog.log(Level.ERROR, "Error deleting signing key: " + key, se);
			}
			// The failure is audited with the key's typed GUID before the SQLException is wrapped
			// and rethrown.
			auditLog.logSystemEvent(SystemActionKey.DELETE_SIGNING_KEY, Result.FAIL, 
					ReasonKey.UNEXPECTED_EXCEPTION, se, key.getGuid().getTypedGuid());
			throw new UnexpectedDataStoreException(se);
		} finally {
			releaseConnection(c);
		}
	}
	
	/**
	 * Each argument narrows the query only when set: null leaves node and dates open, and
	 * Long.MIN_VALUE leaves a serial bound open. startSerial bounds START_SERIAL and endSerial
	 * bounds END_SERIAL, so only keys lying wholly inside the range match. Example: with 100 and
	 * 200, a key covering 100 to 150 matches, but keys covering 50 to 150 or 150 to 250 do not.
	 * The start date is inclusive and the end date exclusive.
	 */
	public SigningKey[] getSigningKeys(final String nodeIp, final int logType, 
			final long startSerial, final long endSerial, final Date startDate, final Date endDate) 
			throws InsufficientPrivilegeException, UnexpectedDataStoreException	{
		if (!authz.isSystemOrSuperAdmin()) {
			traceLog.log(Level.ERROR, "Caller do not have sufficient privileges to retrieve signing keys");
			throw new InsufficientPrivilegeException("Insufficient privilege to retriev signing keys");
		}
		// The always-true '1' = '1' lets every optional filter below start with AND.
		final StringBuilder sql = new StringBuilder(
			"SELECT ID, START_TIME, START_SERIAL, END_SERIAL, SERVER_NODE_IP, INSTANCE_ID, LOG_TYPE, SEED_DATA"
			+ " FROM IMS_LOG_KEYS WHERE '1' = '1'");	
		final List<Object> args = new ArrayList<Object>();
		// Append the log table type
		sql.append(" AND LOG_TYPE = ?");
		// The log type filter is always applied, unlike the optional filters that follow.
		args.add(new Integer(logType));
		
		// Append log key for the same appliance
		if (nodeIp != null) {
			sql.append(" AND SERVER_NODE_IP = ?");
			args.add(nodeIp);
		}
		
		if(startSerial > Long.MIN_VALUE) {
			sql.append(" AND START_SERIAL >= ?");
			args.add(new Long(startSerial));
		}
		if(endSerial > Long.MIN_VALUE) {
			sql.append(" AND END_SERIAL <= ?");
			args.add(new Long(endSerial));
		}
		// Append start date for log entries, if present
		if (startDate != null) {
			sql.append(" AND START_TIME >= ?");
			args.add(TimestampHelper.normalize(startDate));
		}
		if (endDate != null) {
			sql.append(" AND START_TIME < ?");
			args.add(TimestampHelper.normalize(endDate));
		}
		// Order by the start time
		sql.append(" ORDER BY START_TIME");
		if (traceLog.isEnabled(Level.VERBOSE) ) {
			traceLog.log(Level.VERBOSE, "Retrieving signing key. Node IP: "
				+ nodeIp + ", log type: " + logType + ", start serial: " + startSerial + ", end serial: " + endSerial + ", start date: " + startDate +
				", end date: " + endDate);
		}
		
		// Column indexes follow this SELECT list, where LOG_TYPE is seventh, not the INSERT order
		// used in addSigningKey.
		@SuppressWarnings("unchecked")
		final List<SigningKey> vals = getJdbcTemplate().query(sql.toString(), args.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int index) throws SQLException {
				final SigningKey key = new SigningKey();
				key.setGuid(new IMSGUID(rs.getString(1)));
				key.setStartTime(TimestampHelper.denormalize(rs.getTimestamp(2)).getTime());
				key.setStartSerial(rs.getLong(3));
				key.setEndSerial(rs.getLong(4));
				key.setNodeIp(rs.getString(5));
				key.setInstanceId(new IMSGUID(rs.getString(6)));
				// An ordinal that no LogType uses leaves the key's type null instead of failing.
				key.setType(getType(rs.getInt(7)));
				key.setSeedData(rs.getString(8).getBytes());
				return key;
			}
		});		
		if (vals == null) {
			traceLog.log(Level.VERBOSE, "No signing keys matching the input arguments");
			return new SigningKey[0];
		}
		if (traceLog.isEnabled(Level.VERBOSE) ) {
			traceLog.log(Level.VERBOSE, "Found " + vals.size() + " matching the input arguments");	
		}
		// No matching rows yields an empty array, and results stay in START_TIME order.
		return vals.toArray(new SigningKey[0]);

	}
	
	/**
	 * Looks first in the audit log table chosen by type ordinal, then in the signing keys table.
	 * Returns Long.MIN_VALUE when neither holds a serial for the node, the same sentinel
	 * getSigningKeys treats as no bound.
	 */
	public long getLastSerial(final LogType type, final String nodeIp)
		throws InsufficientPrivilegeException, UnexpectedDataStoreException {
		if (!authz.isSystemOrSuperAdmin()) {
			traceLog.log(Level.ERROR, "Caller do not have sufficient privileges to get the last serial number");
			throw new InsufficientPrivilegeException("Insufficient privilege to retrieve last serial number");
		}
		final String tableName = LoggingConfigName.AUDIT_LOG_TABLES[type.ordinal()];
		if (traceLog.isEnabled(Level.VERBOSE)) {
			traceLog.log(Level.VERBOSE, "Checking the last used serial number for table: "
				+ tableName + ", and server node: " + nodeIp);
		}
		long serial = Long.MIN_VALUE;
		final Connection c = getConnection();
		try {
			// The table name comes from configuration and is concatenated into the SQL, because
			// JDBC parameters cannot bind identifiers; only the node IP is bound.
			PreparedStatement ps = c.prepareStatement("SELECT MAX(SERIAL) FROM " + tableName + " WHERE "
			    + "SERVER_NODE_IP = ?");
			try {
				ps.setString(1, nodeIp);
				ResultSet rs = ps.executeQuery();
				try {
					if (rs.next()) {
						serial = rs.getLong(1);
						// MAX over no rows returns one row holding NULL, and getLong turns NULL
						// into 0, so wasNull is what tells "no entries" from a real serial of 0.
						if (rs.wasNull()) {
							serial = Long.MIN_VALUE;
						}
					}
				} finally {
				    rs.close();
				}
			} finally {
				ps.close();
			}

			// If the log table has no entries for this node (possibly log deletion),
			// fall back to the highest end serial recorded in the signing keys table
			if (serial == Long.MIN_VALUE) {
				// Used when the log table has no rows for the node. The highest END_SERIAL of that
				// node's keys for this type then gives the last serial.
				ps = c.prepareStatement("SELECT MAX(END_SERIAL) FROM IMS_LOG_KEYS WHERE "
					    + "SERVER_NODE_IP = ? AND LOG_TYPE = ?");
				try {
					ps.setString(1, nodeIp);
					ps.setInt(2, type.ordinal());
					ResultSet rs = ps.executeQuery();
					try {
						if (rs.next()) {
							serial = rs.getLong(1);
							if (rs.wasNull()) {
								serial = Long.MIN_VALUE;
							}
						}
					} finally {
						rs.close();
					}
				} finally {
					ps.close();
				}
			}
			
		} catch(SQLException se) {
			if (traceLog.isEnabled(Level.VERBOSE)) {
				traceLog.log(Level.ERROR, "Error finding the last used serial number for table: "
					+ tableName, se);
			}
			throw new UnexpectedDataStoreException(se);
		} finally {
			releaseConnection(c);
		}
		if (traceLog.isEnabled(Level.VERBOSE)) {
			traceLog.log(Level.VERBOSE, "Returning maximum serial value for the log table: " + type + 
					", last serial: " + serial);
		}
		return serial;
	}	
	
	/**
	 * Unlike the other methods, it performs no privilege check. Returns epoch milliseconds of the
	 * newest LOCAL_LOG_TIME for the node, or 0 when the table holds no rows for it.
	 */
	public long getLastLogEntryTime(final LogType type, final String nodeIp)
		throws UnexpectedDataStoreException {
		final String tableName = LoggingConfigName.AUDIT_LOG_TABLES[type.ordinal()];
		if (traceLog.isEnabled(Level.VERBOSE)) {
			traceLog.log(Level.VERBOSE, "Checking the time of the last log entry for table: "
				+ tableName + ", and server node: " + nodeIp);
		}
		long logTime = 0;
		final Connection c = getConnection();
		try {
			final PreparedStatement ps =
			        c.prepareStatement("SELECT MAX(LOCAL_LOG_TIME) FROM " + tableName + " WHERE "
			            + "SERVER_NODE_IP = ?");
			try {
				ps.setString(1, nodeIp);
				final ResultSet rs = ps.executeQuery();
				try {
					if (rs.next()) {
						final Timestamp time = rs.getTimestamp(1);
						// A NULL from MAX over no rows leaves logTime at 0.
						if (!rs.wasNull()) {
							logTime = time.getTime();							
						}
					}
				} finally {
				    rs.close();
				}
			} finally {
				ps.close();
			}
		} catch(SQLException se) {
			if (traceLog.isEnabled(Level.VERBOSE)) {
				traceLog.log(Level.ERROR, "Error finding the time of the last log entry for table: "
					+ tableName, se);
			}
			throw new UnexpectedDataStoreException(se);
		} finally {
			releaseConnection(c);
		}
		if (traceLog.isEnabled(Level.VERBOSE)) {
			traceLog.log(Level.VERBOSE, "Returning the time of the last log entry for table: " + type + 
					", last entry log time: " + logTime);
		}
		return logTime;
	}
	
	/**
	 * Rewrites only END_SERIAL, matched by the key's ID, in a new transaction. An ID with no
	 * stored row updates nothing and raises no error.
	 */
	public void setLastSerial(final SigningKey signingKey) throws InsufficientPrivilegeException, 
			UnexpectedDataStoreException {
		if (!authz.isSystemOrSuperAdmin()) {
			traceLog.log(Level.ERROR, "Caller do not have sufficient privileges to update the signing key");
			throw new InsufficientPrivilegeException("Insufficient privilege to update the signing key");
		}
		if (traceLog.isEnabled(Level.VERBOSE)) {
			traceLog.log(Level.ERROR, "Updating last serial of signing key: " + signingKey);
		}
		final String sql = "UPDATE IMS_LOG_KEYS SET END_SERIAL = ? WHERE ID = ?";
		this.transactionTemplate.execute(new TransactionCallback() {
			public Object doInTransaction(final TransactionStatus st) {
				try {
					LogKeyManagerSQL.this.getJdbcTemplate().update(sql, new Object[] {
						new Long(signingKey.getEndSerial()), signingKey.getGuid().getId()
					});
				} catch (DataAccessException e) {
					if (LogKeyManagerSQL.traceLog.isEnabled(Level.VERBOSE)) {
						LogKeyManagerSQL.traceLog.log(Level.ERROR, "Error setting/updating last serial number", e);
					}
					throw new UnexpectedDataStoreException(e);
				}
				return null;
			}
		});
	}
	
	/** Helper method. Given an ordinal number of a type,
	 * returns the LogType that uses this ordinal.
	 * @param ordinal the ordinal number of the type (as returned by the ordinal() method).
	 * @return The LogType instance, or null if no type has this ordinal.*/
	private LogType getType(final int ordinal) {
		// Scans the constants instead of indexing values(), so an out-of-range ordinal returns
		// null instead of throwing ArrayIndexOutOfBoundsException.
		for (LogType type: LogType.values()) {
			if (type.ordinal() == ordinal) {
				return type;
			}
		}
		return null;		
	}
}
