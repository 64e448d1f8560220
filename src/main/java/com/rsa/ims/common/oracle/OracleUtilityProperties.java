/*
 * Holds shared Oracle error data. The output line filter throws an OracleException as soon as a
 * line contains any key of ORACLE_ERRORS, using the mapped text as the message.
 * TERMINATE_JOB_ERRORS marks a subset of those codes. getOracleError turns a numeric code into the
 * same ORA-NNNNN key form.
 */
package com.rsa.ims.common.oracle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Properties for Oracle utilities
 *
 */
public final class OracleUtilityProperties {

	/**
	 * Every entry added in the static block is also a key of ORACLE_ERRORS.
	 */
	public static final List<String> TERMINATE_JOB_ERRORS = new LinkedList<String>();

	public static final int ORACLE_ERROR_600 = 600;

	public static final int ORACLE_ERROR_DB_MEMORY_NOT_EXISTEDD = 27101;

	public static final int ORACLE_ERROR_TNS_NOT_AVAILABLE = 17002;

	public static final int ORACLE_ERROR_DB_NOT_AVAILABLE = 1034;

	public static final int ORACLE_ERROR_STARTED = 1081;

	public static final int ORACLE_ERROR_STOPPED = 1012;

	public static final String ORACLE_IS_NOT_AVAILABLE = "ORACLE_IS_NOT_AVAILABLE";

	public static final int ORACLE_TNS_SERVICE_UNKNOWN = 12514;
	// Map of all the Oracle error codes we recognize and their messages
	public static final Map<String, String> ORACLE_ERRORS = new HashMap<String, String>();

	static {
		// Keys are matched by substring containment, so a line naming a listed code anywhere
		// triggers it. HashMap gives no defined order, which decides the winner only when one line
		// holds two codes.
		ORACLE_ERRORS.put("ORA-01017", "Invalid database username and password");
		ORACLE_ERRORS.put("ORA-01031", "Database account locked");
		ORACLE_ERRORS.put("ORA-01034", "Invalid database instance");
		ORACLE_ERRORS.put("ORA-28000", "Database account locked");
		ORACLE_ERRORS.put("ORA-12560", "Database instance incorrect. Unable to connect to database.");
		ORACLE_ERRORS.put("ORA-27037", "Backup filename does not exist");
		ORACLE_ERRORS.put("ORA-27041", "Database user unable to read backup file");
		ORACLE_ERRORS.put("ORA-31619", "Data file possibly corrupt. Unable to process.");
		ORACLE_ERRORS.put("ORA-27054",
				"NFS file system destination is not mounted with correct options. Check documentation for more details.");
		ORACLE_ERRORS.put("ORA-27038", "Backup file already exist");
		ORACLE_ERRORS.put("ORA-01653", "Insufficient space in database for import operation.");
		// Added right after its ORACLE_ERRORS entry so the two collections stay in step.
		TERMINATE_JOB_ERRORS.add("ORA-01653");
		ORACLE_ERRORS.put("ORA-19502",
				"Unable to write to export file. Insufficient disk space to hold export file.");
		TERMINATE_JOB_ERRORS.add("ORA-19502");
		ORACLE_ERRORS.put("ORA-39087", "Backup file directory path invalid");
		ORACLE_ERRORS.put(
				"ORA-29283",
				"Backup directory does not exist or access was denied by operating system. Check that the database has access to the file.");
		ORACLE_ERRORS.put("UDE-00005", "unexpected End-Of-File encountered while reading input.");
	}

	// Ensures ORA codes are correct length
	public static String getOracleError(int code) {
		String ret = String.valueOf(code);
		// Left-pads with zeros to five digits: 1034 becomes 01034 and then ORA-01034, the key in
		// ORACLE_ERRORS. A five-digit code such as 27101 is kept as is.
		while (ret.length() < 5) {
			ret = "0" + ret;
		}
		ret = "ORA-" + ret;
		return ret;
	}

}
