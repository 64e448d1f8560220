/*
 * Classifies SQLExceptions as network, authentication, instance, user connect, permission or
 * already-exists errors, using one preset table per database type. The static block fills one
 * shared instance per known type and wraps the map as unmodifiable. getErrors hands out that
 * instance, and each is* method looks up the exception's key in the matching set. The key is the
 * vendor error code as decimal text, or the SQL state for instances built with useSQLState.
 */
package com.rsa.riat.tools.internal;

import com.rsa.riat.tools.DatabaseType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Identifies database errors that relate to the state of the DB, per database vendor. Errors are matched either by
 * the vendor error code or by the SQL state of the exception.
 */
public class DBVendorErrors {
    /**
     * Built once in the static block; each known DatabaseType maps to a single instance shared by
     * all callers.
     */
    private static final Map<DatabaseType, DBVendorErrors> DB_VENDOR_ERRORS;

    /**
     * Each set holds keys in the form that useSQLState selects. A key found in none of the sets
     * makes every is* check return false.
     */
    final Collection<String> networkErrors = new HashSet<String>();
    final Collection<String> authnErrors = new HashSet<String>();
    final Collection<String> instanceErrors = new HashSet<String>();
    final Collection<String> userConnectErrors = new HashSet<String>();
    final Collection<String> userPermissionErrors = new HashSet<String>();
    final Collection<String> objectExistsErrors = new HashSet<String>();

    /**
     * True makes the checks compare getSQLState(). False compares getErrorCode() as text, so an
     * error code of -601 becomes "-601".
     */
    private final boolean useSQLState;

    static {
        final Map<DatabaseType, DBVendorErrors> errors = new HashMap<DatabaseType, DBVendorErrors>();
        final DBVendorErrors mssql = new DBVendorErrors();
        mssql.authnErrors.add(String.valueOf(18456));
        mssql.authnErrors.add(String.valueOf(18470));
        mssql.instanceErrors.add(String.valueOf(4060));
        mssql.userPermissionErrors.add(String.valueOf(262));
        mssql.objectExistsErrors.add(String.valueOf(2714));
        errors.put(DatabaseType.MSSQL, mssql);
        final DBVendorErrors db2 = new DBVendorErrors();
        db2.authnErrors.add(String.valueOf(-99999));
        db2.instanceErrors.add(String.valueOf(-4499));
        db2.objectExistsErrors.add(String.valueOf(-601));
        errors.put(DatabaseType.DB2, db2);
        final DBVendorErrors oracle = new DBVendorErrors();
        oracle.networkErrors.add(String.valueOf(17002));
        oracle.authnErrors.add(String.valueOf(1017));
        oracle.instanceErrors.add(String.valueOf(4060));
        oracle.objectExistsErrors.add(String.valueOf(955));
        errors.put(DatabaseType.ORACLE, oracle);
        // POSTGRES is the only preset matched by SQL state, so its entries are five-character
        // state strings rather than numbers.
        final DBVendorErrors postgres = new DBVendorErrors(true);
        postgres.authnErrors.add("28000");
        postgres.instanceErrors.add("3D000");
        postgres.userPermissionErrors.add("42501");
        postgres.objectExistsErrors.add("42701");
        postgres.objectExistsErrors.add("42710");
        postgres.objectExistsErrors.add("42712");
        postgres.objectExistsErrors.add("42723");
        postgres.objectExistsErrors.add("42P03");
        postgres.objectExistsErrors.add("42P04");
        postgres.objectExistsErrors.add("42P05");
        postgres.objectExistsErrors.add("42P06");
        postgres.objectExistsErrors.add("42P07");
        errors.put(DatabaseType.POSTGRES, postgres);
        final DBVendorErrors hsqldb = new DBVendorErrors();
        hsqldb.networkErrors.add(String.valueOf(-80));

        errors.put(DatabaseType.HSQLDB, hsqldb);
        DB_VENDOR_ERRORS = Collections.unmodifiableMap(errors);
    }

    private DBVendorErrors() {
        this(false);
    }

    private DBVendorErrors(boolean useSQLState) {
        this.useSQLState = useSQLState;
    }

    /**
     * Known types return the shared preset. A type with no entry, including null, gets a fresh
     * instance with empty sets and SQL-state matching, so every check on it returns false.
     */
    public static DBVendorErrors getErrors(DatabaseType type) {
        DBVendorErrors errors = DB_VENDOR_ERRORS.get(type);
        if (errors == null) {
            errors = new DBVendorErrors(true); // unknown databases are matched by SQL state
        }
        return errors;
    }

    /**
     * For example, with ORACLE an exception with error code 17002 gives the key "17002", which is
     * in networkErrors, so this returns true. A null SQL state under SQL-state matching is simply
     * not found.
     */
    public boolean isNetworkError(SQLException sqlEx) {
        return networkErrors.contains(useSQLState ? sqlEx.getSQLState() : String.valueOf(sqlEx.getErrorCode()));
    }

    public boolean isAuthnError(SQLException sqlEx) {
        return authnErrors.contains(useSQLState ? sqlEx.getSQLState() : String.valueOf(sqlEx.getErrorCode()));
    }

    public boolean isInstanceError(SQLException sqlEx) {
        return instanceErrors.contains(useSQLState ? sqlEx.getSQLState() : String.valueOf(sqlEx.getErrorCode()));
    }

    public boolean isUserConnectError(SQLException sqlEx) {
        return userConnectErrors.contains(useSQLState ? sqlEx.getSQLState() : String.valueOf(sqlEx.getErrorCode()));
    }

    public boolean isUserPermissionError(SQLException sqlEx) {
        return userPermissionErrors.contains(useSQLState ? sqlEx.getSQLState() : String.valueOf(sqlEx.getErrorCode()));
    }

    public boolean isObjectExistsError(SQLException sqlEx) {
        return objectExistsErrors.contains(useSQLState ? sqlEx.getSQLState() : String.valueOf(sqlEx.getErrorCode()));
    }
}
