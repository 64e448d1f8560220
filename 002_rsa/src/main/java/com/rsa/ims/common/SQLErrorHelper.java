package com.rsa.ims.common;

import com.rsa.common.TableSpaceReadonlyLocalizableException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Class providing a simple fake constraint enforcer on top of Sybase MySQL Oracle Postgresql
 */
public final class SQLErrorHelper {

    /**
     * These vendor constants select which analyze method runs; MOCK always yields UNKNOWN_PROBLEM.
     */
    public static final int DB_VENDOR_ORACLE = 1;
    public static final int DB_VENDOR_SYBASE = 2;
    public static final int DB_VENDOR_SQLSERVER = 3;
    public static final int DB_VENDOR_MYSQL = 4;
    public static final int DB_VENDOR_POSTGRESQL = 5;
    public static final int DB_VENDOR_MOCK = -1;

    /**
     * These are the result codes returned by analyzeSQLException; 0 means the error was not
     * recognized.
     */
    public static final int UNKNOWN_PROBLEM = 0;
    public static final int DUPLICATE_ENTRY = 1;
    public static final int FOREIGN_KEY_VIOLATION = 2;
    public static final int CONCURRENT_MODIFICATION = 3;
    public static final int TOO_MUCH_DATA = 4;
    public static final int NULL_NOT_ALLOWED = 5;
    public static final int DATABASE_READONLY = 6;

    private int vendor;

    /**
     * Constructs the error helper with the given database vendor constant.
     * 
     * @param vendor
     *                the constant
     */
    public SQLErrorHelper(int vendor) {

        this.vendor = vendor;
    }

    /**
     * Constructs a SQL error helper with the database vendor gleaned from the given connection.
     * 
     * @param conn
     *                the connection
     */
    public SQLErrorHelper(Connection conn) {

        try {
            // Product names must match exactly, including case, unlike DatabaseMetadata; an
            // unknown product fails construction.
            String productName = conn.getMetaData().getDatabaseProductName();
            if (productName.equals("Adaptive Server Enterprise")) {
                vendor = DB_VENDOR_SYBASE;
            } else if (productName.equals("Oracle")) {
                vendor = DB_VENDOR_ORACLE;
            } else if (productName.equals("Microsoft SQL Server")) {
                vendor = DB_VENDOR_SQLSERVER;
            } else if (productName.equals("MySQL")) {
                vendor = DB_VENDOR_MYSQL;
            } else if (productName.equals("PostgreSQL")) {
                vendor = DB_VENDOR_POSTGRESQL;
            } else if (productName.equals("HSQL Database Engine")) {
                vendor = DB_VENDOR_MOCK;
            } else {
                throw new RuntimeException("Unknown Database Product Name: " + productName);
            }
        } catch (SQLException ex) {
            // The checked SQLException is wrapped so that the constructor can be used without a
            // throws clause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Accessor for database vendor constant.
     * 
     * @return the database vendor constant
     */
    public int getVendor() {

        return vendor;
    }

    /**
     * The codes are Oracle's numeric vendor codes; any code not listed gives UNKNOWN_PROBLEM.
     */
    private static int analyzeOracleErrorCode(int code) {

        int errorCode = 0;
        switch (code) {
        case 1: // The violated constraint is a unique constraint or a primary key.
            errorCode = DUPLICATE_ENTRY;
            break;
        case 2291: // The violated constraint is referential and refers to an entry not present in
            // the referred table.
        case 2292: // The violated constraint is referential and refers to child entry(s).
            errorCode = FOREIGN_KEY_VIOLATION;
            break;
        case 12899: // The value of an entry exceeds the size of the column.
            // value too large for column "<column>"
            errorCode = TOO_MUCH_DATA;
            break;
        case 1400:
            // "The user attempted to insert NULL in a mandatory column."
            errorCode = NULL_NOT_ALLOWED;
            break;
        // Code 372 never returns a value: it always throws TableSpaceReadonlyLocalizableException,
        // which propagates out of analyzeSQLException.
        case 372:
            // the database is in read-only mode
            errorCode = DATABASE_READONLY;
            throw new TableSpaceReadonlyLocalizableException(
                    "Operation failed because the database is temporarily not available for update, please try again a few seconds later.",
                    "DATABASE_READONLY");
        }
        return errorCode;
    }

    /**
     * The codes are Sybase's numeric vendor codes; any code not listed gives UNKNOWN_PROBLEM.
     */
    private static int analyzeSybaseErrorCode(int code) {

        int errorCode = 0;
        switch (code) {
        case 547: // The statement conflicted with the CONSTRAINT constraint "<constraintname>"
        case 546:
            errorCode = FOREIGN_KEY_VIOLATION;
            break;
        case 548:
        case 2601: // Check constraints violated
            // Attempt to insert duplicate key row in object '<object>' with unique index '<index>'
            errorCode = DUPLICATE_ENTRY;
            break;
        case 2291:
            errorCode = CONCURRENT_MODIFICATION;
            break;
        case 233:
            // Null column value not allowed for columns in this context
            errorCode = NULL_NOT_ALLOWED;
            break;
        }
        return errorCode;
    }

    /**
     * The codes are SQL Server's numeric vendor codes; any code not listed gives UNKNOWN_PROBLEM.
     */
    private static int analyzeSqlserverErrorCode(int code) {

        int errorCode = 0;
        switch (code) {
        case 547: // The statement ... conflicted with the <choice: COLUMN FOREIGN KEY ;
            // FOREIGN KEY ; CHECK> constraint
            // "<constraintname>".
            // The statement has been terminated.
            errorCode = FOREIGN_KEY_VIOLATION;
            break;
        case 2601:
            // Violation of unique key constraint. Cannot insert duplicate key in object.
            // The statement has been terminated.
        case 2627:
            // Violation of PRIMARY KEY constraint. Cannot insert duplicate key in object.
            // The statement has been terminated.
            errorCode = DUPLICATE_ENTRY;
            break;
        case 2291:
            errorCode = CONCURRENT_MODIFICATION;
            break;
        case 515:
            // Cannot insert the value NULL into column '<COLUMN>', table '<TABLE>'; column does not allow
            // nulls. INSERT fails.
            // The statement has been terminated.
            errorCode = NULL_NOT_ALLOWED;
            break;
        // This is the last case, so the missing break has no effect.
        case 8152:
            // String or binary data would be truncated.
            // The statement has been terminated.
            errorCode = TOO_MUCH_DATA;
        }
        return errorCode;
    }

    /**
     * Only foreign-key and duplicate-key errors are mapped for MySQL; everything else gives
     * UNKNOWN_PROBLEM.
     */
    private static int analyzeMySQLErrorCode(int code) {

        int errorCode = 0;
        switch (code) {
        case 1216: // Cannot add or update a child row: a foreign key constraint fails
        case 1217: // Cannot delete or update a parent row: a foreign key constraint fails
            errorCode = FOREIGN_KEY_VIOLATION;
            break;
        case 1022: // Can't write; duplicate key in table
        case 1062: // Duplicate entry for key
        case 1291: // Column 'name' has duplicated value in key 'index'
            errorCode = DUPLICATE_ENTRY;
            break;
        default:
            break;
        }
        return errorCode;
    }

    /**
     * PostgreSQL is classified by the SQLSTATE string rather than the vendor code; a null state
     * gives UNKNOWN_PROBLEM.
     */
    private static int analyzePostgreSqlErrorCode(SQLException ex) {

        int errorCode = 0;
        String sqlState = ex.getSQLState();
        if ("23505".equals(sqlState)) {
            errorCode = DUPLICATE_ENTRY;
        } else if ("23503".equals(sqlState)) {
            errorCode = FOREIGN_KEY_VIOLATION;
        } else if ("24000".equals(sqlState) // Invalid cursor state
                || "25000".equals(sqlState) // Invalid transaction state
                || "25001".equals(sqlState)) { // Active SQL transaction
            errorCode = CONCURRENT_MODIFICATION;
        }
        return errorCode;
    }

    /**
     * Analyze the exception and returns an identificator for it
     * 
     * @param ex
     *                the SQL exception
     * @return an error code such as <code>DUPLICATE_ENTRY</code>
     */
    public int analyzeSQLException(SQLException ex) {

        int errorCode = 0;
        switch (vendor) {

        case DB_VENDOR_MOCK:
            errorCode = UNKNOWN_PROBLEM;
            break;
        case DB_VENDOR_ORACLE:
            errorCode = analyzeOracleErrorCode(ex.getErrorCode());
            break;
        case DB_VENDOR_SYBASE:
            errorCode = analyzeSybaseErrorCode(ex.getErrorCode());
            break;
        case DB_VENDOR_SQLSERVER:
            errorCode = analyzeSqlserverErrorCode(ex.getErrorCode());
            break;
        case DB_VENDOR_MYSQL:
            errorCode = analyzeMySQLErrorCode(ex.getErrorCode());
            break;
        case DB_VENDOR_POSTGRESQL:
            errorCode = analyzePostgreSqlErrorCode(ex);
            break;
        default:
            // unknown
            errorCode = UNKNOWN_PROBLEM;
            break;
        }

        return errorCode;
    }
}
