/*
 * Stores, prunes and queries tamper-evident logging signing keys in the IMS_LOG_KEYS table, and
 * reads the newest serial and entry time of the per-type audit log tables for one server node.
 * Each data method except getLastLogEntryTime and getLogScanTime first requires a system or
 * super-admin caller through the injected Authorization. Inserts and end-serial updates run
 * through a TransactionTemplate, while the delete and the serial and time reads use a raw
 * Connection from JdbcDaoSupport that is released in a finally block. setAuthorization and
 * setTransactionManager must be called before use, because authz and transactionTemplate start
 * null. getLastSerial records how long its full table scan took, and getLogScanTime reports it
 * later.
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

public final class LogKeyManagerSQL extends JdbcDaoSupport implements LogKeyManagerDAO
{
	/**
	 * Milliseconds taken by the most recent full MAX(SERIAL) scan in getLastSerial. It is one
	 * value per instance, overwritten by each scan, and stays -1 until the first one runs.
	 */
	private long scantime = -1;

	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(LogKeyManagerSQL.class);

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(LogKeyManagerSQL.class);

	private Authorization authz;

	private TransactionTemplate transactionTemplate;

	public void setAuthorization(Authorization authz)
	{
		this.authz = authz;
	}

	public void setTransactionManager(PlatformTransactionManager tm)
	{
		transactionTemplate = new TransactionTemplate(tm);
		// REQUIRES_NEW suspends any caller transaction, so a key insert or end-serial update
		// commits or rolls back on its own.
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
	}

	/**
	 * Inserts the key as a new row. A key without a GUID gets a fresh IMSGUID set on the passed
	 * object, so the caller sees the stored id afterwards. The log type is stored as its enum
	 * ordinal, which getType maps back on read.
	 */
	public void addSigningKey(final SigningKey signingKey) throws InsufficientPrivilegeException, UnexpectedDataStoreException
	{
		if (!authz.isSystemOrSuperAdmin())
		{
			TRACE_LOG.log(Level.ERROR, "Caller do not have sufficient privileges to add signing key");
			throw new InsufficientPrivilegeException("Insufficient privilege to add signing key");
		}

		transactionTemplate.execute(new TransactionCallback<Object>()
			{
				public Object doInTransaction(TransactionStatus status)
				{
					GUID guid = signingKey.getGuid();
					long start = signingKey.getStartTime();

					if (guid == null)
					{
						// generate new guid
						guid = new IMSGUID();
						signingKey.setGuid(guid);
					}

					if (TRACE_LOG.isEnabled(Level.VERBOSE))
						TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Adding signing key: ").append(signingKey).toString());

					String seedDataStr = null;

					// new String(byte[]) uses the platform default charset. mapRow in
					// getSigningKeys reverses it with getBytes(), so both sides must run with the
					// same charset for the seed bytes to round-trip.
					seedDataStr = new String(signingKey.getSeedData());

					try
					{
						// The start time goes through TimestampHelper.normalize here and
						// denormalize in getSigningKeys, so the two must stay paired.
						getJdbcTemplate().update("INSERT INTO IMS_LOG_KEYS (ID, START_TIME, START_SERIAL, END_SERIAL, LOG_TYPE, " +
								"SERVER_NODE_IP, INSTANCE_ID, SEED_DATA) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] {
								guid.getId(),
								TimestampHelper.normalize(new Date(start)),
								Long.valueOf(signingKey.getStartSerial()),
								Long.valueOf(signingKey.getEndSerial()),
								Integer.valueOf(signingKey.getType().ordinal()),
								signingKey.getNodeIp(),
								signingKey.getInstanceId().getId(),
								seedDataStr
						});
					}
					catch (DataAccessException e)
					{
						if (TRACE_LOG.isEnabled(Level.ERROR))
							TRACE_LOG.log(Level.ERROR, new StringBuilder("Error adding signing key: ").append(signingKey.getGuid()).toString(), e);
						// doInTransaction declares no checked exceptions, so this exception is
						// unchecked. Throwing it out of the callback makes the TransactionTemplate
						// roll back the new transaction.
						throw new UnexpectedDataStoreException(e);
					}
					return null;
				}
			}
		);
	}

	/**
	 * Deletes the key by ID, but a row whose START_SERIAL equals the highest START_SERIAL for the
	 * key's log type and node survives. For example, with start serials 1, 1001 and 2001, removing
	 * the 2001 key affects 0 rows and is only traced, while removing the 1 key deletes it and
	 * writes an audit event.
	 */
	public void removeSigningKey(SigningKey signingKey) throws InsufficientPrivilegeException, UnexpectedDataStoreException
	{
		if (!authz.isSystemOrSuperAdmin())
		{
			TRACE_LOG.log(Level.ERROR, "Caller do not have sufficient privileges to remove signing key");
			throw new InsufficientPrivilegeException("Insufficient privilege to remove signing key");
		}

		// The connection comes from the DAO's DataSource. The outer finally returns it even when
		// preparing or executing the statement fails.
		Connection connection = this.getConnection();

		try
		{
			PreparedStatement stmt = connection.prepareStatement("DELETE FROM IMS_LOG_KEYS WHERE ID = ? AND ID NOT IN " +
				"(SELECT ID FROM IMS_LOG_KEYS WHERE START_SERIAL IN " +
				"(SELECT MAX(START_SERIAL) FROM IMS_LOG_KEYS WHERE LOG_TYPE = ? AND SERVER_NODE_IP = ?))");

			try
			{
				if (TRACE_LOG.isEnabled(Level.VERBOSE))
					TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Deleting signing key: ").append(signingKey).toString());

				stmt.setString(1, signingKey.getGuid().getId());
				stmt.setInt(2, signingKey.getType().ordinal());
				stmt.setString(3, signingKey.getNodeIp());
				
				// Zero affected rows covers both a protected current key and an ID that does not
				// exist. Neither case is audited.
				if (stmt.executeUpdate() > 0)
				{
					AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_SIGNING_KEY,
						signingKey.getGuid().getTypedGuid());
				}
				else if (TRACE_LOG.isEnabled(Level.VERBOSE))
					TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Signing key is in use. Not deleting: ").append(signingKey).toString());
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, new StringBuilder("Error deleting signing key: ").append(signingKey).toString(), e);

			// The failure is audited with the exception before being rethrown as a data-store
			// error.
			AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_SIGNING_KEY,
				Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, signingKey.getGuid().getTypedGuid());

			throw new UnexpectedDataStoreException(e);
		}
		finally
		{
			releaseConnection(connection);
		}
	}

	public SigningKey[] getSigningKeys(String nodeIp, int type, long startSerial, long endSerial, Date startDate, Date endDate)
		throws InsufficientPrivilegeException, UnexpectedDataStoreException
	{
		if (!authz.isSystemOrSuperAdmin())
		{
			TRACE_LOG.log(Level.ERROR, "Caller do not have sufficient privileges to retrieve signing keys");
			throw new InsufficientPrivilegeException("Insufficient privilege to retriev signing keys");
		}

		StringBuilder query = new StringBuilder("SELECT ID, START_TIME, START_SERIAL, END_SERIAL, SERVER_NODE_IP, ");
		// The constant-true '1' = '1' lets every following filter be appended with a leading AND.
		query.append("INSTANCE_ID, LOG_TYPE, SEED_DATA FROM IMS_LOG_KEYS WHERE '1' = '1'");
		List<Object> args = new ArrayList<Object>();

		query.append(" AND LOG_TYPE = ?");
		args.add(new Integer(type));

		if (nodeIp != null)
		{
			query.append(" AND SERVER_NODE_IP = ?");
			args.add(nodeIp);
		}

		if (startSerial > Long.MIN_VALUE)
		{
			query.append(" AND START_SERIAL >= ?");
			args.add(new Long(startSerial));
		}

		if (endSerial > Long.MIN_VALUE)
		{
			query.append(" AND END_SERIAL <= ?");
			args.add(new Long(endSerial));
		}

		if (startDate != null)
		{
			query.append(" AND START_TIME >= ?");
			args.add(TimestampHelper.normalize(startDate));
		}

		if (endDate != null)
		{
			// The start date is inclusive and the end date exclusive, so adjacent date ranges do
			// not return the same key twice.
			query.append(" AND START_TIME < ?");
			args.add(TimestampHelper.normalize(endDate));
		}

		// We want ordering by start time
		query.append(" ORDER BY START_TIME");

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Retrieving signing key. Node IP: ").
				append(nodeIp).append(", log type: ").append(type).
				append(", start serial: ").append(startSerial).
				append(", end serial: ").append(endSerial).
				append(", start date: ").append(startDate).
			    append(", end date: ").append(endDate).toString());

		List<SigningKey> entries = this.getJdbcTemplate().query(query.toString(), args.toArray(), new RowMapper()
			{
				public Object mapRow(ResultSet rs, int i) throws SQLException
				{
					SigningKey signingKey = new SigningKey();

					signingKey.setGuid(new IMSGUID(rs.getString(1)));
					signingKey.setStartTime(TimestampHelper.denormalize(rs.getTimestamp(2)).getTime());
					signingKey.setStartSerial(rs.getLong(3));
					signingKey.setEndSerial(rs.getLong(4));
					signingKey.setNodeIp(rs.getString(5));
					signingKey.setInstanceId(new IMSGUID(rs.getString(6)));
					// An ordinal that matches no LogType yields a key with a null type instead of
					// an exception.
					signingKey.setType(getType(rs.getInt(7)));
					signingKey.setSeedData(rs.getString(8).getBytes());
				    return signingKey;
				}
			}
		);

		// An empty match is returned as a zero-length array, never null.
		if (entries == null)
		{
			TRACE_LOG.log(Level.VERBOSE, "No signing keys matching the input arguments");
			return new SigningKey[0];	
		}

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Found ").
				append(entries.size()).append(" matching the input arguments").toString());

		return entries.toArray(new SigningKey[0]);
	}

	/**
	 * With logFullScanNeeded, takes MAX(SERIAL) from the node's rows in the type's audit table. If
	 * that scan is skipped or finds nothing, it falls back to the highest END_SERIAL among the
	 * node's signing keys of that type. Example: audit table max 1200 returns 1200; empty table
	 * with key end serials 500 and 1000 returns 1000; no data anywhere returns Long.MIN_VALUE.
	 */
	public long getLastSerial(LogType type, String nodeIp, boolean logFullScanNeeded) throws InsufficientPrivilegeException, UnexpectedDataStoreException
	{
		if (!authz.isSystemOrSuperAdmin())
		{
			TRACE_LOG.log(Level.ERROR, "Caller do not have sufficient privileges to get the last serial number");
			throw new InsufficientPrivilegeException("Insufficient privilege to retrieve last serial number");
		}

		// The table is picked by the LogType ordinal. Its name is concatenated into the SQL
		// because identifiers cannot be bound as parameters.
		String table = LoggingConfigName.AUDIT_LOG_TABLES[type.ordinal()];

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Checking the last used serial number for table: ").
				append(table).append(", and server node: ").append(nodeIp).toString());

		long serial = Long.MIN_VALUE;
		Connection connection = this.getConnection();

		try
		{
			long scanStartTime = System.currentTimeMillis();
					
			if (logFullScanNeeded)
			{
				PreparedStatement stmt = connection.prepareStatement(
					new StringBuilder("SELECT MAX(SERIAL) FROM ").append(table).append(" WHERE SERVER_NODE_IP = ?").toString()
					);
				try
				{
					stmt.setString(1, nodeIp);
					ResultSet rs = stmt.executeQuery();
					try
					{
						if (rs.next())
						{
							serial = rs.getLong(1);

							// getLong returns 0 for SQL NULL, which MAX gives on no rows. wasNull
							// keeps that case from being read as serial 0.
							if (rs.wasNull())
								serial = Long.MIN_VALUE;
						}
					}
					finally
					{
						rs.close();
					}
				}
				finally
				{
					stmt.close();
					
					// Timed inside finally, so scantime is updated even when the query throws. The
					// figure covers preparing, executing, reading and closing.
					long scanEndTime = System.currentTimeMillis();

					scantime = scanEndTime - scanStartTime;
				}
			}

			// We haven't found the last serial from the data, now check from the signing keys of the node
			if (serial == Long.MIN_VALUE)
			{
				PreparedStatement stmt = connection.prepareStatement(
					"SELECT MAX(END_SERIAL) FROM IMS_LOG_KEYS WHERE SERVER_NODE_IP = ? AND LOG_TYPE = ?");
				try
				{
					stmt.setString(1, nodeIp);
					stmt.setInt(2, type.ordinal());
					ResultSet rs = stmt.executeQuery();
					try
					{
						if (rs.next())
						{
							serial = rs.getLong(1);

							if (rs.wasNull())
								serial = Long.MIN_VALUE;
						}
					}
					finally
					{
						rs.close();
					}

				}
				finally
				{
					stmt.close();
				}
			}
		}
		catch (SQLException e)
		{
			if (TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR, new StringBuilder("Error finding the last used serial number for table: ").append(table).toString(), e);

			throw new UnexpectedDataStoreException(e);
		}
		finally
		{
			releaseConnection(connection);
		}

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Returning maximum serial value for the log table: ").
				append(type).append(", last serial: ").append(serial).toString());

		return serial;
	}

	/**
	 * Returns -1 until getLastSerial has run a full scan on this instance.
	 */
	public long getLogScanTime()
	{
		return this.scantime;
	}

	/**
	 * Returns the latest LOCAL_LOG_TIME, in epoch milliseconds, among the node's rows in the
	 * type's audit table, or 0 when there are none. This method makes no privilege check.
	 */
	public long getLastLogEntryTime(LogType type, String nodeIp) throws UnexpectedDataStoreException
	{
		String table = LoggingConfigName.AUDIT_LOG_TABLES[type.ordinal()];

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Checking the time of the last log entry for table: ").
				append(table).append(", and server node: ").append(nodeIp).toString());

		long time = 0L;
		Connection connection = this.getConnection();

		try
		{
			PreparedStatement stmt = connection.prepareStatement(
				new StringBuilder("SELECT MAX(LOCAL_LOG_TIME) FROM ").append(table).append(" WHERE SERVER_NODE_IP = ?").toString()
				);
			try
			{
				stmt.setString(1, nodeIp);
				ResultSet rs = stmt.executeQuery();
				try
				{
					if (rs.next())
					{
						Timestamp ts = rs.getTimestamp(1);

						// MAX over no rows is NULL. In that case time keeps its initial 0 rather
						// than dereferencing a null Timestamp.
						if (!rs.wasNull())
							time = ts.getTime();
					}
				}
				finally
				{
					rs.close();
				}
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
				if (TRACE_LOG.isEnabled(Level.ERROR))
					TRACE_LOG.log(Level.ERROR, new StringBuilder("Error finding the time of the last log entry for table: ").append(table).toString(), e);

			throw new UnexpectedDataStoreException(e);
		}
		finally
		{
			releaseConnection(connection);
		}

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Returning the time of the last log entry for table: ").
				append(type).append(", last entry log time: ").append(time).toString());

		return time;
	}

	/**
	 * Overwrites END_SERIAL of the row with the key's ID in its own transaction. An ID with no row
	 * updates nothing and raises no error.
	 */
	public void setLastSerial(final SigningKey signingKey) throws InsufficientPrivilegeException, UnexpectedDataStoreException
	{
		if (!authz.isSystemOrSuperAdmin())
		{
			TRACE_LOG.log(Level.ERROR, "Caller do not have sufficient privileges to update the signing key");
			throw new InsufficientPrivilegeException("Insufficient privilege to update the signing key");
		}

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
			TRACE_LOG.log(Level.VERBOSE, new StringBuilder("Updating last serial of signing key: ").append(signingKey).toString());

		transactionTemplate.execute(new TransactionCallback<Object>()
			{
				public Object doInTransaction(TransactionStatus status)
				{
					try
					{
						getJdbcTemplate().update(
							"UPDATE IMS_LOG_KEYS SET END_SERIAL = ? WHERE ID = ?",
								new Object[]
								{
									Long.valueOf(signingKey.getEndSerial()),
									signingKey.getGuid().getId()
								});
					}
					catch (DataAccessException e)
					{
						if (TRACE_LOG.isEnabled(Level.ERROR))
							TRACE_LOG.log(Level.ERROR, "Error setting/updating last serial number", e);
						throw new UnexpectedDataStoreException(e);
					}
					return null;
				}
			}
		);
	}

	/**
	 * Linear search mapping a stored ordinal back to its LogType. It returns null for an
	 * out-of-range value, where indexing values() directly would throw.
	 */
	private LogType getType(int type)
	{
		LogType[] types = LogType.values();

		for (LogType t : types)
			if (t.ordinal() == type)
				return t;

		return null;
	}
}
