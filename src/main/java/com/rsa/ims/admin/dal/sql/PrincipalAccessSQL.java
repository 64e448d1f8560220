package com.rsa.ims.admin.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.DuplicateSolutionCertificateException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.SecurityQuestion;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalAccessReplication;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataKeysDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.dal.AuthenticatorBitSetHelper;
import com.rsa.ims.common.replication.ReplicatedMethod;
import com.rsa.ims.common.search.FilterIsRegistered;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.common.search.FilterPrune;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.common.search.HashedValueColumnLocator;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.lang.reflect.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * getConnection, the release helpers, errorHelper, checkReadOnly, AUDIT_LOG and the logUnexpected
 * helpers are not declared here, so they come from GenericAccessSQL or a class above it. Every
 * method below depends on them for connections, cleanup and error reporting.
 */
public class PrincipalAccessSQL extends GenericAccessSQL implements
        SystemISPrincipalAccess, PrincipalAccessReplication {

    /**
     * Verbose traces are guarded with isEnabled, so the message strings are only built when that
     * level is on.
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PrincipalAccessSQL.class);

    /** Query for the names of the required principal attributes of an identity source. */
    private static final String SELECT_REQUIRED_ATTR_SQL = "SELECT NAME FROM IMS_ATT_LOGICAL WHERE RES_NAME = 'PRINCIPAL'"
            + " AND ID IN (SELECT IAP.ATTRIBUTE_ID FROM IMS_ATT_PHYSICAL IAP WHERE IAP.IDENTITY_SRC_ID = ?) AND REQUIRED = ?";

    /** Query to check if a principal's emergency access is locked. */
    private static final String LOCKED_PRINCIPAL_EMERGENCY_ACCESS_CHECK =
            "SELECT EMERGENCY_LOCKOUT_FLAG FROM IMS_PRINCIPAL_DATA WHERE ID = ?";

    /** Query to unlock a principal's emergency access that was locked. */
    private static final String UNLOCK_PRINCIPAL_EMERGENCY_ACCESS =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, EMERGENCY_LOCKOUT_FLAG = ?,"
            + " EXPIRE_EMERGENCY_LOCKOUT_DATE = NULL, ROW_VERSION = ROW_VERSION + 1, FAIL_EMERGENCY_COUNT = 0"
            + " WHERE ID = ? AND EXPIRE_EMERGENCY_LOCKOUT_DATE <= ?";

    /**
     * Same unlock as the statement above, with a fifth parameter that requires ROW_VERSION to
     * still equal the caller's version. clearLockoutFlag uses it for emergency access when
     * noRowVersion is false. Unlike the login failure statements, it has no TIME_STAMP bound.
     */
    private static final String UNLOCK_PRINCIPAL_EMERGENCY_ACCESS_WITH_ROW_VERSION =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, EMERGENCY_LOCKOUT_FLAG = ?,"
            + " EXPIRE_EMERGENCY_LOCKOUT_DATE = NULL, ROW_VERSION = ROW_VERSION + 1, FAIL_EMERGENCY_COUNT = 0"
            + " WHERE ID = ? AND EXPIRE_EMERGENCY_LOCKOUT_DATE <= ? AND ROW_VERSION = ?";

    /** Query to reset the emergency failed attempt count of principal to 0. */
    private static final String RESET_FAIL_EMERGENCY_COUNT_SQL =
        "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1,"
        + " FAIL_EMERGENCY_COUNT = 0, FAIL_EMERGENCY_DATE = NULL WHERE ID = ?";

    /**
     * Parameters run TIME_STAMP, ID, ROW_VERSION, then the TIME_STAMP upper bound.
     * resetPrincipalFailedAuthenticationCount binds the same date to 1 and 4, so a row stamped
     * later than that date, or one carrying another version, is left unchanged.
     */
    private static final String RESET_FAIL_EMERGENCY_COUNT_WITH_ROW_VERSION_SQL =
        "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1,"
        + " FAIL_EMERGENCY_COUNT = 0, FAIL_EMERGENCY_DATE = NULL WHERE ID = ? AND ROW_VERSION = ? AND TIME_STAMP <= ?";
    /** Query to update a principal's emergency login failure count. */
    private static final String UPDATE_EMERGENCY_LOGIN_FAILURE_SQL =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1,"
            + " FAIL_EMERGENCY_DATE = ?, FAIL_EMERGENCY_COUNT = ?,"
            + " EMERGENCY_LOCKOUT_FLAG = ?, EXPIRE_EMERGENCY_LOCKOUT_DATE = ?"
            + " WHERE ID = ?";

    /**
     * The first six parameters match the statement above. Parameter 7 must equal the stored
     * ROW_VERSION, and parameter 8 is an upper bound on the stored TIME_STAMP, so a row written
     * after the caller's date is not overwritten.
     */
    private static final String UPDATE_EMERGENCY_LOGIN_FAILURE_WITH_ROW_VERSION_SQL =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1,"
            + " FAIL_EMERGENCY_DATE = ?, FAIL_EMERGENCY_COUNT = ?,"
            + " EMERGENCY_LOCKOUT_FLAG = ?, EXPIRE_EMERGENCY_LOCKOUT_DATE = ?"
            + " WHERE ID = ? AND ROW_VERSION = ? AND TIME_STAMP <= ?";


    /** Query to check if a principal is locked. */
    private static final String LOCKED_PRINCIPAL_CHECK =
            "SELECT LOCKOUT_FLAG FROM IMS_PRINCIPAL_DATA WHERE ID = ?";

    /** Query to unlock a principal that was locked. */
    private static final String UNLOCK_PRINCIPAL =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, LOCKOUT_FLAG = ?,"
            + " EXPIRE_LOCKOUT_DATE = NULL, ROW_VERSION = ROW_VERSION + 1, FAIL_PASSWORD_COUNT = 0"
            + " WHERE ID = ? AND EXPIRE_LOCKOUT_DATE <= ?";

    /**
     * Password lockout counterpart of the emergency unlock with a row version: same five
     * parameters, with LOCKOUT_FLAG, EXPIRE_LOCKOUT_DATE and FAIL_PASSWORD_COUNT in place of the
     * emergency columns.
     */
    private static final String UNLOCK_PRINCIPAL_WITH_ROW_VERSION =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, LOCKOUT_FLAG = ?,"
            + " EXPIRE_LOCKOUT_DATE = NULL, ROW_VERSION = ROW_VERSION + 1, FAIL_PASSWORD_COUNT = 0"
            + " WHERE ID = ? AND EXPIRE_LOCKOUT_DATE <= ? AND ROW_VERSION = ?";

    /** Query to reset the failed attempt count of principal to 0. */
    private static final String RESET_FAIL_PASSWORD_COUNT_SQL =
        "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1,"
        + " FAIL_PASSWORD_COUNT = 0, FAIL_PASSWORD_DATE = NULL WHERE ID = ?";
    /**
     * Password counterpart of the emergency reset with a row version: parameters are TIME_STAMP,
     * ID, ROW_VERSION and the TIME_STAMP upper bound, in that order.
     */
    private static final String RESET_FAIL_PASSWORD_COUNT_WITH_ROW_VERSION_SQL =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1,"
            + " FAIL_PASSWORD_COUNT = 0, FAIL_PASSWORD_DATE = NULL WHERE ID = ? AND ROW_VERSION = ? AND TIME_STAMP <= ?";
    /** Query to update a principal's login failure count. */
    private static final String UPDATE_LOGIN_FAILURE_SQL =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1,"
            + " FAIL_PASSWORD_DATE = ?, FAIL_PASSWORD_COUNT = ?,"
            + " LOCKOUT_FLAG = ?, EXPIRE_LOCKOUT_DATE = ?"
            + " WHERE ID = ?";

    /**
     * Password counterpart of the versioned emergency failure update: parameters 1 to 6 set the
     * row, 7 matches ROW_VERSION and 8 bounds TIME_STAMP.
     */
    private static final String UPDATE_LOGIN_FAILURE_WITH_ROW_VERSION_SQL =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1,"
            + " FAIL_PASSWORD_DATE = ?, FAIL_PASSWORD_COUNT = ?,"
            + " LOCKOUT_FLAG = ?, EXPIRE_LOCKOUT_DATE = ?"
            + " WHERE ID = ? AND ROW_VERSION = ? AND TIME_STAMP <= ?";

    /**
     * Adds the optimistic lock check to updatePrincipalData: the row must still carry the expected
     * version and must not have been changed after the new time.
     */
    private static final String ROW_VERSION_AND_TIMESTAMP_SQL = " AND ROW_VERSION = ? AND LAST_UPDATED_ON <= ?";


    /**
     * Fixed head of the statement built in updatePrincipalData, so its four parameters are always
     * positions 1 to 4. ROW_VERSION is set from a bound value rather than incremented in SQL; the
     * caller decides the new version.
     */
    private static final String UPDATE_PRINCIPAL_DATA_SQL =
            "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?,ROW_VERSION = ?,LAST_UPDATED_BY = ?,LAST_UPDATED_ON = ?";

    /** String converter which uses the object's own string form. */
    private static final Concat.StringConverter PRINCIPAL_SC = new Concat.StringConverter() {
        // Used where the items are already column names, such as the mask's system fields and the
        // fixed value column names in ExtendedAttributeReader.
        public String toString(final Object o) { return o.toString(); }
    };

    /** String converter which returns the attribute name of a modification. */
    private static final Concat.StringConverter MODIFICATION_SC = new Concat.StringConverter() {
        // Builds the SET list in updatePrincipal and updatePrincipalData, so the attribute name of
        // each modification is written into the SQL text as a column name.
        public String toString(final Object o) { return ((Modification) o).getAttribute().getName(); }
    };

    /** String converter which looks up the name of an attribute. */
    private static final Concat.StringConverter ATTR_SC = new Concat.StringConverter() {
        // Supplies the column names of the core attributes for the INSERT in addPrincipal and the
        // SELECT in lookupPrincipal, in array order.
        public String toString(final Object o) { return ((Attribute) o).getName(); }
    };

    /** String converter which converts a field into a '?' character. */
    private static final Concat.StringConverter QUESTION_MARK_SC = new Concat.StringConverter() {
        // Produces one placeholder for each core attribute in the VALUES list of addPrincipal, so
        // the placeholder count matches the column list that ATTR_SC builds from the same array.
        public String toString(final Object o) { return "?"; }
    };

    /** The maximal length of a LAST_UPDATED_BY value. */
    private static final int LASTUPDATEDBY_MAXCOLSIZE = 128;

    /** Maximal number of principal keys searched in one batch. */
    private static final int MAX_OR_LOOP_SIZE = 500;

    /**
     * Maps filter attribute names to IMS_PRINCIPAL_DATA columns for the system filters.
     */
    private final Map<String, String> mapping;
    {
        // Filled in an instance initializer, so each instance gets its own map. It is handed to
        // FilterSQL for the system filter of the searchPrincipal methods and for
        // searchPrincipalDataKeys and countPrincipalData. Only the two names below are translated.
        mapping = new HashMap<String, String>(3);
        // A filter term on UserId becomes a condition on the LOGINUID column.
        mapping.put("UserId", "LOGINUID");
        // A filter term on SecurityDomainId becomes a condition on OWNER_ID, the owning security
        // domain column.
        mapping.put("SecurityDomainId", "OWNER_ID");
    }

    /**
     * Set through setDtoFactory; the search methods use it and fail with NullPointerException when
     * it is not set.
     */
    private PrincipalAccessDtoFactory dtoFactory;
    /** Used to detect table name and attribute name for a hashed column value. */
    private HashedValueColumnLocator hashedValueColumnLocator;

    /**
     * Both dtoFactory and hashedValueColumnLocator start null, so their setters must be called
     * before the searches and unique key lookups that use them.
     */
    public PrincipalAccessSQL() {

    }

    /**
     *  This method loops through all PrincipalAccessDTO's and try to process
     * them. It can be used to perform certain operations on all the
     * PrincipalAccessDTO's.
     * @param  callback
     *            IMSCallback which is called to perform operations on the
     *            retrieved PrincipalAcessDTO's.
     * @param is
     *            identity source.
     */
    @Override
    public void processAllPrincipalAccessDTO(final IMSCallback<PrincipalAccessDTO> callback, final IdentitySource is){

        // The scan uses the default connection. Only the per-row extended attribute lookup below
        // uses the identity source.
        final Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // There is no WHERE clause, so every IMS_PRINCIPAL row is visited whatever identity
            // source is passed in; is only selects the connection for lookupAttributes.
            final String selectAll =
                    "SELECT ID, TIME_STAMP, LOGINUID, FIRST_NAME, LAST_NAME, EMAIL, CERT_DN, PASSWORD, MIDDLE_NAME, PRINCIPAL_IS_DESCRIPTION FROM IMS_PRINCIPAL";
            stmt = conn.prepareStatement(selectAll);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The factory returns a new DTO for each row, so the callback may keep it.
                final PrincipalAccessDTO dto = createPrincipalAccessDTO(rs);
                // Extended attributes are read with a separate query and connection for each
                // principal, so a full scan runs one extra query per row.
                dto.setExtendedAttributes(lookupAttributes(dto.getGuid(), is));
                // If the callback throws a runtime exception, the loop ends and the finally block
                // still releases the result set, statement and connection.
                callback.perform(dto);
            }
        } catch (final SQLException e) {
            // The scan wraps the SQLException without the logUnexpectedSQLException call that the
            // update methods make.
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Passes the bare column name LOGINUID; the locator decides whether that column holds hashed
     * values.
     */
    public PrincipalAccessDTO findPrincipalByLoginUid(final String loginUID, final IdentitySource is) {
        return findPrincipalByUniqueKey("LOGINUID", loginUID, is);
    }

    /**
     * Passes the table-qualified column name, which is what both the locator check and the plain
     * predicate receive.
     */
    public PrincipalAccessDTO findPrincipalByCertDN(final String certDN, final IdentitySource is) {
        return findPrincipalByUniqueKey("IMS_PRINCIPAL.CERT_DN", certDN, is);
    }

    /**
     * Retrieves a Principal by a field that has UNIQUE constraint.
     * @param uniqueKey
     *            the name of a field which has UNIQUE constraint
     * @param uniqueKeyValue
     *            the value of the field
     * @return found Principal
     */
    private PrincipalAccessDTO findPrincipalByUniqueKey(final String uniqueKey, final String uniqueKeyValue, final IdentitySource is){
        // Uses the default connection rather than one for the identity source; is is only passed
        // on to lookupAttributes.
        final Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PrincipalAccessDTO dto = null;
        // The select list matches the positional reads in createPrincipalAccessDTO, so a change to
        // one must be made to the other.
        String sqlselect =
                "SELECT ID, TIME_STAMP, LOGINUID, FIRST_NAME, LAST_NAME, EMAIL, CERT_DN, PASSWORD, MIDDLE_NAME, PRINCIPAL_IS_DESCRIPTION FROM IMS_PRINCIPAL WHERE ";
        // Hashed columns are matched through the locator's own predicate, since the stored value
        // is not the plain key.
        if (hashedValueColumnLocator.isHashedColumn(uniqueKey)) {
            // Only parameter 1 is bound below, so the predicate returned by the locator carries
            // exactly one placeholder for the value.
            sqlselect += hashedValueColumnLocator.getParameterizedQueryForValue(uniqueKey, "=");
        } else {
            // The column name is put into the SQL as is; only the value is bound.
            sqlselect += uniqueKey + " = ?";
        }

        try {
            stmt = conn.prepareStatement(sqlselect);
            // The key value is bound as a string on both paths; any hashing of the value is left
            // to the locator's SQL.
            stmt.setString(1, uniqueKeyValue);
            rs = stmt.executeQuery();

            // A unique key yields at most one row; if none, null is returned.
            if (rs.next()) {
                dto = createPrincipalAccessDTO(rs);
                dto.setExtendedAttributes(lookupAttributes(dto.getGuid(), is));
            }
        } catch (final SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        // Returns null when no principal has the key; callers test for null rather than catch
        // DataNotFoundException.
        return dto;
    }


    /**
     * Creates a PrincipalAccessDTO from the data in the ResultSet. The
     * specified ResultSet must be on a valid row and positioned at the first
     * column.
     * @throws SQLException
     *             if cannot retrieve from ResultSet
     */
    private PrincipalAccessDTO createPrincipalAccessDTO(final ResultSet rs) throws SQLException {
        // A new factory is created for each row instead of the injected dtoFactory, so this path
        // does not depend on setDtoFactory.
        final PrincipalAccessDtoFactory factory = new PrincipalAccessDtoFactory();
        final PrincipalAccessDTO dto = factory.createPrincipalAccessDTO();
        // Column order must match the SELECT lists in processAllPrincipalAccessDTO and
        // findPrincipalByUniqueKey.
        dto.setGuid(new IMSGUID(rs.getString(1)));
        // TIME_STAMP holds epoch milliseconds as a long, the same form addPrincipal writes.
        dto.setTimestamp(rs.getLong(2));
        dto.setUserID(rs.getString(3));
        dto.setFirstName(rs.getString(4));
        dto.setLastName(rs.getString(5));
        dto.setEmail(rs.getString(6));
        dto.setCertDN(rs.getString(7));
        dto.setPassword(rs.getString(8));
        dto.setMiddleName(rs.getString(9));
        // Column 10, PRINCIPAL_IS_DESCRIPTION, becomes the identity source description on the DTO.
        dto.setIdSourceDescription(rs.getString(10));
        return dto;
    }

    /**
     * This method loops through all PrincipalDataAccessDTO's and try to process
     * them. It can be used to perform certain operations on all the
     * PrincipalDataAccessDTO's.
     * @param callback
     *            IMSCallback which is called to perform operations on the
     *            retrieved PrincipalDataAccessDTO's.
     */
    @Override
    public void processAllPrincipalDataAccessDTO(final IMSCallback<PrincipalDataAccessDTO> callback){
        // Uses the default connection, as do all the IMS_PRINCIPAL_DATA methods.
        final Connection conn = getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Column order here is what createPrincipalDataAccessDTO reads by position; columns
            // after EXUID are selected but not read there.
            final String selectAll =
                    "SELECT ID, TIME_STAMP, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, IDENTITY_SRC_ID, "
                    + "IDENTITY_SRC_KEY, OWNER_ID, START_DATE, EXPIRATION_DATE, REGISTRATION_FLAG, LOGINUID, "
                    + "ENABLE_FLAG, IMPERSONATABLE_FLAG, IMPERSONATOR_FLAG, FAIL_PASSWORD_COUNT, FAIL_PASSWORD_DATE, "
                    + "FAIL_EMERGENCY_COUNT, FAIL_EMERGENCY_DATE, CHANGE_PASSWORD_FLAG, CHANGE_PASSWORD_DATE, "
                    + "LOCKOUT_FLAG, EXPIRE_LOCKOUT_DATE, EMERGENCY_LOCKOUT_FLAG, EXPIRE_EMERGENCY_LOCKOUT_DATE, "
                    + "NOTES, AUTHENTICATOR_BIT_FLAGS, ADMINISTRATOR_FLAG, EXUID, "
                    + "SECURITY_QUES_ANSWERS, SECURITY_QUES_REQUIRED_AUTHN, SECURITY_QUES_LANGUAGE, SECURITY_QUES_COUNTRY, SECURITY_QUES_VARIANT, "
                    + "SECURITY_QUES_REQUIRED_REG, FIRST_RBA_AUTH_DATE, LAST_USED_SECONDARY_AUTH, SECURITY_QUES_RESET "
                    + "FROM IMS_PRINCIPAL_DATA";
            stmt = conn.prepareStatement(selectAll);
            rs = stmt.executeQuery();

            while (rs.next()) {
                // Each row calls lookupDataAttributes, which takes another connection from
                // getConnection while this one and its open result set are still held.
                final PrincipalDataAccessDTO dto = this.createPrincipalDataAccessDTO(rs);
                dto.setExtendedAttributes(lookupDataAttributes(dto.getGuid()));
                // The callback gets the DTO with its extended data attributes already attached.
                callback.perform(dto);
            }
        } catch (final SQLException e) {
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    /**
     * Creates a PrincipalDTO from the data in the ResultSet. The specified
     * ResultSet must be on a valid row and positioned at the first column.
     * @param rs result set
     * @return PrincipalDataAccessDTO instance.
     * @throws SQLException thrown exception.
     */
    private PrincipalDataAccessDTO createPrincipalDataAccessDTO(final ResultSet rs) throws SQLException {
        // Like createPrincipalAccessDTO, this builds its own factory instead of using dtoFactory.
        final PrincipalAccessDtoFactory factory = new PrincipalAccessDtoFactory();
        final PrincipalDataAccessDTO dto = factory.createPrincipalDataAccessDTO();
        dto.setGuid(new IMSGUID(rs.getString(1)));

        // Column 2 (TIME_STAMP) is read as the last update time; column 5 and the security
        // question columns selected after 29 are not read.
        dto.setLastUpdatedOn(new Date(rs.getLong(2)));
        // The stored version is read as a long; addPrincipalData writes it as an int.
        dto.setRowVersion(rs.getLong(3));
        dto.setLastUpdatedBy(rs.getString(4));

        // The identity source ID and key tie this data row to the principal in the identity
        // source.
        dto.setIdentitySourceId(rs.getString(6));
        dto.setIdentitySourceKey(rs.getString(7));
        dto.setOwnerId(rs.getString(8));

        // Dates are read with getDate, which drops the time of day.
        dto.setStartDate(rs.getDate(9));
        dto.setExpirationDate(rs.getDate(10));
        // Boolean columns are read with getBoolean, which gives false for SQL NULL.
        dto.setRegistrationFlag(rs.getBoolean(11));
        dto.setUserID(rs.getString(12));
        dto.setEnabled(rs.getBoolean(13));
        dto.setImpersonatableFlag(rs.getBoolean(14));
        dto.setImpersonatorFlag(rs.getBoolean(15));
        // Integer counts are read with getInt, which gives 0 for SQL NULL.
        dto.setFailPasswordCount(rs.getInt(16));
        dto.setFailPasswordDate(rs.getDate(17));
        dto.setFailEmergencyCount(rs.getInt(18));
        dto.setFailEmergencyDate(rs.getDate(19));
        dto.setChangePasswordFlag(rs.getBoolean(20));
        dto.setChangePasswordDate(rs.getDate(21));
        dto.setLockoutFlag(rs.getBoolean(22));
        dto.setExpireLockoutDate(rs.getDate(23));
        dto.setEmergencyLockoutFlag(rs.getBoolean(24));
        dto.setExpireEmergencyLockoutDate(rs.getDate(25));
        dto.setNotes(rs.getString(26));
        // The bit flag string is parsed with AuthenticatorBitSetHelper, the helper that also
        // formats it on insert and update.
        dto.setAuthenticators(AuthenticatorBitSetHelper.parseBitSet(rs.getString(27)));
        dto.setAdministrator(rs.getBoolean(28));

        // EXUID is the last column read; the security question, RBA date and secondary auth
        // columns of the query stay unread here.
        dto.setExuid(rs.getString(29));

        return dto;
    }

    @ReplicatedMethod
    public GUID addPrincipal(final IdentitySource identitySource, final PrincipalAccessDTO principal)
        throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException {
        // The read-only check runs before getConnection, so if it throws there is no connection to
        // release.
        checkReadOnly(identitySource);
        // The IMS_PRINCIPAL row is written on the identity source's connection, while the extended
        // attribute rows go through addAttribute, which takes the default connection.
        final Connection conn = this.getConnection(identitySource);
        // A missing GUID is generated here and stored in the DTO, so the caller sees the ID that
        // was inserted and the one returned.
        if (principal.getGuid() == null) {
            principal.setGuid(new IMSGUID());
        }
        // Only a non-null cert DN is checked. A duplicate is rejected with
        // DuplicateSolutionCertificateException before any row is written.
        if (principal.getCertDN() != null) {
            if (!isCertDNUnique(identitySource, principal.getCertDN(), null)) {
                throw new DuplicateSolutionCertificateException("Cert DN is not unique", "SOLUTION_INVALID_CERTDN");
            }
        }
        try {
            // The same array drives the column list, the placeholders and the bindings, so their
            // count and order line up.
            Attribute[] attributes = principal.getCoreAttributes();
            
            final StringBuilder stmtBuf = new StringBuilder();
            stmtBuf.append("INSERT INTO IMS_PRINCIPAL (ID, TIME_STAMP");
            // With core attributes named FIRST_NAME and EMAIL, the column list becomes ID,
            // TIME_STAMP, FIRST_NAME, EMAIL, and the VALUES part below gets four placeholders.
            Concat.withCommaAndPrefix(stmtBuf, null, ATTR_SC, attributes, true);
            stmtBuf.append(") VALUES (?,?");
            Concat.withCommaAndPrefix(stmtBuf, null, QUESTION_MARK_SC, attributes, true);
            stmtBuf.append(")");
            
            PreparedStatement stmt = conn.prepareStatement(stmtBuf.toString());
            try {
                // The GUID string is the row key; parameter 2 is TIME_STAMP, and core values
                // follow from 3.
                stmt.setString(1, principal.getGuid().getId());
                // A timestamp of 0 means unset and is replaced by the current time, which is also
                // written back into the DTO.
                final long timeStamp = (principal.getTimestamp() == 0) ? System.currentTimeMillis() : principal.getTimestamp();
                principal.setTimestamp(timeStamp);
                stmt.setLong(2, timeStamp);
                for (int i = 0; (null != attributes) && (i < attributes.length); i++) {
                    // Only getValue of each core attribute is bound, one column per attribute.
                    final Object v = attributes[i].getValue();
                    if (null != v) {
                        // Core parameters start at 3 after ID and TIME_STAMP, in the same order as
                        // the column list built above.
                        stmt.setObject(3 + i, v);
                    } else {
                        // Null values are sent with the VARCHAR type code for every core column.
                        stmt.setNull(3 + i, Types.VARCHAR);
                    }
                }
                // The update count is not checked; a failed insert surfaces as an SQLException.
                stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }
            
            // Extended attributes are inserted on separate connections after the principal row, so
            // a failure here leaves the principal without some of them.
            attributes = principal.getExtendedAttributes();
            for (int i = 0; (null != attributes) && (i < attributes.length); i++) {
                // Each extended attribute is written through addAttribute, which stores one row
                // per value in IMS_PRINCIPAL_EXT_ATT_VALUE.
                addAttribute(principal.getGuid(), attributes[i]);
            }
        } catch (final SQLException e) {
            // errorHelper classifies the exception: result 1 becomes DuplicateDataException, 4
            // becomes InvalidArgumentException with DATA_TOO_LONG, and anything else is logged
            // with the user ID and wrapped.
            switch (errorHelper.analyzeSQLException(e)) {
                case 1:
                    throw new DuplicateDataException("Duplicate principal", "DUPLICATE_PRINCIPAL", null);
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
                default:
                    logUnexpectedSQLException(e, SystemActionKey.CREATE_PRINCIPAL, principal.getUserID());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            // The connection is released on every path, including the exceptions thrown from the
            // switch above.
            releaseConnection(conn);
        }

        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Inserted principal " + principal.getGuid().getId());
        }
        // Returns the GUID that was written, either the caller's or the one generated above.
        return principal.getGuid();
    }

    public boolean isCertDNUnique(final IdentitySource identitySource, final String certDN, final GUID principalGuid) {
        /*
         * Searches the existing principals for one with the same CERT_DN.
         */
        final Filter nameFilter = Filter.equal("CERT_DN", certDN);
        //Make sure that you don't assume null instead of the "empty filter"
        Filter existingPrincipalGuidExclude = Filter.empty();
       // Excluding the principal's own ID lets an update keep its own cert DN; with a null GUID
       // every principal is checked.
       if (principalGuid != null) {
         	//Allow the principal pointed to by "principalGuid" to have same certDN 
        	existingPrincipalGuidExclude = Filter.not(Filter.equal("ID", principalGuid));
        }
        // One matching principal is enough to show the DN is taken.
        final List<PrincipalAccessDTO> principals = searchPrincipal(identitySource, false, nameFilter, existingPrincipalGuidExclude, 1, null);
        // A null result is treated like an empty one, so the DN counts as unique.
        if ((null == principals) || principals.isEmpty()) {
            return true;
        }

        return false;
    }

    @ReplicatedMethod
    public GUID addPrincipalData(final PrincipalDataAccessDTO principal) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
        // The data row lives in IMS_PRINCIPAL_DATA, so the default connection is used, not one for
        // an identity source.
        final Connection conn = getConnection();

        // As in addPrincipal, a missing GUID is generated and kept in the DTO that the caller
        // passed in.
        if (principal.getGuid() == null) {
            principal.setGuid(new IMSGUID());
        }

        try {
            // The INSERT lists 37 columns, and the ++i bindings below fill them in the same order.
            // Adding a column means adding a placeholder and a binding at the same position.
            // SECURITY_QUES_RESET is not listed, so it is left to the table's default.
            PreparedStatement stmt = conn.prepareStatement("INSERT INTO IMS_PRINCIPAL_DATA "
                    + "(ID,TIME_STAMP,ROW_VERSION,LAST_UPDATED_BY,LAST_UPDATED_ON,IDENTITY_SRC_ID," +
                        "IDENTITY_SRC_KEY,OWNER_ID,START_DATE,EXPIRATION_DATE,REGISTRATION_FLAG," +
                        "LOGINUID,ENABLE_FLAG,IMPERSONATABLE_FLAG," +
                        "IMPERSONATOR_FLAG,FAIL_PASSWORD_COUNT,FAIL_PASSWORD_DATE," +
                        "FAIL_EMERGENCY_COUNT,FAIL_EMERGENCY_DATE,CHANGE_PASSWORD_FLAG," +
                        "CHANGE_PASSWORD_DATE,LOCKOUT_FLAG,EXPIRE_LOCKOUT_DATE," +
                        "EMERGENCY_LOCKOUT_FLAG,EXPIRE_EMERGENCY_LOCKOUT_DATE,NOTES," +
                        "AUTHENTICATOR_BIT_FLAGS,ADMINISTRATOR_FLAG,EXUID," +
                        "SECURITY_QUES_ANSWERS,SECURITY_QUES_REQUIRED_AUTHN," +
                        "SECURITY_QUES_REQUIRED_REG,SECURITY_QUES_LANGUAGE," +
                        "SECURITY_QUES_COUNTRY,SECURITY_QUES_VARIANT,FIRST_RBA_AUTH_DATE,LAST_USED_SECONDARY_AUTH)" +
                    " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // i counts parameters and each setter pre-increments it, so the first binding goes to
            // position 1.
            int i = 0;
            try {
                // getLastUpdatedOn must not be null: it supplies both TIME_STAMP and
                // LAST_UPDATED_ON, and getTime on null throws NullPointerException.
                final Date lastUpdated = principal.getLastUpdatedOn();
                stmt.setString(++i, principal.getGuid().getId());
                // TIME_STAMP gets epoch milliseconds, while LAST_UPDATED_ON gets the same instant
                // as a normalized SQL timestamp.
                stmt.setLong(++i, lastUpdated.getTime());
                // The row version is narrowed to int; values beyond the int range wrap.
                stmt.setInt(++i, (int) principal.getRowVersion());
                // LAST_UPDATED_BY is cut to fit the column by trimLastUpdatedBy before binding.
                stmt.setString(++i, trimLastUpdatedBy(principal.getLastUpdatedBy()));
                // Every date bound in this method passes through TimestampHelper.normalize; the
                // extended attribute readers apply denormalize on the way back.
                stmt.setTimestamp(++i, TimestampHelper.normalize(lastUpdated));

                // Identity source ID, key and owner are bound as plain strings.
                stmt.setString(++i, principal.getIdentitySourceId());
                stmt.setString(++i, principal.getIdentitySourceKey());
                stmt.setString(++i, principal.getOwnerId());

                stmt.setTimestamp(++i, TimestampHelper.normalize(principal.getStartDate()));
                stmt.setTimestamp(++i, TimestampHelper.normalize(principal.getExpirationDate()));
                stmt.setBoolean(++i, principal.isRegistrationFlag());
                stmt.setString(++i, principal.getUserID());
                stmt.setBoolean(++i, principal.isEnabled());
                stmt.setBoolean(++i, principal.isImpersonatableFlag());
                stmt.setBoolean(++i, principal.isImpersonatorFlag());
                // Failure counts and dates are copied from the DTO as given; a new row can start
                // with non-zero counts if the caller sets them.
                stmt.setInt(++i, principal.getFailPasswordCount());
                stmt.setTimestamp(++i, TimestampHelper.normalize(principal.getFailPasswordDate()));
                stmt.setInt(++i, principal.getFailEmergencyCount());
                stmt.setTimestamp(++i, TimestampHelper.normalize(principal.getFailEmergencyDate()));
                stmt.setBoolean(++i, principal.isChangePasswordFlag());
                stmt.setTimestamp(++i, TimestampHelper.normalize(principal.getChangePasswordDate()));
                stmt.setBoolean(++i, principal.isLockoutFlag());
                stmt.setTimestamp(++i, TimestampHelper.normalize(principal.getExpireLockoutDate()));
                stmt.setBoolean(++i, principal.isEmergencyLockoutFlag());
                stmt.setTimestamp(++i, TimestampHelper.normalize(principal.getExpireEmergencyLockoutDate()));
                stmt.setString(++i, principal.getNotes());
                // The authenticator set is stored as text in the format AuthenticatorBitSetHelper
                // produces and parseBitSet reads.
                stmt.setString(++i, AuthenticatorBitSetHelper.formatBitSet(principal.getAuthenticators()));
                // A new principal data row is never an administrator; the DTO's flag is ignored.
                stmt.setBoolean(++i, false);

                // EXUID and the security question answer string follow the administrator flag,
                // matching the column order of the INSERT.
                stmt.setString(++i, principal.getExuid());
                stmt.setString(++i, principal.getSecurityQuestionsAnswerString());
                // Null counts are written as SQL NULL rather than 0.
                if (principal.getSecurityQuestionsRequiredAuthn() == null) {
                    stmt.setNull(++i, java.sql.Types.INTEGER);
                } else {
                    stmt.setInt(++i, principal.getSecurityQuestionsRequiredAuthn());
                }
                if (principal.getSecurityQuestionsRequiredReg() == null) {
                        stmt.setNull(++i, java.sql.Types.INTEGER);
                    } else {
                        stmt.setInt(++i, principal.getSecurityQuestionsRequiredReg());
                    }

                // The locale parts of the security questions are stored as three separate strings,
                // which resetSecurityQuestionAnswers later matches on.
                stmt.setString(++i, principal.getSecurityQuestionsLocaleLanguage());
                stmt.setString(++i, principal.getSecurityQuestionsLocaleCountry());
                stmt.setString(++i, principal.getSecurityQuestionsLocaleVariant());
                // Column FIRST_RBA_AUTH_DATE gets the normalized first RBA authentication date.
                stmt.setTimestamp(++i, TimestampHelper.normalize(principal.getFirstRBAuthenticationDate()));
                // getLastUsedSecondaryAuth is bound with setInt, so a null wrapper value would
                // throw NullPointerException here.
                stmt.setInt(++i, principal.getLastUsedSecondaryAuth());

                // The main row is written before the extended data attributes, which reference it
                // by PRINCIPAL_DATA_ID.
                stmt.executeUpdate();

                // Each extended data attribute is inserted through addDataAttribute, which takes
                // its own connection from getConnection.
                final Attribute[] attributes = principal.getExtendedAttributes();
                for (int j = 0; (null != attributes) && (j < attributes.length); j++) {
                    addDataAttribute(principal.getGuid(), attributes[j]);
                }
            } finally {
                releaseStatement(stmt);
            }

            /* Insert the principal's row into IMS_PRINCIPAL_LOGIN_DATE, except on Oracle. */
            if (!DatabaseMetadata.isOracle()) {
                // The row starts with UTC_TIME_STAMP set to now. updateLastLoginDate later sets
                // LOGIN_DATE on this row and reports DataNotFoundException when the row is
                // missing.
                stmt = conn.prepareStatement("INSERT INTO IMS_PRINCIPAL_LOGIN_DATE"
                    + " (PRINCIPAL_ID,UTC_TIME_STAMP) VALUES (?,?)");
                try {
                    stmt.setString(1, principal.getGuid().getId());
                    // UTC_TIME_STAMP uses the current time rather than the DTO's lastUpdatedOn.
                    stmt.setTimestamp(2, TimestampHelper.normalize(new Date()));
                    stmt.executeUpdate();
                } finally {
                    releaseStatement(stmt);
                }
            }
        } catch (final SQLException e) {
            // Same mapping as addPrincipal, except that the duplicate error carries the user ID as
            // its argument.
            switch (errorHelper.analyzeSQLException(e)) {
                case 1:
                    throw new DuplicateDataException("Duplicate principal data", "DUPLICATE_PRINCIPAL", principal.getUserID());
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
                default:
                    logUnexpectedSQLException(e, SystemActionKey.CREATE_PRINCIPAL, principal.getUserID());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            // The connection is released on every path, including after the error mapping throws.
            releaseConnection(conn);
        }

        // Returns the GUID that was written, generated or given.
        return principal.getGuid();
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 1)
    public void updatePrincipal(final IdentitySource identitySource, final GUID principal, final Modification[] core, final Modification[] extended,
            final Date date, final boolean useRowVersion)
            throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException {
        // The read-only check happens before a connection is taken.
        checkReadOnly(identitySource);
        // Core columns are updated on the identity source's connection; the extended attribute
        // helpers below use the default one.
        final Connection conn = this.getConnection(identitySource);
        try {
            // With a null or empty core array the IMS_PRINCIPAL row is not touched at all, not
            // even TIME_STAMP; only extended changes run.
            if (null != core && core.length > 0) {
                final StringBuilder stmtBuf = new StringBuilder();
                stmtBuf.append("UPDATE IMS_PRINCIPAL SET TIME_STAMP = ?,");
                // Two core modifications on FIRST_NAME and EMAIL give the SET list TIME_STAMP,
                // FIRST_NAME and EMAIL, each followed by "= ?", then the ID condition.
                Concat.withCommaAndSuffix(stmtBuf, " = ?", MODIFICATION_SC, core, false);
                stmtBuf.append(" WHERE ID = ?");
                // With row versioning the update only matches if the stored TIME_STAMP is not
                // newer than the new one; a row updated later by someone else yields 0 rows and a
                // concurrent update error.
                if (useRowVersion) {
                    stmtBuf.append(" AND TIME_STAMP <= ?");
                }
                PreparedStatement stmt = conn.prepareStatement(stmtBuf.toString());
                try {
                    // Parameter 1 is TIME_STAMP; core values start at 2 and the ID follows the
                    // last one.
                    stmt.setLong(1, date.getTime());
                    // i ends one past the last core value, which is where the ID goes. With three
                    // core values they take positions 2 to 4, the ID takes 5 and, with row
                    // versioning, the time bound takes 6.
                    int i = 2;
                    for (final Modification attr : core) {
                        // Only the value of each modification is bound; its operation is not
                        // consulted for core columns, so a modification with a null value writes
                        // NULL.
                        final Object v = attr.getAttribute().getValue();
                        if (null != v) {
                            stmt.setObject(i++, v);
                        } else {
                            stmt.setNull(i++, Types.VARCHAR);
                        }
                    }
                    // i is not advanced after the ID unless the time bound follows, so the
                    // statement's last parameter is always filled.
                    stmt.setString(i, principal.getId());
                    if (useRowVersion) {
                        i++;
                        // The same date is both the new TIME_STAMP and the upper bound on the
                        // stored one.
                        stmt.setLong(i, date.getTime());
                    }
                    // Anything other than exactly one row, including a missing principal, is
                    // reported as a concurrent update.
                    if (stmt.executeUpdate() != 1) {
                        // The failed update is logged before ConcurrentUpdateException is thrown,
                        // so the connection is still released by the outer finally.
                        logUnexpectedSQLUpdateResult(SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
                        throw new ConcurrentUpdateException("Multiple administrators attempting to update data at the same time",
                                "CONCURRENT_UPDATE_ROW_VERSION", new Object[]{"updatePrincipal", principal});
                    }
                } finally {
                    releaseStatement(stmt);
                }
            }

            // Operations: 1 = add, 2 = replace, 3 = remove
            for (int i = 0; (null != extended) && (i < extended.length); i++) {
                // Extended changes run after the core update, each through a helper that takes its
                // own connection, and in the order given by the array.
                final Attribute attribute = extended[i].getAttribute();
                switch (extended[i].getOperation()) {
                    case 1:
                        addAttribute(principal, attribute);
                        break;
                    case 2:
                        replaceAttribute(principal, attribute);
                        break;
                    case 3:
                        removeAttribute(principal, attribute);
                        break;
                    // Operation codes other than 1, 2 and 3 are skipped without error.
                    default:
                        break;
                }
            }
        } catch (final SQLException e) {
            // Result 3 from errorHelper is audited and reported as a concurrent update with
            // CONCURRENT_UPDATE_FKEY; 4 is too-long data; anything else is logged and wrapped.
            switch (errorHelper.analyzeSQLException(e)) {
                case 3:
                    AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.CONCURRENT_UPDATE_FKEY, e, new String[]{principal.getId()});
                    throw new ConcurrentUpdateException("Principal cannot be updated by multiple administrators", "CONCURRENT_UPDATE_FKEY");
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
                default:
                    logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            releaseConnection(conn);
        }
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public void updatePrincipalData(final GUID principal, final Modification[] system, final Modification[] extended, final Date lastModifiedOn, final String lastModifiedBy, final long rowVersion, final boolean useRowVersion)
            throws UnexpectedDataStoreException, ConcurrentUpdateException, InvalidArgumentException {
        // System data lives in IMS_PRINCIPAL_DATA, so the default connection is used.
        final Connection conn = getConnection();

        try {
            final StringBuilder stmtBuf = new StringBuilder();
            // The fixed head sets TIME_STAMP, ROW_VERSION, LAST_UPDATED_BY and LAST_UPDATED_ON on
            // every call, even when no system modifications are given.
            stmtBuf.append(UPDATE_PRINCIPAL_DATA_SQL);
            if (system != null && system.length > 0) {
                // Each system modification adds a "column = ?" pair after LAST_UPDATED_ON, in
                // array order.
                Concat.withCommaAndSuffix(stmtBuf, " = ?", MODIFICATION_SC, system, true);
            }
            stmtBuf.append(" WHERE ID = ?");
            // Row versioning adds the two checks of ROW_VERSION_AND_TIMESTAMP_SQL after the ID
            // condition.
            if (useRowVersion) {
                stmtBuf.append(ROW_VERSION_AND_TIMESTAMP_SQL);
            }
            PreparedStatement stmt = conn.prepareStatement(stmtBuf.toString());
            try {
                // lastModifiedOn must not be null; its milliseconds become TIME_STAMP.
                stmt.setLong(1, lastModifiedOn.getTime());
                // With row versioning ROW_VERSION becomes rowVersion + 1 and the WHERE clause
                // requires the old rowVersion, so a stale version matches no row. Without it the
                // given version is written as is.
                if (useRowVersion) {
                    // For example, a caller that read version 7 writes 8, and the WHERE clause
                    // below requires the stored version to still be 7.
                    stmt.setLong(2, rowVersion + 1);
                } else {
                    stmt.setLong(2, rowVersion);
                }
                // LAST_UPDATED_BY is trimmed to fit the column.
                stmt.setString(3, trimLastUpdatedBy(lastModifiedBy));
                // The same normalized time goes into LAST_UPDATED_ON and, with row versioning,
                // into the "LAST_UPDATED_ON <= ?" check.
                stmt.setTimestamp(4, TimestampHelper.normalize(lastModifiedOn));
                // Binding resumes at 5 after the four fixed columns.
                int i = 5;
                if (system != null && system.length > 0) {
                    for (final Modification attr : system) {
                        // Parameters 1 to 4 are the fixed columns of UPDATE_PRINCIPAL_DATA_SQL, so
                        // system values start at 5, in the same order as the SET list built above.
                        setAttributeValueInPrincipalData(i++, attr, stmt);
                    }
                }
                // The ID comes right after the last system value, so with two modifications it
                // takes position 7.
                stmt.setString(i++, principal.getId());
                if (useRowVersion) {
                    // rowVersion is the version the caller read, compared with the stored
                    // ROW_VERSION.
                    stmt.setLong(i++, rowVersion);
                    stmt.setTimestamp(i++, TimestampHelper.normalize(lastModifiedOn));
                }
                // Zero rows from a missing ID, a stale version or a later LAST_UPDATED_ON all
                // become ConcurrentUpdateException. Unlike the lockout methods, no existence check
                // is made first.
                if (stmt.executeUpdate() != 1) {
                        logUnexpectedSQLUpdateResult(SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
                        throw new ConcurrentUpdateException("Multiple administrators attempting to update data at the same time",
                                "CONCURRENT_UPDATE_ROW_VERSION", new Object[]{"updatePrincipalData", principal});
                    }
            } finally {
                releaseStatement(stmt);
            }

            // Operations: 1 = add, 2 = replace, 3 = remove
            for (int j = 0; (null != extended) && (j < extended.length) && (null != extended[j]); j++) {
                // Each data attribute change takes its own connection through the helper it calls.
                final Attribute attribute = extended[j].getAttribute();
                switch (extended[j].getOperation()) {
                    case 1:
                        addDataAttribute(principal, attribute);
                        break;
                    case 2:
                        replaceDataAttribute(principal, attribute);
                        break;
                    case 3:
                        removeDataAttribute(principal, attribute);
                        break;
                    default:
                        break;
                }
            }
        } catch (final SQLException e) {
            switch (errorHelper.analyzeSQLException(e)) {
                // A duplicate key here means the login UID already belongs to another principal.
                case 1:
                    throw new InvalidArgumentException("Duplicate user ID", "DUPLICATE_PRINCIPAL");
                case 3:
                    // Result 3 is logged rather than audited here, then reported as a concurrent
                    // update.
                    logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
                    throw new ConcurrentUpdateException("Principal cannot be updated by multiple administrators", "CONCURRENT_UPDATE_FKEY");
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
                default:
                    logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            // Released after the error mapping, whatever path was taken.
            releaseConnection(conn);
        }
    }

    private void setAttributeValueInPrincipalData(final int parameterIndex, final Modification mod, final PreparedStatement stmt) throws SQLException {
        // The modification's name is compared with column names, both to choose the null type and
        // to spot the authenticator column, so it is expected to carry the column name.
        final String attributeName = mod.getName();
        final Object attributeValue = mod.getValue();
        // Null values and remove operations both write NULL, with an SQL type matching the column
        // so drivers that need typed nulls accept it.
        if (attributeValue != null && !mod.isOperationRemove()) {
            // The authenticator set is stored as text in the format of AuthenticatorBitSetHelper.
            if ("AUTHENTICATOR_BIT_FLAGS".equals(attributeName)) {
                // The value must be an AuthenticatorBitSet here; another type throws
                // ClassCastException.
                stmt.setString(parameterIndex, AuthenticatorBitSetHelper.formatBitSet((AuthenticatorBitSet) attributeValue));
            } else {
                // Dates are normalized like every other timestamp column before binding.
                if (attributeValue instanceof Date) {
                    stmt.setTimestamp(parameterIndex, TimestampHelper.normalize((Date) attributeValue));
                } else if (attributeValue instanceof Boolean) {
                    stmt.setBoolean(parameterIndex, ((Boolean) attributeValue).booleanValue());
                } else if (attributeValue instanceof Integer) {
                    stmt.setInt(parameterIndex, ((Integer) attributeValue).intValue());
                } else if (attributeValue instanceof Long) { 
                    stmt.setLong(parameterIndex, ((Long) attributeValue).longValue());
                } else if (attributeValue instanceof String) {
                    stmt.setString(parameterIndex, (String) attributeValue);
                } else if (attributeValue instanceof GUID) {
                    // GUID values are stored as their ID string.
                    stmt.setString(parameterIndex, ((GUID) attributeValue).getId());
                } else {
                    // Any other type falls back to setObject and the driver's own mapping.
                    stmt.setObject(parameterIndex, attributeValue);
                }
            }
        } else {
            // Any name not in the two lists below gets a VARCHAR null; this includes the boolean
            // flag columns and the text columns.
            int sqlType = Types.VARCHAR;
            // Names in this list get a TIMESTAMP-typed null.
            if (attributeName.equals("START_DATE")
                    || attributeName.equals("EXPIRATION_DATE")
                    || attributeName.equals("EXPIRE_EMERGENCY_LOCKOUT_DATE")
                    || attributeName.equals("EXPIRE_LOCKOUT_DATE")
                    || attributeName.equals("FAIL_PASSWORD_DATE")
                    || attributeName.equals("FAIL_EMERGENCY_DATE")
                    || attributeName.equals("CHANGE_PASSWORD_DATE")
                    || attributeName.equals("FIRST_RBA_AUTHENTICATION_DATE")) {
                sqlType = java.sql.Types.TIMESTAMP;
            } else if (attributeName.equals("LAST_USED_SECONDARY_AUTH")
                    || attributeName.equals("SECURITY_QUES_REQUIRED_REG")
                    || attributeName.equals("SECURITY_QUES_REQUIRED_AUTHN")
                    || attributeName.equals("FAIL_EMERGENCY_COUNT")
                    || attributeName.equals("FAIL_PASSWORD_COUNT")) {
                // Counts and question requirements get an INTEGER-typed null.
                sqlType = Types.INTEGER;
            }
            // The null is bound at the same index a value would have used, so the parameter
            // positions do not shift.
            stmt.setNull(parameterIndex, sqlType);
        }
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public void updateAuthenticators(final GUID principal, final AuthenticatorBitSet authenticators)
            throws UnexpectedDataStoreException {
        final Connection conn = getConnection();

        try {
            // Only AUTHENTICATOR_BIT_FLAGS changes, plus a ROW_VERSION increment. A caller holding
            // the old version then fails its next versioned update. TIME_STAMP and the
            // LAST_UPDATED columns stay as they were.
            final PreparedStatement stmt = conn.prepareStatement("UPDATE IMS_PRINCIPAL_DATA SET "
                    + "AUTHENTICATOR_BIT_FLAGS = ?, ROW_VERSION = ROW_VERSION + 1 WHERE ID = ?");
            try {
                stmt.setString(1, AuthenticatorBitSetHelper.formatBitSet(authenticators));
                stmt.setString(2, principal.getId());
                // The update count is not checked, so an unknown principal raises no error.
                stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
    }

    public void updateFirstRBAuthenticationDate(final GUID principal, final Date authDate)
            throws UnexpectedDataStoreException {
        final Connection conn = getConnection();

        try {
            // Sets only FIRST_RBA_AUTH_DATE and bumps ROW_VERSION; TIME_STAMP and the last-updated
            // columns are unchanged.
            final PreparedStatement stmt = conn.prepareStatement("UPDATE IMS_PRINCIPAL_DATA SET "
                    + "FIRST_RBA_AUTH_DATE = ?, ROW_VERSION = ROW_VERSION + 1"
                    + " WHERE ID = ?");
            try {
                stmt.setTimestamp(1, TimestampHelper.normalize(authDate));
                stmt.setString(2, principal.getId());
                // As in updateAuthenticators, zero updated rows is not reported.
                stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public void updateLastUsedSecondaryAuth(final GUID principal, final int index)
            throws UnexpectedDataStoreException {
        final Connection conn = getConnection();

        try {
            final PreparedStatement stmt = conn.prepareStatement("UPDATE IMS_PRINCIPAL_DATA SET "
                    + "LAST_USED_SECONDARY_AUTH = ?, ROW_VERSION = ROW_VERSION + 1"
                    + " WHERE ID = ?");
            try {
                // The index is stored as given; no range check is made here.
                stmt.setInt(1, index);
                stmt.setString(2, principal.getId());
                // The update count is ignored, so a missing principal goes unnoticed.
                stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public void updateLoginFailureCountAndLockoutStatus(final GUID principal, final long rowVersion, final Date date, final boolean lockedOut,
            final int failureCount, final Date failureDate, final Date expireLockoutDate, final boolean emergencyAuthentication, final boolean noRowVersion)
            throws DataNotFoundException, ConcurrentUpdateException {
        // Emergency and regular failures use separate columns; noRowVersion picks statements
        // without the ROW_VERSION and TIME_STAMP checks.
        String sql = null;
        // Four statements are possible: emergency or password columns, each with or without the
        // version and time checks.
        if (emergencyAuthentication) {
            sql = noRowVersion ? UPDATE_EMERGENCY_LOGIN_FAILURE_SQL : UPDATE_EMERGENCY_LOGIN_FAILURE_WITH_ROW_VERSION_SQL;
        } else {
            sql = noRowVersion ? UPDATE_LOGIN_FAILURE_SQL : UPDATE_LOGIN_FAILURE_WITH_ROW_VERSION_SQL;
        }
        final Connection conn = getConnection();
        try {
            final PreparedStatement stmt = conn.prepareStatement(sql);
            try {
                // date becomes the new TIME_STAMP and, in the versioned statements, also the upper
                // bound on the stored TIME_STAMP.
                stmt.setLong(1, date.getTime());
                stmt.setTimestamp(2, TimestampHelper.normalize(failureDate));
                // The count is written as given and not incremented in SQL, so the caller computes
                // the new total.
                stmt.setInt(3, failureCount);
                // Oracle stores the lockout flag as the string "1" or "0"; other databases use a
                // boolean.
                if (DatabaseMetadata.isOracle()) {
                    stmt.setString(4, lockedOut ? "1" : "0");
                } else {
                    stmt.setBoolean(4, lockedOut);
                }
                // The lockout expiry date is written through normalize, whatever its value.
                stmt.setTimestamp(5, TimestampHelper.normalize(expireLockoutDate));
                stmt.setString(6, principal.getId());
                if (!noRowVersion) {
                    // Parameters 7 and 8 are only in the row version statements.
                    stmt.setInt(7, (int) rowVersion);
                    // Parameter 7 narrows rowVersion to int for the comparison; parameter 8 keeps
                    // a row whose TIME_STAMP is newer than date from being overwritten.
                    stmt.setLong(8, date.getTime());
                }
                // No row updated means either the principal is missing or, with row versioning, a
                // newer version exists; the helper tells these apart.
                if (stmt.executeUpdate() == 0) {
                    // The existence check runs on the same connection, before the statement is
                    // released.
                    checkPrincipalExistsInternal(conn, principal, "updateLoginFailureCountAndLockoutStatus", noRowVersion);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            // DataNotFoundException and ConcurrentUpdateException from the helper are not
            // SQLExceptions, so they pass this catch unchanged; only database errors are logged
            // and wrapped.
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
    }

    /**
     * Throws DataNotFound when the principal is gone; otherwise, with row versioning, a concurrent
     * update error. Without row versioning a row that still exists is accepted quietly.
     */
    private void checkPrincipalExistsInternal(final Connection conn, final GUID principal, final String operation, final boolean noRowVersion)
        throws SQLException, DataNotFoundException, ConcurrentUpdateException {
        // Called only after an update matched no row, so a row that is still present means the
        // version or time check is what failed.
        if (!checkPrincipalExistsInternal(conn, principal)) {
            throw new DataNotFoundException("Unknown Principal: " + principal.getId(), "DATA_NOT_FOUND_1", new Object[]{principal.getId()});
        } else if (!noRowVersion) {
            // Without row versioning a present row returns normally, and the caller treats the
            // zero count as harmless.
            throw new ConcurrentUpdateException("Multiple administrators attempting to update data at the same time",
                    "CONCURRENT_UPDATE_ROW_VERSION",
                    new Object[] {operation, principal});
        }
    }

    private boolean checkPrincipalExistsInternal(final Connection conn, final GUID principal) throws SQLException {
        // Uses the caller's connection, so the count runs on the same connection as the update
        // that matched no row.
        final PreparedStatement stmt = conn.prepareStatement("SELECT COUNT(*) FROM IMS_PRINCIPAL_DATA WHERE ID = ?");
        try {
            stmt.setString(1, principal.getId());
            final ResultSet rs = stmt.executeQuery();
            try {
                // COUNT(*) yields one row, so rs.next() is true unless the driver fails; the count
                // decides existence.
                return rs.next() && rs.getInt(1) > 0;
            } finally {
                releaseResultSet(rs);
            }
        } finally {
            releaseStatement(stmt);
        }
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public void resetPrincipalFailedAuthenticationCount(final GUID principalGuid,
                                                final long rowVersion, final boolean emergencyAuthentication,
                                                final Date date, final boolean noRowVersion)
                                                throws DataNotFoundException, ConcurrentUpdateException {
        // The choice mirrors updateLoginFailureCountAndLockoutStatus: emergency or password
        // columns, with or without version checks.
        String resetFailedCountSql;
        if (emergencyAuthentication) {
            resetFailedCountSql = noRowVersion ? RESET_FAIL_EMERGENCY_COUNT_SQL : RESET_FAIL_EMERGENCY_COUNT_WITH_ROW_VERSION_SQL;
        } else {
            resetFailedCountSql = noRowVersion ? RESET_FAIL_PASSWORD_COUNT_SQL : RESET_FAIL_PASSWORD_COUNT_WITH_ROW_VERSION_SQL;
        }

        final Connection conn = getConnection();
        try {
            final PreparedStatement stmt = conn.prepareStatement(resetFailedCountSql);
            try {
                // date becomes the new TIME_STAMP; the counted date column is set to NULL by the
                // SQL itself.
                stmt.setLong(1, date.getTime());
                    // The row version statements for both regular and emergency counts also
                    // require TIME_STAMP <= the given date.
                    stmt.setString(2, principalGuid.getId());
                if (!noRowVersion) {
                    // rowVersion is bound as a long here, while the failure update binds it as an
                    // int.
                    stmt.setLong(3, rowVersion);
                    // Parameter 4 repeats date as the upper bound on the stored TIME_STAMP.
                    stmt.setLong(4, date.getTime());
                }
                // Zero rows trigger the same existence and version check as the failure update.
                if (stmt.executeUpdate() == 0) {
                    checkPrincipalExistsInternal(conn, principalGuid,
                            "resetPrincipalFailedAuthenticationCount", noRowVersion);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principalGuid.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
    }

    public void updateLastLoginDate(final GUID principalGuid,
            final Date date) throws DataNotFoundException {
        // Only LOGIN_DATE changes; there is no row version on this table.
        final String updateLoginDateSql = "UPDATE IMS_PRINCIPAL_LOGIN_DATE SET LOGIN_DATE  = ? WHERE PRINCIPAL_ID = ?";
        final Connection conn = getConnection();
        try {
            final PreparedStatement stmt = conn.prepareStatement(updateLoginDateSql);
            try {
                // The login date is stored normalized like the other timestamps.
                stmt.setTimestamp(1, TimestampHelper.normalize(date));
                stmt.setString(2, principalGuid.getId());
                // The row is created by addPrincipalData on non-Oracle databases; without it the
                // principal is reported as not found.
                if (stmt.executeUpdate() == 0) {
                    throw new DataNotFoundException("Principal not found", "DATA_NOT_FOUND_1",
                            new Object[]{principalGuid.getId()});
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principalGuid.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
    }

    public boolean checkLockout(final GUID principal, final boolean isEmergencyAuthentication) throws DataNotFoundException, UnexpectedDataStoreException {
        final Connection conn = getConnection();
        try {
            // The emergency flag and the password flag are separate columns, read by separate
            // queries.
            final String sql = (isEmergencyAuthentication) ? LOCKED_PRINCIPAL_EMERGENCY_ACCESS_CHECK : LOCKED_PRINCIPAL_CHECK;
            final PreparedStatement stmt = conn.prepareStatement(sql);
            try {
                stmt.setString(1, principal.getId());
                final ResultSet rs = stmt.executeQuery();
                try {
                    // A missing row means the principal does not exist, not that it is unlocked.
                    if (rs.next() == false) {
                        throw new DataNotFoundException("Principal not found", "DATA_NOT_FOUND_1", new Object[]{principal.getId()});
                    }
                    // JDBC getBoolean maps a character "1" to true and "0" to false, so this reads
                    // the flag whether it was written as a string or as a boolean.
                    return rs.getBoolean(1);
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            // Read failures are logged under the update action key and wrapped.
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
    }

    /**
     * Returns true when the lockout was cleared; returns false when the lockout has not yet
     * expired under noRowVersion, since the WHERE clause requires the expiry date to be no later
     * than the given date.
     */
    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public boolean clearLockoutFlag(final GUID principal, final long rowVersion, final Date date, final boolean isEmergencyAuth, final boolean noRowVersion) throws DataNotFoundException, ConcurrentUpdateException {
        final Connection conn = getConnection();
        try {
            String sql;
            if (isEmergencyAuth) {
                sql = noRowVersion ? UNLOCK_PRINCIPAL_EMERGENCY_ACCESS : UNLOCK_PRINCIPAL_EMERGENCY_ACCESS_WITH_ROW_VERSION;
            } else {
                sql = noRowVersion ? UNLOCK_PRINCIPAL : UNLOCK_PRINCIPAL_WITH_ROW_VERSION;
            }
            final PreparedStatement stmt = conn.prepareStatement(sql);
            try {
                // date becomes the new TIME_STAMP and also, as parameter 4, the bound the lock
                // expiry must not exceed.
                stmt.setLong(1, date.getTime());
                // The cleared flag is written as "0" on Oracle and as false elsewhere, matching
                // how the failure update sets it.
                if (DatabaseMetadata.isOracle()) {
                    stmt.setString(2, "0");
                } else {
                    stmt.setBoolean(2, false);
                }
                stmt.setString(3, principal.getId());
                // An expiry date of NULL never satisfies "<=" in SQL, so a row locked without an
                // expiry date is not cleared by this statement.
                stmt.setTimestamp(4, TimestampHelper.normalize(date));
                if (!noRowVersion) {
                    // The version check takes parameter 5 and has no TIME_STAMP bound.
                    stmt.setLong(5, rowVersion);
                }
                // Zero rows can mean the lock has not expired, the principal is missing, or a
                // version mismatch; the helper throws for the last two.
                if (stmt.executeUpdate() == 1) {
                    return true;
                }
                // With row versioning, a present row makes the helper throw
                // ConcurrentUpdateException here, even when the lock simply had not expired yet.
                checkPrincipalExistsInternal(conn, principal, "clearLockoutFlag", noRowVersion);
                return false;
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
    }

    public void batchUpdateRBAStatus(final GUID[] principals, final boolean enabled, final String lastUpdateBy) throws UnexpectedDataStoreException, DataNotFoundException {
        final Connection conn = getConnection();
        try {
            // The defaults are the substr function and the || concatenation operator; the MS SQL
            // branch swaps both.
            String substr = "substr";
            String concat = "||";
            String length = "";
            // MS SQL also needs a length for the tail substring, so ", 10" is appended there.
            if (DatabaseMetadata.isMsSql()) {
                substr = "substring";
                concat = "+";
                length = ", 10";
            }
            String expr = null;
            // Replaces the seventh character of AUTHENTICATOR_BIT_FLAGS with '1' or '0' and keeps
            // the rest; for example "0000000111" with enabled set becomes "0000001111". MS SQL
            // needs substring, +, and an explicit length of 10 for the tail, so flags longer than
            // 16 characters would lose characters there.
            if (enabled) {
                expr = substr + "(AUTHENTICATOR_BIT_FLAGS, 1, 6) " + concat + " '1' " + concat + " " + substr + "(AUTHENTICATOR_BIT_FLAGS, 8" + length + ")";
            } else {
                // Same expression with '0' in the seventh position, turning the flag off.
                expr = substr + "(AUTHENTICATOR_BIT_FLAGS, 1, 6) " + concat + " '0' " + concat + " " + substr + "(AUTHENTICATOR_BIT_FLAGS, 8" + length + ")";
            }
            // No version or time check is made: every listed principal is changed, and its
            // ROW_VERSION bumped, regardless of concurrent edits.
            final PreparedStatement stmt = conn.prepareStatement("update IMS_PRINCIPAL_DATA set TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1, LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?, AUTHENTICATOR_BIT_FLAGS = " + expr + " WHERE ID = ?");
            try {
                // TIME_STAMP comes from the system clock and LAST_UPDATED_ON from a separate new
                // Date, so the two values can differ slightly.
                stmt.setLong(1, System.currentTimeMillis());
                stmt.setString(2, trimLastUpdatedBy(lastUpdateBy));
                stmt.setTimestamp(3, TimestampHelper.normalize(new Date()));
                // The same parameters serve every row; only the ID changes in each batch entry.
                for (final GUID prin : principals) {
                    // Parameters 1 to 3 stay bound across addBatch calls; only the ID is rebound
                    // for each entry.
                    stmt.setString(4, prin.getId());
                    stmt.addBatch();
                }
                // All principals go in one batch, and the counts come back in the same order as
                // the IDs.
                final int[] results = stmt.executeBatch();
                for (int r = 0; r < results.length; r++) {
                    // Result entries match the principals by position, so index r names the
                    // principal that was not found. Drivers may return SUCCESS_NO_INFO (-2), which
                    // passes this check.
                    if (results[r] == 0) {
                        throw new DataNotFoundException("Principal not found", "DATA_NOT_FOUND_1", new Object[]{principals[r].toString()});
                    }
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            // The log parameters are two leading entries, then one per principal; two principals
            // give a four-entry array: ENABLED_FOR_RBA, the flag as text, then both IDs.
            final String[] params = new String[principals.length + 2];
            params[0] = "ENABLED_FOR_RBA";
            params[1] = Boolean.toString(enabled);
            for (int i = 0; i < principals.length; i++) {
                params[i + 2] = principals[i].getId();
            }
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, params);
            throw new UnexpectedDataStoreException(e);
        } finally {
            // The statement is released in the inner finally, so only the connection remains here.
            releaseConnection(conn);
        }
    }

    public void batchUpdatePrincipals(final GUID[] principals, final Modification mod, final String lastUpdateBy) throws UnexpectedDataStoreException, DataNotFoundException {
        // Delegates with the current time, so TIME_STAMP and LAST_UPDATED_ON share one instant.
        batchUpdatePrincipals(principals, mod, lastUpdateBy, new Date());
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public void batchUpdatePrincipals(final GUID[] principals, final Modification mod, final String lastUpdateBy, final Date date) throws UnexpectedDataStoreException, DataNotFoundException {
        final Connection conn = getConnection();
        PreparedStatement stmt = null;
        try {
            // The column name comes from the modification and is put into the SQL as is.
            stmt = conn.prepareStatement("UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1, LAST_UPDATED_BY = ?," +
                " LAST_UPDATED_ON = ?," + mod.getName() + " = ? WHERE ID = ?");

            // date supplies both TIME_STAMP and LAST_UPDATED_ON for every principal in the batch.
            stmt.setLong(1, date.getTime());
            // LAST_UPDATED_BY is trimmed to fit the column.
            stmt.setString(2, trimLastUpdatedBy(lastUpdateBy));
            stmt.setTimestamp(3, TimestampHelper.normalize(date));
            // Null values are bound as VARCHAR; dates are normalized like the other timestamp
            // columns.
            if (mod.getValue() == null) {
                // A null value is sent with the VARCHAR type code, whatever the column.
                stmt.setNull(4, java.sql.Types.VARCHAR);
            } else if (mod.getValue() instanceof Date) {
                stmt.setTimestamp(4, TimestampHelper.normalize((Date) mod.getValue()));
            } else {
                // Other values go to setObject and the driver's own mapping.
                stmt.setObject(4, mod.getValue());
            }
            // Parameters 1 to 4 are shared by all entries; only the ID changes.
            for (final GUID prin : principals) {
                stmt.setString(5, prin.getId());
                stmt.addBatch();
            }
            final int[] results = stmt.executeBatch();
            for (int r = 0; r < results.length; r++) {
                // A zero count for an entry raises DataNotFoundException after the whole batch has
                // been sent, so the other principals are already updated.
                if (results[r] == 0) {
                    throw new DataNotFoundException("Principal not found", "DATA_NOT_FOUND_1", new Object[]{principals[r].toString()});
                }
            }
        } catch (final SQLException e) {
            final String[] params = new String[principals.length + 2];
            // The log parameters are the column name and the value as text, followed by each
            // principal ID.
            params[0] = mod.getName();
            params[1] = String.valueOf(mod.getValue());

            for (int i = 0; i < principals.length; i++) {
                params[i + 2] = principals[i].getId();
            }
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, params);
            throw new UnexpectedDataStoreException(e);
        } finally {
            // Here the statement is released in the outer finally, since a single statement is
            // used.
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    public PrincipalAccessDTO lookupPrincipal(final IdentitySource identitySource, final PrincipalAccessDTO principal) throws DataNotFoundException, UnexpectedDataStoreException {
        // Only IMSGUID principals live in IMS_PRINCIPAL; anything else is reported as not found
        // before a connection is taken.
        if ((principal == null) || (principal.getGuid() == null) || !(principal.getGuid() instanceof IMSGUID)) {
            throw new DataNotFoundException("Failed to find principal", "DATA_NOT_FOUND_1");
        }

        // The connection is taken only after the GUID checks pass, so the early exception needs no
        // release.
        final Connection conn = getConnection(identitySource);

        try {
            // The caller's core attribute array says which columns to read, and the values are
            // written back into those same Attribute objects.
            final Attribute[] core = principal.getCoreAttributes();
                        
            final StringBuilder stmtBuf = new StringBuilder();
            stmtBuf.append("SELECT ID");
            // With core attributes named FIRST_NAME and EMAIL, the query becomes SELECT ID,
            // FIRST_NAME, EMAIL FROM IMS_PRINCIPAL WHERE ID = ?.
            Concat.withCommaAndPrefix(stmtBuf, null, ATTR_SC, core, true);
            stmtBuf.append(" FROM IMS_PRINCIPAL WHERE ID = ?");
            
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Executing " + stmtBuf.toString() + " with argument: " + principal.getGuid().getId());
            }
            PreparedStatement stmt = conn.prepareStatement(stmtBuf.toString());
            try {
                // The ID is unique, so one row is enough.
                stmt.setMaxRows(1);
                stmt.setString(1, principal.getGuid().getId());

                ResultSet rs = stmt.executeQuery();
                try {
                    if (!rs.next()) {
                        throw new DataNotFoundException("Failed to find principal", "DATA_NOT_FOUND_1",
                                new Object[]{principal.toString()});
                    }
                    // A null core array reads only the ID and leaves the DTO's core attributes as
                    // null.
                    for (int i = 0; (null != core) && (i < core.length); i++) {
                        // Core values are read as strings at column 2 onward, in the order of the
                        // attribute array used to build the SELECT.
                        core[i].setValue(rs.getString(2 + i));
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
            // The filled array is set back on the DTO, which is also the object returned.
            principal.setCoreAttributes(core);
            // External SQL identity sources also report their enabled state and expiry from
            // IMS_PRINCIPAL, read with a second query.
            if (identitySource.isExternalSQL()) {
                setExternalAccountStatus(identitySource, principal.getGuid().getId(), principal);
            }

            // Extended attributes are read on another connection from the identity source, after
            // the main statement is released.
            final Attribute[] extended = this.lookupAttributes(principal.getGuid(), identitySource);
            principal.setExtendedAttributes(extended);
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, identitySource.getName(), principal.getGuid().getId());
            // The cause is not passed to this exception, unlike the search methods, which chain
            // it.
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL");
        } finally {
            releaseConnection(conn);
        }
        return principal;
    }

    public PrincipalDataAccessDTO lookupPrincipalData(final GUID principal, final PrincipalAccessAttributeMask mask) throws DataNotFoundException, UnexpectedDataStoreException {
        // The search uses limit 1 and a filter on ID; a null mask falls back to the default system
        // fields inside searchPrincipalData.
        final List<PrincipalDataAccessDTO> princes = searchPrincipalData(Filter.equal("ID", principal.getId()), 1, mask);
        // An empty search result becomes DataNotFound so callers always get a DTO.
        if (0 == princes.size()) {
            throw new DataNotFoundException("Failed to find principal", "DATA_NOT_FOUND_1",
                        new Object[]{principal.toString()});
        }
        // The first and only element is returned.
        return princes.get(0);
    }

    public PrincipalDataAccessDTO lookupPrincipalData(final IdentitySource is, final String identitySourceKey, final PrincipalAccessAttributeMask mask) throws DataNotFoundException, UnexpectedDataStoreException {
        // A null mask is replaced by the default system fields, the same default
        // searchPrincipalData uses.
        final PrincipalAccessAttributeMask attrMask = (mask == null) ? 
                        new PrincipalAccessAttributeMask(PrincipalAccessAttributeMask.DEFAULT_SYSTEM_FIELDS) : mask;

        final StringBuilder lookupSQL = new StringBuilder("SELECT ID");
        // Each system field of the mask is added with the IMS_PRINCIPAL_DATA prefix, after the ID
        // column.
        Concat.withCommaAndOobPrefix(lookupSQL, "IMS_PRINCIPAL_DATA.", PRINCIPAL_SC, attrMask.getSystemMask(), true);
        // The join drops principals without a row in IMS_PRINCIPAL_LOGIN_DATE, which is not
        // written on Oracle.
        lookupSQL.append(" FROM IMS_PRINCIPAL_DATA, IMS_PRINCIPAL_LOGIN_DATE");
        lookupSQL.append(" WHERE IMS_PRINCIPAL_DATA.ID = IMS_PRINCIPAL_LOGIN_DATE.PRINCIPAL_ID");
        // The identity source GUID and its key identify the principal within that source.
        lookupSQL.append(" AND IDENTITY_SRC_ID = ? AND IDENTITY_SRC_KEY = ?");

        PrincipalDataAccessDTO dto;
        final Connection conn = getConnection();
        try {
            PreparedStatement stmt = conn.prepareStatement(lookupSQL.toString());
            try {
                // Two rows are allowed so a second match could be seen, but only the first row is
                // used.
                stmt.setMaxRows(2);
                stmt.setString(1, is.getGuid().getId());
                stmt.setString(2, identitySourceKey);
                final ResultSet rs = stmt.executeQuery();
                try {
                    if (!rs.next()) {
                        throw new DataNotFoundException("Failed to find principal", "DATA_NOT_FOUND_1",
                                new Object[]{identitySourceKey});
                    }
                    // Uses the injected dtoFactory, so setDtoFactory must have been called first.
                    final PrincipalDataAccessDTO p = dtoFactory.createPrincipalDataAccessDTO();
                    p.setGuid(new IMSGUID(rs.getString(1)));
                    // The mask's fields are read from column 2 on, in the order they were added to
                    // the SELECT.
                    attrMask.setSystemDtoAttributes(rs, p, 2);
                    dto = p;
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, is.getName(),
                    identitySourceKey);
            // Unlike lookupPrincipal, the cause is chained into the wrapper.
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL_DATA", e);
        } finally {
            releaseConnection(conn);
        }
        return dto;
    }


    public List<GUID[]> lookupDomainIdentitySourceRelations(final GUID parentId)throws UnexpectedDataStoreException{
        final Connection conn = getConnection();
        // Returns each distinct pair of owning domain and identity source among principals owned
        // by a subdomain of parentId, as listed in IMS_SEC_DOMAIN_HIERARCHY.
        final String sql="SELECT DISTINCT OWNER_ID,IDENTITY_SRC_ID FROM IMS_PRINCIPAL_DATA WHERE OWNER_ID IN (SELECT DISTINCT SUBSD_ID FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID = ?)";
        PreparedStatement ps=null;
        ResultSet rs=null;
        final ArrayList<GUID[]> retList=new ArrayList<GUID[]>();
       try{
           ps=conn.prepareStatement(sql);
           ps.setString(1, parentId.getId());
           rs=ps.executeQuery();
           while(rs.next()){
               // Each pair is a two-element array: index 0 is the owner domain and index 1 the
               // identity source.
               retList.add(
                       new GUID[]{
                               new IMSGUID(rs.getString(1)),
                               new IMSGUID(rs.getString(2))});
           }
        }catch(final SQLException exc){
             logUnexpectedSQLException(exc, SystemActionKey.READ_PRINCIPAL, parentId.getId());
             throw new UnexpectedDataStoreException("Data access exception, "+exc.getMessage(),exc);
       }finally{
           releaseResultSet(rs);
           releaseStatement(ps);
           releaseConnection(conn);
       }
       // With no matches the list is empty, never null.
       return retList;
    }
    
    public Map<GUID, Principal> searchPrincipal(final IdentitySource identitySource,
                                        final Filter filter,
                                        final int limit,
                                        final boolean includeExtendedAttrs,
                                        final PrincipalAccessAttributeMask mask,
                                        final PrincipalConverter converter) throws UnexpectedDataStoreException {
        // Passes an empty system filter and a null instance filter, so every matching principal is
        // converted and kept.
        return searchPrincipal(identitySource,
                               filter,
                               Filter.empty(),
                               limit,
                               includeExtendedAttrs,
                               null,
                               mask,
                               converter);
    }

    public Map<GUID, Principal> searchPrincipal(final IdentitySource identitySource,
                                        final Filter filter,
                                        final int limit,
                                        final PrincipalAccessAttributeMask mask,
                                        final PrincipalConverter converter) {
        // Same delegation with includeExtendedAttrs set to false.
        return searchPrincipal(identitySource, filter, Filter.empty(), limit, false, null, mask,
                converter);
    }

    public List<PrincipalAccessDTO> searchPrincipal(final IdentitySource identitySource,
            final boolean includeExtendedAttrs,
            final Filter filter,
            final int limit,
            final PrincipalAccessAttributeMask mask) throws UnexpectedDataStoreException {

        // Passes an empty system filter, so only the main filter restricts the search.
        return searchPrincipal(identitySource, includeExtendedAttrs, filter, Filter.empty(), limit, mask);

    }

    public List<PrincipalAccessDTO> searchPrincipal(final IdentitySource identitySource,
            final boolean includeExtendedAttrs,
            final Filter filter,
            final Filter systemFilter,
            final int limit,
            final PrincipalAccessAttributeMask mask) throws UnexpectedDataStoreException {

        final List<PrincipalAccessDTO> results = new ArrayList<PrincipalAccessDTO>();

        // The main filter becomes SQL over IMS_PRINCIPAL and its extended value table, joined
        // through PRINCIPAL_ID.
        final FilterSQL fs = new FilterSQL(filter, "IMS_PRINCIPAL", "IMS_PRINCIPAL_EXT_ATT_VALUE", "PRINCIPAL_ID");
        FilterSQL fsSystem = null;
        // The system filter is only built when it is not empty; otherwise fsSystem stays null for
        // the generator.
        if (!systemFilter.checkEmpty()) {
            fsSystem = new FilterSQL(systemFilter, "IMS_PRINCIPAL_DATA", mapping);
        }

        // Searches run on the identity source's connection.
        final Connection conn = getConnection(identitySource);

        // A copy of the caller's mask is used, or a default-constructed mask when none is given.
        final PrincipalAccessAttributeMask attrMask
            = (mask == null) ? new PrincipalAccessAttributeMask()
                             : new PrincipalAccessAttributeMask(mask);
        try {
            // The name only matters to getColumnClause; here the reader just gathers values from
            // the rows.
            final ExtendedAttributeReader extAttrReader = new ExtendedAttributeReader("ATTR");

            // The generator builds the SQL from the mask and both filters and reports where each
            // group of columns starts; the reading code below relies on those positions.
            final PrincipalSQLGenerator sqlgen = new SystemISPrincipalSearchSQLGenerator(attrMask, fs, fsSystem, identitySource);
            final PreparedStatement stmt = sqlgen.toPreparedStatement(conn);
            final Map<PrincipalSQLGenerator.AttrType, Integer> startIndexes = sqlgen.getStartIndexes();
            try {
                // JDBC treats 0 as no row cap. One principal can span many rows, and the limit
                // counts principals, so it is applied in the loop instead.
                stmt.setMaxRows(0);
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE, sqlgen.toString());
                }
                final ResultSet rs = stmt.executeQuery();
                try {
                    PrincipalAccessDTO principal = null;
                    String currentUserGuid = null;
                    PrincipalDataAccessDTO principalData = null;
                    // Column 1 holds the principal GUID; the core attributes start one column
                    // after the CORE index reported by the generator.
                    int principalStart = startIndexes.get(PrincipalSQLGenerator.AttrType.CORE) + 1;
                    int principalDataStart = startIndexes.get(PrincipalSQLGenerator.AttrType.SYSTEM);
                    // EXT_TYPE tells whether extended attribute columns are present; -1 means they
                    // are not.
                    int extendedAttrTypePos = startIndexes.get(PrincipalSQLGenerator.AttrType.EXT_TYPE);
                    // ATTR is the column of the attribute name, where processRow starts reading.
                    final int extendedAttrStart = startIndexes.get(PrincipalSQLGenerator.AttrType.ATTR);
                    // Rows arrive grouped by principal GUID, one row per extended attribute value,
                    // so a principal is only complete when the GUID changes; the DTO being built
                    // is added on that change or after the loop, and the limit stops reading once
                    // that many principals are collected; a limit of zero or less means no limit.
                    while (rs.next() && (limit <= 0 || results.size() < limit)) {
                        // Column 1 is the principal GUID that groups the rows.
                        final String userGuid = rs.getString(1);
                        // A new GUID means the previous principal has all its rows, so it is
                        // stored and the reader is cleared before this row's attributes are read.
                        if (principal != null && !userGuid.equals(currentUserGuid)) {
                            results.add(principal);
                            principal = null;
                            currentUserGuid = null;
                            principalData = null;
                            extAttrReader.reset();
                        }
                        if (null == principal) {
                            principal = dtoFactory.createPrincipalAccessDTO();
                            // The core GUID is always an IMSGUID in this variant.
                            principal.setGuid(new IMSGUID(userGuid));
                            currentUserGuid = userGuid;
                            @SuppressWarnings("unused")
                            final boolean success = attrMask.setCoreDtoAttributes(rs, principal, principalStart);
                            // An index of -1 means the generator selected no system columns, so no
                            // principal data is read for this row.
                            if(principalDataStart != -1) {
                                // This cast assumes the factory's principal DTO is also a
                                // PrincipalDataAccessDTO whenever system columns are selected.
                                principalData = (PrincipalDataAccessDTO)principal;
                                // principalData and principal are the same object here, so this
                                // GUID, read from the first system column, replaces the one set
                                // from column 1.
                                principalData.setGuid(new IMSGUID(rs.getString(principalDataStart)));
                                @SuppressWarnings("unused")
                                final boolean dataSuccess = attrMask.setSystemDtoAttributes(rs, principalData, principalDataStart + 1);
                            }
                        }

                        if (extendedAttrTypePos != -1) {
                            // Every row is passed to the reader, including the first row of a new
                            // principal, because each row can carry one extended value.
                            extAttrReader.processRow(rs, extendedAttrStart);

                        }
                    }

                    // The last principal never sees a GUID change, so it is added here, but only
                    // while the limit is not yet reached.
                    if (principal != null && (limit <= 0 || results.size() < limit)) {
                        // includeExtendedAttrs is not used in this method; extended attributes
                        // depend on the columns the generator selected.
                        results.add(principal);
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            // The message goes to standard output as well as to the log.
            System.out.println(e.getMessage());
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, identitySource.getName(), FilterPrinter.toString(filter));
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL", e);
        } finally {
            releaseConnection(conn);
        }
        // Returns principals in the order their first row appeared.
        return results;
    }


    public Map<GUID, Principal> searchPrincipal(final IdentitySource identitySource,
                                        final Filter filter,
                                        final Filter systemFilter,
                                        final int limit,
                                        final boolean includeExtendedAttrs,
                                        final InstanceFilter instanceFilter,
                                        final PrincipalAccessAttributeMask mask,
                                        final PrincipalConverter converter) throws UnexpectedDataStoreException {
        // The systemFilter argument is not passed on; Filter.empty() is used in its place.
        return searchPrincipal(identitySource, filter, Filter.empty(), limit, includeExtendedAttrs, false, instanceFilter, mask, converter);
    }

    public Map<GUID, Principal> searchPrincipal(final IdentitySource identitySource,
                                        final Filter filter,
                                        final Filter systemFilter,
                                        final int limit,
                                        final boolean includeExtendedAttrs,
                                        final boolean excludeRegistered,
                                        final InstanceFilter instanceFilter,
                                        final PrincipalAccessAttributeMask mask,
                                        final PrincipalConverter converter) throws UnexpectedDataStoreException {

        // The map is keyed by the principal's final GUID, so two rows groups with the same GUID
        // leave only the later conversion.
        final Map<GUID, Principal> results = new HashMap<GUID, Principal>();

        // With excludeRegistered set, no query runs and an empty map is returned.
        if(excludeRegistered)
        {
            //Return an empty result if registered principals are to be excluded
            return results;
        }

        // Filters, connection and mask are prepared as in the list variant.
        final FilterSQL fs = new FilterSQL(filter, "IMS_PRINCIPAL", "IMS_PRINCIPAL_EXT_ATT_VALUE", "PRINCIPAL_ID");
        FilterSQL fsSystem = null;
        if (!systemFilter.checkEmpty()) {
            fsSystem = new FilterSQL(systemFilter, "IMS_PRINCIPAL_DATA", mapping);
        }

        final Connection conn = getConnection(identitySource);

        final PrincipalAccessAttributeMask attrMask
            = (mask == null) ? new PrincipalAccessAttributeMask()
                             : new PrincipalAccessAttributeMask(mask);
        try {
            final ExtendedAttributeReader extAttrReader = new ExtendedAttributeReader("ATTR");
            final PrincipalSQLGenerator sqlgen = new SystemISPrincipalSearchSQLGenerator(attrMask, fs, fsSystem, identitySource);
            final PreparedStatement stmt = sqlgen.toPreparedStatement(conn);
            final Map<PrincipalSQLGenerator.AttrType, Integer> startIndexes = sqlgen.getStartIndexes();
            try {
                stmt.setMaxRows(0);
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE, sqlgen.toString());
                }
                final ResultSet rs = stmt.executeQuery();
                try {
                    PrincipalAccessDTO principal = null;
                    String currentUserGuid = null;
                    PrincipalDataAccessDTO principalData = null;
                    // Same column positions as the list variant.
                    int principalStart = startIndexes.get(PrincipalSQLGenerator.AttrType.CORE) + 1;
                    int principalDataStart = startIndexes.get(PrincipalSQLGenerator.AttrType.SYSTEM);
                    int extendedAttrTypePos = startIndexes.get(PrincipalSQLGenerator.AttrType.EXT_TYPE);
                    final int extendedAttrStart = startIndexes.get(PrincipalSQLGenerator.AttrType.ATTR);
                    // Same grouping as the list variant: rows are grouped by GUID and a principal
                    // is finalized when the GUID changes or after the last row.
                    while (rs.next() && results.size() < limit) {
                        final String userGuid = rs.getString(1);
                        if (principal != null && !userGuid.equals(currentUserGuid)) {
                            // The finished principal goes through the instance filter and the
                            // converter before the reader is reset.
                            finalizePrincipalRecord(identitySource, instanceFilter, extAttrReader, principal, principalData, results, converter);
                            principal = null;
                            currentUserGuid = null;
                            principalData = null;
                            extAttrReader.reset();
                        }

                        if (null == principal) {
                            principal = dtoFactory.createPrincipalAccessDTO();
                            // Principals of an external SQL identity source get an SQLGUID, all
                            // others an IMSGUID; the system data GUID is always an IMSGUID.
                            if(identitySource.isExternalSQL()) {
                                // The GUID type follows the identity source kind, which matters
                                // for later lookups that check for IMSGUID.
                                principal.setGuid(new SQLGUID(userGuid));
                            } else {
                                principal.setGuid(new IMSGUID(userGuid));
                            }
                            currentUserGuid = userGuid;
                            // success is gathered from the mask reads but never read afterwards.
                            boolean success = attrMask.setCoreDtoAttributes(rs, principal, principalStart);
                            // External SQL sources keep their enabled state and expiry in
                            // IMS_PRINCIPAL, so an extra query runs for each new principal.
                            if(identitySource.isExternalSQL()) {
                                // This extra query takes another connection while the search
                                // result set is still open.
                                setExternalAccountStatus(identitySource, userGuid, principal);
                            }

                            if(principalDataStart != -1) {
                                principalData = (PrincipalDataAccessDTO)principal;
                                // As in the list variant, this replaces the principal's GUID,
                                // since principalData is the same object.
                                principalData.setGuid(new IMSGUID(rs.getString(principalDataStart)));
                                success &= attrMask.setSystemDtoAttributes(rs, principalData, principalDataStart + 1);
                            }
                        }

                        if(extendedAttrTypePos != -1) {
                            extAttrReader.processRow(rs, extendedAttrStart);
                        }
                    }

                    // The final principal is added only if the limit still allows one more.
                    if (principal != null && results.size() < limit) {
                        finalizePrincipalRecord(identitySource, instanceFilter, extAttrReader, principal, principalData, results, converter);
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            System.out.println(e.getMessage());
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, identitySource.getName(), FilterPrinter.toString(filter));
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL", e);
        } finally {
            // The connection is released even when finalizePrincipalRecord throws
            // UnexpectedDataStoreException.
            releaseConnection(conn);
        }
        return results;
    }


    private void finalizePrincipalRecord(final IdentitySource identitySource,
                                         final InstanceFilter instanceFilter,
                                         final ExtendedAttributeReader extAttrReader,
                                         final PrincipalAccessDTO principal,
                                         final PrincipalDataAccessDTO principalData,
                                         final Map<GUID, Principal> results,
                                         final PrincipalConverter converter) throws UnexpectedDataStoreException {
        // getAttributes builds new arrays, so the caller's reset afterwards does not empty them.
        principal.setExtendedAttributes(extAttrReader.getAttributes());
        try
        {
            // With no instance filter every principal is kept; otherwise principal data is matched
            // with isaMatch, and without principal data only external SQL principals are matched,
            // through matches.
            if(instanceFilter == null)
            {
                // principalData is null when no system columns were selected, and the converter
                // receives it as is.
                results.put(principal.getGuid(), converter.convertPrincipal(principalData, principal));
            }
            else
            {
                if(principalData != null)
                {
                    // The instance filter is cast to PrincipalFilter, so any other InstanceFilter
                    // type throws ClassCastException here.
                    if(((PrincipalFilter)instanceFilter).isaMatch(principal, principalData))
                    {
                        results.put(principal.getGuid(), converter.convertPrincipal(principalData, principal));
                    }
                }
                else
                {
                    if(!identitySource.isExternalSQL())
                    {
                        // For non-external sources without principal data, the filter is skipped
                        // and the principal is kept.
                        results.put(principal.getGuid(), converter.convertPrincipal(principalData, principal));
                    }
                    else
                    {
                        if(((PrincipalFilter)instanceFilter).matches(principal, principalData))
                        {
                            results.put(principal.getGuid(), converter.convertPrincipal(principalData, principal));
                        }
                    }
                }
            }
        }
        catch (InvalidArgumentException e)
        {
            // InvalidArgumentException from the filter or the converter is wrapped, so callers see
            // only the data store exception.
            throw new UnexpectedDataStoreException(e);
        }
    }

    /**
     * Appends a value to the named extended attribute of the principal, creating the attribute or
     * the array when missing; each call copies the arrays, so n values cost quadratic time.
     */
    private void loadAttributeValue(final PrincipalAccessDTO principal, final String attrName, final Object attrValue) {

        // The method works on the DTO's current array and writes any new array back through the
        // setter.
        final Attribute[] existingAttrs = principal.getExtendedAttributes();
        if(existingAttrs == null) {
            // The first value creates a one-element attribute array.
            principal.setExtendedAttributes(new Attribute[] { new Attribute(attrName, attrValue) });
            return;
        }

        for (final Attribute attribute : existingAttrs) {
            if (attrName.equals(attribute.getName())) {
                // An attribute that holds two values gets a three-element array with the new value
                // last.
                final int n = attribute.getValues().length;
                final Object[] newValues = new Object[n + 1];
                System.arraycopy(attribute.getValues(), 0, newValues, 0, n);
                newValues[n] = attrValue;
                attribute.setValues(newValues);
                return;
            }
        }
        // An unknown name gets a new attribute appended at the end of the array.
        final Attribute newAttr = new Attribute(attrName, attrValue);
        int n = existingAttrs.length;
        final Attribute[] newArray = new Attribute[n+1];
        System.arraycopy(existingAttrs, 0, newArray, 0, n);
        newArray[n] = newAttr;
        principal.setExtendedAttributes(newArray);
    }

    public List<PrincipalDataAccessDTO> searchPrincipalData(final Filter filter, final int limit, final PrincipalAccessAttributeMask mask)
            throws UnexpectedDataStoreException {
        // A null instance filter keeps every principal found.
        return this.searchPrincipalData(filter, limit, null, mask);
    }

    public List<PrincipalDataAccessDTO> searchPrincipalData(final Filter filter, final int limit, final InstanceFilter instanceFilter, final PrincipalAccessAttributeMask mask)
            throws UnexpectedDataStoreException {

        final ArrayList<PrincipalDataAccessDTO> princes = new ArrayList<PrincipalDataAccessDTO>();
        // System data is searched on the default connection.
        final Connection conn = getConnection();

        final PrincipalAccessAttributeMask attrMask
                    = (mask == null) ? new PrincipalAccessAttributeMask(PrincipalAccessAttributeMask.DEFAULT_SYSTEM_FIELDS)
                                     : new PrincipalAccessAttributeMask(mask);
        // Core and extended masks are cleared, so only the system part of the mask shapes the
        // SELECT.
        attrMask.setCoreMask(null);
        attrMask.setExtendedMask(null);

        // The filter applies to IMS_PRINCIPAL_DATA and its extended value table, joined on
        // PRINCIPAL_DATA_ID.
        final FilterSQL fs = new FilterSQL(filter, "IMS_PRINCIPAL_DATA", "IMS_PRINCIPAL_D_EXT_ATT_VALUE", "PRINCIPAL_DATA_ID");

        try {
            final ExtendedAttributeReader extAttrReader = new ExtendedAttributeReader("ATTR");
            // The filter goes in the system position; no core filter and no identity source are
            // given.
            final PrincipalSQLGenerator sqlgen = new SystemISPrincipalSearchSQLGenerator(attrMask, null, fs, null);
            final PreparedStatement stmt = sqlgen.toPreparedStatement(conn);
            final Map<PrincipalSQLGenerator.AttrType, Integer> startIndexes = sqlgen.getStartIndexes();
            try {
                // No driver row cap; the limit is checked against principals in the loop.
                stmt.setMaxRows(0);
                final ResultSet rs = stmt.executeQuery();

                String currentUserGuid = null;
                PrincipalDataAccessDTO princ = null;
                // System columns start one column after the SYSTEM index; column 1 is the
                // principal data GUID.
                int principalDataStart = startIndexes.get(PrincipalSQLGenerator.AttrType.SYSTEM) + 1;
                // As in the other searches, -1 means no extended attribute columns were selected.
                int extendedAttrTypePos = startIndexes.get(PrincipalSQLGenerator.AttrType.EXT_TYPE);

                final int extendedAttrStart = startIndexes.get(PrincipalSQLGenerator.AttrType.ATTR);

                try {
                    // Reading goes on while the list holds no more than limit entries, and a limit
                    // of 0 or less means no limit; the final record below is only added while the
                    // size is under limit.
                    while (rs.next()&&((limit<=0)||(princes.size()<=limit))) {
                        // Column 1 is the principal data GUID that groups the rows.
                        final String userGuid = rs.getString(1);
                        if ((princ != null) && !userGuid.equals(currentUserGuid)) {
                            // The finished record is added only if the instance filter accepts it.
                            finalizePrincipalDataRecord(instanceFilter, extAttrReader, princ, princes);
                            princ = null;
                            currentUserGuid = null;
                            extAttrReader.reset();
                        }

                        if (princ == null) {
                            currentUserGuid = userGuid;
                            // Uses the injected dtoFactory, so setDtoFactory must have been called
                            // first.
                            princ = dtoFactory.createPrincipalDataAccessDTO();
                            princ.setGuid(new IMSGUID(userGuid));
                            @SuppressWarnings("unused")
                            final boolean success = attrMask.setSystemDtoAttributes(rs, princ, principalDataStart);

                        }

                        if (extendedAttrTypePos != -1) {
                            // Each row can add one extended value to the current principal.
                            extAttrReader.processRow(rs, extendedAttrStart);

                        }
                    }

                    // With limit <= 0 this check fails, so the last principal is not added unless
                    // it was already finalized inside the loop.
                    if ((princ != null) && (princes.size() < limit)) {
                        finalizePrincipalDataRecord(instanceFilter, extAttrReader, princ, princes);
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            // Database errors are logged with the printed filter and wrapped with their cause.
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, FilterPrinter.toString(filter));
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL_DATA", e);
        } catch (final InvalidArgumentException e) {
            // InvalidArgumentException comes from the instance filter during finalization; it is
            // audited and wrapped.
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, new String[0]);
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL_DATA", e);
        } finally {
            releaseConnection(conn);
        }
        // Returns principals in the order their first row appeared.
        return princes;
    }


    public Map<GUID, Principal> searchPrincipalData(final Filter filter, final Filter systemFilter,
                                                    final int limit, final InstanceFilter instanceFilter,
                                                    final PrincipalAccessAttributeMask mask,
                                                    final PrincipalAccess principalAccess,
                                                    final PrincipalConverter converter) throws UnexpectedDataStoreException {

        // Results are keyed by the principal data GUID.
        final Map<GUID, Principal> princes = new HashMap<GUID, Principal>();
        final Connection conn = getConnection();

        final PrincipalAccessAttributeMask attrMask
                    = (mask == null) ? new PrincipalAccessAttributeMask(PrincipalAccessAttributeMask.DEFAULT_SYSTEM_FIELDS)
                                     : new PrincipalAccessAttributeMask(mask);
        // As in the list variant, only the system part of the mask shapes the SELECT.
        attrMask.setCoreMask(null);
        attrMask.setExtendedMask(null);


        // The registration flag value is read but not kept; FilterPrune then removes
        // REGISTRATION_FLAG terms from the filter passed in, which changes the caller's filter.
        final FilterIsRegistered registered = new FilterIsRegistered(filter);
        registered.getRegistrationFlagValue();
        //Remove the registration status from the filter
        new FilterPrune("REGISTRATION_FLAG", filter);

        // Only systemFilter is turned into SQL; the pruned filter is used only for logging.
        final FilterSQL fs = new FilterSQL(systemFilter, "IMS_PRINCIPAL_DATA", "IMS_PRINCIPAL_D_EXT_ATT_VALUE", "PRINCIPAL_DATA_ID");

        try {
            final ExtendedAttributeReader extAttrReader = new ExtendedAttributeReader("ATTR");
            // The system filter goes in the system position, with no core filter or identity
            // source.
            final PrincipalSQLGenerator sqlgen = new SystemISPrincipalSearchSQLGenerator(attrMask, null, fs, null);
            final PreparedStatement stmt = sqlgen.toPreparedStatement(conn);
            final Map<PrincipalSQLGenerator.AttrType, Integer> startIndexes = sqlgen.getStartIndexes();
            try {
                stmt.setMaxRows(0);
                final ResultSet rs = stmt.executeQuery();

                String currentUserGuid = null;
                PrincipalDataAccessDTO princ = null;
                // System columns start one after the SYSTEM index, as in the list variant.
                int principalDataStart = startIndexes.get(PrincipalSQLGenerator.AttrType.SYSTEM) + 1;
                int extendedAttrTypePos = startIndexes.get(PrincipalSQLGenerator.AttrType.EXT_TYPE);

                final int extendedAttrStart = startIndexes.get(PrincipalSQLGenerator.AttrType.ATTR);

                try {
                    while (rs.next()&&((limit<=0)||(princes.size()<=limit))) {
                        final String userGuid = rs.getString(1);
                        if ((princ != null) && !userGuid.equals(currentUserGuid)) {
                            // The finished record is converted together with an empty principal
                            // DTO before the reader is reset.
                            finalizePrincipalDataRecord(instanceFilter, extAttrReader, princ, princes, converter);
                            princ = null;
                            currentUserGuid = null;
                            extAttrReader.reset();
                        }

                        if (princ == null) {
                            currentUserGuid = userGuid;
                            princ = dtoFactory.createPrincipalDataAccessDTO();
                            princ.setGuid(new IMSGUID(userGuid));
                            @SuppressWarnings("unused")
                            final boolean success = attrMask.setSystemDtoAttributes(rs, princ, principalDataStart);
                        }

                        if (extendedAttrTypePos != -1) {
                            extAttrReader.processRow(rs, extendedAttrStart);
                        }
                    }

                    // As in the list variant, the last record is added only when the size is below
                    // limit.
                    if ((princ != null) && (princes.size() < limit)) {
                        finalizePrincipalDataRecord(instanceFilter, extAttrReader, princ, princes, converter);
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, FilterPrinter.toString(filter));
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL_DATA", e);
        } catch (final InvalidArgumentException e) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, new String[0]);
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL_DATA", e);
        } finally {
            releaseConnection(conn);
        }
        // The pruned filter remains pruned for the caller after return.
        return princes;
    }

    private void finalizePrincipalDataRecord(final InstanceFilter instanceFilter,
            final ExtendedAttributeReader extAttrReader, final PrincipalDataAccessDTO record,
            final List<PrincipalDataAccessDTO> results) throws InvalidArgumentException {
        record.setExtendedAttributes(extAttrReader.getAttributes());
        // The list variant decides with the data DTO alone.
        if((instanceFilter == null) || instanceFilter.matches(record)) {
            results.add(record);
        }
    }

    private void finalizePrincipalDataRecord(final InstanceFilter instanceFilter,
                                             final ExtendedAttributeReader extAttrReader,
                                             final PrincipalDataAccessDTO record,
                                             final Map<GUID, Principal> results,
                                             final PrincipalConverter converter) throws InvalidArgumentException {
        record.setExtendedAttributes(extAttrReader.getAttributes());
        // An empty principal DTO is made so the converter and filter get both halves; it carries
        // no core attributes.
        final PrincipalAccessDTO principalAccessDto = dtoFactory.createPrincipalAccessDTO();
        // The map variant passes both DTOs to the filter and to the converter.
        if((instanceFilter == null) || instanceFilter.matches(record, principalAccessDto)) {
            results.put(record.getGuid(), converter.convertPrincipal(record, principalAccessDto));
        }
    }

    public Map<String, PrincipalDataAccessDTO> lookupPrincipalData(final IdentitySource is, final String[] principalKeys,
                           final Set<String> domainSet, final PrincipalAccessAttributeMask mask) throws DataNotFoundException {

        final Map<String, PrincipalDataAccessDTO> principalDataAccessDtos = new HashMap<String, PrincipalDataAccessDTO>();
        PrincipalAccessAttributeMask attrMask;
        if(mask == null) {
            // A null mask becomes one with the system attributes and all intrinsic attributes.
            attrMask = new PrincipalAccessAttributeMask(new String[] {"SYSTEM_ATTRIBUTES", "ALL_INTRINSIC_ATTRIBUTES"});
        }
        else {
            attrMask = new PrincipalAccessAttributeMask(mask);
        }

        Filter identitySourceAndDomainFilter = Filter.empty();
        if((domainSet != null) && !domainSet.isEmpty()) {
            // A non-empty domain set limits OWNER_ID to those domains; a null or empty set adds no
            // domain condition.
            identitySourceAndDomainFilter = Filter.in("OWNER_ID", domainSet);
        }

        // The identity source condition is always present, whatever the domain set.
        identitySourceAndDomainFilter = Filter.and(Filter.equal("IDENTITY_SRC_ID", is.getGuid().getId()),
                                                   identitySourceAndDomainFilter);

        // A HashSet drops duplicate keys, so a batch can hold fewer than MAX_OR_LOOP_SIZE entries
        // when keys repeat.
        Collection<String> principalKeysBatch = new HashSet<String>(principalKeys.length);

        // Search the keys in batches of at most MAX_OR_LOOP_SIZE
        for(int i = 0; i < principalKeys.length; i++) {
            // Keys are added one at a time, and the batch is sent when it fills or when the last
            // key has been added.
            principalKeysBatch.add(principalKeys[i]);
            // A batch is sent when it reaches MAX_OR_LOOP_SIZE or at the last key; for example
            // 1200 distinct keys give batches of 500, 500 and 200. An empty key array sends no
            // query.
            if((principalKeysBatch.size() < MAX_OR_LOOP_SIZE) && (i < (principalKeys.length -1))) {
                continue;
            }
            // Each batch runs its own search, with its own connection.
            processSearchBatch(principalKeysBatch,
                               identitySourceAndDomainFilter,
                               attrMask,
                               principalDataAccessDtos);
            // Clearing after each send starts the next batch empty.
            principalKeysBatch.clear();
        }
        // Keys with no matching principal are absent from the map; nothing here throws
        // DataNotFoundException.
        return principalDataAccessDtos;
    }


    public Map<String, PrincipalDataAccessDTO> lookupPrincipalData(final IdentitySource is, final Filter filter, final String[] principalKeys,
                           final Set<String> domainSet, final PrincipalAccessAttributeMask mask) throws DataNotFoundException {

        final Map<String, PrincipalDataAccessDTO> principalDataAccessDtos = new HashMap<String, PrincipalDataAccessDTO>();
        PrincipalAccessAttributeMask attrMask;
        if(mask == null) {
            // Same default mask as the variant without a filter.
            attrMask = new PrincipalAccessAttributeMask(new String[] {"SYSTEM_ATTRIBUTES", "ALL_INTRINSIC_ATTRIBUTES"});
        }
        else {
            attrMask = new PrincipalAccessAttributeMask(mask);
        }

        Filter identitySourceAndDomainFilter = Filter.empty();
        if((domainSet != null) && !domainSet.isEmpty()) {
            identitySourceAndDomainFilter = Filter.in("OWNER_ID", domainSet);
        }

        // The identity source condition is added first; the caller's filter follows.
        identitySourceAndDomainFilter = Filter.and(Filter.equal("IDENTITY_SRC_ID", is.getGuid().getId()),
                                                   identitySourceAndDomainFilter);
        // The caller's filter is ANDed with the identity source and domain terms before the key
        // batches are added.
        identitySourceAndDomainFilter = Filter.and(identitySourceAndDomainFilter, filter);

        // As in the other variant, duplicate keys collapse within a batch.
        Collection<String> principalKeysBatch = new HashSet<String>(principalKeys.length);

        // Search the keys in batches of at most MAX_OR_LOOP_SIZE
        for(int i = 0; i < principalKeys.length; i++) {
            principalKeysBatch.add(principalKeys[i]);
            // Same batching rule: send at MAX_OR_LOOP_SIZE distinct keys or at the last key.
            if((principalKeysBatch.size() < MAX_OR_LOOP_SIZE) && (i < (principalKeys.length -1))) {
                continue;
            }
            processSearchBatch(principalKeysBatch,
                               identitySourceAndDomainFilter,
                               attrMask,
                               principalDataAccessDtos);
            principalKeysBatch.clear();
        }
        // Keys that match nothing are absent from the map.
        return principalDataAccessDtos;
    }
    /**
     * Searches one batch of identity source keys, restricted by the identity source and domain
     * filter, and adds the hits to the result map.
     */
    private void processSearchBatch(final Collection<String> principalKeysBatch,
                                    final Filter identitySourceAndDomainFilter,
                                    final PrincipalAccessAttributeMask attrMask,
                                    final Map<String, PrincipalDataAccessDTO> principalDataAccessDtos) {

        // The batch becomes one IN condition on IDENTITY_SRC_KEY.
        final Filter principalfilter = Filter.in("IDENTITY_SRC_KEY", principalKeysBatch);
        final Filter filter = Filter.and(identitySourceAndDomainFilter, principalfilter);

        // The search limit equals the batch size, so each batch returns at most MAX_OR_LOOP_SIZE
        // rows.
        final List<PrincipalDataAccessDTO> principalDataAccessDTOs = this.searchPrincipalData(filter, MAX_OR_LOOP_SIZE, attrMask);
        // Each result carries its identity source key, which becomes the map key.
        for (final PrincipalDataAccessDTO principalDataAccessDTO : principalDataAccessDTOs) {
           // Results are keyed by identity source key, so a principal found twice under the same
           // key keeps only the last DTO.
           principalDataAccessDtos.put(principalDataAccessDTO.getIdentitySourceKey(), principalDataAccessDTO);
        }
    }

    public List<PrincipalDataKeysDTO> searchPrincipalDataKeys(final Filter filter, final int limit)
                    throws UnexpectedDataStoreException {
        // Returns only the key columns, which keeps the rows small.
        final ArrayList<PrincipalDataKeysDTO> dtoLst = new ArrayList<PrincipalDataKeysDTO>();
        final Connection conn = getConnection();

        // The filter runs over IMS_PRINCIPAL_DATA alone, with UserId and SecurityDomainId mapped
        // to their columns.
        final FilterSQL fs = new FilterSQL(filter, "IMS_PRINCIPAL_DATA", mapping);

        try {
            // The base SELECT is handed to FilterSQL, which returns the prepared statement to run.
            final PreparedStatement stmt = fs.toPreparedStatement(conn, "SELECT ID, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID, EXUID FROM IMS_PRINCIPAL_DATA");
            try {
                // Each principal is one row here, so this row cap is also a principal cap.
                stmt.setMaxRows(limit);
                final ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        final PrincipalDataKeysDTO dto = new PrincipalDataKeysDTO();
                        // The GUID, identity source and owner are wrapped as IMSGUID; the key and
                        // EXUID stay strings.
                        dto.setGuid(new IMSGUID(rs.getString(1)));
                        dto.setIdentitySourceId(new IMSGUID(rs.getString(2)));
                        dto.setIdentitySourceKey(rs.getString(3));
                        dto.setOwnerId(new IMSGUID(rs.getString(4)));
                        dto.setExuid(rs.getString(5));
                        dtoLst.add(dto);
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, FilterPrinter.toString(filter));
            // The cause is not chained into this exception.
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL_DATA");
        } finally {
            releaseConnection(conn);
        }
        return dtoLst;
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 1)
    public void deletePrincipal(final IdentitySource identitySource, final GUID principal) throws DataNotFoundException,
            UnexpectedDataStoreException, InvalidArgumentException {
        // Only IMSGUID principals are stored in these tables, so any other GUID, or null, makes
        // the delete do nothing.
        if ((principal == null) || !(principal instanceof IMSGUID)) {
            return;
        }
        // The read-only check runs only for IMSGUID principals, after the early return.
        checkReadOnly(identitySource);
        final Connection conn = getConnection(identitySource);
        try {
            // Delete extended attributes
            PreparedStatement stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE PRINCIPAL_ID = ?");
            // The trace is written before the deletes run.
            if(TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Deleting principal: " + principal);
            }
            try {
                stmt.setString(1, principal.getId());
                // Extended values are deleted before the IMS_PRINCIPAL row they refer to.
                stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }
            // Delete from IMS_PRINCIPAL table
            stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL WHERE ID = ?");
            try {
                stmt.setString(1, principal.getId());
                // Neither delete checks its count, so an unknown GUID completes without
                // DataNotFoundException.
                stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.DELETE_PRINCIPAL, identitySource.getName(), principal.getId());
            // The cause is not chained into this exception.
            throw new UnexpectedDataStoreException("Unable to delete user from IMS_PRINCIPAL");
        } finally {
            releaseConnection(conn);
        }
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public void deletePrincipalData(final GUID principal) throws DataNotFoundException, UnexpectedDataStoreException, ObjectInUseException {
        // The public method only delegates, so deleteAllExternalPrincipalData can reuse the same
        // steps without going through the annotated method.
        internalDeletePrincipalData(principal);
    }

    private void internalDeletePrincipalData(final GUID principal) throws ObjectInUseException {
        // Null and non-IMSGUID values return without touching the database.
        if ((principal == null) || !(principal instanceof IMSGUID)) {
            return;
        }
        // The deletes run on the default connection.
        final Connection conn = getConnection();

        String[] tables = null;
        String[] foreignKey = null;

        // On Oracle the login date and password history rows are not deleted here.
        if(DatabaseMetadata.isOracle()) {
            tables = new String[] {"IMS_PRINCIPAL_GROUP", "IMS_PRINCIPAL_ADMIN_ROLE", "IMS_PRINCIPAL_PREFERENCE", "IMS_PRINCIPAL_D_EXT_ATT_VALUE"};

            // foreignKey[i] names the column of tables[i] that refers to the principal, so the two
            // arrays must keep the same length and order.
            foreignKey = new String[]{"PRINCIPAL_ID", "PRINCIPAL_ID", "PRINCIPAL_DATA_ID", "PRINCIPAL_DATA_ID"};
        }
        else {
            tables = new String[] {"IMS_PRINCIPAL_GROUP",
                                       "IMS_PRINCIPAL_ADMIN_ROLE",
                                       "IMS_PRINCIPAL_PREFERENCE",
                                       "IMS_PRINCIPAL_D_EXT_ATT_VALUE",
                                       "IMS_PRINCIPAL_LOGIN_DATE",
                                       "IMS_AUTHN_PWD_HISTORY"
                                       };

            foreignKey = new String[]{"PRINCIPAL_ID",
                                         "PRINCIPAL_ID",
                                         "PRINCIPAL_DATA_ID",
                                         "PRINCIPAL_DATA_ID",
                                         "PRINCIPAL_ID",
                                         "PRINCIPAL_ID"};
        }
        try {
            // The child tables are cleared first because IMS_PRINCIPAL_DATA rows are referenced by
            // them; a failure on one table is only logged so the rest still run.
            for(int i = 0; i < tables.length; i++){
                // Table and column names come from the fixed arrays above; only the ID is bound.
                final PreparedStatement stmt = conn.prepareStatement("DELETE FROM " + tables[i] + " WHERE " + foreignKey[i] + " = ?");
                stmt.setString(1, principal.getId());
                try {
                    stmt.executeUpdate();
                } catch(final SQLException e) {
                    // The error is logged and swallowed so the loop goes on to the next table.
                    logUnexpectedSQLException(e, SystemActionKey.DELETE_PRINCIPAL, principal.getId());
                } finally {
                    releaseStatement(stmt);
                }
            }
            // Delete from IMS_PRINCIPAL_DATA table
            final PreparedStatement stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_DATA WHERE ID = ?");
            // The parent row is deleted last, after its child rows are gone.
            stmt.setString(1, principal.getId());
            try {
                // A failure here goes to the outer catch, where result 2 becomes
                // ObjectInUseException.
                stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            final int errorType = errorHelper.analyzeSQLException(e);
            switch (errorType) {
                // Code 2 from the error helper is treated as a reference still pointing at the
                // row, which is reported as in use.
                case 2:
                    throw new ObjectInUseException("Unable to delete principal because it is still in use", "PRINCIPAL_DATA_DEPENDENCY_VIOLATION", null);

                default:
                    // Any other classification is logged and wrapped without the cause.
                    logUnexpectedSQLException(e, SystemActionKey.DELETE_PRINCIPAL, principal.getId());
                    throw new UnexpectedDataStoreException("Unable to delete user from IMS_PRINCIPAL_DATA");
            }
        } finally {
            releaseConnection(conn);
        }
    }

    @ReplicatedMethod(flushCache = true, flushArgs = -1)
    public void deleteAllExternalPrincipalData(final GUID identitySource) throws UnexpectedDataStoreException, ObjectInUseException {
        // A null identity source is passed to get the default connection.
        final Connection conn = getConnection(null);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // sql holds the same text as the prepared query and is only used for the log entry.
        final String sql = "SELECT ID FROM IMS_PRINCIPAL_DATA WHERE IDENTITY_SRC_ID = ?";

        try {
            pstmt = conn.prepareStatement("SELECT ID FROM IMS_PRINCIPAL_DATA WHERE IDENTITY_SRC_ID = ?");
            // Selects every principal data row of the identity source, one ID per row.
            pstmt.setString(1, identitySource.getId());
            rs = pstmt.executeQuery();

            // Principals are deleted one at a time, in result order.
            while (rs.next()) {
                // Each principal is deleted with its own connection while this result set is still
                // open.
                internalDeletePrincipalData(new IMSGUID(rs.getString(1)));
            }
        } catch (final SQLException e) {
            // ObjectInUseException from a delete is not caught here, so the first principal still
            // in use ends the loop, and the principals before it stay deleted.
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, sql, identitySource.getId());
            throw new UnexpectedDataStoreException("unable to select Principal from " + "IMS_PRINCIPAL_DATA", e);
        } finally {
            releaseResultSet(rs);
            releaseStatement(pstmt);
            releaseConnection(conn);
        }
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public void unassignPrincipalRoles(final GUID principal) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        try {
            // Removes every admin role link of the principal; zero rows is not an error.
            final PreparedStatement stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID = ?");
            stmt.setString(1, principal.getId());
            stmt.executeUpdate();
            releaseStatement(stmt);
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UNLINK_PRINCIPAL_ADMIN_ROLE, principal.getId());
            throw new UnexpectedDataStoreException("Unable unassign roles from user");
        } finally {
            releaseConnection(conn);
        }
    }

    @ReplicatedMethod(flushCache = true, flushArgs = 0)
    public void setAdministratorFlag(final GUID principal, final String lastUpdateBy,
                                                final boolean isAdministrator, final Date date) throws UnexpectedDataStoreException,
        DataNotFoundException {
        // sql holds the same text as the statement prepared below.
        final String sql = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ADMINISTRATOR_FLAG = ?, " +
               "LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?, ROW_VERSION = ROW_VERSION + 1 WHERE ID = ?";
        final Connection conn = getConnection();
        PreparedStatement stmt = null;
        try {
            // lastUpdateBy is written untrimmed here, unlike in the other updates.
            int i = 0;
            stmt = conn.prepareStatement("UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ADMINISTRATOR_FLAG = ?, " +
                        "LAST_UPDATED_BY = ?, LAST_UPDATED_ON = ?, ROW_VERSION = ROW_VERSION + 1 WHERE ID = ?");
            // date supplies both TIME_STAMP and LAST_UPDATED_ON.
            stmt.setLong(++i, date.getTime());
            stmt.setBoolean(++i, isAdministrator);
            stmt.setString(++i, lastUpdateBy);
            stmt.setTimestamp(++i, TimestampHelper.normalize(date));
            stmt.setString(++i, principal.getId());
            // Exactly one row must change; otherwise the principal is treated as missing.
            if (stmt.executeUpdate() != 1) {
                // Zero rows means no such principal, since no version check is involved.
                throw new DataNotFoundException("Principal not found", "DATA_NOT_FOUND_1",
                        new Object[]{principal.toString()});
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
            // Statement and connection are both released here, whether or not
            // DataNotFoundException was thrown.
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    public int countPrincipalData(final Filter filter) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        int count = 0;

        // The filter runs over IMS_PRINCIPAL_DATA alone, with the same name mapping as
        // searchPrincipalDataKeys.
        final FilterSQL fs = new FilterSQL(filter, "IMS_PRINCIPAL_DATA", mapping);

        try {
            // FilterSQL adds its conditions to the COUNT query.
            final PreparedStatement stmt = fs.toPreparedStatement(conn, "SELECT COUNT(*) FROM IMS_PRINCIPAL_DATA");
            try {
                stmt.setMaxRows(1);
                final ResultSet rs = stmt.executeQuery();
                try {
                    // COUNT(*) always returns one row, so next() is not checked.
                    rs.next();
                    // An empty filter counts every principal data row.
                    count = rs.getInt(1);
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, FilterPrinter.toString(filter));
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL_DATA");
        } finally {
            releaseConnection(conn);
        }

        return count;
    }

    /**
     * Maps values to the value column matching the type of the first element; other non-null types
     * go to STRING_VALUE, and an empty array or a null first element gives null.
     */
    private Attribute transObjectToAttribute(final Object[] values) {
        Attribute column = null;

        // The first element alone decides the column; values are not inspected further except for
        // dates.
        if ((null != values) && (0 < values.length)) {
            if (values[0] instanceof Date) {
                final Date[] dates = new Date[values.length];
                for (int i = 0; i < values.length; i ++) {
                    // Only the first element is type checked, so any non-Date later in the array
                    // causes a ClassCastException.
                    dates[i] = TimestampHelper.normalize((Date) values[i]);
                }
                // Two Date values yield a DATE_VALUE attribute holding the two normalized dates.
                column = new Attribute("DATE_VALUE", dates);
            } else if (values[0] instanceof Boolean) {
                column = new Attribute("BOOL_VALUE", values);
            } else if (values[0] instanceof Integer) {
                column = new Attribute("INT_VALUE", values);
            } else if (values[0] instanceof Float) {
                column = new Attribute("FLOAT_VALUE", values);
            } else if (values[0] instanceof String) {
                column = new Attribute("STRING_VALUE", values);
            } else if (values[0] != null) {
                // Any other non-null type, for example a Long, is stored in STRING_VALUE.
                column = new Attribute("STRING_VALUE", values);
            }

        }

        return column;
    }

    public void addAttribute(final GUID domainObject, final Attribute attribute)
            throws UnexpectedDataStoreException {
        // Extended values are written on the default connection.
        final Connection conn = getConnection();
        // A null column (no values) makes the insert below throw NullPointerException on
        // column.getName().
        final Attribute column = transObjectToAttribute(attribute.getValues());

        try {
            // The value column name comes from transObjectToAttribute and is one of its five fixed
            // names.
            final PreparedStatement stmt = conn.prepareStatement("INSERT INTO IMS_PRINCIPAL_EXT_ATT_VALUE" +
                " (ID, PRINCIPAL_ID, PHYSICAL_NAME," + column.getName() + ") VALUES (?,?,?,?)");
            try {
                final Object[] values = column.getValues();
                for (final Object val : values) {
                    // Each value is stored as its own row with a new GUID, so a multi-valued
                    // attribute takes one row per value.
                    stmt.setString(1, new IMSGUID().getId());
                    stmt.setString(2, domainObject.getId());
                    stmt.setString(3, attribute.getName());
                    // setObject lets the driver convert each value to the chosen column.
                    stmt.setObject(4, val);
                    stmt.addBatch();
                }
                // All values of the attribute go to the database in one batch.
                stmt.executeBatch();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            // The log records the attribute's single value, not the whole array.
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, domainObject.getId(),
                    attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Inserted attribute " + attribute.toString());
        }
    }

    public void addDataAttribute(final GUID domainObject, final Attribute attribute)
            throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        // Same steps as addAttribute, against the data value table keyed by PRINCIPAL_DATA_ID.
        final Attribute column = transObjectToAttribute(attribute.getValues());

        try {
            final PreparedStatement stmt = conn.prepareStatement("INSERT INTO IMS_PRINCIPAL_D_EXT_ATT_VALUE" +
                " (ID, PRINCIPAL_DATA_ID, PHYSICAL_NAME," + column.getName() + ") VALUES (?,?,?,?)");
            try {
                final Object[] values = column.getValues();
                for (final Object val : values) {
                    stmt.setString(1, new IMSGUID().getId());
                    stmt.setString(2, domainObject.getId());
                    stmt.setString(3, attribute.getName());
                    stmt.setObject(4, val);
                    stmt.addBatch();
                }
                // All values of the attribute go in one batch.
                stmt.executeBatch();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, domainObject.getId(),
                    attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Inserted attribute " + attribute.toString());
        }
    }

    public void replaceAttribute(final GUID domainObject, final Attribute attribute) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        // The column is resolved before the connection is used, from the new values.
        final Attribute column = transObjectToAttribute(attribute.getValues());

        try {
            // Replace deletes every value of the attribute, then inserts the new values; the two
            // statements are not wrapped in a transaction here.
            PreparedStatement stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE PRINCIPAL_ID = ? AND PHYSICAL_NAME = ?");
            try {
                stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());
                // Every stored value of this name is deleted, whatever column it was kept in.
                stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }

            // The new values may land in a different value column from the old ones, since the
            // column follows the new first value.
            stmt = conn.prepareStatement("INSERT INTO IMS_PRINCIPAL_EXT_ATT_VALUE" +
                " (ID, PRINCIPAL_ID,PHYSICAL_NAME," + column.getName() + ") VALUES (?,?,?,?)");
            try {
                final Object[] values = column.getValues();
                for (final Object val : values) {
                    stmt.setString(1, new IMSGUID().getId());
                    stmt.setString(2, domainObject.getId());
                    stmt.setString(3, attribute.getName());
                    stmt.setObject(4, val);
                    stmt.addBatch();
                }
                // All new values go in one batch.
                stmt.executeBatch();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, domainObject.getId(),
                attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }

        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Replace attribute " + attribute.toString());
        }
    }

    public void replaceDataAttribute(final GUID domainObject, final Attribute attribute) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        // Same delete-then-insert steps as replaceAttribute, on the data value table.
        final Attribute column = transObjectToAttribute(attribute.getValues());

        try {
            PreparedStatement stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE PRINCIPAL_DATA_ID = ? AND PHYSICAL_NAME = ?");
            try {
                stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());
                // Every old value of the name is removed before the inserts.
                stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }

            stmt = conn.prepareStatement("INSERT INTO IMS_PRINCIPAL_D_EXT_ATT_VALUE" +
                " (ID, PRINCIPAL_DATA_ID,PHYSICAL_NAME," + column.getName() + ") VALUES (?,?,?,?)");
            try {
                final Object[] values = column.getValues();
                for (final Object val : values) {
                    stmt.setString(1, new IMSGUID().getId());
                    stmt.setString(2, domainObject.getId());
                    stmt.setString(3, attribute.getName());
                    stmt.setObject(4, val);
                    stmt.addBatch();
                }
                // All new values go in one batch.
                stmt.executeBatch();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, domainObject.getId(),
                attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }

        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Replace attribute " + attribute.toString());
        }
    }

    public Attribute lookupAttribute(final GUID domainObject, final Attribute attribute) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();

        try {
            String columName;
            // The runtime array type of the existing values picks the column; an untyped array
            // reads all five columns and takes the first non-null one.
            if (attribute.getValues() instanceof Date[]) {
                // A typed array selects just the matching value column.
                columName = "DATE_VALUE";
            } else if (attribute.getValues() instanceof Boolean[]) {
                columName = "BOOL_VALUE";
            } else if (attribute.getValues() instanceof Integer[]) {
                columName = "INT_VALUE";
            } else if (attribute.getValues() instanceof Float[]) {
                columName = "FLOAT_VALUE";
            } else if (attribute.getValues() instanceof String[]) {
                columName = "STRING_VALUE";
            } else {
                columName = "STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE";
            }
            // Rows are matched by principal and physical name; there is no ORDER BY, so value
            // order follows the database.
            final PreparedStatement stmt = conn.prepareStatement("SELECT " + columName +
                " FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE PRINCIPAL_ID = ? AND PHYSICAL_NAME = ?");
            try {
                stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());
                final ResultSet rs = stmt.executeQuery();
                try {
                    final ArrayList<Object> values = new ArrayList<Object>();
                    // The same type test decides how each row is read.
                    while (rs.next()) {
                        if (attribute.getValues() instanceof Date[]) {
                            values.add(TimestampHelper.denormalize(rs.getTimestamp(1)));
                        } else if (attribute.getValues() instanceof Boolean[]) {
                            values.add(Boolean.valueOf(rs.getBoolean(1)));
                        } else if (attribute.getValues() instanceof Integer[]) {
                            // A NULL INT_VALUE reads as 0 here, since only the untyped path checks
                            // wasNull.
                            values.add(new Integer(rs.getInt(1)));
                        } else if (attribute.getValues() instanceof Float[]) {
                            values.add(new Float(rs.getFloat(1)));
                        } else if (attribute.getValues() instanceof String[]) {
                            values.add(rs.getString(1));
                        } else {
                            // The untyped path reads the five columns in the order STRING, DATE,
                            // BOOL, INT, FLOAT and keeps the first one that is not null.
                            Object value = rs.getString(1);
                            if (rs.wasNull()) {
                                value = TimestampHelper.denormalize(rs.getTimestamp(2));
                                if (rs.wasNull()) {
                                    // getBoolean's primitive result is boxed to Boolean.
                                    value = rs.getBoolean(3);
                                    if (rs.wasNull()) {
                                        value = new Integer(rs.getInt(4));
                                        if (rs.wasNull()) {
                                            value = new Float(rs.getFloat(5));
                                        }
                                    }
                                }
                            }
                            values.add(value);
                        }
                    }
                    // When no rows match, the attribute keeps the values it came with.
                    if (!values.isEmpty()) {
                        if(null != attribute.getValues()) {
                            // toArray with the existing array keeps its runtime type and fills it
                            // in place when it is large enough.
                            attribute.setValues(values.toArray(attribute.getValues()));
                        } else {
                            // With no previous values the attribute gets a plain Object[].
                            attribute.setValues(values.toArray());
                        }
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, domainObject.getId(),
                    attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException("Unable to select attribute from IMS_PRINCIPAL_EXT_ATT_VALUE");
        } finally {
            releaseConnection(conn);
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Found attribute " + attribute.toString());
        }
        // The same Attribute object passed in is returned, filled in place.
        return attribute;
    }

    /**
     * Same steps as lookupAttribute, against the data value table keyed by PRINCIPAL_DATA_ID.
     */
    public Attribute lookupDataAttribute(final GUID domainObject, final Attribute attribute) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        try {
            String columName;
            if (attribute.getValues() instanceof Date[]) {
                columName = "DATE_VALUE";
            } else if (attribute.getValues() instanceof Boolean[]) {
                columName = "BOOL_VALUE";
            } else if (attribute.getValues() instanceof Integer[]) {
                columName = "INT_VALUE";
            } else if (attribute.getValues() instanceof Float[]) {
                columName = "FLOAT_VALUE";
            } else if (attribute.getValues() instanceof String[]) {
                columName = "STRING_VALUE";
            } else {
                columName = "STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE";
            }
            // The column list picked above is placed straight into the SELECT text.
            final PreparedStatement stmt = conn.prepareStatement("SELECT " + columName +
                " FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE PRINCIPAL_DATA_ID = ? AND PHYSICAL_NAME = ?");
            try {
                stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());
                final ResultSet rs = stmt.executeQuery();
                try {
                    final ArrayList<Object> values = new ArrayList<Object>();
                    while (rs.next()) {
                        if (attribute.getValues() instanceof Date[]) {
                            // Dates are denormalized after reading, reversing the normalization on
                            // insert.
                            values.add(TimestampHelper.denormalize(rs.getTimestamp(1)));
                        } else if (attribute.getValues() instanceof Boolean[]) {
                            values.add(Boolean.valueOf(rs.getBoolean(1)));
                        } else if (attribute.getValues() instanceof Integer[]) {
                            values.add(new Integer(rs.getInt(1)));
                        } else if (attribute.getValues() instanceof Float[]) {
                            values.add(new Float(rs.getFloat(1)));
                        } else if (attribute.getValues() instanceof String[]) {
                            values.add(rs.getString(1));
                        } else {
                            Object value = rs.getString(1);
                            if (rs.wasNull()) {
                                value = TimestampHelper.denormalize(rs.getTimestamp(2));
                                if (rs.wasNull()) {
                                    value = rs.getBoolean(3);
                                    if (rs.wasNull()) {
                                        value = new Integer(rs.getInt(4));
                                        if (rs.wasNull()) {
                                            value = new Float(rs.getFloat(5));
                                        }
                                    }
                                }
                            }
                            values.add(value);
                        }
                    }
                    if (!values.isEmpty()) {
                        if(null != attribute.getValues()) {
                            // As in lookupAttribute, toArray with the existing array keeps its
                            // runtime type.
                            attribute.setValues(values.toArray(attribute.getValues()));
                        } else {
                            attribute.setValues(values.toArray());
                        }
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, domainObject.getId(),
                    attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException("Unable to select attribute from IMS_PRINCIPAL_D_EXT_ATT_VALUE");
        } finally {
            releaseConnection(conn);
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Found attribute " + attribute.toString());
        }
        return attribute;
    }

    public Attribute[] lookupAttributes(final GUID domainObject, final IdentitySource identitySource) throws UnexpectedDataStoreException {

        // Core extended values are read on the identity source's connection.
        final Connection conn = getConnection(identitySource);
        final ArrayList<Attribute> attrList = new ArrayList<Attribute>();

        try {
            final PreparedStatement stmt = conn.prepareStatement("SELECT PHYSICAL_NAME, STRING_VALUE, DATE_VALUE, " +
                    "BOOL_VALUE, INT_VALUE, FLOAT_VALUE " +
                    "FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE PRINCIPAL_ID = ? " +
                    "ORDER BY PHYSICAL_NAME");
            try {
                // ORDER BY PHYSICAL_NAME groups the rows by name, but the HashMap below does not
                // keep that order, so the order of attributes in the result is unspecified.
                stmt.setString(1, domainObject.getId());
                final ResultSet rs = stmt.executeQuery();
                try {
                    final HashMap<String, List<Object>> hmap = new HashMap<String, List<Object>>();
                    Object value;
                    String attrName;
                    while (rs.next()) {
                        attrName = rs.getString(1);
                        value = rs.getString(2);
                        // The value is the first non-null column in the order STRING, DATE, BOOL,
                        // INT, FLOAT; when all are null the result is a Float of 0.
                        if (rs.wasNull()) {
                            value = TimestampHelper.denormalize(rs.getTimestamp(3));
                            if (rs.wasNull()) {
                                // getBoolean gives false for NULL, so wasNull is checked next to
                                // decide whether to go on.
                                value = rs.getBoolean(4);
                                if (rs.wasNull()) {
                                    value = new Integer(rs.getInt(5));
                                    if (rs.wasNull()) {
                                        value = new Float(rs.getFloat(6));
                                    }
                                }
                            }
                        }
                        // Values of one name are kept in row order in a list.
                        if (!hmap.containsKey(attrName)) {
                            final ArrayList<Object> values = new ArrayList<Object>();
                            values.add(value);
                            hmap.put(attrName, values);
                        } else {
                            final ArrayList<Object> tmpVals = (ArrayList)hmap.get(attrName);
                            tmpVals.add(value);
                            hmap.put(attrName, tmpVals);
                        }
                    }
                    final Iterator<String> itr = hmap.keySet().iterator();
                    while (itr.hasNext()) {
                        final Attribute attr = new Attribute();
                        final String physName = itr.next();
                        final List<Object> vals = hmap.get(physName);
                        attr.setName(physName);
                        if(!vals.isEmpty()) {
                            // The array type comes from the first value, so a name with mixed
                            // value types fails in toArray with ArrayStoreException.
                            final Class<? extends Object> type = vals.get(0).getClass();
                            // Three String values give a String[3]; Boolean values give a
                            // Boolean[], which the instanceof tests in lookupAttribute recognize.
                            attr.setValues(vals.toArray( (Object[]) Array.newInstance(type, vals.size())));
                        }
                        attrList.add(attr);
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, domainObject.getId());
            throw new UnexpectedDataStoreException("Unable to select attribute from IMS_PRINCIPAL_EXT_ATT_VALUE"); //$NON-NLS-1$
        } finally {
            releaseConnection(conn);
        }

        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Found attribute(s) for domain object with GUID = " + domainObject.getId()); //$NON-NLS-1$
        }
        // A principal with no extended values gets an empty array, not null.
        return attrList.toArray(new Attribute[attrList.size()]);
    }

    public Attribute[] lookupDataAttributes(final GUID domainObject) throws UnexpectedDataStoreException {
        // Data extended values are read on the default connection.
        final Connection conn = getConnection();
        final ArrayList<Attribute> attrList = new ArrayList<Attribute>();

        try {
            final PreparedStatement stmt = conn.prepareStatement("SELECT PHYSICAL_NAME, STRING_VALUE, DATE_VALUE, " +
                    "BOOL_VALUE, INT_VALUE, FLOAT_VALUE " +
                    "FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE PRINCIPAL_DATA_ID = ? " +
                    "ORDER BY PHYSICAL_NAME");
            try {
                stmt.setString(1, domainObject.getId());
                final ResultSet rs = stmt.executeQuery();
                try {
                    final HashMap<String, List<Object>> hmap = new HashMap<String, List<Object>>();
                    Object value;
                    String attrName;
                    while (rs.next()) {
                        attrName = rs.getString(1);
                        // Values are resolved in the same column order as lookupAttributes.
                        value = rs.getString(2);
                        if (rs.wasNull()) {
                            value = TimestampHelper.denormalize(rs.getTimestamp(3));
                            if (rs.wasNull()) {
                                value = rs.getBoolean(4);
                                if (rs.wasNull()) {
                                    value = new Integer(rs.getInt(5));
                                    if (rs.wasNull()) {
                                        value = new Float(rs.getFloat(6));
                                    }
                                }
                            }
                        }
                        // Values of one name collect in a list keyed by name.
                        if (!hmap.containsKey(attrName)) {
                            final ArrayList<Object> values = new ArrayList<Object>();
                            values.add(value);
                            hmap.put(attrName, values);
                        } else {
                            final ArrayList<Object> tmpVals = (ArrayList)hmap.get(attrName);
                            tmpVals.add(value);
                            hmap.put(attrName, tmpVals);
                        }
                    }
                    final Iterator<String> itr = hmap.keySet().iterator();
                    while (itr.hasNext()) {
                        final Attribute attr = new Attribute();
                        final String physName = itr.next();
                        final List<Object> vals = hmap.get(physName);
                        attr.setName(physName);
                        if(!vals.isEmpty()) {
                            // Unlike lookupAttributes, values are returned as a plain Object[],
                            // not a typed array.
                            attr.setValues(vals.toArray());
                        }
                        attrList.add(attr);
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, domainObject.getId());
            throw new UnexpectedDataStoreException("Unable to select attribute from IMS_PRINCIPAL_D_EXT_ATT_VALUE"); //$NON-NLS-1$
        } finally {
            releaseConnection(conn);
        }

        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Found attribute(s) for domain object with GUID = " + domainObject.getId()); //$NON-NLS-1$
        }
        // An empty array is returned when the principal has no data attributes.
        return attrList.toArray(new Attribute[attrList.size()]);
    }


    /**
     * Loads the extended attributes of the given principals, optionally
     * restricted to the extended attribute names of the mask.
     */
    protected List<PrincipalAccessDTO> lookupAttributes(final List<PrincipalAccessDTO> principals,
                                                        final PrincipalAccessAttributeMask attributeMask) {
        // Principals are keyed by GUID string; a TreeMap binds the IN parameters in sorted order,
        // and this does not change the result.
        final Map<String, PrincipalAccessDTO> princes = new TreeMap<String, PrincipalAccessDTO>();
        // Keyed by GUID string; a GUID that appears twice in the list keeps only its last DTO in
        // the map.
        for(final PrincipalAccessDTO p : principals) {
            princes.put(p.getGuid().getId(), p);
        }
        // Selects the principal ID and name ahead of the five value columns, so
        // readExtendedAttrValue starts at column 3.
        final StringBuilder query = new StringBuilder("SELECT PRINCIPAL_ID, PHYSICAL_NAME, STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE");
        query.append(" " +
        		"FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE");
        query.append(" PRINCIPAL_ID IN (");
        // One placeholder per list entry, but only distinct GUIDs are bound; a list with a
        // repeated GUID leaves a placeholder unbound, and an empty list builds the invalid "IN )"
        // clause.
        for (int ii = 0; ii < principals.size(); ii++) {
            // One placeholder for each list entry.
            query.append("?,");
        }
        // Drops the trailing comma from the last "?,".
        query.deleteCharAt(query.length() - 1);
        query.append(")");
        // A mask that names extended attributes narrows the rows to those physical names; an
        // absent or empty mask loads them all.
        final boolean filterAttributes = (attributeMask != null && attributeMask.getExtendedMask() != null && attributeMask.getExtendedMask().length > 0);
        if(filterAttributes) {
            query.append(" AND PHYSICAL_NAME IN (");
            for (int ii = 0; ii < attributeMask.getExtendedMask().length; ii++) {
                query.append("?,");
            }
            query.deleteCharAt(query.length() - 1);
            query.append(")");
        }
        // loadAttributeValue finds the attribute by name, so grouping works whatever the row
        // order.
        query.append(" ORDER BY PRINCIPAL_ID, PHYSICAL_NAME");

        final Connection conn = getConnection();
        PreparedStatement stmt = null;
        try {
            // The query runs on the default connection.
            stmt = conn.prepareStatement(query.toString());
            int ii = 1;
            for(final String guid : princes.keySet()) {
                stmt.setString(ii++, guid);
            }
            if(filterAttributes) {
                for(final String attr : attributeMask.getExtendedMask()) {
                    // Mask names are bound after all the GUIDs, matching the order of the two IN
                    // lists.
                    stmt.setString(ii++, attr);
                }
            }
            // This result set is not released here explicitly.
            final ResultSet rs = stmt.executeQuery();
            String guid, name;
            while (rs.next()) {
                // Each row adds one value to the DTO found by its GUID.
                guid = rs.getString(1);
                name = rs.getString(2);
                // Several rows with the same name are appended as extra values of a single
                // attribute.
                loadAttributeValue(princes.get(guid), name, readExtendedAttrValue(rs, 3));
            }

        } catch (final SQLException se) {
            logUnexpectedSQLException(se, SystemActionKey.READ_PRINCIPAL);
            throw new UnexpectedDataStoreException(
                    "Unable to select attribute from IMS_PRINCIPAL_EXT_ATT_VALUE");
        } finally {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        // The same list is returned, with each DTO's extended attributes filled in place.
        return principals;
    }


    /**
     * Loads the extended data attributes of the given principals, optionally
     * restricted to the extended attribute names of the mask.
     */
    protected List<PrincipalAccessDTO> lookupDataAttributes(final List<PrincipalAccessDTO> principals,
            final PrincipalAccessAttributeMask attributeMask) {
        // Same steps as the core variant, against the data value table and PRINCIPAL_DATA_ID.
        final Map<String, PrincipalAccessDTO> princes = new TreeMap<String, PrincipalAccessDTO>();
        for(final PrincipalAccessDTO p : principals) {
            princes.put(p.getGuid().getId(), p);
        }
        final StringBuilder query = new StringBuilder("SELECT PRINCIPAL_DATA_ID, PHYSICAL_NAME, STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE");
        query.append(" " +
                "FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE");
        // One placeholder for each list entry, as in the core variant.
        query.append(" PRINCIPAL_DATA_ID IN (");
        for (int ii = 0; ii < principals.size(); ii++) {
            query.append("?,");
        }
        query.deleteCharAt(query.length() - 1);
        query.append(")");
        // The mask names narrow the rows in the same way as in the core variant.
        final boolean filterAttributes = (attributeMask != null && attributeMask.getExtendedMask() != null && attributeMask.getExtendedMask().length > 0);
        if(filterAttributes) {
            query.append(" AND PHYSICAL_NAME IN (");
            for (int ii = 0; ii < attributeMask.getExtendedMask().length; ii++) {
                query.append("?,");
            }
            query.deleteCharAt(query.length() - 1);
            query.append(")");
        }
        query.append(" ORDER BY PRINCIPAL_DATA_ID, PHYSICAL_NAME");

        final Connection conn = getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(query.toString());
            int ii = 1;
            // GUIDs are bound in sorted order, then the mask names.
            for(final String guid : princes.keySet()) {
                stmt.setString(ii++, guid);
            }
            if(filterAttributes) {
                for(final String attr : attributeMask.getExtendedMask()) {
                    stmt.setString(ii++, attr);
                }
            }
            final ResultSet rs = stmt.executeQuery();
            String guid, name;
            while (rs.next()) {
                guid = rs.getString(1);
                name = rs.getString(2);
                // Each row adds one value through loadAttributeValue.
                loadAttributeValue(princes.get(guid), name, readExtendedAttrValue(rs, 3));
            }

        } catch (final SQLException se) {
            logUnexpectedSQLException(se, SystemActionKey.READ_PRINCIPAL);
            throw new UnexpectedDataStoreException(
                    "Unable to select attribute from IMS_PRINCIPAL_D_EXT_ATT_VALUE");
        } finally {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
        // Returns the caller's list, filled in place.
        return principals;
    }

    /**
     * Reads an extended attribute value from the STRING, DATE, BOOL, INT and
     * FLOAT columns starting at the given index; the first non-null one wins.
     */
    protected Object readExtendedAttrValue(final ResultSet rs, final int startIndex) throws SQLException {
        // Each column is read only when the previous one was null, so ii moves forward only as far
        // as the first non-null column.
        int ii = startIndex;
        // If STRING_VALUE and DATE_VALUE are null and BOOL_VALUE holds true, the result is Boolean
        // true and ii stops after column startIndex + 2.
        Object attrValue = rs.getString(ii++);
        if (attrValue == null) {
            // A null timestamp is taken to mean DATE_VALUE was NULL.
            attrValue = TimestampHelper.denormalize(rs.getTimestamp(ii++));
            if (attrValue == null) {
                // getBoolean cannot return null, so wasNull decides whether the next columns are
                // read.
                attrValue = rs.getBoolean(ii++);
                if (rs.wasNull()) {
                    attrValue = new Integer(rs.getInt(ii++));
                    if (rs.wasNull()) {
                        attrValue = new Float(rs.getFloat(ii++));
                        if (rs.wasNull()) {
                            // A row whose value columns are all null yields null.
                            attrValue = null;
                        }
                    }
                }
            }
        }
        return attrValue;
    }


    /**
     * Uses the default connection, since the attribute definition tables are not per identity
     * source.
     */
    public String[] getRequiredAttributes(final GUID identitySourceId) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        final ArrayList<String> attrList = new ArrayList<String>();

        try {
            final PreparedStatement stmt = conn.prepareStatement(SELECT_REQUIRED_ATTR_SQL);
            try {
                stmt.setString(1, identitySourceId.getId());
                // REQUIRED is compared with boolean true, so only required attributes are listed.
                stmt.setBoolean(2, true);

                final ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        attrList.add(rs.getString(1));
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, "");
            throw new UnexpectedDataStoreException("Unable to " + SELECT_REQUIRED_ATTR_SQL);
        } finally {
            releaseConnection(conn);
        }

        // An identity source without required attributes yields an empty array.
        return attrList.toArray(new String[attrList.size()]);
    }

    public void removeAttribute(final GUID domainObject, final Attribute attribute) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        // transObjectToAttribute gives null for an empty or null value array, which takes the
        // branch that deletes all rows of the name.
        final Attribute column = transObjectToAttribute(attribute.getValues());
        try {
            PreparedStatement stmt = null;
            try {
            final String sql = "DELETE FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE PRINCIPAL_ID = ? AND PHYSICAL_NAME = ?";
            // With typed values only the matching value rows are removed; with no values every row
            // of the attribute is removed.
            if((null != column) && (null != column.getValues())) {
                // The value column comes from the type of the first value, so each value is
                // compared in that column.
                stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE PRINCIPAL_ID = ? AND PHYSICAL_NAME = ? AND "
                        + column.getName() + " = ?");
                final Object[] values = column.getValues();
                stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());
                for (final Object val : values) {
                        if(val instanceof Boolean) {
                            // Booleans are bound as the strings "1" and "0" so the comparison
                            // matches the stored form.
                            stmt.setString(3, ((Boolean)val).booleanValue()?"1":"0");
                        }
                        else {
                            // Other values are compared through setObject and the driver's
                            // conversion.
                            stmt.setObject(3, val);
                        }
                        stmt.addBatch();
                        // The batch runs once per value, so each delete is sent right after its
                        // binding.
                        stmt.executeBatch();
                }
            } else {
                    // All values of the name are removed, whatever column they were kept in.
                    stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE PRINCIPAL_ID = ? AND PHYSICAL_NAME = ?");
                    stmt.setString(1, domainObject.getId());
                    stmt.setString(2, attribute.getName());
                    stmt.executeUpdate();
                }
            } finally {
                // The statement is released whichever branch prepared it.
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, domainObject.getId(),
                    attribute.getName());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Inserted attribute " + attribute.toString());
        }
    }

    public void removeDataAttribute(final GUID domainObject, final Attribute attribute) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        // Same branching as removeAttribute, against the data value table.
        final Attribute column = transObjectToAttribute(attribute.getValues());
        try {
            PreparedStatement stmt = null;
            try {
            final String sql = "DELETE FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE PRINCIPAL_DATA_ID = ? AND PHYSICAL_NAME = ?";
            if((null != column) && (null != column.getValues())) {
                stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE PRINCIPAL_DATA_ID = ? AND PHYSICAL_NAME = ? AND "
                        + column.getName() + " = ?");
                final Object[] values = column.getValues();
                stmt.setString(1, domainObject.getId());
                stmt.setString(2, attribute.getName());
                for (final Object val : values) {
                        if(val instanceof Boolean) {
                            // Booleans are compared as "1" or "0", as in removeAttribute.
                            stmt.setString(3, ((Boolean)val).booleanValue()?"1":"0");
                        }
                        else {
                            stmt.setObject(3, val);
                        }
                        stmt.addBatch();
                        // Each delete is sent right after its binding.
                        stmt.executeBatch();
                }
            } else {
                    stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE PRINCIPAL_DATA_ID = ? AND PHYSICAL_NAME = ?");
                    stmt.setString(1, domainObject.getId());
                    stmt.setString(2, attribute.getName());
                    // Without values every row of the name is removed.
                    stmt.executeUpdate();
                }
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, domainObject.getId(),
                    attribute.getName());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Inserted attribute " + attribute.toString());
        }
    }

    /**
     * Trims the last updated by value when it exceeds LASTUPDATEDBY_MAXCOLSIZE.
     */
    private String trimLastUpdatedBy(final String loginId) {
        if (loginId != null && loginId.length() > LASTUPDATEDBY_MAXCOLSIZE) {
            // The result holds LASTUPDATEDBY_MAXCOLSIZE - 1 characters; for example a 200
            // character login keeps its first 127.
            return loginId.substring(0, LASTUPDATEDBY_MAXCOLSIZE - 1);
        }
        // Null and values within the limit pass through unchanged.
        return loginId;
    }

    public void pullOutOfBandUpdates() throws UnexpectedDataStoreException, InvalidArgumentException {
        // The connection is taken before the platform check, so the check releases it itself.
        final Connection conn = getConnection();
        // The pull job exists only on Oracle; the connection is released before throwing since the
        // try block below is not yet entered.
        if(!DatabaseMetadata.isOracle()) {
            releaseConnection(conn);
            throw new InvalidArgumentException("This method supports Oracle database only", "INVALID_CONDITION_UNSUPPORTED_TYPE");
        }

        PreparedStatement pstmt = null;
        CallableStatement stmt = null;

        int count = -1;
        try {
            // Counts the configured replication sites, reading one row.
            pstmt = conn.prepareStatement("select count(*) from ims_replication_sites");
            try {
                pstmt.setMaxRows(1);
                final ResultSet rs = pstmt.executeQuery();
                try {
                    rs.next();
                    // COUNT(*) returns one row, so next() is not checked.
                    count = rs.getInt(1);
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(pstmt);
            }
            // Fewer than two replication sites means no replication is set up, so there is nothing
            // to pull.
            if(count < 2) {
                throw new InvalidArgumentException("The replication environment is not configured", "INVALID_CONDITION_UNSUPPORTED_TYPE");
            }
            // The pull is started by running a database scheduler job from an anonymous PL/SQL
            // block.
            stmt = conn.prepareCall("begin dbms_scheduler.run_job('RSA_STREAMS_ADMIN.PULL_UPDATES_JOB'); end;");
            try {
                // execute runs the job call; its result is not inspected.
                stmt.execute();
            } finally {
                releaseStatement(stmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.PULL_FROM_REPLICAS);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
        }

        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Pull the out-of-band updates");
        }
    }

    public void setDtoFactory(final PrincipalAccessDtoFactory dtoFactory) {
        // Must be called before the searches and the key lookup, which create DTOs through this
        // factory.
        this.dtoFactory = dtoFactory;
    }

    /**
     * Reads the native account status and expiration date of a principal of
     * an external SQL identity source. An ACCOUNT_STATUS of 0 means enabled.
     */
    private void setExternalAccountStatus(final IdentitySource source, final String userGuid, final PrincipalAccessDTO principal)
            throws UnexpectedDataStoreException {
        // The status lives in IMS_PRINCIPAL of the external source, so that source's connection is
        // used.
        final Connection conn = getConnection(source);
        try {
            final String stmt = "SELECT ACCOUNT_STATUS, EXPIRATION_DATE FROM IMS_PRINCIPAL WHERE ID = ?";
            final PreparedStatement prepStmt = conn.prepareStatement(stmt);
            prepStmt.setString(1, userGuid);
            try {
                final ResultSet rs = prepStmt.executeQuery();
                try {
                    // Only one row is expected; if more match, the last one wins, and with none
                    // the principal keeps its previous status.
                    while (rs.next()) {
                        // Any ACCOUNT_STATUS other than 0 counts as disabled.
                        principal.setNativeEnabled(rs.getInt(1) == 0);
                        // getDate drops the time of day from the expiration date.
                        principal.setNativeExpirationDate(rs.getDate(2));
                    }
                } finally {
                    releaseResultSet(rs);
                }
            } finally {
                releaseStatement(prepStmt);
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, source.getName());
            throw new UnexpectedDataStoreException("Unable to select user from IMS_PRINCIPAL", e);
        } finally {
            releaseConnection(conn);
        }
    }

    public void resetSecurityQuestionAnswers(final SecurityQuestion[] secs) throws UnexpectedDataStoreException {
        final Connection conn = getConnection();
        PreparedStatement prepStmt = null;
        try {
            String substr = "substr";
            String concat = "||";
            String length = "";
            if (DatabaseMetadata.isMsSql()) {
                substr = "substring";
                concat = "+";
                length = ", 10";
            }
            // Each security question runs one update over every principal enrolled under its
            // locale.
            for (final SecurityQuestion element : secs) {
                // The variant clause is added only when the question has a variant, so parameter 5
                // exists only then.
                final String variantQuery = (element.getVariantISOCode() != null) ? "AND SECURITY_QUES_VARIANT = ?" : "";
                // Clears the answers and sets the fifth character of AUTHENTICATOR_BIT_FLAGS to '0'
                final String stmt = "UPDATE IMS_PRINCIPAL_DATA SET SECURITY_QUES_ANSWERS = ?, SECURITY_QUES_RESET = ?, AUTHENTICATOR_BIT_FLAGS = "
                        + substr + "(AUTHENTICATOR_BIT_FLAGS, 1, 4)" + concat + " '0' " + concat + " " + substr
                        + "(AUTHENTICATOR_BIT_FLAGS, 6" + length + ") "
                        + "WHERE SECURITY_QUES_LANGUAGE = ? AND SECURITY_QUES_COUNTRY = ? " + variantQuery;
                // A new statement is prepared each loop and the previous one is not released, so
                // only the last is closed in the finally block.
                prepStmt = conn.prepareStatement(stmt);
                // Parameter 1 clears the stored answers, and SECURITY_QUES_RESET is set to true.
                prepStmt.setString(1, null);
                // SECURITY_QUES_RESET is set to true for each matched principal.
                prepStmt.setBoolean(2, true);
                prepStmt.setString(3, element.getLanguageISOCode());
                prepStmt.setString(4, element.getCountryISOCode());
                if (element.getVariantISOCode() != null) {
                    // Parameter 5 exists only when the variant clause was added above.
                    prepStmt.setString(5, element.getVariantISOCode());
                }
                // The update count is reported in the audit entry as the number of principals
                // reset.
                final long noOfUsers = prepStmt.executeUpdate();
                AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_SECURITY_QUESTIONS_LIST,
                        new String[]{null,
                                "Security question answers of principals enrolled under the language "
                                + element.getLanguageId() + " are reset. " + noOfUsers + " "
                                + "principal records are updated"});
            }
        } catch (final SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL);
            throw new UnexpectedDataStoreException("Unable to reset security question answers of principal", e);
        } finally {
            // The last prepared statement and the connection are released here.
            if (prepStmt != null) {
                releaseStatement(prepStmt);
            }
            if (conn != null) {
                releaseConnection(conn);
            }
        }
    }

    /**
     * Collects the extended attribute values of one principal across result rows; reset must be
     * called between principals so the values do not mix.
     */
    private class ExtendedAttributeReader {

        /** the column offset which contains the type of an extended property value.
         *  Walking back from this offset will point at the property name, walking forward will point at the property value column of certain type. */
        private static final int VALTYPE_OFFSET = 1;
        /** the offset of the very first value column. */
        private static final int VALSBASE_OFFSET = 2;

        /** Index of a Bool value column. */
        private static final int BOOL = 0;
        /** Index of a Date value column. */
        private static final int DATE = 1;
        /** Index of a Float value column. */
        private static final int FLOAT = 2;
        /** Index of a Int value column. */
        private static final int INT = 3;
        /** Index of a String value column. */
        private static final int STRING = 4;


        /**
         * A zero-length Object array passed to toArray, so each call allocates an Object[] of the
         * exact size.
         */
        private final Object[] templateArray = new Object[0];
        private String tableName = null;
        /**
         * A TreeMap keeps attribute names sorted, and reset clears it between principals.
         */
        private final Map<String, List<Object>> attributes = new TreeMap<String, List<Object>> ();

        public ExtendedAttributeReader(final String tableName) {
            // The name becomes the column prefix in getColumnClause.
            this.tableName = tableName;
        }

        public String getColumnClause() {
            final StringBuilder colClause = new StringBuilder();

            final String tablePrefix = tableName + ".";
            // The block begins with the physical name column, the first column processRow reads.
            Concat.withCommaAndPrefix(colClause, tablePrefix, PrincipalAccessSQL.PRINCIPAL_SC, new String[] {"PHYSICAL_NAME"}, true);
            // The CASE gives a type code 0 to 4 for the first non-null value column, in the same
            // order as the value columns added below; processRow uses that code as the offset from
            // the first value column. For example, code 2 with startIndex 10 reads column 10 + 2 +
            // 2 = 14, which is FLOAT_VALUE.
            colClause.append(", (CASE WHEN NOT ").append(tablePrefix).append("BOOL_VALUE IS NULL THEN 0 ");
            colClause.append("WHEN NOT ").append(tablePrefix).append("DATE_VALUE IS NULL THEN 1 ");
            colClause.append("WHEN NOT ").append(tablePrefix).append("FLOAT_VALUE IS NULL THEN 2 ");
            colClause.append("WHEN NOT ").append(tablePrefix).append("INT_VALUE IS NULL THEN 3 ");
            colClause.append("WHEN NOT ").append(tablePrefix).append("STRING_VALUE IS NULL THEN 4 ");
            // Code 5 marks a row with no value; it falls into the default case and is skipped.
            colClause.append("ELSE 5 END)");


            // The five value columns follow in the order BOOL, DATE, FLOAT, INT, STRING, which
            // matches both the CASE codes and the index constants.
            Concat.withCommaAndPrefix(colClause, tablePrefix, PrincipalAccessSQL.PRINCIPAL_SC,
                    new String[] {"BOOL_VALUE", "DATE_VALUE", "FLOAT_VALUE", "INT_VALUE", "STRING_VALUE", },
                    true);
            return colClause.toString();
        }

        public void processRow(final ResultSet rs, final int startIndex) throws SQLException {
            final String attrName = rs.getString(startIndex);
            // A null name comes from principals that have no extended attributes (outer join
            // rows), so no value is collected.
            if (attrName != null) {
                // The type code sits one column after the name.
                final int valType = rs.getInt(startIndex+VALTYPE_OFFSET);
                // startIndex + 2 is the BOOL column, and the type code adds 0 to 4 to reach the
                // chosen one.
                final int offset = startIndex + VALSBASE_OFFSET + valType;
                Object attrValue = null;
                switch (valType) {
                    case BOOL:
                        // getBoolean returns false for SQL NULL, but code 0 is only produced when
                        // BOOL_VALUE is not null.
                        attrValue = rs.getBoolean(offset);
                        break;
                    case DATE:
                        // Dates are denormalized after reading.
                        attrValue = TimestampHelper.denormalize(rs.getTimestamp(offset));
                        break;
                    case FLOAT:
                        attrValue = new Float(rs.getFloat(offset));
                        break;
                    case INT:
                        attrValue = new Integer(rs.getInt(offset));
                        break;
                    case STRING:
                        attrValue = rs.getString(offset);
                        break;
                    default:
                        break;
                }
                // Code 5 leaves attrValue null, so a row with no value adds nothing.
                if (attrValue != null) {
                    List<Object> vals = attributes.get(attrName);
                    if (vals == null) {
                        vals = new LinkedList<Object> ();
                        attributes.put(attrName, vals);
                    }
                    // Values of one name keep the order their rows arrived in.
                    vals.add(attrValue);
                }
            }

        }

        /**
         * Returns null rather than an empty array when no values were collected; names come out
         * sorted because the map is a TreeMap.
         */
        public Attribute[] getAttributes() {
            // Callers pass this null straight to setExtendedAttributes.
            if (this.attributes.isEmpty()) {
                return null;
            }
            final Attribute[] attrs = new Attribute[this.attributes.size()];
            int ii = 0;
            for (final Map.Entry<String, List<Object>> entry : attributes.entrySet()) {
                // Values are returned as an Object[], not as a typed array.
                attrs[ii++] = new Attribute(entry.getKey(), entry.getValue().toArray(this.templateArray));
            }
            return attrs;
        }

        public void reset() {
            // Must run between principals; the search loops call it after each finished principal.
            attributes.clear();
        }
    }

    public void setHashedValueColumnLocator(HashedValueColumnLocator hashedValueColumnLocator) {
        // Must be set before findPrincipalByLoginUid or findPrincipalByCertDN, which call the
        // locator on every lookup.
        this.hashedValueColumnLocator = hashedValueColumnLocator;
    }
}
