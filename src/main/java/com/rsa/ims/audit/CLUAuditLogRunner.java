/*
 * Copies rows from the three CLU audit tables into log4j loggers, checks each row's HMAC signature
 * and then deletes the copied rows. startBatchJob loads the data source, a decryption key and the
 * log key manager, reads the configured levels, and only then builds one row handler per table,
 * whose constructor needs all of these. copyLogs passes the rows of a time-bounded query to a
 * handler; the base handler reads the shared columns while feeding each value to an HMAC, the
 * subclass reads its own columns the same way, and copyRow compares the result with the stored
 * signature before logging. Handler counters and the job status carry results back to
 * startBatchJob.
 */
package com.rsa.ims.audit;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.LogType;
import com.rsa.ims.logging.auditsys.ActionKey;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.events.AdminLogEvent;
import com.rsa.ims.logging.auditsys.events.AuthnLogEvent;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;
import com.rsa.ims.logging.auditsys.simple.SimpleAgentDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleAuthnPolicyDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.config.LoggingConfigName;
import com.rsa.ims.logging.tamper.SigningKey;
import com.rsa.ims.logging.tamper.dal.LogKeyManagerDAO;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.utils.DatabaseCryptoKey;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Batch job that copies CLU audit log entries into the audit logs, verifying their signatures.
 */
public class CLUAuditLogRunner extends BatchJobRunner
{
	/**
	 * Maps a configured level index to a level by position, from 0 for FATAL to 4 for VERBOSE, as
	 * used by convertLevel.
	 */
	private static final Level LEVEL_VALUE[] = { Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.VERBOSE };

	/** Trace logger for this class */
	private static final TraceLog trace = TraceLog.getTraceLogger(CLUAuditLogRunner.class);

	/** Audit logger for this class */
	private static final AuditLog auditLog = AuditLogFactory.getLog(CLUAuditLogRunner.class);

	/** JDBC template for executing data access queries */
	private JdbcTemplate jdbcTemplate;

	/** Database encryption/decryption key */
	private DatabaseCryptoKey dck;

	/** Log signing key manager */
	private LogKeyManagerDAO logKeyManager;

	/** The batch job */
	private BatchJob batchJob;

	/** Admin audit log level */
	private Level adminLogLevel = Level.INFO;

	/** Runtime audit log level */
	private Level runtimeLogLevel = Level.INFO;

	/** System log level */
	private Level systemLogLevel = Level.WARN;

	/**
	 * @see com.rsa.batchjob.common.BatchJobRunner#checkAddJobPermission()
	 */
	@Override
	public void checkAddJobPermission() throws InsufficientPrivilegeException
	{
		// Scheduling, like cancelling and deleting below, is allowed only when the current
		// authorization is system or super admin; otherwise the attempt is traced and an
		// InsufficientPrivilegeException with code INSUFFICIENT_PRIVILEGE is thrown.
		if (!batchJobHelper.getAuthorization().isSystemOrSuperAdmin()) {
			trace.log(Level.ERROR, "Insufficient privilege to schedule CLU audit log job");
			throw new InsufficientPrivilegeException("Insufficient privilege to schedule CLU audit log job",
					"INSUFFICIENT_PRIVILEGE", null);
		}
	}

	/**
	 * @see com.rsa.batchjob.common.BatchJobRunner#checkCancelPermission()
	 */
	@Override
	public void checkCancelPermission() throws InsufficientPrivilegeException
	{
		if (!batchJobHelper.getAuthorization().isSystemOrSuperAdmin()) {
			trace.log(Level.ERROR, "Insufficient privilege to cancel CLU audit log job");
			throw new InsufficientPrivilegeException("Insufficient privilege to cancel CLU audit log job",
					"INSUFFICIENT_PRIVILEGE", null);
		}
	}

	/**
	 * @see com.rsa.batchjob.common.BatchJobRunner#checkDeletePermission()
	 */
	@Override
	public void checkDeletePermission() throws InsufficientPrivilegeException
	{
		if (!batchJobHelper.getAuthorization().isSystemOrSuperAdmin()) {
			trace.log(Level.ERROR, "Insufficient privilege to delete CLU audit log job");
			throw new InsufficientPrivilegeException("Insufficient privilege to delete CLU audit log job",
					"INSUFFICIENT_PRIVILEGE", null);
		}
	}

	/**
	 * @see com.rsa.batchjob.common.BatchJobRunner#runAsSystem()
	 */
	@Override
	public boolean runAsSystem()
	{
		// The job runs under the system identity rather than the scheduling user.
		return true;
	}

	/**
	 * @see com.rsa.batchjob.common.BatchJobRunner#cleanup()
	 */
	@Override
	public void cleanup() throws Exception
	{
		// Nothing to do
	}

	/**
	 * @see com.rsa.batchjob.common.BatchJobRunner#requireTransaction()
	 */
	@Override
	public boolean requireTransaction()
	{
		return false;
	}

	/**
	 * @see com.rsa.batchjob.common.BatchJobRunner#validate()
	 */
	@Override
	public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
	{
		// Nothing to do
	}

	/**
	 * @see com.rsa.batchjob.common.BatchJobRunner#startBatchJob()
	 */
	@Override
	public byte startBatchJob() throws Exception
	{
		trace.log(Level.INFO, "Starting CLU audit log job");

		batchJob = getBatchJob();
		// Progress is counted in four steps: setup finishes step 1 and each of the three table
		// copies finishes one more, so the count reaches 4 only after the system table.
		batchJob.setTotalNumber(4);
		refreshProgress();

		// Any failure while looking up the data source, the key or the key manager ends the job at
		// once with return code 3, after a failed system audit event and the error message are
		// recorded; no table is touched.
		try {
			trace.log(Level.VERBOSE, "Retrieving data source");
			DataSource dataSource = (DataSource) ComponentUtils.getBean("DataSource");
			jdbcTemplate = new JdbcTemplate(dataSource);
			// Asks the driver to fetch rows in batches of 1000 while the handler walks the result.
			jdbcTemplate.setFetchSize(1000);

			trace.log(Level.VERBOSE, "Retrieving decryption key");
			ManagedKey managedKey = KeyManagerUtils.getKey("com.ims.configuration", null,
					"com.rsa.ims.security.crypto.DataEnciphermentKey");
			CryptoFactory cryptoFactory = (CryptoFactory) ComponentUtils.getBean("CryptoFactory");
			DataEnciphermentKey dataKey = cryptoFactory.constructDataEnciphermentKey(managedKey.getKey());
			// The same key serves both constructor arguments; the handlers use it to decrypt each
			// signing key's seed data.
			dck = new DatabaseCryptoKey(dataKey, dataKey);

			trace.log(Level.VERBOSE, "Retrieving log key manager");
			logKeyManager = (LogKeyManagerDAO) ComponentUtils.getBean("LogKeyManager");
		} catch (Throwable e) {
			trace.log(Level.ERROR, "Error starting job", e);
			auditLog.logSystemEvent(SystemActionKey.CLU_AUDIT_LOG_COPY, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
					"ALL");
			getBatchJob().setErrorMessage(e.getMessage());
			return 3;
		}

		// Levels must be loaded before the handlers are built below, because each handler's
		// constructor copies the admin, runtime or system level when it is created.
		retrieveLogLevels();

		trace.log(Level.VERBOSE, "Starting CLU audit log copying");
		batchJob.setFinishedNumber(1);
		refreshProgress();

		// Cancellation is checked only between tables, so a table already being copied runs to its
		// end and its rows are deleted before return code 6.
		if (isJobCanceled()) {
			trace.log(Level.WARN, "CLU audit log copy job cancelled");
			return 6;
		}
		// The handler is constructed here, so a failure reading signing keys or creating the
		// digest propagates out of startBatchJob instead of being caught inside copyLogs.
		copyLogs(LogType.CLU_ADMIN, new AdminRowCallbackHandler());

		batchJob.setFinishedNumber(2);
		refreshProgress();

		if (isJobCanceled()) {
			trace.log(Level.WARN, "CLU audit log copy job cancelled");
			return 6;
		}
		copyLogs(LogType.CLU_RUNTIME, new RuntimeRowCallbackHandler());

		batchJob.setFinishedNumber(3);
		refreshProgress();

		if (isJobCanceled()) {
			trace.log(Level.WARN, "CLU audit log copy job cancelled");
			return 6;
		}
		copyLogs(LogType.CLU_SYSTEM, new SystemRowCallbackHandler());

		batchJob.setFinishedNumber(4);
		refreshProgress();

		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, "Done with CLU audit log copying: " + batchJob.getStatus());
		}

		// copyLogs sets status 3 when any table fails; that case returns 7 even if the other
		// tables were copied, and a run with no failure returns 2.
		if (batchJob.getStatus() == 3) {
			return 7;
		}

		return 2;
	}

	/**
	 * Reads the configured audit and system log levels, keeping the defaults on failure.
	 */
	private void retrieveLogLevels()
	{
		// A missing entry yields null and falls back to the default in convertLevel; an exception,
		// such as a value that is not an Integer, abandons the remaining assignments and keeps the
		// field values already held.
		try {
			trace.log(Level.VERBOSE, "Retrieving current audit log level settings");

			ConfigurationService configService = ComponentUtils.getBean(ConfigurationService.class);
			Map configuration = configService.getConfiguration(HomeInstanceID.get().getTypedGuid(), "ims.logging.level");

			adminLogLevel = convertLevel((Integer) configuration.get("ims.logging.level.audit.admin"), Level.INFO);
			runtimeLogLevel = convertLevel((Integer) configuration.get("ims.logging.level.audit.runtime"), Level.INFO);
			systemLogLevel = convertLevel((Integer) configuration.get("ims.logging.level.system"), Level.WARN);
		} catch (Exception e) {
			// Ignored; use default levels
		}

		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, "Admin log level: " + adminLogLevel.getName());
			trace.log(Level.VERBOSE, "Runtime log level: " + runtimeLogLevel.getName());
			trace.log(Level.VERBOSE, "System log level: " + systemLogLevel.getName());
		}
	}

	/**
	 * @param value configured level index
	 * @param defaultLevel level used when the value is missing or out of range
	 * @return the matching level
	 */
	private Level convertLevel(Integer value, Level defaultLevel)
	{
		// Example: 2 gives LEVEL_VALUE[2], WARN; null, -1 or 5 fall outside 0..4 and give
		// defaultLevel.
		if ((value != null) && (value.intValue() >= 0) && (value.intValue() < LEVEL_VALUE.length)) {
			return LEVEL_VALUE[value.intValue()];
		}

		return defaultLevel;
	}

	/**
	 * Copies the entries of one CLU audit log table and then deletes them.
	 *
	 * @param logType type of the log table
	 * @param handler handler that copies each row
	 */
	private void copyLogs(LogType logType, AuditRowCallbackHandler handler)
	{
		// The table name comes from a list indexed by the log type's ordinal and is concatenated
		// into both SQL statements below.
		String table = LoggingConfigName.AUDIT_LOG_TABLES[logType.ordinal()];

		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, "Copying CLU audit logs from table: " + table);
		}

		try {
			// The window always starts at the epoch, so every row older than the current time is
			// read on each run, not only rows added since an earlier run.
			Date lastTime = new Date(0);
			Date currentTime = new Date();

			// Both bounds are normalized the same way, and logTime serves as the upper bound of
			// both the query and the later delete.
			Timestamp logTime = TimestampHelper.normalize(currentTime);
			Timestamp startTime = TimestampHelper.normalize(lastTime);

			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Copying CLU audit log event from table: " + table + ", starting from: "
						+ lastTime + ", up to: " + currentTime);
			}

			Object params[] = {
					startTime, logTime
			};

			// Rows with UTC_LOG_TIME from the epoch up to but excluding logTime go one at a time
			// to the handler's processRow; rows logged after logTime are neither copied nor
			// deleted and wait for a later run.
			jdbcTemplate.query("SELECT * FROM " + table + " WHERE UTC_LOG_TIME >= ? AND UTC_LOG_TIME < ?", params,
					handler); // NOSONAR

			if (handler.rowsProcessed > 0) {
				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(Level.VERBOSE, "Copied " + handler.rowsProcessed + " entries from CLU audit log table: "
							+ table);
				}

				// A success event is recorded only when rows were copied and none failed the
				// signature check; an empty table records nothing.
				if (handler.tamperedEntries == 0) {
					auditLog.logSystemEvent(SystemActionKey.CLU_AUDIT_LOG_COPY, new String[] {
							table
					});
				}
			}

			/* Logs with errors will be always logged. */
			if (handler.tamperedEntries > 0) {
				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(Level.VERBOSE, "Found " + handler.tamperedEntries
							+ " tampered entries in CLU audit log table: " + table);
				}

				// One failure event per table is recorded however many entries were tampered; the
				// count appears only in the trace.
				auditLog.logSystemEvent(SystemActionKey.CLU_AUDIT_LOG_COPY, Result.FAIL, ReasonKey.SIGNATURE_MISMATCH,
						table);
			}

			/* Delete the entries older than the copy end time. */
			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Deleting log entries from table: " + table + ", upto UTC time: "
						+ currentTime);
			}

			// Deletion uses the same upper bound as the query, so only rows inside the copied
			// window are removed, tampered ones included, which were still written to the loggers.
			jdbcTemplate.update("DELETE FROM " + table + " WHERE UTC_LOG_TIME < ?", new Object[] {
					logTime
			});
		} catch (Throwable e) {
			// A failure in the query or the delete skips the rest of this table but not the other
			// tables; if the query fails partway, the delete is skipped, so rows already logged
			// stay and are copied again on the next run.
			trace.log(Level.ERROR, "Error copying CLU audit logs from table: " + table, e);
			auditLog.logSystemEvent(SystemActionKey.CLU_AUDIT_LOG_COPY, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e,
					table);
			batchJob.setErrorMessage(e.getMessage());
			if (batchJob.getStatus() != 3) {
				batchJob.setStatus((byte) 3);
			}
		}
	}

	/**
	 * Reads CLU audit log rows, verifies their signatures and writes them to the matching logger.
	 */
	abstract class AuditRowCallbackHandler implements RowCallbackHandler
	{
		/**
		 * Counters read by copyLogs after the query: rows written to a logger, and rows whose
		 * signature was missing or did not match.
		 */
		public int rowsProcessed;
		public int tamperedEntries;

		/**
		 * Per-row state shared with subclasses: the event being built, the column names in read
		 * order, and pos, the index of the next column to read.
		 */
		protected LogEvent logEvent;
		protected String columns[];
		protected int pos;

		/**
		 * Signing keys by server node IP, each holding its decrypted seed as its last key.
		 */
		private Map<String, SigningKey> signingKeys = new HashMap<String, SigningKey>();
		private Logger logger;
		private Level level;
		private Mac hmac;
		private MessageDigest md;
		private String prefix;
		private org.apache.log4j.Level log4jLevel;
		/**
		 * Set per row in processRow; when false the getters skip HMAC updates and copyRow computes
		 * no signature.
		 */
		private boolean signingKeyAvailable;

		AuditRowCallbackHandler(LogType logType) throws Exception
		{
			// Fetches the signing keys for this log type; finding none is only traced, and every
			// row of the table then goes without a key.
			SigningKey keys[] = logKeyManager.getSigningKeys(null, logType.ordinal(), Long.MIN_VALUE, Long.MIN_VALUE,
					null, null);

			if ((keys == null) || (keys.length < 1)) {
				if (trace.isEnabled(Level.INFO)) {
					trace.log(Level.INFO, "Log signing key for CLU audit table not found: " + logType);
				}
			} else {
				for (int i = 0; i < keys.length; i++) {
					// Decrypts each key's seed data with the database key and keeps it as the last
					// key; a later key with the same node IP replaces an earlier one in the map.
					keys[i].setLastKey(dck.decrypt(keys[i].getSeedData()));

					signingKeys.put(keys[i].getNodeIp(), keys[i]);
				}
			}

			// The digest and HMAC objects are reused for every row of the table, so each row must
			// reset or finish them before the next.
			md = MessageDigest.getInstance("SHA-256");

			hmac = Mac.getInstance("HmacSHA256");
			rowsProcessed = 0;
			tamperedEntries = 0;
			// Column lists are indexed by ordinal minus 3, so each CLU type's ordinal less 3 must
			// be a valid index into LOG_COLUMNS.
			columns = LoggingConfigName.LOG_COLUMNS[logType.ordinal() - 3];

			// The prefix names the default logger and the level is fixed for the whole table; any
			// other log type leaves both unset.
			switch (logType) {
				case CLU_ADMIN:
					prefix = "audit.admin";
					log4jLevel = adminLogLevel.toLog4j();
					break;
				case CLU_RUNTIME:
					prefix = "audit.runtime";
					log4jLevel = runtimeLogLevel.toLog4j();
					break;
				case CLU_SYSTEM:
					prefix = "system";
					log4jLevel = systemLogLevel.toLog4j();
					break;
				default:
					break;
			}
		}

		/**
		 * @see org.springframework.jdbc.core.RowCallbackHandler#processRow(java.sql.ResultSet)
		 */
		@Override
		public void processRow(ResultSet rs) throws SQLException
		{
			// The id and node IP are read here outside the getters, so these two reads add nothing
			// to the HMAC input.
			String id = rs.getString("id");
			String serverIpAddress = rs.getString("server_node_ip");

			SigningKey signingKey = null;

			if (serverIpAddress != null) {
				signingKey = signingKeys.get(serverIpAddress);
			} else if (trace.isEnabled(Level.INFO)) {
				trace.log(Level.INFO, "Server IP is not set for log event: " + id);
			}

			// A row with no node IP or an unknown IP is still copied, but its values flow through
			// with no HMAC, and copyRow then treats any stored signature as a mismatch.
			if (signingKey == null) {
				trace.log(Level.ERROR, "Unable to find signing key for log event: " + id);
				signingKeyAvailable = false;
			} else {
				signingKeyAvailable = true;

				// The per-row key is SHA-256 over the id bytes followed by the node's last key,
				// e.g. id "42" is hashed first, then the key bytes; digest also resets md so the
				// next row starts clean.
				md.update(id.getBytes());
				/*
				 * Derive the per-event HMAC key from the event ID and the node's last signing key.
				 */
				byte[] logKey = md.digest(signingKey.getLastKey());

				// reset clears any partial input left from a previous row before the new key is
				// set.
				try {
					hmac.reset();
					hmac.init(new SecretKeySpec(logKey, "HmacSHA256"));
				} catch (InvalidKeyException e) {
					trace.log(Level.ERROR, "Error initializing HMAC. Log event will not be signed: " + id, e);
					signingKeyAvailable = false;
				}
			}

			// time is when the row is copied; actualTime below holds the time stored in the row.
			logEvent.time = System.currentTimeMillis();
			logEvent.userDetails = new SimpleUserDetails();

			// From here every value is read in the fixed order of the column list and each getter
			// feeds it to the HMAC, so reordering these reads or the subclass reads changes the
			// computed signature.
			pos = 0;

			// Some columns are read only so their values join the HMAC input; the returned value
			// is discarded.
			getTimestamp(rs, columns[pos++]);
			logEvent.actualTime = getTimestamp(rs, columns[pos++]);
			getString(rs, columns[pos++]);

			logEvent.id = getString(rs, columns[pos++]);
			getString(rs, columns[pos++]);
			logEvent.clientIpAddress = getString(rs, columns[pos++]);
			// The component column picks the logger by name, and the table's configured log4j
			// level is set on that logger each time, so the write in copyRow is filtered by it.
			logger = Logger.getLogger(getComponent(getString(rs, columns[pos++])));
			logger.setLevel(log4jLevel);

			// The stored level decides the level the event is logged at; values outside 0..4
			// become SYSTEM.
			level = getLevel(getInt(rs, columns[pos++]));

			logEvent.action = this.getAction(getString(rs, columns[pos++]));

			getInt(rs, columns[pos++]);
			logEvent.result = getResult(getInt(rs, columns[pos++]));

			logEvent.reason = getString(rs, columns[pos++]);

			((SimpleUserDetails) logEvent.userDetails).sessionId = getString(rs, columns[pos++]);

			// The last shared column; subclasses continue reading at pos.
			getLong(rs, columns[pos++]);
		}

		/**
		 * Checks the row's signature and writes the event to its logger.
		 *
		 * @param rs current row
		 */
		protected void copyRow(ResultSet rs) throws SQLException
		{
			// The signature is the column right after the last one read, so subclasses must have
			// consumed all their columns before calling copyRow.
			String signatureStr = rs.getString(columns[pos]);
			byte[] signature = null;

			// doFinal ends this row's HMAC and resets it; without a key the expected signature
			// stays null.
			if (signingKeyAvailable) {
				signature = hmac.doFinal();
			}

			// A missing or empty signature counts as tampered only for actions that are not
			// external; external actions are copied as they are.
			if ((signatureStr == null) || "".equals(signatureStr)) {
				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(Level.VERBOSE, "Log event is not signed: " + logEvent.id);
				}

				if (!logEvent.action.isExternal()) {
					tamperedEntries++;
					trace.log(Level.ERROR, "Invalid/unsigned log entry: " + logEvent.id + "/" + logEvent.action);

					logEvent.sign = false;
				} else {
					trace.log(Level.VERBOSE, "Copying external log entry: " + logEvent.id);
				}
			} else {
				byte[] tmp = null;

				try {
					// A decode failure leaves tmp null, which is treated below as a mismatch.
					tmp = Base64.decode(signatureStr);
				} catch (IOException e) {
					trace.log(Level.ERROR, "Error base-64 decoding signature", e);
				}

				/* Entries whose signature does not match are copied unsigned and counted as tampered */
				if ((tmp == null) || !Arrays.equals(tmp, signature)) {
					// Also reached when no signing key was available, since signature is then null
					// and Arrays.equals against a non-null array is false.
					tamperedEntries++;
					trace.log(Level.ERROR, "Signature mis-match for log entry: " + logEvent.id + "/" + logEvent.action);

					logEvent.sign = false;
				} else if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(Level.VERBOSE, "Signature matches for log entry: " + logEvent.id);
				}
			}

			// Every row is written, tampered or not; tampered rows only have sign set to false.
			logger.log(level, logEvent);
			rowsProcessed++;
		}

		/**
		 * @param rs current row
		 */
		protected void getUserDetails(ResultSet rs) throws SQLException
		{
			((SimpleUserDetails) logEvent.userDetails).id = getString(rs, columns[pos++]);
			((SimpleUserDetails) logEvent.userDetails).identitySourceId = getString(rs, columns[pos++]);
			((SimpleUserDetails) logEvent.userDetails).securityDomainId = getString(rs, columns[pos++]);
			((SimpleUserDetails) logEvent.userDetails).loginName = getString(rs, columns[pos++]);
			((SimpleUserDetails) logEvent.userDetails).firstName = getString(rs, columns[pos++]);
			((SimpleUserDetails) logEvent.userDetails).lastName = getString(rs, columns[pos++]);
		}

		/**
		 * @param rs current row
		 * @param key column name
		 * @return the timestamp in milliseconds
		 */
		protected long getTimestamp(ResultSet rs, String key) throws SQLException
		{
			// Timestamps join the HMAC as decimal millisecond strings, e.g. 1000 ms is hashed as
			// the bytes of "1000".
			long ret = rs.getTimestamp(key).getTime();

			if (signingKeyAvailable) {
				hmac.update(Long.toString(ret).getBytes());
			}

			return ret;
		}

		/**
		 * @param rs current row
		 * @param key column name
		 * @return the column value
		 */
		protected String getString(ResultSet rs, String key) throws SQLException
		{
			String ret = rs.getString(key);

			// Null and empty strings add nothing to the HMAC, so a null column and an empty one
			// give the same signature input.
			if (signingKeyAvailable && (ret != null) && !"".equals(ret)) {
				hmac.update(ret.getBytes());
			}

			return ret;
		}

		/**
		 * @param rs current row
		 * @param key column name
		 * @return the column value
		 */
		protected int getInt(ResultSet rs, String key) throws SQLException
		{
			// getInt returns 0 for SQL NULL, and 0 is hashed as "0", so a null and a zero give the
			// same input; getLong below behaves alike.
			int ret = rs.getInt(key);

			if (signingKeyAvailable) {
				hmac.update(Integer.toString(ret).getBytes());
			}

			return ret;
		}

		/**
		 * @param rs current row
		 * @param key column name
		 * @return the column value
		 */
		protected long getLong(ResultSet rs, String key) throws SQLException
		{
			long ret = rs.getLong(key);

			if (signingKeyAvailable) {
				hmac.update(Long.toString(ret).getBytes());
			}

			return ret;
		}

		/**
		 * @param str component stored in the row
		 * @return the logger name
		 */
		private String getComponent(String str)
		{
			// Example with prefix audit.admin: null gives audit.admin, a 50-character value gives
			// audit.admin, a dot and the value, and any other length is used as the logger name
			// unchanged.
			if (str == null) {
				return prefix;
			} else if (str.length() == 50) {
				return (prefix + "." + str);
			} else {
				return str;
			}
		}

		/**
		 * @param level stored level index
		 * @return the matching level
		 */
		private Level getLevel(int level)
		{
			// Mirrors LEVEL_VALUE for 0..4; any other stored value maps to SYSTEM rather than to a
			// configurable default.
			switch (level) {
				case 0:
					return Level.FATAL;
				case 1:
					return Level.ERROR;
				case 2:
					return Level.WARN;
				case 3:
					return Level.INFO;
				case 4:
					return Level.VERBOSE;
				default:
					return Level.SYSTEM;
			}
		}

		private Result getResult(int rc)
		{
			// Matches the stored code against Result ordinals, so 0 is the first constant; an
			// unknown code gives null.
			for (Result result : Result.values()) {
				if (result.ordinal() == rc) {
					return result;
				}
			}

			return null;
		}

		/**
		 * Subclasses map the stored action string to their table's action key type.
		 */
		protected abstract ActionKey getAction(String action);
	}

	/**
	 * Copies admin audit log rows.
	 */
	class AdminRowCallbackHandler extends AuditRowCallbackHandler
	{
		AdminRowCallbackHandler() throws Exception
		{
			super(LogType.CLU_ADMIN);
		}

		@Override
		public void processRow(ResultSet rs) throws SQLException
		{
			// A fresh event per row, with one argument slot and two empty domain objects that the
			// reads below fill.
			logEvent = new AdminLogEvent();
			logEvent.arguments = new String[1];
			((AdminLogEvent) logEvent).object1 = new SimpleDomainObjectDetails();
			((AdminLogEvent) logEvent).object2 = new SimpleDomainObjectDetails();

			// The base reads the shared columns and sets pos; the admin columns follow in the
			// order the signature was computed over.
			super.processRow(rs);

			((AdminLogEvent) logEvent).batchId = getString(rs, columns[pos++]);

			getUserDetails(rs);

			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object1).type = this.getDomainObjectType(getInt(rs, columns[pos++]));
			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object1).id = getString(rs, columns[pos++]);
			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object1).identitySourceId = getString(rs, columns[pos++]);
			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object1).securityDomainId = getString(rs, columns[pos++]);
			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object1).name = getString(rs, columns[pos++]);

			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object2).type = this.getDomainObjectType(getInt(rs, columns[pos++]));
			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object2).id = getString(rs, columns[pos++]);
			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object2).identitySourceId = getString(rs, columns[pos++]);
			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object2).securityDomainId = getString(rs, columns[pos++]);
			((SimpleDomainObjectDetails) ((AdminLogEvent) logEvent).object2).name = getString(rs, columns[pos++]);

			// Admin rows carry exactly one argument column, matching the array size above.
			for (int i = 0; i < 1; i++) {
				logEvent.arguments[i] = getString(rs, columns[pos++]);
			}

			// Reads the signature column at pos and writes the event.
			this.copyRow(rs);
		}

		/**
		 * @see com.rsa.ims.audit.CLUAuditLogRunner.AuditRowCallbackHandler#getAction(java.lang.String)
		 */
		@Override
		protected ActionKey getAction(String action)
		{
			return AdminActionKey.getEnum(action);
		}

		/**
		 * @param value stored domain object type value
		 * @return the matching type, or null if none matches
		 */
		private DomainObjectType getDomainObjectType(int value)
		{
			// Linear search over the domain object types; a value with no match leaves the
			// object's type null.
			for (Iterator iterator = DomainObjectType.iterator(); iterator.hasNext();) {
				DomainObjectType objectType = (DomainObjectType) iterator.next();

				if (objectType.getValue() == value) {
					return objectType;
				}
			}

			return null;
		}
	}

	/**
	 * Copies runtime (authentication) audit log rows.
	 */
	class RuntimeRowCallbackHandler extends AuditRowCallbackHandler
	{
		RuntimeRowCallbackHandler() throws Exception
		{
			super(LogType.CLU_RUNTIME);
		}

		@Override
		public void processRow(ResultSet rs) throws SQLException
		{
			// Runtime events hold eleven argument slots plus empty agent and policy details filled
			// below.
			logEvent = new AuthnLogEvent();
			logEvent.arguments = new String[11];
			((AuthnLogEvent) logEvent).agent = new SimpleAgentDetails();
			((AuthnLogEvent) logEvent).policy = new SimpleAuthnPolicyDetails();

			super.processRow(rs);

			// User details follow the shared columns directly for runtime rows, whereas admin rows
			// read a batch id first.
			getUserDetails(rs);

			((SimpleAgentDetails) ((AuthnLogEvent) logEvent).agent).id = getString(rs, columns[pos++]);
			((SimpleAgentDetails) ((AuthnLogEvent) logEvent).agent).securityDomainId = getString(rs, columns[pos++]);
			((SimpleAgentDetails) ((AuthnLogEvent) logEvent).agent).address = getString(rs, columns[pos++]);
			((SimpleAgentDetails) ((AuthnLogEvent) logEvent).agent).name = getString(rs, columns[pos++]);
			((SimpleAgentDetails) ((AuthnLogEvent) logEvent).agent).type = getInt(rs, columns[pos++]);

			((SimpleAuthnPolicyDetails) ((AuthnLogEvent) logEvent).policy).methodId = getString(rs, columns[pos++]);
			((SimpleAuthnPolicyDetails) ((AuthnLogEvent) logEvent).policy).methodName = getString(rs, columns[pos++]);
			((SimpleAuthnPolicyDetails) ((AuthnLogEvent) logEvent).policy).policyId = getString(rs, columns[pos++]);
			((SimpleAuthnPolicyDetails) ((AuthnLogEvent) logEvent).policy).policyExpression = getString(rs, columns[pos++]);

			// Eleven argument columns, matching the array size, come after the policy columns and
			// before the signature.
			for (int i = 0; i < 11; i++) {
				logEvent.arguments[i] = getString(rs, columns[pos++]);
			}

			copyRow(rs);
		}

		/**
		 * @see com.rsa.ims.audit.CLUAuditLogRunner.AuditRowCallbackHandler#getAction(java.lang.String)
		 */
		@Override
		protected ActionKey getAction(String action)
		{
			return AuthnActionKey.getEnum(action);
		}
	}

	/**
	 * Copies system log rows.
	 */
	class SystemRowCallbackHandler extends AuditRowCallbackHandler
	{
		SystemRowCallbackHandler() throws Exception
		{
			super(LogType.CLU_SYSTEM);
		}

		@Override
		public void processRow(ResultSet rs) throws SQLException
		{
			// System events have six argument slots and no extra detail objects.
			logEvent = new SystemLogEvent();
			logEvent.arguments = new String[6];

			super.processRow(rs);

			getUserDetails(rs);

			for (int i = 0; i < 6; i++) {
				logEvent.arguments[i] = getString(rs, columns[pos++]);
			}

			// The throwable text is the last column before the signature.
			logEvent.throwableStrRep = getString(rs, columns[pos++]);

			copyRow(rs);
		}

		/**
		 * @see com.rsa.ims.audit.CLUAuditLogRunner.AuditRowCallbackHandler#getAction(java.lang.String)
		 */
		@Override
		protected ActionKey getAction(String action)
		{
			return SystemActionKey.getEnum(action);
		}
	}
}
