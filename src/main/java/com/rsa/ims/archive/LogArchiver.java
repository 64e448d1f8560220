/*
 * Exports audit and system log rows in a date window to rolling CSV files, deletes them from the
 * database, or both, as each policy entry of the batch job asks. startBatchJob first sets up the
 * JdbcTemplate through setDataSource and counts every entry's rows to size the progress total,
 * then runs doArchive on each entry in turn. doArchive loads the log's signing keys and passes a
 * CustomRowCallbackHandler to archiveByDate, which streams the selected rows into the handler and
 * then purges in batches. The row counter and the signing keys live in instance fields that the
 * handler and the purge loop share and update.
 */
package com.rsa.ims.archive;

import com.rsa.archive.LogArchivePolicyDTO;
import com.rsa.archive.LogArchivePolicyEntry;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.StringUtils;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.config.LoggingConfigName;
import com.rsa.ims.logging.tamper.LogValidationException;
import com.rsa.ims.logging.tamper.SigningKey;
import com.rsa.ims.logging.tamper.ValidationStatus;
import com.rsa.ims.logging.tamper.dal.LogKeyManagerDAO;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.utils.DatabaseCryptoKey;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

/**
 * Archives the audit admin and runtime logs offline.
 * 
 */
public class LogArchiver extends BatchJobRunner {
	/**
	 * Chosen from the JDBC product name, because the purge statement differs per database.
	 */
	enum DBType {
		ORACLE,
		HSQLDB,
		UNSUPPORTED;
	}

	/**
	 * Static, so product detection runs once per class load and every later instance reuses the
	 * result.
	 */
	static DBType				dbType				= null;

	// 5 hours
	private static final int	TIMEOUT				= 3600 * 5;

	// 24 hours
	private static final int	PURGE_TIMEOUT		= 3600 * 24;

	/**
	 * Upper bound on rows an Oracle purge statement deletes in one pass, kept through ROWNUM.
	 */
	private static final int	BATCH_SIZE			= 100000;

	// Must match the values of LogArchivePolicyEntry.LogType
	private static final String	FILE_PREFIX[]		= { "audit_admin", "audit_runtime", "system" };

	/**
	 * Trace output for diagnostics; the audit log below records success or failure of each
	 * archive.
	 */
	private static final TraceLog	trace				= TraceLog.getTraceLogger(LogArchiver.class);
	private static final AuditLog	syslog				= AuditLogFactory.getLog(LogArchiver.class);

	private JdbcTemplate		jdbcTemplate;
	private LogKeyManagerDAO	logKeyManager;
	/**
	 * Keys for the current entry's log and window, set by doArchive and read both by the handler's
	 * constructor and by the purge step.
	 */
	private SigningKey[]		signingKeys;
	/**
	 * Running count of rows exported plus rows deleted, which is the unit of the job's progress
	 * total.
	 */
	private int					rowsProcessed;
	/**
	 * Row count at the last progress push and at the last pause, so refreshProgress can act on
	 * deltas.
	 */
	private int					progressUpdatedRows;
	private int					sleepUpdatedRows;
	private int					updateInterval;

	@Override
	public void checkAddJobPermission() throws InsufficientPrivilegeException {
		// Scheduling, cancelling and deleting all require a system or super admin.
		if (!batchJobHelper.getAuthorization().isSystemOrSuperAdmin()) {
			trace.log(Level.ERROR, "Insufficient privilege to schedule log archival job");
			throw new InsufficientPrivilegeException("Insufficient privilege to schedule log archival job",
					"INSUFFICIENT_PRIVILEGE", null);
		}
	}

	@Override
	public void checkCancelPermission() throws InsufficientPrivilegeException {
		if (!batchJobHelper.getAuthorization().isSystemOrSuperAdmin()) {
			trace.log(Level.ERROR, "Insufficient privilege to cancel log archival job");
			throw new InsufficientPrivilegeException("Insufficient privilege to cancel log archival job",
					"INSUFFICIENT_PRIVILEGE", null);
		}
	}

	@Override
	public void checkDeletePermission() throws InsufficientPrivilegeException {
		if (!batchJobHelper.getAuthorization().isSystemOrSuperAdmin()) {
			trace.log(Level.ERROR, "Insufficient privilege to delete log archival job");
			throw new InsufficientPrivilegeException("Insufficient privilege to delete log archival job",
					"INSUFFICIENT_PRIVILEGE", null);
		}
	}

	@Override
	public void validate() throws InvalidArgumentException, InsufficientPrivilegeException {
		// NOP
	}

	@Override
	public void cleanup() throws Exception {
		// NOP
	}

	@Override
	public boolean requireTransaction() {
		return false;
	}

	public long getRowsProcessed() {
		return rowsProcessed;
	}

	@Override
	public boolean runAsSystem() {
		return true;
	}

	/**
	 * Returns 6 on cancellation and 3 on any other failure, which also stops the remaining
	 * entries; 2 once all entries finish.
	 */
	@Override
	public byte startBatchJob() throws Exception {
		trace.log(Level.INFO, "Starting log archive job");

		// Must run before count, which uses the JdbcTemplate this call creates.
		setDataSource((DataSource) ComponentUtils.getBean("DataSource"));

		LogArchivePolicyDTO job = (LogArchivePolicyDTO) getBatchJob();
		LogArchivePolicyEntry policies[] = job.getPolicies();

		// Have to know how many rows are expected
		int total = 0;
		// A row that is both exported and purged is counted twice; for example, 1000 matching rows
		// with neither flag set add 2000 to the total.
		for (LogArchivePolicyEntry entry : policies) {
			if (entry == null) {
				continue;
			}

			int count = count(entry);
			if (!entry.isPurgeOnly()) {
				total += count;
			}

			if (!entry.isExportOnly()) {
				total += count;
			}
		}

		job.setFinishedNumber(0);
		job.setTotalNumber(total);

		// Progress goes to the job roughly every 1% of the total, but no more often than every 10
		// rows: 5000 rows give 50, 500 rows give 10.
		updateInterval = total / 100;
		if (updateInterval < 10) {
			updateInterval = 10;
		}
		rowsProcessed = 0;
		progressUpdatedRows = 0;
		sleepUpdatedRows = 0;

		// Initial percent done update
		refreshProgress();

		for (LogArchivePolicyEntry entry : policies) {
			if (entry == null)
				continue;

			try {
				// Each entry gets its own file set and signing keys; a failure here skips every
				// later entry.
				doArchive(entry);
			} catch (CancelledLogArchiveException ce) {
				trace.log(Level.WARN, "Log archive job cancelled");
				return 6;
			} catch (Throwable t) {
				trace.log(Level.ERROR, "Unexpected exception during archive", t);
				syslog.logSystemEvent(SystemActionKey.ARCHIVE_LOG, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, t);
				getBatchJob().setErrorMessage(t.getMessage());
				return 3;
			}

			// Percent done refresh
			refreshProgress();
		}

		return 2;
	}

	/**
	 * Both checks act on the rows handled since the last action, so calls made after single rows
	 * or after large delete batches behave alike.
	 */
	@Override
	protected void refreshProgress() {
		// Pause the thread briefly every 100 or so processed rows
		if (rowsProcessed - sleepUpdatedRows > 100) {
			try {
				sleepUpdatedRows = rowsProcessed;
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Ignore
			}
		}

		if (rowsProcessed - progressUpdatedRows > updateInterval) {
			getBatchJob().setFinishedNumber(rowsProcessed);
			super.refreshProgress();
			progressUpdatedRows = rowsProcessed;
		}
	}

	public void setDataSource(DataSource dataSource) throws SQLException, InvalidArgumentException {
		// Opens a connection only for detection and closes it in the finally block.
		if (dbType == null) {
			Connection conn = dataSource.getConnection();
			try {
				String name = conn.getMetaData().getDatabaseProductName();
				if ("ORACLE".equalsIgnoreCase(name)) {
					dbType = DBType.ORACLE;
				} else if ("HSQL Database Engine".equalsIgnoreCase(name)) {
					dbType = DBType.HSQLDB;
				} else {
					dbType = DBType.UNSUPPORTED;
				}
			} finally {
				conn.close();
			}
		}

		if (dbType == DBType.UNSUPPORTED) {
			String err = "Unsupported database type: " + dbType;
			trace.log(Level.FATAL, err);
			syslog.logSystemEvent(SystemActionKey.ARCHIVE_LOG, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION);
			throw new InvalidArgumentException("Archive log job does not support database type: "
					+ dbType, "INVALID_CONDITION_UNSUPPORTED_TYPE");
		}

		jdbcTemplate = new JdbcTemplate(dataSource);
		// Five-hour timeout for the count and export queries; archiveByDate raises it for purging.
		jdbcTemplate.setQueryTimeout(TIMEOUT);
	}

	/**
	 * Counts rows with the same half-open window [from, to) that archiveByDate uses, so the total
	 * matches the work done.
	 */
	private int count(LogArchivePolicyEntry entry) {
		final StringBuilder builder = new StringBuilder();
		String table = LoggingConfigName.AUDIT_LOG_TABLES[entry.getLog().ordinal()];
		builder.append("select count(*) from ").append(table).append(" where utc_log_time >= ? and utc_log_time < ?");

		Object[] args = new Object[] {
				TimestampHelper.normalize(getFromDate(entry)),
				TimestampHelper.normalize(getToDate(entry)) };
		return jdbcTemplate.queryForInt(builder.toString(), args);
	}

	/**
	 * Returns midnight UTC of the day that lies the given number of days back: ts % one day is the
	 * time since today's UTC midnight. At 13:00 UTC with days = 1 the result is yesterday at 00:00
	 * UTC.
	 */
	private long daysAgo(int days) {
		long ts = System.currentTimeMillis();
		return ts - ((ts % (24 * 60 * 60 * 1000)) + (days * 24L * 60 * 60 * 1000));
	}

	public void doArchive(final LogArchivePolicyEntry entry) throws IOException {

		trace.log(Level.INFO, "Processing archive policy: " + entry);

		Date fromDate = getFromDate(entry);
		Date toDate = getToDate(entry);
		// Looked up on every call and kept in a field so that archiveByDate can remove the keys
		// after purging.
		logKeyManager = (LogKeyManagerDAO) ComponentUtils.getBean("LogKeyManager");
		try {
			signingKeys = logKeyManager.getSigningKeys(null, entry.getLog().ordinal(), Long.MIN_VALUE, Long.MIN_VALUE,
					fromDate, toDate);
		} catch (InsufficientPrivilegeException e) {
			trace.log(Level.ERROR, "Unexpected exception during archive", e);
			throw new LogValidationException(e);
		}

		boolean include = !entry.isPurgeOnly();
		boolean remove = !entry.isExportOnly();
		boolean validate = !entry.isNoValidation();

		String logFile = FILE_PREFIX[entry.getLog().ordinal()];
		String dir = entry.getOfflineFilePath();
		// Created before archiving and closed in the finally block even when archiving fails.
		final RollingLogFile rollingLogFile = new RollingLogFile(entry.getOfflineCapacity(), new File(dir), logFile,
				validate);

		try {
			archiveByDate(fromDate, toDate, include, remove, validate, entry.getLog(), new CustomRowCallbackHandler(
					entry.getLog(), rollingLogFile, validate));

			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, "Updating last archive time for log: " + entry.getLog() + " to: " + toDate);
			}
			// Only export-only runs record toDate; getFromDate reads that value as the start of
			// the next export-only run, so the same rows are not exported again.
			if (entry.isExportOnly()) {
				jdbcTemplate.update("update ims_log_archive_status set last_archive = ? where log_id = ?",
						new Object[] {
								TimestampHelper.normalize(toDate),
								new Integer(entry.getLog().ordinal()) });
			}

			DateFormat dateFormat = DateFormat.getDateTimeInstance();

			syslog.logSystemEvent(SystemActionKey.ARCHIVE_LOG, Result.SUCCESS, null,
					new String[] {
							entry.getLog().toString(),
							dateFormat.format(fromDate),
							dateFormat.format(toDate) });
		} finally {
			rollingLogFile.close();
		}
	}

	/**
	 * Get the starting date that we should try to archive. Only applicable if the archive policy is export only.
	 * @param entry the archive policy entry
	 * @return the starting date to try to archive
	 */
	private Date getFromDate(final LogArchivePolicyEntry entry) {
		Date fromDate = new Date(0);
		if (entry.isExportOnly()) {
			trace.log(Level.WARN, "Export-only enabled, checking for last archive time");
			try {
				fromDate = (Date) jdbcTemplate.queryForObject("select last_archive from ims_log_archive_status "
						+ "where log_id = ?", new Object[] { new Integer(entry.getLog().ordinal()) },
						new RowMapper() {
							@Override
							public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

								return TimestampHelper.denormalize(rs.getTimestamp(1));
							}
						});
			} catch (IncorrectResultSizeDataAccessException e) {
				// First time row is inserted
				trace.log(Level.WARN, "No previous archive time recorded, using default");
				fromDate = new Date(0);
				jdbcTemplate.update("insert into ims_log_archive_status values (?,?)",
						new Object[] { new Integer(entry.getLog().ordinal()), TimestampHelper.normalize(fromDate) });
			}
		}
		return fromDate;
	}

	/**
	 * Get the ending date for which we want to archive. If the policy is set to not purge online, the end date is the
	 * current date. Otherwise, the end date is online capacity number of days ago.
	 * @param entry the archive policy
	 * @return the ending date for which we want to archive
	 */
	private Date getToDate(final LogArchivePolicyEntry entry) {
		Date ed = null;

		if (entry.getOnlineCapacity() > 0) {
			ed = new Date(daysAgo(entry.getOnlineCapacity()));
		} else {
			ed = new Date();
		}
		return ed;
	}

	/**
	 * Exports and/or deletes the log entries of the given log that fall between the two dates.
	 */
	private void archiveByDate(final Date from, final Date to, final boolean include, final boolean remove,
			final boolean validate, final LogArchivePolicyEntry.LogType logType, final RowCallbackHandler callback) {
		String table = LoggingConfigName.AUDIT_LOG_TABLES[logType.ordinal()];
		Object[] args = new Object[] {
				TimestampHelper.normalize(from),
				TimestampHelper.normalize(to) };

		if (include) {
			final StringBuilder builder = new StringBuilder();
			builder.append("SELECT * FROM ").append(table).append(" WHERE UTC_LOG_TIME >= ? AND UTC_LOG_TIME < ?");
			// Validation chains a key from row to row, so rows must come in serial order; without
			// validation they are sorted by time.
			if (validate) {
				builder.append(" ORDER BY SERIAL");
			} else {
				builder.append(" ORDER BY UTC_LOG_TIME");
			}

			if (trace.isEnabled(Level.INFO)) {
				trace.log(Level.INFO,
						"Archiving entries from table " + table + ", where UTC log time is between " + from + " and "
								+ to);
			}
			int before = rowsProcessed;
			// Rows are fetched 300 at a time and handed to the callback one by one, so the full
			// result set is never held in memory.
			jdbcTemplate.setFetchSize(300);
			jdbcTemplate.query(builder.toString(), args, callback);
			if (trace.isEnabled(Level.INFO)) {
				trace.log(Level.INFO, "Number of rows archived: " + (rowsProcessed - before));
			}
		}

		if (remove) {
			String delete = null;
			// On Oracle each statement deletes at most BATCH_SIZE rows; on HSQLDB one statement
			// deletes the whole window.
			if (dbType == DBType.ORACLE) {
				delete = new StringBuilder().append("DELETE FROM ")
						.append(table)
						.append(" WHERE ROWNUM <= ")
						.append(BATCH_SIZE)
						.append(" AND UTC_LOG_TIME >= ? AND UTC_LOG_TIME < ?").toString();
			} else if (dbType == DBType.HSQLDB) {
				delete = "DELETE FROM " + table + " WHERE UTC_LOG_TIME >= ? AND UTC_LOG_TIME < ?";
			}

			if (trace.isEnabled(Level.INFO)) {
				trace.log(Level.INFO,
						"Deleting log entries from table " + table + ", where UTC log time is between " + from + " and "
								+ to);
			}
			// The 24-hour timeout stays set on the shared template for any later query in this
			// job.
			jdbcTemplate.setQueryTimeout(PURGE_TIMEOUT);
			int count;
			do {
				count = jdbcTemplate.update(delete, args);
				if (count > 0) {
					rowsProcessed += count;
					refreshProgress();
				}
			} while (count == BATCH_SIZE);

			// Once the rows of the window are purged, each key fetched for that window is removed
			// as well.
			if (signingKeys != null) {
				for (SigningKey signingKey : signingKeys) {
					try {
						logKeyManager.removeSigningKey(signingKey);
					} catch (InsufficientPrivilegeException e) {
						trace.log(Level.ERROR, "Unexpected exception during archive", e);
						throw new LogValidationException(e);
					}
				}
			}
		}
	}

	/**
	 * Turns each selected row into a CSV line in the rolling file; when validation is on, it also
	 * re-checks the row's HMAC and adds a status as the last field.
	 */
	class CustomRowCallbackHandler implements RowCallbackHandler {

		private final List<String> builder;
		private final String[] columns;
		/**
		 * Both formats use the same pattern, but the UTC format is switched to GMT in the
		 * constructor.
		 */
		private final DateFormat localDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
		private final DateFormat utcDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
		private final RollingLogFile logFile;
		private final boolean validate;
		/**
		 * Signing keys grouped by server node IP, each list ordered with the latest-added key
		 * first.
		 */
		private final Map<String, List<SigningKey>> keys = new HashMap<String, List<SigningKey>>();
		private MessageDigest md;
		private Mac hmac;

		CustomRowCallbackHandler(LogArchivePolicyEntry.LogType logType, RollingLogFile file, boolean validate) {
			this.columns = LoggingConfigName.LOG_COLUMNS[logType.ordinal()];
			this.logFile = file;
			this.builder = new ArrayList<String>(columns.length);
			this.validate = validate;

			utcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Keys are prepared only when validation is on and keys exist; if not, md and hmac
			// stay unset, and validate would fail on them.
			if (validate && signingKeys != null) {
				try {
					ManagedKey mk = KeyManagerUtils.getKey("com.ims.configuration", null,
							DataEnciphermentKey.class.getName());
					CryptoFactory factory = (CryptoFactory) ComponentUtils.getBean("CryptoFactory");
					DataEnciphermentKey dek = factory.constructDataEnciphermentKey(mk.getKey());
					DatabaseCryptoKey dbKey = new DatabaseCryptoKey(dek, dek);
					for (SigningKey key : signingKeys) {
						String ipAddress = key.getNodeIp();
						List<SigningKey> list = keys.get(ipAddress);
						if (list == null) {
							list = new ArrayList<SigningKey>();
						}
						// Start times are normalized so they compare directly with the normalized
						// UTC times read from rows.
						key.setStartTime(TimestampHelper.normalize(new Date(key.getStartTime())).getTime());
						// Each key's chain begins with its decrypted seed; validate replaces it
						// with a new digest after every row.
						key.setLastKey(dbKey.decrypt(key.getSeedData()));
						// Prepending reverses the order the DAO returned, and getKey depends on
						// that order.
						list.add(0, key);
						keys.put(ipAddress, list);
					}
				} catch (CryptoException e) {
					trace.log(Level.ERROR, "Unable to get database crypto key", e);
					throw new LogValidationException("Unable to get database crypto key", e);
				}

				try {
					md = MessageDigest.getInstance("SHA-256");
					hmac = Mac.getInstance("HmacSHA256");
				} catch (NoSuchAlgorithmException e) {
					trace.log(Level.ERROR, "Unable to instantiate message digest/hmac", e);
					throw new LogValidationException("Unable to instantiate message digest/hmac", e);
				}
			}
		}

		public void processRow(ResultSet rs) throws SQLException {

			// Unchecked, so it leaves the query and is caught in startBatchJob, which ends the job
			// as cancelled.
			if (isJobCanceled()) {
				throw new CancelledLogArchiveException();
			}

			builder.clear();
			Timestamp utc = rs.getTimestamp(columns[0]);
			Date local = rs.getTimestamp(columns[1]);
			builder.add(utcDateFormat.format(TimestampHelper.denormalize(utc)));
			builder.add(localDateFormat.format(local));
			// The last column holds the signature; it is read by validate and never written to the
			// file.
			for (int i = 2; i < columns.length - 1; ++i) {
				String value = rs.getString(columns[i]);
				builder.add(value != null ? value
						: "");
			}

			if (validate) {
				validate(utc.getTime(), local.getTime(), rs);
			}

			String line = StringUtils.arrayToCSV(builder.toArray(new String[] {}));
			try {
				// The file is given the row's UTC time along with the line.
				logFile.append(utc.getTime(), line);
			} catch (IOException e) {
				trace.log(Level.ERROR, "Unable to write to archive log file", e);
				throw new RuntimeException("Unable to write to archive log file", e);
			}
			++rowsProcessed;
			refreshProgress();
		}

		private void validate(long utc, long local, final ResultSet rs) throws SQLException {
			String checksum = rs.getString(columns[columns.length - 1]);
			if (checksum == null) {
				trace.log(Level.ERROR, "Missing signature for log entry");
				builder.add(ValidationStatus.UNKNOWN.toString());
			} else {
				// The third field, which is the server node IP, selects the key chain.
				String ip = builder.get(2);

				SigningKey key = getKey(ip, utc);
				if (key == null) {
					trace.log(Level.ERROR, "Unable to find signing key for server node: " + ip);
					builder.add(ValidationStatus.UNKNOWN.toString());
				} else {
					// The next key is SHA-256 of the fourth field's bytes followed by the previous
					// key, so a missing or reordered row breaks the chain for the rest of that
					// node's rows.
					md.update(builder.get(3).getBytes());
					byte[] newKey = md.digest(key.getLastKey());
					key.setLastKey(newKey);

					try {
						hmac.init(new SecretKeySpec(newKey, "HmacSHA256"));
					} catch (InvalidKeyException e) {
						trace.log(Level.ERROR, "Unable to initialize mac", e);
						throw new LogValidationException("Unable to initialize mac", e);
					}
					hmac.update(Long.toString(utc).getBytes());
					hmac.update(Long.toString(local).getBytes());
					// The HMAC covers the millisecond strings of both times, then every non-empty
					// field from the third one on; empty and null fields add nothing.
					for (int i = 2; i < builder.size(); ++i) {
						String value = builder.get(i);
						if (value != null && !"".equals(value)) {
							hmac.update(value.getBytes());
						}
					}

					try {
						if (Arrays.equals(hmac.doFinal(), Base64.decode(checksum))) {
							builder.add(ValidationStatus.VERIFIED.toString());
						} else {
							trace.log(Level.ERROR, "Signature mis-match for log event: " + builder.get(3));
							builder.add(ValidationStatus.TAMPERED.toString());
						}
					} catch (IOException e) {
						trace.log(Level.ERROR, "Error base-64 decoding the signature for log event: " + builder.get(3), e);
						builder.add(ValidationStatus.UNKNOWN.toString());
					}
				}
			}
		}

		/**
		 * Returns null when the IP is null, the node has no keys, or no key starts at or before
		 * the row time.
		 */
		private SigningKey getKey(final String ip, long now) {
			SigningKey returnValue = null;

			if (ip == null) {
				return null;
			}

			List<SigningKey> list = keys.get(ip);

			// List is reverse chronological, choose the first key whose
			// start time is less than or equal to the given time.
			if (list != null) {
				for (SigningKey key : list) {
					if (key.getStartTime() <= now) {
						returnValue = key;
						break;
					}
				}
			}

			return returnValue;
		}
	}

	/**
	 * Marks a cancel request seen during row processing.
	 */
	private static class CancelledLogArchiveException extends RuntimeException {
		private static final long	serialVersionUID	= 1L;

		public CancelledLogArchiveException() {
			super("Cancelled log archive job");
		}
	}
}
