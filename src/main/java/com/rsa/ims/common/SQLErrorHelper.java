package com.rsa.ims.common;

import com.rsa.common.TableSpaceReadonlyLocalizableException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Support class for SQL error code interpretation.
 *
 *
 */
public final class SQLErrorHelper {

	/* Constants */

	public static final int DB_VENDOR_ORACLE = 1;
	/**
	 * These vendor ids are compared by value in analyzeSQLException; HSQLDB uses -1.
	 */
	public static final int DB_VENDOR_SYBASE = 2;
	public static final int DB_VENDOR_SQLSERVER = 3;
	public static final int DB_VENDOR_MYSQL = 4;
	public static final int DB_VENDOR_POSTGRESQL = 5;
	public static final int DB_VENDOR_HSQLDB = -1;

	/**
	 * The problem codes are plain distinct values, not bit flags to be combined.
	 */
	public static final int UNKNOWN_PROBLEM = 0;
	public static final int DUPLICATE_ENTRY = 0x00000001;
	public static final int FOREIGN_KEY_VIOLATION = 0x00000002;
	public static final int CONCURRENT_MODIFICATION = 0x00000003;
	public static final int TOO_MUCH_DATA = 0x00000004;
	public static final int NULL_NOT_ALLOWED = 0x00000005;
	public static final int DATABASE_READONLY = 0x00000006;

	/* Members */

	private int vendor;

	/* Methods */

	/**
	 * Constructs a new instance.
	 *
	 */
	public SQLErrorHelper(int vendorCode) {
		vendor = vendorCode;
	}

	/**
	 * Constructs a new instance for the given connection.
	 *
	 */
	public SQLErrorHelper(Connection conn) {
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dbName = meta.getDatabaseProductName();

			// The product name must match exactly, including case. Any other name makes
			// construction fail.
			if (dbName.equals("Adaptive Server Enterprise")) {
				vendor = DB_VENDOR_SYBASE;
			} else if (dbName.equals("Oracle")) {
				vendor = DB_VENDOR_ORACLE;
			} else if (dbName.equals("Microsoft SQL Server")) {
				vendor = DB_VENDOR_SQLSERVER;
			} else if (dbName.equals("MySQL")) {
				vendor = DB_VENDOR_MYSQL;
			} else if (dbName.equals("PostgreSQL")) {
				vendor = DB_VENDOR_POSTGRESQL;
			} else if (dbName.equals("HSQL Database Engine")) {
				vendor = DB_VENDOR_HSQLDB;
			} else {
				throw new RuntimeException(
						"Unknown Database Product Name: " + dbName);
			}
		} catch (SQLException e) {
			// A metadata failure is wrapped unchecked, so the constructor never throws
			// SQLException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the identifier of the DB vendor.
	 *
	 * @see #DB_VENDOR_ORACLE
	 * @see #DB_VENDOR_SQLSERVER
	 * @see #DB_VENDOR_SYBASE
	 * @see #DB_VENDOR_MYSQL
	 * @see #DB_VENDOR_POSTGRESQL
	 * @see #DB_VENDOR_HSQLDB
	 */
	public int getVendor() {
		return vendor;
	}

	/**
	 * Analyzes the given error code and returns the matching problem code.
	 *
	 * @see #UNKNOWN_PROBLEM
	 * @see #DUPLICATE_ENTRY
	 * @see #FOREIGN_KEY_VIOLATION
	 * @see #CONCURRENT_MODIFICATION
	 * @see #TOO_MUCH_DATA
	 * @see #NULL_NOT_ALLOWED
	 */
	private static int analyzeOracleErrorCode(int error) {
		switch (error) {
		case 1: //ORA-00001: unique constraint violated
			return DUPLICATE_ENTRY;

		case 372: //ORA-00372: file cannot be modified at this time
			// Unlike every other code, 372 throws instead of returning a problem code, so this
			// method can end in an exception.
			throw new TableSpaceReadonlyLocalizableException("Operation failed because the database is temporarily not available for update, please try again a few seconds later.", "DATABASE_READONLY");

		case 1400: //ORA-01400: cannot insert NULL into...
			return NULL_NOT_ALLOWED;

		case 2291: //ORA-02291: integrity constraint violated - parent key not found
        case 2292: //ORA-02292: integrity constraint violated - child record found
			return FOREIGN_KEY_VIOLATION;

		case 12899: //ORA-12899: value too large for column
			return TOO_MUCH_DATA;

		default:
			return UNKNOWN_PROBLEM;
		}
	}

	/**
	 * Analyzes the given error code and returns the matching problem code.
	 *
	 * @see #UNKNOWN_PROBLEM
	 * @see #DUPLICATE_ENTRY
	 * @see #FOREIGN_KEY_VIOLATION
	 * @see #CONCURRENT_MODIFICATION
	 * @see #NULL_NOT_ALLOWED
	 */
	private static int analyzeSybaseErrorCode(int error) {
		switch (error) {
		case 2601: //Attempt to insert duplicate key row
		// Code 548 is grouped with duplicate keys here, despite its comment, so it is reported as
		// DUPLICATE_ENTRY.
		case 548: //Check constraint violation occurred
			return DUPLICATE_ENTRY;

		case 546: //CHECK constraint violation occurred
		case 547: //DELETE statement conflicted with COLUMN REFERENCE constraint
			return FOREIGN_KEY_VIOLATION;

		// This maps a vendor error number directly; the same number 2291 means a foreign-key
		// problem for Oracle.
		case 2291: //Lock settings status concurrent modification expected
			return CONCURRENT_MODIFICATION;

        case 233: // Attempt to insert an empty string into a column defined as NOT NULL.
			return NULL_NOT_ALLOWED;

		default:
			return UNKNOWN_PROBLEM;
		}
	}

	/**
	 * Analyzes the given error code and returns the matching problem code.
	 *
	 * @see #UNKNOWN_PROBLEM
	 * @see #DUPLICATE_ENTRY
	 * @see #FOREIGN_KEY_VIOLATION
	 * @see #CONCURRENT_MODIFICATION
	 * @see #NULL_NOT_ALLOWED
	 */
	private static int analyzeSqlserverErrorCode(int error) {
		switch (error) {
		case 2601: //Cannot insert duplicate key
		case 2627: //Cannot insert duplicate key
			return DUPLICATE_ENTRY;

		case 547: //Foreign key constraints failed.
			return FOREIGN_KEY_VIOLATION;

        case 2291:
            return CONCURRENT_MODIFICATION;

        case 8152: //String or binary data would be truncated.
			return TOO_MUCH_DATA;

        case 515: //Cannot insert the value NULL into column; column does not allow nulls.
			return NULL_NOT_ALLOWED;

		default:
			return UNKNOWN_PROBLEM;
		}
	}

	/**
	 * Analyzes the given error code and returns the matching problem code.
	 *
	 * @see #UNKNOWN_PROBLEM
	 * @see #DUPLICATE_ENTRY
	 * @see #FOREIGN_KEY_VIOLATION
	 */
	private static int analyzeMySQLErrorCode(int error) {
		switch (error) {
		case 1062: //Statement violates unique constraint: duplicate entry
		case 1022: //Statement violates unique constraint: key was created already
		case 1291: // Statement violates unique constraint
			return DUPLICATE_ENTRY;

		case 1216: //Statement violates foreign key constraint
		case 1217: // Statement violates foreign key constraint
			return FOREIGN_KEY_VIOLATION;

		default:
			return UNKNOWN_PROBLEM;
		}
	}

	/**
	 * Analyzes the SQL state of the given exception and returns the matching problem code.
	 *
	 * @see #UNKNOWN_PROBLEM
	 * @see #DUPLICATE_ENTRY
	 * @see #FOREIGN_KEY_VIOLATION
	 * @see #CONCURRENT_MODIFICATION
	 * @see #TOO_MUCH_DATA
	 */
	private static int analyzePostgreSqlErrorCode(SQLException sex) {
		int code = UNKNOWN_PROBLEM;
        // PostgreSQL is classified by SQLSTATE, not by vendor error code. A null state falls
        // through to UNKNOWN_PROBLEM.
        String error = sex.getSQLState();

        if ("23505".equals(error)) { // Unique-Violation
            code = DUPLICATE_ENTRY;
        }
        else if ("23503".equals(error)) { // Foreign-Key-Violation
            code = FOREIGN_KEY_VIOLATION;
        }
        else if ("22001".equals(error)) { // String data right truncation
            code = TOO_MUCH_DATA;
        }
        else if ("24000".equals(error) || // Invalid-Cursor-State
                 "25000".equals(error) || // Invalid-Transaction-State
                 "25001".equals(error)) { // Active-Transaction
            code = CONCURRENT_MODIFICATION;
        }

		return code;
	}

	/**
	 * Analyzes the given exception and returns the matching problem code.
	 *
	 * @see #UNKNOWN_PROBLEM
	 * @see #DUPLICATE_ENTRY
	 * @see #FOREIGN_KEY_VIOLATION
	 */
	private static int analyzeHSQLDBErrorCode(SQLException sex) {
		int code = UNKNOWN_PROBLEM;
        String error = sex.getSQLState();

		// HSQLDB needs both checks: SQLSTATE 23000 first, then the negative vendor code to tell
		// duplicate keys from foreign-key violations.
		if ("23000".equals(error)) {
        	if (sex.getErrorCode() == -104) {
            	code = DUPLICATE_ENTRY;
        	} 
        	else if (sex.getErrorCode() == -8 || sex.getErrorCode() == -177) {
            	code = FOREIGN_KEY_VIOLATION;
        	}
		}

		return code;
	}

	/**
	 * Analyzes the given exception and returns the matching problem code.
	 *
	 * @see #UNKNOWN_PROBLEM
	 * @see #DUPLICATE_ENTRY
	 * @see #FOREIGN_KEY_VIOLATION
	 * @see #CONCURRENT_MODIFICATION
	 * @see #TOO_MUCH_DATA
	 * @see #NULL_NOT_ALLOWED
	 */
	public int analyzeSQLException(SQLException e) {
		// The vendor chooses both the table and the input: some vendors use the error code, others
		// use the whole exception for its SQLSTATE.
		switch (vendor) {
		case DB_VENDOR_ORACLE:
			return analyzeOracleErrorCode(e.getErrorCode());

		case DB_VENDOR_SYBASE:
			return analyzeSybaseErrorCode(e.getErrorCode());

		case DB_VENDOR_SQLSERVER:
			return analyzeSqlserverErrorCode(e.getErrorCode());

		case DB_VENDOR_MYSQL:
			return analyzeMySQLErrorCode(e.getErrorCode());

		case DB_VENDOR_POSTGRESQL:
			return analyzePostgreSqlErrorCode(e);

		case DB_VENDOR_HSQLDB:
			return analyzeHSQLDBErrorCode(e);

		default:
			return UNKNOWN_PROBLEM;
		}
	}
}
