package com.rsa.ims.admin.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.dal.AuthenticatorBitSetHelper;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataKeysDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * SQL database implementation of the principal data access layer.
 */
public class PrincipalAccessSQL extends GenericAccessSQL implements SystemISPrincipalAccess{
    /**
     * Debug/Trace logging.
     */
    private static TraceLog trace =
            TraceLog.getTraceLogger(PrincipalAccessSQL.class);
    
    /**
     * String converter for Principal objects.
     */
    private static final Concat.StringConverter PRINCIPAL_SC =
            new Concat.StringConverter() {
        public String toString(Object obj) {
            return obj.toString();
        }
    };
    
    /**
     * String converter for Modification objects.
     */
    private static final Concat.StringConverter MODIFICATION_SC =
            new Concat.StringConverter() {
        public String toString(Object obj) {
            return ((Modification)obj).getAttribute().getName();
        }
    };
    
    /**
     * String converter for Attribute objects.
     */
    private static final Concat.StringConverter ATTR_SC =
            new Concat.StringConverter() {
        public String toString(Object obj) {
            return ((Attribute)obj).getName();
        }
    };

    /**
     * Static question mark for all string conversions.
     */
    private static final Concat.StringConverter QUESTION_MARK_SC =
            new Concat.StringConverter() {
        public String toString(Object obj) {
            return "?";
        }
    };

    /**
     * String comparison for strings that represent conditional expressions.
     */
    private static final Concat.StringComparison CONDITIONAL_SCN =
            new Concat.StringComparison() {
        public boolean check(String cond1, String cond2) {
            return cond1.equalsIgnoreCase(cond2);
        }
    };

    /**
     * Column size for last_updated_by.
     */
    private static final int LASTUPDATEDBY_MAXCOLSIZE = 128;
    
    /**
     * For chained OR the max number of OR statements for filterSQL generation.
     */
    private static final int MAX_OR_LOOP_SIZE = 500;
    
    /**
     * Default value of the maximum query set size.
     */
    private static final int DEFAULT_MAX_QUERY_SET_SIZE = 1000;
    
    /**
     * The maximum query set size.
     */
    private int maxQuerySetSize = DEFAULT_MAX_QUERY_SET_SIZE;
    
    /**
     * Allows you to set the maximum query set size.
     * @param size int  
     */
    public void setMaxQuerySetSize(int size){
        this.maxQuerySetSize = size;
    }
    
    /*
     * Create attribute mappings for dynamic fields to system fields in the 
     * database.
     */
    private final Map<String, String> mapping = new HashMap<String, String>(3);
    {
        // Maps the logical filter names used by callers to IMS_PRINCIPAL_DATA columns for
        // FilterSQL. Names not listed pass through as they are.
        mapping.put("UserId", "LOGINUID");
        mapping.put("SecurityDomainId", "OWNER_ID");
    }

    /**
     * The Data Transfer Object (DTO) factory.
     */
    private PrincipalAccessDtoFactory dtoFactory;

    /**
     * Add a principal.
     *
     * @param source    Identity source where the principal is to be added.
     * @param dto       Principal to be added.
     * @return          GUID of added principal.
     * @exception DuplicateDataException
     *                  Duplicate record.
     * @exception InvalidArgumentException
     *                  Principal attribute has exceeded max column length.
     * @exception UnexpectedDataStoreException
     *                  Please check error message or log for details.
     */
    public GUID addPrincipal(com.rsa.ims.admin.data.IdentitySource source,
        PrincipalAccessDTO dto) throws DuplicateDataException,
        UnexpectedDataStoreException, InvalidArgumentException {
        Connection conn = getConnection(source);
        GUID id = new IMSGUID();
        try {
            Attribute[] coreAttributes = dto.getCoreAttributes();
            StringBuilder buffer = new StringBuilder(1024);
            buffer.append("INSERT INTO IMS_PRINCIPAL (ID, TIME_STAMP");
            Concat.withCommaAndPrefix(buffer, null, ATTR_SC, coreAttributes,
                true);
            buffer.append(") VALUES (?,?");
            Concat.withCommaAndPrefix(buffer, null, QUESTION_MARK_SC,
                coreAttributes, true);
            buffer.append(")");
            
            PreparedStatement pstmt = conn.prepareStatement(buffer.toString());
            try {
                pstmt.setString(1, id.getId());
                pstmt.setLong(2, System.currentTimeMillis());
                // Parameters 1 and 2 are ID and TIME_STAMP, so core attribute i binds at 3 + i.
                // The order matches the column list built by the same ATTR_SC concatenation above.
                // A null value is bound as VARCHAR null.
                for (int i = 0; (null != coreAttributes) && (i < coreAttributes.length); i++) {
                    Object value = coreAttributes[i].getValue();
                    if (null != value) {
                        pstmt.setObject(3 + i, value);
                    } else {
                        pstmt.setNull(3 + i, Types.VARCHAR);
                    }
                }
                pstmt.executeUpdate();
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
            
            // Extended attributes are inserted only after the core row exists. Each insert uses
            // its own connection, so a failure here leaves the core row in place.
            Attribute[] attributes = dto.getExtendedAttributes();
            for (int i = 0; (null != attributes) && (i < attributes.length); i++) {
                addAttribute(id, attributes[i]);
            }
        } catch(SQLException e){
            // The error helper's codes, as handled in this class: 1 is a duplicate key, 3 is
            // reported as a concurrent update, 4 is a value too long for its column. Anything else
            // is logged and wrapped.
            switch(errorHelper.analyzeSQLException(e)){
                case 1: 
                    throw new DuplicateDataException("duplicate principal",
                        "DUPLICATE_PRINCIPAL", null);
                        
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");

                default:
                    logUnexpectedSQLException(e, SystemActionKey.CREATE_PRINCIPAL, dto.getUserID());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            releaseConnection(conn); conn = null;
        }
        if(trace.isEnabled(Level.VERBOSE)){
            trace.log(Level.VERBOSE, "inserted principal " + id.getId());
        }
        dto.setGuid(id);        
        return id;
    }
    
    /**
        Add principal data.
        @param dto PrincipalDataAccessDTO - values to insert into db
        @return GUID of added principal.
        @exception UnexpectedDataStoreException
        @exception DuplicateDataException
        @exception InvalidArgumentException - Thrown if dto field has data that is too long for column.
     */
    public GUID addPrincipalData(PrincipalDataAccessDTO dto) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException{
        
        Connection conn = getConnection();
        GUID id = new IMSGUID();

        try {
            PreparedStatement pstmt = conn.prepareStatement("INSERT INTO " +
                "IMS_PRINCIPAL_DATA (ID,TIME_STAMP,ROW_VERSION,LAST_UPDATED_BY,LAST_UPDATED_ON," +
                "IDENTITY_SRC_ID,IDENTITY_SRC_KEY,OWNER_ID,START_DATE,EXPIRATION_DATE,REGISTRATION_FLAG," +
                "LOGINUID,ENABLE_FLAG,IMPERSONATABLE_FLAG,IMPERSONATOR_FLAG,FAIL_PASSWORD_COUNT,FAIL_PASSWORD_DATE," +
                "FAIL_EMERGENCY_COUNT,FAIL_EMERGENCY_DATE,CHANGE_PASSWORD_FLAG,CHANGE_PASSWORD_DATE,LOCKOUT_FLAG," +
                "EXPIRE_LOCKOUT_DATE,EMERGENCY_LOCKOUT_FLAG,EXPIRE_EMERGENCY_LOCKOUT_DATE,DESCRIPTION,"+
                "AUTHENTICATOR_BIT_FLAGS,ADMINISTRATOR_FLAG,EXUID,SECURITY_QUES_ANSWERS,SECURITY_QUES_REQUIRED_AUTHN," +
                "SECURITY_QUES_LANGUAGE,SECURITY_QUES_COUNTRY,SECURITY_QUES_VARIANT" +
                ")"+
                " VALUES (?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?)");
            try{
                int pindex=1;
                pstmt.setString(pindex++,id.getId());
                pstmt.setLong(pindex++, System.currentTimeMillis());
                pstmt.setLong(pindex++, dto.getRowVersion());
                // last_updated_by is cut to fit its column before binding, in both insert and
                // update.
                pstmt.setString(pindex++,trimLastUpdatedBy(dto.getLastUpdatedBy()));
                pstmt.setTimestamp(pindex++,TimestampHelper.normalize(dto.getLastUpdatedOn()));
                pstmt.setString(pindex++,dto.getIdentitySourceId());
                pstmt.setString(pindex++,dto.getIdentitySourceKey());
                pstmt.setString(pindex++,dto.getOwnerId());
                pstmt.setTimestamp(pindex++,TimestampHelper.normalize(dto.getStartDate()));
                pstmt.setTimestamp(pindex++,TimestampHelper.normalize(dto.getExpirationDate()));
                pstmt.setBoolean(pindex++, dto.isRegistrationFlag());
                pstmt.setString(pindex++,dto.getUserID());
                pstmt.setBoolean(pindex++,dto.isEnabled());
                pstmt.setBoolean(pindex++, dto.isImpersonatableFlag());
                pstmt.setBoolean(pindex++, dto.isImpersonatorFlag());
                pstmt.setInt(pindex++,dto.getFailPasswordCount());
                pstmt.setTimestamp(pindex++,TimestampHelper.normalize(dto.getFailPasswordDate()));
                pstmt.setInt(pindex++,dto.getFailEmergencyCount());
                pstmt.setTimestamp(pindex++,TimestampHelper.normalize(dto.getFailEmergencyDate()));
                pstmt.setBoolean(pindex++, dto.isChangePasswordFlag());
                pstmt.setTimestamp(pindex++,TimestampHelper.normalize(dto.getChangePasswordDate()));
                pstmt.setBoolean(pindex++, dto.isLockoutFlag());
                pstmt.setTimestamp(pindex++,TimestampHelper.normalize(dto.getExpireLockoutDate()));
                pstmt.setBoolean(pindex++, dto.isEmergencyLockoutFlag());
                pstmt.setTimestamp(pindex++,TimestampHelper.normalize(dto.getExpireEmergencyLockoutDate()));
                pstmt.setString(pindex++,dto.getDescription());
                pstmt.setString(pindex++,AuthenticatorBitSetHelper.formatBitSet(dto.getAuthenticators()));
                // New principals always start as non-administrators. The flag is changed only
                // through setAdministratorFlag, and the UPDATE in updatePrincipalData does not
                // touch it.
                pstmt.setBoolean(pindex++, false); //admin flag is not changed during initial principal addition.
                pstmt.setString(pindex++, dto.getExuid());
                pstmt.setString(pindex++, dto.getSecurityQuestionsAnswerString());
                // The required-authentication count is nullable, so a null is bound explicitly as
                // INTEGER null rather than unboxed.
                if (dto.getSecurityQuestionsRequiredAuthn() == null) {
                    pstmt.setNull(pindex++, Types.INTEGER);
                } else {
                    pstmt.setInt(pindex++, dto.getSecurityQuestionsRequiredAuthn());
                }
                pstmt.setString(pindex++, dto.getSecurityQuestionsLocaleLanguage());
                pstmt.setString(pindex++, dto.getSecurityQuestionsLocaleCountry());
                pstmt.setString(pindex++, dto.getSecurityQuestionsLocaleVariant());
                              
                pstmt.executeUpdate();
                Attribute[] attributes = dto.getExtendedAttributes();
                for (int i = 0; (null != attributes) && (i < attributes.length); i++) {
                    addDataAttribute(id, attributes[i]);
                }
            } finally {
                releaseStatement(pstmt);
            }
                
        } catch(SQLException e){
            switch(errorHelper.analyzeSQLException(e)){
                case 1: 
                    throw new DuplicateDataException("duplicate principal data",
                        "DUPLICATE_PRINCIPAL", dto.getUserID());
                        
                case 4:
                    //Could not throw a better exception message.  dto did not contain
                    //the attributes (FirstName, etc.)
                    throw new InvalidArgumentException(e.getMessage(),"DATA_TOO_LONG");
                    
                default:
                    logUnexpectedSQLException(e, SystemActionKey.CREATE_PRINCIPAL, dto.getUserID());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            releaseConnection(conn); conn = null;
        }

        dto.setGuid(id);        
        return id;
    }
    
    /**
     * Update a principal.
     *
     * @param source    Identity source where the principal is to be updated.
     * @param id        GUID of principal.
     * @param mods      Modifications.
     * @exception UnexpectedDataStoreException
     *                  Please check error message or log for details.
     * @exception ConcurrentUpdateException
     *                  Multiple administrators are attempting to update data at the same time.
     * @exception InvalidArgumentException
     *                  Principal attribute has exceeded max column length.
     */
    public void updatePrincipal(com.rsa.ims.admin.data.IdentitySource source,
        GUID id, Modification[] mods) throws UnexpectedDataStoreException, InvalidArgumentException,
        ConcurrentUpdateException {
        this.updatePrincipal(source, id, mods, null);
    }
    
    /**
     * Update a principal.
     *
     * @param source    Identity source where the principal is to be updated.
     * @param id        GUID of principal.
     * @param mods      Modifications of core attributes.
     * @param ops       Modifications of extended attributes.
     * @exception UnexpectedDataStoreException
     *                  Please check error message or log for details.
     * @exception ConcurrentUpdateException
     *                  Multiple administrators are attempting to update data at the same time.
     * @exception InvalidArgumentException
     *                  Principal attribute has exceeded max column length.
     */
    public void updatePrincipal(com.rsa.ims.admin.data.IdentitySource source,
        GUID id, Modification[] mods, Modification[] ops) throws
            UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException {
        Connection conn = getConnection(source);
        try {
            if ((null != mods) && (mods.length > 0)) {
                StringBuilder buffer = new StringBuilder(1024);
                buffer.append("UPDATE IMS_PRINCIPAL SET TIME_STAMP = ?,");
                // Each modification becomes "NAME=?" in order. Parameter 1 is TIME_STAMP, the
                // values follow from 2, and the ID is bound last.
                Concat.withCommaAndSuffix(buffer, "=?", MODIFICATION_SC, mods,
                    false);
                buffer.append(" WHERE ID=?");
                
                PreparedStatement pstmt =
                    conn.prepareStatement(buffer.toString());
                try {
                    pstmt.setLong(1, System.currentTimeMillis());
                    int i = 2;
                    for (int j = 0; (null != mods) && (j < mods.length); j++) {
                        Object value = mods[j].getAttribute().getValue();
                        if (null != value) {
                            pstmt.setObject(i++, value);
                        } else {
                            pstmt.setNull(i++, Types.VARCHAR);
                        }
                    }
                    pstmt.setString(i, id.getId());
                    pstmt.executeUpdate();
                } finally {
                    releaseStatement(pstmt); pstmt = null;
                }
            }
            // Operation codes: 1 adds values, 2 replaces all values of the name, 3 removes. Any
            // other code is ignored.
            for (int i = 0; (null != ops) && (i < ops.length); i++) {
                Attribute attr = ops[i].getAttribute();
                switch (ops[i].getOperation()) {
                    case 1 : addAttribute(id, attr); break;
                    case 2 : replaceAttribute(id, attr); break;
                    case 3 : removeAttribute(id, attr); break;
                    default : break;
                }
            }
        } catch(SQLException e){
            switch(errorHelper.analyzeSQLException(e)){
                case 3: 
                    auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL,
                        Result.FAIL,
                        ReasonKey.CONCURRENT_UPDATE_FKEY, e, id.getId());

                    throw new ConcurrentUpdateException(
                        "principal cannot be updated by multiple administrators",
                        "CONCURRENT_UPDATE_FKEY");
                case 4:
                    //mods[]/ops[] attributes too long for table column...
                    throw new InvalidArgumentException(e.getMessage(),"DATA_TOO_LONG");
                    
                default:
                    logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            releaseConnection(conn); conn = null;
        }
    }
        
    
    /**
     * Update a principal data.
     * @param dto PrincipalDataAccessDTO with user data
     * @exception UnexpectedDataStoreException if can't connect to database.
     * @exception ConcurrentUpdateException if PrincipalDataDTO can't be found (GUID or rowversion).
     * @exception InvalidArgumentException - one of the dto strings is too long.
     */
    public void updatePrincipalData(PrincipalDataAccessDTO dto) throws UnexpectedDataStoreException, ConcurrentUpdateException, InvalidArgumentException {
        updatePrincipalData(dto, null);
    }
    

    /**
     * Update a principal data.
     * @param dto PrincipalDataAccessDTO with user data
     * @param mods An optional list of modifications of extended attributes to 
     * be done in addition to the DTO's attributes.
     * @exception UnexpectedDataStoreException if can't connect to database.
     * @exception ConcurrentUpdateException if PrincipalDataDTO can't be found (GUID or rowversion).
     * @exception InvalidArgumentException - one of the dto strings is too long.
     */
    public void updatePrincipalData(PrincipalDataAccessDTO dto, Modification[] mods) throws UnexpectedDataStoreException, ConcurrentUpdateException, InvalidArgumentException {
        Connection conn = getConnection();
        PreparedStatement pstmt = null;
        
        try {
            pstmt = conn.prepareStatement("UPDATE IMS_PRINCIPAL_DATA "+
                    "SET TIME_STAMP = ?," +
                    "ROW_VERSION =?," +
                    "LAST_UPDATED_BY =?," +
                    "LAST_UPDATED_ON =?," +
                    "IDENTITY_SRC_ID =?," +
                    "IDENTITY_SRC_KEY =?," +
                    "OWNER_ID =?," +
                    "START_DATE =?," +
                    "EXPIRATION_DATE =?," +
                    "REGISTRATION_FLAG =?," +
                    "LOGINUID =?," +
                    "ENABLE_FLAG =?," +
                    "IMPERSONATABLE_FLAG =?," +
                    "IMPERSONATOR_FLAG =?," +
                    "FAIL_PASSWORD_COUNT =?," +
                    "FAIL_PASSWORD_DATE =?," +
                    "FAIL_EMERGENCY_COUNT =?," +
                    "FAIL_EMERGENCY_DATE =?," +
                    "CHANGE_PASSWORD_FLAG =?," +
                    "CHANGE_PASSWORD_DATE =?," +
                    "LOCKOUT_FLAG =?," +
                    "EXPIRE_LOCKOUT_DATE =?," +
                    "EMERGENCY_LOCKOUT_FLAG =?," +
                    "EXPIRE_EMERGENCY_LOCKOUT_DATE =?," +
                    "DESCRIPTION =?," +
                    "AUTHENTICATOR_BIT_FLAGS=?," +
                    "EXUID =?," +
                    "SECURITY_QUES_ANSWERS=?," +
                    "SECURITY_QUES_REQUIRED_AUTHN=?," +
                    "SECURITY_QUES_LANGUAGE=?," + 
                    "SECURITY_QUES_COUNTRY=?," +
                    "SECURITY_QUES_VARIANT=?"+
                    " WHERE ID =? AND ROW_VERSION =?");
            
            int index = 1;
            pstmt.setLong(index++, System.currentTimeMillis());
            // Optimistic locking: the row is written only if it still has the version the DTO was
            // read with, and the stored version becomes one higher. Any other writer in between
            // leaves zero rows changed.
            pstmt.setLong(index++, dto.getRowVersion() + 1);
            pstmt.setString(index++, trimLastUpdatedBy(dto.getLastUpdatedBy()));
            pstmt.setTimestamp(index++, TimestampHelper.normalize(dto.getLastUpdatedOn()));
            pstmt.setString(index++, dto.getIdentitySourceId());
            pstmt.setString(index++, dto.getIdentitySourceKey());
            pstmt.setString(index++, dto.getOwnerId());
            pstmt.setTimestamp(index++, TimestampHelper.normalize(dto.getStartDate()));
            pstmt.setTimestamp(index++, TimestampHelper.normalize(dto.getExpirationDate()));
            pstmt.setBoolean(index++, dto.isRegistrationFlag());
            pstmt.setString(index++, dto.getUserID());
            pstmt.setBoolean(index++, dto.isEnabled());
            pstmt.setBoolean(index++, dto.isImpersonatableFlag());
            pstmt.setBoolean(index++, dto.isImpersonatorFlag());
            pstmt.setInt(index++, dto.getFailPasswordCount());
            pstmt.setTimestamp(index++, TimestampHelper.normalize(dto.getFailPasswordDate()));
            pstmt.setInt(index++, dto.getFailEmergencyCount());
            pstmt.setTimestamp(index++, TimestampHelper.normalize(dto.getFailEmergencyDate()));
            pstmt.setBoolean(index++, dto.isChangePasswordFlag());
            pstmt.setTimestamp(index++, TimestampHelper.normalize(dto.getChangePasswordDate()));
            pstmt.setBoolean(index++, dto.isLockoutFlag());
            pstmt.setTimestamp(index++, TimestampHelper.normalize(dto.getExpireLockoutDate()));
            pstmt.setBoolean(index++, dto.isEmergencyLockoutFlag());
            pstmt.setTimestamp(index++, TimestampHelper.normalize(dto.getExpireEmergencyLockoutDate()));
            pstmt.setString(index++, dto.getDescription());
            pstmt.setString(index++, AuthenticatorBitSetHelper.formatBitSet(dto.getAuthenticators()));
            pstmt.setString(index++, dto.getExuid());
            pstmt.setString(index++, dto.getSecurityQuestionsAnswerString());
            if (dto.getSecurityQuestionsRequiredAuthn() == null) {
                pstmt.setNull(index++, Types.INTEGER);
            } else {
                pstmt.setInt(index++, dto.getSecurityQuestionsRequiredAuthn());
            }
            pstmt.setString(index++, dto.getSecurityQuestionsLocaleLanguage());
            pstmt.setString(index++, dto.getSecurityQuestionsLocaleCountry());
            pstmt.setString(index++, dto.getSecurityQuestionsLocaleVariant());
            pstmt.setString(index++, dto.getGuid().getId());
            pstmt.setLong(index++, dto.getRowVersion());
            
            int rowsChanged = pstmt.executeUpdate();
            // Zero rows means the ID is gone or ROW_VERSION moved on since the DTO was read. Both
            // cases are reported as a concurrent update, not as not-found.
            if (rowsChanged != 1) {
                logUnexpectedSQLUpdateResult(SystemActionKey.UPDATE_PRINCIPAL, dto.getUserID());
                throw new ConcurrentUpdateException("Multiple administrators attempting to update data at the same time.", "CONCURRENT_UPDATE_ROW_VERSION", new Object[]{"updatePrincipalData", dto.getGuid()});
            }

            // Update the extended attributes.
            for (int i = 0; (null != mods) && (i < mods.length) && (null != mods[i]); i++) {
                Attribute attr = mods[i].getAttribute();
                switch (mods[i].getOperation()) {
                    case 1 : addDataAttribute(dto.getGuid(), attr); break;
                    case 2 : replaceDataAttribute(dto.getGuid(), attr); break;
                    case 3 : removeDataAttribute(dto.getGuid(), attr); break;
                    default : break;
                }
            }
            
        } catch(SQLException e) {
            switch(errorHelper.analyzeSQLException(e)) {
                // A duplicate key on update is reported as an invalid argument, unlike on insert
                // where it is a DuplicateDataException.
                case 1: 
                    //probably a collision with the login uid
                    throw new InvalidArgumentException("Duplicate user ID", "DUPLICATE_PRINCIPAL", dto.getUserID());
                    
                case 3: 
                    logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, dto.getUserID());
                    throw new ConcurrentUpdateException("principal cannot be updated by multiple administrators", "CONCURRENT_UPDATE_FKEY");
                    
                case 4:
                    throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");

                default:
                    logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, dto.getUserID());
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            releaseStatement(pstmt);
            releaseConnection(conn); conn = null;
        }
    }


    /**
     * Atomically handle recording of a login failure.
     *
     * @param id          ID of the principal.
     * @param updateTime  Whether to validate that last update was longer than window ago.
     * @param maxTries    Maximum number of allowed failed attempts.
     * @param window      Maximum time (in seconds) allowed for failed authentication attempts before updating the fail count to 1.
     * @param expiration  Value to which the date should be set if a lockout is required.
     * @param emergencyLoginFailure whether this is an emergency login failure.
     * @return            Whether a lockout was triggered due to this failure.
     * @exception UnexpectedDataStoreException Unexpected data store exception occurred while updating the server.
     * @exception DataNotFoundException Thrown if the principal does not exist in the database.
     */
    public boolean recordLoginFailure(GUID id,
        boolean updateTime, Integer maxTries, Long window, Date expiration, boolean emergencyLoginFailure) throws DataNotFoundException, UnexpectedDataStoreException {
        // Get a database connection and create an empty statement
        Connection conn = getConnection();
        PreparedStatement stmt = null;
        boolean locked = false;

        // Now is the end of any window
        Timestamp now = TimestampHelper.normalize(new Date());
        
        // Values that depend whether this is normal or emergency login failure 
        String quiesceQuery; // Reset failure dates and counts
        String quiesceFailure; // Re-initialize failure count after quiesce period
        String batchUpdateFailure; // Increment the current failure count
        String recordLockout; // Trigger a lockout given mismatched passwords
        if (emergencyLoginFailure) {
        	quiesceQuery = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, FAIL_EMERGENCY_DATE = NULL, "
                    + "FAIL_EMERGENCY_COUNT = 0 WHERE ID = ? AND FAIL_EMERGENCY_DATE <= ?";

            quiesceFailure = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1, "
                    + "FAIL_EMERGENCY_DATE = ?, FAIL_EMERGENCY_COUNT = 1 WHERE ID = ? AND FAIL_EMERGENCY_COUNT = 0";

            batchUpdateFailure = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION "
                    + "= ROW_VERSION + 1, FAIL_EMERGENCY_COUNT = FAIL_EMERGENCY_COUNT + 1 WHERE ID = ?";
            
            recordLockout = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, EMERGENCY_LOCKOUT_FLAG = '1', EXPIRE_EMERGENCY_LOCKOUT_DATE = ? "
                    + "WHERE ID = ? AND FAIL_EMERGENCY_COUNT >= ?";

        } else {
        	quiesceQuery = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, FAIL_PASSWORD_DATE = NULL, "
                    + "FAIL_PASSWORD_COUNT = 0 WHERE ID = ? AND FAIL_PASSWORD_DATE <= ?";

            quiesceFailure = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1, "
                    + "FAIL_PASSWORD_DATE = ?, FAIL_PASSWORD_COUNT = 1 WHERE ID = ? AND FAIL_PASSWORD_COUNT = 0";

            batchUpdateFailure = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, ROW_VERSION "
                    + "= ROW_VERSION + 1, FAIL_PASSWORD_COUNT = FAIL_PASSWORD_COUNT + 1 WHERE ID = ?";
            
            recordLockout = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, LOCKOUT_FLAG = '1', EXPIRE_LOCKOUT_DATE = ? "
                    + "WHERE ID = ? AND FAIL_PASSWORD_COUNT >= ?";
        }
            
        try {
            
            // The quiesce step and the lockout step both run only when updateTime is set. Without
            // it, failures only count up and lockout is never recorded here. window and maxTries
            // are unboxed only in this case, so they may be null when updateTime is false.
            if (updateTime) {
                // Reset the count if old enough
                Date lastUpdate = new Date(System.currentTimeMillis() - (window.longValue() * 1000));

                stmt = conn.prepareStatement(quiesceQuery);
                stmt.setLong(1, System.currentTimeMillis());
                stmt.setString(2, id.getId());
                stmt.setTimestamp(3, TimestampHelper.normalize(lastUpdate));
                stmt.executeUpdate();
                releaseStatement(stmt); stmt = null;
            }

            // See if we need to re-initialize the failure count to one
            stmt = conn.prepareStatement(quiesceFailure);
            stmt.setLong(1, System.currentTimeMillis());
            stmt.setTimestamp(2, now);
            stmt.setString(3, id.getId());
            int rows = stmt.executeUpdate();
            releaseStatement(stmt); stmt = null;

            // If no failure rows were changed then this is a batch increment
            if (rows == 0) {
                stmt = conn.prepareStatement(batchUpdateFailure);
                stmt.setLong(1, System.currentTimeMillis());
                stmt.setString(2, id.getId());

                rows = stmt.executeUpdate();

                if (rows != 1) {
                    throw new DataNotFoundException("Unknown Principal: " + id.getId(), "DATA_NOT_FOUND_1", id.getId());
                }

                releaseStatement(stmt); stmt = null;
            }

            // If requested possibly set the lockout expiration date
            if (updateTime) {
                // Lockout is set only once the stored count reaches maxTries. With maxTries 3, the
                // third failure in a window locks the account until expiration. The comparison is
                // done in SQL on the freshly updated count.
                stmt = conn.prepareStatement(recordLockout);
                stmt.setLong(1, System.currentTimeMillis());
                stmt.setTimestamp(2, TimestampHelper.normalize(expiration));
                stmt.setString(3, id.getId());
                stmt.setInt(4, maxTries.intValue());
                rows = stmt.executeUpdate();

                if (rows > 0) {
                    locked = true;
                }

                releaseStatement(stmt); stmt = null;
            }

        } catch (SQLException e){
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId());
            throw new UnexpectedDataStoreException(e);

        } finally {
            releaseStatement(stmt); stmt = null;
            releaseConnection(conn); conn = null;

        }

        return locked;

    }
    
    /**
     * Atomically handle re-initialization of a login.
     * 
     * @param principal
     *            Principal
     * @param updateLoginDate
     *            whether to change the last login date.
     * @param emergencyLogin
     *            whether to clear emergency or normal password
     * @throws UnexpectedDataStoreException
     *             Unexpected data store exception occurred while updating the server.
     * @throws DataNotFoundException
     *             Thrown if the principal does not exist in the database.
     */
    public void recordLoginSuccess(PrincipalDataAccessDTO principal, boolean updateLoginDate, boolean emergencyLogin) throws UnexpectedDataStoreException, DataNotFoundException {
        // Get a database connection and create an empty statement

        Connection conn = getConnection();
        PreparedStatement stmt = null;

        String updatePrincipalLoginDate = "UPDATE IMS_PRINCIPAL_LOGIN_DATE "
                + "SET LOGIN_DATE  = ? "
                + "WHERE PRINCIPAL_ID = ?";

        String recordLoginSuccess = null;
        int failureCount;
        if (emergencyLogin) {
            failureCount = principal.getFailEmergencyCount();
            recordLoginSuccess = "UPDATE IMS_PRINCIPAL_DATA "
                    + "SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1, "
                    + "FAIL_EMERGENCY_COUNT = 0, FAIL_EMERGENCY_DATE = NULL "
                    + "WHERE ID = ?";
        } else {
            failureCount = principal.getFailPasswordCount();
            recordLoginSuccess = "UPDATE IMS_PRINCIPAL_DATA "
                    + "SET TIME_STAMP = ?, ROW_VERSION = ROW_VERSION + 1, "
                    + "FAIL_PASSWORD_COUNT = 0, FAIL_PASSWORD_DATE = NULL "
                    + "WHERE ID = ?";
        }

        try {
            if (updateLoginDate) {
                stmt = conn.prepareStatement(updatePrincipalLoginDate);
                stmt.setTimestamp(1, TimestampHelper.normalize(new Date()));
                stmt.setString(2, principal.getGuid().getId());
                int rows = stmt.executeUpdate();

                if (rows == 0) {
                    throw new DataNotFoundException("Principal not found.", "DATA_NOT_FOUND_1", principal.getGuid().getId());
                }
            }
            // The count comes from the DTO the caller read. If the stored count rose after that
            // read, a stale zero here leaves the stored failures in place.
            if (failureCount != 0) { // only reset when there is something to reset
                // The login-date statement, if one was prepared, is released before its variable
                // is reused. The finally block releases only the last one.
                releaseStatement(stmt);
                stmt = conn.prepareStatement(recordLoginSuccess);
                stmt.setLong(1, System.currentTimeMillis());
                stmt.setString(2, principal.getGuid().getId());
                int rows = stmt.executeUpdate();
                if (rows == 0) {
                    throw new DataNotFoundException("Principal not found.", "DATA_NOT_FOUND_1", principal.getGuid().getId());
                }
            }

        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, principal.getGuid().getId());
            throw new UnexpectedDataStoreException(e);

        } finally {
            releaseStatement(stmt);
            releaseConnection(conn);
        }
    }

    
    /**
     * Atomically handle re-initialization of a login.
     *
     * @param id          ID of the principal.
     * @param emergency  	Whether this was an emergency login
     * @exception UnexpectedDataStoreException Unexpected data store exception occurred while updating the server.
     * @exception DataNotFoundException Thrown if the principal does not exist in the database.
     */
    @Deprecated
    public void recordLoginSuccess(GUID id, boolean emergency) throws UnexpectedDataStoreException, DataNotFoundException {
        // Get a database connection and create an empty statement

        Connection conn = getConnection();
        PreparedStatement stmt = null;

        try {
            if (emergency) {
                stmt = conn.prepareStatement("UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?, FAIL_EMERGENCY_COUNT = 0, FAIL_EMERGENCY_DATE = NULL WHERE ID = ?");
                stmt.setLong(1, System.currentTimeMillis());
                stmt.setString(2, id.getId());

            } else {
                stmt = conn.prepareStatement("UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?,FAIL_PASSWORD_COUNT = 0, FAIL_PASSWORD_DATE = NULL WHERE ID = ?");
                stmt.setLong(1, System.currentTimeMillis());
                stmt.setString(2, id.getId());
            }
            int rows = stmt.executeUpdate();

            if (rows == 0) {
                throw new DataNotFoundException("Principal not found.", "DATA_NOT_FOUND_1", id.getId());
            }

        } catch (SQLException e){
             logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId());
             throw new UnexpectedDataStoreException(e);
        } finally {
            releaseStatement(stmt); stmt = null;
            releaseConnection(conn); conn = null;
        }
    }

    /**
     * Atomically check if user is locked out, and if the lockout has expired,
     * unlock them and return that they're not locked out.
     *
     * @param id
     *            ID of the principal
     * @param emergency
     *            if this check is against the emergency lockout flag
     * @return Whether the user is currently locked out
     * @exception UnexpectedDataStoreException
     *                Unexpected data store exception occurred while updating the
     *                server.
     * @exception DataNotFoundException
     *                Thrown if the principal does not exist in the database.
     */
    public boolean checkLockout(GUID id, boolean emergency) throws DataNotFoundException, UnexpectedDataStoreException {
        Connection conn = getConnection();
        PreparedStatement stmt = null;

        boolean locked = false;
        Date unlockDate;
        Timestamp now = TimestampHelper.normalize(new Date());

        final String fetchLockStatus, reset;
        if (emergency) {
            fetchLockStatus = "SELECT EMERGENCY_LOCKOUT_FLAG,EXPIRE_EMERGENCY_LOCKOUT_DATE "
                    + "FROM IMS_PRINCIPAL_DATA WHERE ID = ? ";
            reset = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?,EMERGENCY_LOCKOUT_FLAG = '0',"
                    + "EXPIRE_EMERGENCY_LOCKOUT_DATE = NULL,ROW_VERSION = ROW_VERSION + 1,"
                    + "FAIL_EMERGENCY_COUNT = 0 WHERE ID = ? "
                    + "AND EXPIRE_EMERGENCY_LOCKOUT_DATE <= ?";
        } else {
            fetchLockStatus = "SELECT LOCKOUT_FLAG,EXPIRE_LOCKOUT_DATE "
                + "FROM IMS_PRINCIPAL_DATA WHERE ID = ? ";
            reset = "UPDATE IMS_PRINCIPAL_DATA SET TIME_STAMP = ?,LOCKOUT_FLAG = '0',"
                    + "EXPIRE_LOCKOUT_DATE = NULL,ROW_VERSION = ROW_VERSION + 1,"
                    + "FAIL_PASSWORD_COUNT = 0 WHERE ID = ? "
                    + "AND EXPIRE_LOCKOUT_DATE <= ?";
        }
            
        try{
            // Read the current setting of the lock status and unlock time
            stmt = conn.prepareStatement(fetchLockStatus);
            stmt.setString(1, id.getId());

            ResultSet rset = null;
            try{

                rset = stmt.executeQuery();

                if (!rset.next()) {
                    throw new DataNotFoundException("Principal not found.", "DATA_NOT_FOUND_1", id.getId());
                }

                locked = rset.getBoolean(1);
                unlockDate = TimestampHelper.denormalize(rset.getTimestamp(2));

            } finally{
                releaseResultSet(rset); rset = null;
            }
            releaseStatement(stmt); stmt = null;

            // If the lockout has expired then change 
            if (locked && (unlockDate != null) && (unlockDate.getTime() <= System.currentTimeMillis())) {
                stmt = conn.prepareStatement(reset);
                stmt.setLong(1, System.currentTimeMillis());
                stmt.setString(2, id.getId());
                stmt.setTimestamp(3, now);

                int rows = stmt.executeUpdate();
                // locked is true only when the conditional reset did not apply.
                locked = (rows == 0);
            }
        } catch (SQLException e){
             logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId());
             throw new UnexpectedDataStoreException(e);
        } finally {
            releaseStatement(stmt); stmt = null;
            releaseConnection(conn); conn = null;
        }

        return locked;
    }

    /**
     * Atomically update TIME_STAMP, LAST_UPDATED_BY, LAST_UPDATED_ON, and
     * a specified modification for a batch of principal IDs
     *
     * @param ids
     *            Principal IDs
     * @param mod
     *            Modification
     * @param lastUpdatedBy
     *            requestor
     * @throws UnexpectedDataStoreException
     *             Unexpected data store exception occurred while updating the
     *             server.
     * @throws DataNotFoundException
     *             Thrown if the principal does not exist in the database.
     */
    public void batchUpdatePrincipals(GUID[] ids, Modification mod, String lastUpdatedBy) throws UnexpectedDataStoreException, DataNotFoundException {
        Connection conn = getConnection();
        PreparedStatement stmt = null;

        try {
            StringBuilder buff = new StringBuilder(
                    "UPDATE IMS_PRINCIPAL_DATA SET " + "TIME_STAMP = ?, "
                            + "ROW_VERSION = ROW_VERSION + 1, "
                            + "LAST_UPDATED_BY =?, LAST_UPDATED_ON =?,");

            // The column name is appended from mod.getName() as given, so it must be a column of
            // IMS_PRINCIPAL_DATA.
            buff.append(mod.getName()).append("=? WHERE ID =?");

            stmt = conn.prepareStatement(buff.toString());

            stmt.setLong(1, System.currentTimeMillis());
            stmt.setString(2, trimLastUpdatedBy(lastUpdatedBy));
            stmt.setTimestamp(3, TimestampHelper.normalize(new Date()));
            // Dates are normalized like every other timestamp column. A null value is bound as
            // VARCHAR null.
            if (mod.getValue() == null) {
                stmt.setNull(4, Types.VARCHAR);
            } else if (mod.getValue() instanceof java.util.Date) {
                stmt.setTimestamp(4, TimestampHelper.normalize((java.util.Date) mod.getValue()));
            } else {
                stmt.setObject(4, mod.getValue());
            }

            // One batched statement shares the TIME_STAMP, LAST_UPDATED_BY, LAST_UPDATED_ON and
            // new value across all IDs. Only the ID parameter changes per batch entry.
            for (GUID id : ids) {
                stmt.setString(5, id.getId());
                stmt.addBatch();
            }

            int rowNo[] = stmt.executeBatch();

            // Results line up with ids by index. The first ID that updated nothing raises
            // not-found, but earlier and later entries have already been executed.
            for (int i = 0; i < rowNo.length; i++) {
                if (rowNo[i] == 0) {
                    throw new DataNotFoundException("Principal not found.", "DATA_NOT_FOUND_1", ids[i].toString());

                }
            }
        } catch (SQLException e) {
            String[] additionalData = new String[2 + ids.length];
            additionalData[0] = mod.getName();
            additionalData[1] = String.valueOf(mod.getValue());
            for (int i = 0; i < ids.length; i++) {
                additionalData[i+2] = ids[i].getId();
            }

            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, additionalData);
            throw new UnexpectedDataStoreException(e);

        } finally {
            releaseStatement(stmt);
            stmt = null;

            releaseConnection(conn);
            conn = null;
        }
    }
    
    /**
     * Lookup the principal with the specified identification.
     *
     * @param source    Identity source of specified principal.
     * @param dto       Principal to lookup, contains the GUID.
     * @return          Filled-in PrincipalAccessDTO given the GUID.
     * @exception DataNotFoundException
     *                  Principal cannot be found.
     * @exception UnexpectedDataStoreException
     *                  Please check error message or log for details.
     */
    public PrincipalAccessDTO lookupPrincipal(
        com.rsa.ims.admin.data.IdentitySource source, PrincipalAccessDTO dto)
        throws DataNotFoundException, UnexpectedDataStoreException {
        Connection conn = getConnection(source);
        try {  
           
            Attribute[] coreAttributes = dto.getCoreAttributes();
            StringBuilder buffer = new StringBuilder(1024);
            buffer.append("SELECT ID");
            Concat.withCommaAndPrefix(buffer, null, ATTR_SC, coreAttributes,
                true);
            buffer.append(" FROM IMS_PRINCIPAL WHERE ID =?");

            PreparedStatement pstmt = conn.prepareStatement(buffer.toString());
            try {
                // Only the first row matters, since ID identifies one principal. Core values come
                // back at column 2 + i, after the ID.
                pstmt.setMaxRows(1);
                pstmt.setString(1, dto.getGuid().getId());
                ResultSet rset = pstmt.executeQuery();
                try {
                    if (rset.next() == false) {
                        throw new DataNotFoundException(
                            "failed to find principal",
                            "DATA_NOT_FOUND_1", dto.toString());
                    }
                    for (int i = 0; (null != coreAttributes) && (i < coreAttributes.length); i++) {
                        coreAttributes[i].setValue(trimOneSpace(rset.getString(2 + i)));
                    }
                } finally {
                    releaseResultSet(rset); rset = null;
                }
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
            dto.setCoreAttributes(coreAttributes);
            dto.setExtendedAttributes(lookupAttributes(dto.getGuid()));
        } catch (SQLException e){
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, source.getName(), dto.getGuid().getId());
            throw new UnexpectedDataStoreException(
                "unable to select user from IMS_PRINCIPAL");
        } finally {
            releaseConnection(conn); conn = null;
        }
        return dto;
    }

    /**
     * Look up the global user identity with the specified principal 
     * DTO to be populated, and the global identifier for the principal or the 
     * foreign key used in a join. 
     * 
     * @param id GUID of principal data
     * @param mask Fields that must be populated in the DTO.
     * @exception DataNotFoundException
     *                  Principal data cannot be found.
     * @exception UnexpectedDataStoreException
     *                  Please check error message or log for details.
     * @return The collective global system principal with additional 
     * information.
     */
    public PrincipalDataAccessDTO lookupPrincipalData(GUID id,
        PrincipalAccessAttributeMask mask) throws DataNotFoundException, 
        UnexpectedDataStoreException {
        List<PrincipalDataAccessDTO> result = searchPrincipalData(
            Filter.equal("ID", id.getId()), 1, mask);
        
        // The DTO field is the GUID, but searchPrincipalData filters on the principal data ID.
        if (result.size() == 0) {
            throw new DataNotFoundException("failed to find principal",
                "DATA_NOT_FOUND_1", id.toString());
        }
        
        return result.get(0);
    }

    /**
     * Look up the global user identity with the specified principal GUID to 
     * be populated, identity source GUID and identitySource's key. 
     * 
     * @param source IdentitySource of user
     * @param key of principal data within identiySource
     * @param mask Fields that must be populated in the DTO.
     * @return The collective global system principal with additional 
     * information.
     * @exception DataNotFoundException Principal data cannot be found.
     * @exception UnexpectedDataStoreException Please check error message or log 
     * for details.
     */
    public PrincipalDataAccessDTO lookupPrincipalData(
            com.rsa.ims.admin.data.IdentitySource source, String key,
            PrincipalAccessAttributeMask mask) throws DataNotFoundException, 
            UnexpectedDataStoreException {

        PrincipalAccessAttributeMask actualMask = 
            (mask == null) 
                ? new PrincipalAccessAttributeMask(PrincipalAccessAttributeMask.DEFAULT_SYSTEM_FIELDS)
                : mask;

        StringBuilder buffer = new StringBuilder("SELECT ID");
        Concat.withCommaAndOobPrefix(buffer, "IMS_PRINCIPAL_DATA.", PRINCIPAL_SC, actualMask.getSystemMask(), true);
        buffer.append(" FROM IMS_PRINCIPAL_DATA, IMS_PRINCIPAL_LOGIN_DATE")
            .append(" WHERE IMS_PRINCIPAL_DATA.ID = IMS_PRINCIPAL_LOGIN_DATE.PRINCIPAL_ID")
            .append(" AND IDENTITY_SRC_ID = ? AND IDENTITY_SRC_KEY = ?");

        PrincipalDataAccessDTO dto = null;
        Connection conn = getConnection();
        try {  
            PreparedStatement pstmt = conn.prepareStatement(buffer.toString());
            try {
                // Up to two rows are allowed, but only the first is used. A duplicate
                // IDENTITY_SRC_KEY within the source goes unreported.
                pstmt.setMaxRows(2);
                pstmt.setString(1, source.getGuid().getId());
                pstmt.setString(2, key);

                ResultSet rset = pstmt.executeQuery();
                try {
                    if (! rset.next()) {
                        throw new DataNotFoundException(
                            "failed to find principal",
                            "DATA_NOT_FOUND_1", key);
                    } else {
                        dto = dtoFactory.createPrincipalDataAccessDTO();
                        dto.setGuid(new IMSGUID(rset.getString(1)));
                        // System fields start at column 2, right after ID, matching the column
                        // order built by the mask above.
                        actualMask.setSystemDtoAttributes(rset, dto, 2);
                    }
                } finally {
                    releaseResultSet(rset); rset = null;
                }
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
        } catch (SQLException e){
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, source.getName(), key);
            throw new UnexpectedDataStoreException(
                "unable to select user from IMS_PRINCIPAL_DATA",e);
        } finally {
            releaseConnection(conn); conn = null;
        }
        return dto;
    }
    
    /**
     * Lookup relationship between identity source of the security domain
     * and one of its subdomains.
     * lookupDomainIdentitySourceRelations returns a list where
     * list[0][0] =  is a subdomain and
     * list[0][1] = is the identity source it supports.
     * @param  securityDomainId  GUID part of the parent security domain
     * @return a list of GUID pairs.
     *         Element 0 is the subdomain GUID, element 1 is the identity source.
     * @throws UnexpectedDataStoreException  Please check error message or
     *                                       log for details.
     */
    public List<GUID[]> lookupDomainIdentitySourceRelations(
                GUID securityDomainId) throws UnexpectedDataStoreException {
        Connection conn = getConnection();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT OWNER_ID,IDENTITY_SRC_ID")
           .append(" FROM IMS_PRINCIPAL_DATA")
           .append(" WHERE OWNER_ID IN (SELECT DISTINCT SUBSD_ID")
           .append(" FROM IMS_SEC_DOMAIN_HIERARCHY WHERE SD_ID =?)");

        PreparedStatement pstmt = null;
        ResultSet rset = null;

        List<GUID[]> listOfDomainIdentitySourceRelation = new ArrayList<GUID[]>();

        try{
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setString(1, securityDomainId.getId());
            rset = pstmt.executeQuery();

            while (rset.next()) {
				listOfDomainIdentitySourceRelation
						.add(new GUID[] {
								new IMSGUID(trimOneSpace(rset.getString(1))),
								new IMSGUID(trimOneSpace(rset.getString(2))) });
            }
        } catch(SQLException e){
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, securityDomainId.getId());
            throw new UnexpectedDataStoreException("Data access exception, " +
                                                   e.getMessage(), e);
        } finally{
            releaseResultSet(rset); rset = null;
            releaseStatement(pstmt); pstmt = null;
            releaseConnection(conn); conn = null;
        }
        return listOfDomainIdentitySourceRelation;
    }


	/**
	 * Search user information in Principal table specified by
	 * filter information
	 *
	 * @param source		IdentitySource of user
	 * @param cond  filter thet specifies atributes searched for a principal
	 * @param maxSize  max number of principles to return
	 * @param mask  a mask of logical fields to return (mask = null is passible
	 * =>all fields returned)
	 * @return list of PrincipalAccessDto's, which represent filled attributes.
	 * @exception UnexpectedDataStoreException  Please check error message or
	 *                                       log for details.
	 */
    public List<PrincipalAccessDTO> searchPrincipal(
            com.rsa.ims.admin.data.IdentitySource source, Filter cond,
            int maxSize, PrincipalAccessAttributeMask mask) throws UnexpectedDataStoreException {
        // Delegate with an empty optimizing filter
        return searchPrincipal(source, Filter.empty(), cond, maxSize, false, null, mask, null);

    }
    
    /**
     * Look up principals based on the specified condition.
     *
     * @param source the source for these principals.
     * @param cond a filter containing the conditions to execute on the server
     * @param maxSize the max number of rows to bring back
     * @param data iff true get data information from the database, false otherwise
     * @param mask the mask of fields to report back from SYSTEM side
     * @return a list of principals  
     * @throws UnexpectedDataStoreException if anything went wrong
     */
    public List<PrincipalAccessDTO> searchPrincipal(
            com.rsa.ims.admin.data.IdentitySource source, Filter cond,
            int maxSize, boolean data, PrincipalAccessAttributeMask mask) throws UnexpectedDataStoreException {
        // Delegate with an empty optimizing filter
        return searchPrincipal(source, Filter.empty(), cond, maxSize, data, null, mask, null);
    }



	/**
	 * Search user information in Principal table specified by
	 * filter information
	 *
	 * @param source		IdentitySource of user
	 * @param condition  filter thet specifies atributes searched for a
	 *         principal
	 * @return list of PrincipalAccessDTO's, which represent filled attributes.
	 * @exception UnexpectedDataStoreException  Please check error message or
	 *                                       log for details.
	 */
	public List<PrincipalAccessDTO> searchPrincipal(
			com.rsa.ims.admin.data.IdentitySource source, Filter condition, int maxSize, boolean data, InstanceFilter filter, PrincipalAccessAttributeMask mask, SearchContext sc) {

        return searchPrincipal(source, Filter.empty(), condition, maxSize, data, filter, mask, sc);
	}


    /**
     * Look up principals based on the specified.  Unlike the previous method 
     * here an optimization can be passed in to pre-filter identifiers.
     *
     * @param source the source for these principals.
     * @param opt filter to restrict principals to optimize back end processing
     * @param cond a filter containing the conditions to execute on the server
     * @param maxSize the max number of rows to bring back
     * @param data iff true get data information from the database, false otherwise
     * @param filter an optional instance specific filter to perform additional in-memory filtering of results 
     * @param mask the mask of fields to report back from SYSTEM side
     * @param context the search context for continuation
     * @return a list of principals  
     * @throws UnexpectedDataStoreException if anything went wrong
     */
    public List<PrincipalAccessDTO> searchPrincipal(
            com.rsa.ims.admin.data.IdentitySource source, Filter opt, 
            Filter cond, int maxSize, boolean data, 
            InstanceFilter filter, PrincipalAccessAttributeMask mask, SearchContext context) 
        throws UnexpectedDataStoreException {

        List<PrincipalAccessDTO> list = new ArrayList<PrincipalAccessDTO>();        
        FilterSQL tsql = new FilterSQL(cond, "IMS_PRINCIPAL", "IMS_PRINCIPAL_EXT_ATT_VALUE", "PRINCIPAL_ID");

        /* Optional filter for additional filtering on principal identifiers */
        FilterSQL opfsql = null;
        // The optional filter is applied to IMS_PRINCIPAL_DATA with the UserId and
        // SecurityDomainId mappings. An empty filter adds nothing.
        if (! opt.checkEmpty()) {
            opfsql = new FilterSQL(opt, "IMS_PRINCIPAL_DATA", mapping);
        }
	    
        Connection conn = null;
        if (context != null) {
            conn = context.getConn();
        }
            
        if (conn == null) {
            conn = getConnection(source);
            if (context != null) {
                context.setConn(conn);
            }
        }

        PrincipalAccessAttributeMask actualMask = 
            (mask == null) ? new PrincipalAccessAttributeMask() : mask;

        try { 
            ExtendedAttributeReader reader = new ExtendedAttributeReader("ATTR");
            PrincipalSQLGenerator gen = new SystemISPrincipalSearchSQLGenerator(actualMask, tsql, opfsql, source);
            
            PreparedStatement stmt = null;
            if (context != null) {
                stmt = context.getPrepStmt();
            }
               
            if (stmt == null) {
                stmt = gen.toPreparedStatement(conn, true);
                // Row limits are applied by counting principals, not rows. One principal spans
                // several rows, so the JDBC row cap is disabled.
                stmt.setMaxRows(0);//no limit
                if (context != null) {
                    context.setPrepStmt(stmt);
                }
            }
            Map<PrincipalSQLGenerator.AttrType, Integer> startIndexes = gen.getStartIndexes();
            try {
                
                if(trace.isEnabled(Level.VERBOSE)){
                    trace.log(Level.VERBOSE, gen.toString());
                }

                ResultSet rset = null; 
                if (context != null) {
                	rset = context.getSqlResults();
                }
            	
                if (rset == null) {
                	rset = stmt.executeQuery();
                	if (context != null) {
                		context.setSqlResults(rset);
                	}
                }

                // A reused result set from a SearchContext may already sit on a row that was read
                // but not consumed by the previous page. Stepping back one row lets the next
                // rset.next() return that row again, so the boundary principal is not lost between
                // pages.
                if (rset != null && rset.isBeforeFirst() == false) {
                    rset.previous();
                }

                try{
                // the logic used below requires the reader to be in a reset state
                    PrincipalAccessDTO dto = null;
                    GUID guid = null;
                    PrincipalDataAccessDTO dataDto = null;

                    // The principal ID is the first column, so core attributes start one past
                    // their reported index. The system section begins with the data GUID itself,
                    // so system DTO fields start one column later.
                    int coreStart = startIndexes.get(PrincipalSQLGenerator.AttrType.CORE) + 1;
                    int systemStart = startIndexes.get(PrincipalSQLGenerator.AttrType.SYSTEM);
                    int extTypeIndex = startIndexes.get(PrincipalSQLGenerator.AttrType.EXT_TYPE);
                    int extAttrIndex = startIndexes.get(PrincipalSQLGenerator.AttrType.ATTR);

                    // Rows arrive one per principal per extended-attribute value, so consecutive
                    // rows with the same ID belong to one principal. When the ID changes, the
                    // principal built so far is complete and is filtered and added before the next
                    // one is started. This only works if the generated SQL orders rows by
                    // principal ID.
                    while ((list.size() < maxSize) && rset.next()) {

                        String id = rset.getString(1);
                        // Flushing happens only on an ID change or at the end. A principal whose
                        // rows straddle the maxSize cut is still completed before the loop stops,
                        // because the size check runs only before reading each row.
                        if (dto != null && !id.equals(guid.getId())) {
                            dto.setExtendedAttributes(reader.getAttributes());
                            try {
                                // The instance filter is assumed to be a PrincipalFilter. A filter
                                // of any other type fails with a ClassCastException here.
                                if (filter == null || ((PrincipalFilter)filter).matches(dto, dataDto)) {
                                    list.add(dto);
                                }
                            } catch (InvalidArgumentException e) {
                                throw new UnexpectedDataStoreException(e);
                            }
                            dto = null;
                            guid = null;
                            dataDto = null;
                            reader.reset();
                        }

                        if (null == dto) {
                            dto = dtoFactory.createPrincipalAccessDTO();

                            guid = new IMSGUID(id);
                            dto.setGuid(guid);
                            boolean res = actualMask.setCoreDtoAttributes(rset, dto, coreStart);

                            // The factory's access DTO is used directly as the data DTO, so both
                            // views describe the same object.
                            dataDto = (PrincipalDataAccessDTO) dto;
                            dataDto.setGuid(new IMSGUID(trimOneSpace(rset.getString(systemStart))));

                            res = res & actualMask.setSystemDtoAttributes(rset, dataDto, systemStart + 1);
                        }

                        //if data is part of the mask collect the extended data for the row
                        if (extTypeIndex != -1) {
                            reader.processRow(rset, extAttrIndex);
                        }
                    }

                    // add the last read dto iff there are free rows for it in the list
                    if (dto != null && list.size() < maxSize) {
                        dto.setExtendedAttributes(reader.getAttributes());
                        try {
                            if (filter == null || ((PrincipalFilter)filter).matches(dto, dataDto)) {
                                list.add(dto);
                            }
                        } catch (InvalidArgumentException e) {
                            throw new UnexpectedDataStoreException(e);
                        }                        
                    }
                    if (context != null) {
                        // hasMore is cleared only when the cursor has run past the last row. If
                        // the loop stopped because the list was full, the result set stays open in
                        // the context for the next page.
                        if (rset.isAfterLast()) {
                            context.setHasMore(false);
                        }
                    }
                }
                finally {
                    // With a SearchContext, the result set, statement and connection belong to the
                    // context and stay open across calls. Only context-free calls release them
                    // here.
                    if (context == null) {
                        releaseResultSet(rset); 
                        rset = null;
                    }
                }
            } finally {
                if (context == null) {
                    releaseStatement(stmt); stmt = null;
                }
            }
        } catch (SQLException e){
            System.out.println(e.getMessage());
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, source.getName(), FilterPrinter.toString(cond));
            throw new UnexpectedDataStoreException(
                "unable to select user from IMS_PRINCIPAL", e);
        } finally {
            if (context == null) {
                releaseConnection(conn); conn = null;
            }
        }
        return list;
    }
    
    /**
	 * Load a value for the given attribute for a principal.
	 * 
	 * @param dto Principal to be added an attribute value.
	 * @param physicalName Physical name of the attribute.
	 * @param value Attribute value.
	 */
	private void loadAttributeValue(PrincipalAccessDTO dto, String physicalName, Object value) { 
		Attribute[] attributes = dto.getExtendedAttributes();
		if (attributes == null) { 
			dto.setExtendedAttributes(new Attribute[] { new Attribute(physicalName, value) });
			return; 
		}
		
		for (Attribute a : attributes) {
			if (physicalName.equals(a.getName())) { 
				int oldLength = a.getValues().length;
				Object[] objs = new Object[oldLength + 1];
				System.arraycopy(a.getValues(), 0, objs, 0, oldLength);
				objs[oldLength] = value;
				a.setValues(objs);
				return;
			}
		}
		
		Attribute a = new Attribute(physicalName, value);
		
		// Adding a new attribute
		int oldLength = attributes.length;
		Attribute[] newAttributes = new Attribute[oldLength + 1];
		System.arraycopy(attributes, 0, newAttributes, 0, oldLength);
		newAttributes[oldLength] = a;
		dto.setExtendedAttributes(newAttributes);
	}
	
	/**
	 * Load a value for the given attribute for principal data.
	 * 
	 * @param dto Principal Data Access DTO
	 * @param physicalName Physical name of the attribute
	 * @param value Value of the attribute.
	 */
	private void loadAttributeValue(PrincipalDataAccessDTO dto, String physicalName, Object value) { 
		Attribute[] attributes = dto.getExtendedAttributes();
		if (attributes == null || attributes.length == 0) { 
			dto.setExtendedAttributes(new Attribute[] { new Attribute(physicalName, value) });
			return; 
		}
		
		for (Attribute a : attributes) {
			if (physicalName.equals(a.getName())) { 
				int oldLength = a.getValues().length;
				Object[] objs = new Object[oldLength + 1];
				System.arraycopy(a.getValues(), 0, objs, 0, oldLength);
				objs[oldLength] = value;
				a.setValues(objs);
				return;
			}
		}
		
		Attribute a = new Attribute(physicalName, value);
		
		// Adding a new attribute
		int oldLength = attributes.length;
		Attribute[] newAttributes = new Attribute[oldLength + 1];
		System.arraycopy(attributes, 0, newAttributes, 0, oldLength);
		newAttributes[oldLength] = a;
		dto.setExtendedAttributes(newAttributes);
	}
	
    /**
     * @see com.rsa.ims.admin.dal.SystemISPrincipalAccess#searchPrincipalData(Filter, int, PrincipalAccessAttributeMask)
     */
    public List<PrincipalDataAccessDTO> searchPrincipalData(Filter filter, int maxSize, PrincipalAccessAttributeMask mask) throws UnexpectedDataStoreException {
        return searchPrincipalData(filter, maxSize, null, mask, null);
    }
        
    /**
     * @see com.rsa.ims.admin.dal.SystemISPrincipalAccess#searchPrincipalData(Filter, int, InstanceFilter, PrincipalAccessAttributeMask, SearchContext)
     */
    public List<PrincipalDataAccessDTO> searchPrincipalData(Filter filter, int maxSize, 
        InstanceFilter optimizer, PrincipalAccessAttributeMask mask, SearchContext context) throws UnexpectedDataStoreException {

        ArrayList<PrincipalDataAccessDTO> list = new ArrayList<PrincipalDataAccessDTO>();
        Connection conn = null;
        if (context != null) {
            conn = context.getConn();
        }
            
        if (conn == null) {
            conn = getConnection();
            if (context != null) {
                context.setConn(conn);
            }
        }

        PrincipalAccessAttributeMask actualMask = 
            (mask == null) ? new PrincipalAccessAttributeMask(PrincipalAccessAttributeMask.DEFAULT_SYSTEM_FIELDS) : mask;

        // Only system fields apply to principal data, so the core and extended masks are cleared
        // on the mask passed in, which changes the caller's mask object.
        actualMask.setCoreMask(null);
        actualMask.setExtendedMask(null);
        FilterSQL pFilter = new FilterSQL(filter, "IMS_PRINCIPAL_DATA", "IMS_PRINCIPAL_D_EXT_ATT_VALUE", "PRINCIPAL_DATA_ID");
        
        try {
            ExtendedAttributeReader reader = new ExtendedAttributeReader("ATTR");
            PrincipalSQLGenerator gen = new SystemISPrincipalSearchSQLGenerator(actualMask, null, pFilter, null);

            PreparedStatement stmt = null;
            if (context != null) {
                stmt = context.getPrepStmt();
            }
               
            if (stmt == null) {
                stmt = gen.toPreparedStatement(conn, true);
                stmt.setMaxRows(0);//no limit
                if (context != null) {
                    context.setPrepStmt(stmt);
                }
            }
            Map<PrincipalSQLGenerator.AttrType, Integer> startIndexes = gen.getStartIndexes();
            try {
                ResultSet rset = null;
                if (context != null) {
                    rset = context.getSqlResults();
                }
                
                if (rset == null) {
                    rset = stmt.executeQuery();
                    if (context != null) {
                        context.setSqlResults(rset);
                    }
                }

                if (rset != null && rset.isBeforeFirst() == false) {
                    rset.previous();
                }

                GUID guid = null;
                PrincipalDataAccessDTO dto = null;

                int coreStart = startIndexes.get(PrincipalSQLGenerator.AttrType.SYSTEM) + 1;
                int extTypeIndex = startIndexes.get(PrincipalSQLGenerator.AttrType.EXT_TYPE);
                int extAttrIndex = startIndexes.get(PrincipalSQLGenerator.AttrType.ATTR);

                try{
                    // A maxSize of zero or less means no limit here. searchPrincipal, by contrast,
                    // returns nothing when maxSize is zero or less.
                    while (((maxSize <= 0) || (list.size() < maxSize)) && rset.next()) {
    
                        String id = trimOneSpace(rset.getString(1));

                        if (dto != null && !id.equals(guid.getId())) {

                            dto.setExtendedAttributes(reader.getAttributes());

                            if (optimizer == null || optimizer.matches(dto)) {
                                list.add(dto);
                            }

                            dto = null;
                            guid = null;
                            reader.reset();

                        }

                        if (null == dto) {

                            guid = new IMSGUID(id);
                            dto = dtoFactory.createPrincipalDataAccessDTO();
                            dto.setGuid(guid);

                            actualMask.setSystemDtoAttributes(rset, dto, coreStart);
                        }

                        //if data is part of the mask collect the extended data for the row
                        if (extTypeIndex != -1) {
                            reader.processRow(rset, extAttrIndex);
                        }
                    }

                    // add the last read dto iff there are free rows for it in the list
                    if (dto != null && ((maxSize <= 0) || (list.size() < maxSize))) {

                        dto.setExtendedAttributes(reader.getAttributes());

                        if (optimizer == null || optimizer.matches(dto)) {
                            list.add(dto);
                        }

                    }
                    if (context != null) {
                        if (rset.isAfterLast()) {
                            context.setHasMore(false);
                        }
                    }
                }
                finally {
                    if (context == null) {
                        releaseResultSet(rset); 
                        rset = null;
                    }
                }
            } finally {
                if (context == null) {
                    releaseStatement(stmt); 
                    stmt = null;
                }
            }
        } catch (SQLException e){
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, FilterPrinter.toString(filter));
            throw new UnexpectedDataStoreException("unable to select user from IMS_PRINCIPAL_DATA",e);
        } catch (InvalidArgumentException e){
            auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new UnexpectedDataStoreException("unable to select user from IMS_PRINCIPAL_DATA",e);
        } finally {
            if (context == null) {
                releaseConnection(conn);conn = null;
            }
        }
        
        return list;
    }
	
	/**
	 * Utility method that returns a set of Principal Data for a given identity 
	 * source and owners
	 * @param source IdentitySource used for applying uniqueness to keys
	 * @param keys IdentitySource Keys of Principal Data to lookup
	 * @param owners restrict search results to the given security domains
	 * @param mask The minimum sets to return for the mask. No method specific 
	 * requirements are placed directly on this.
	 * @return Map of keys to Principal Data in given IdentitySource (with 
	 * specified GUID, Identity Source, and OwnerID, and key)
	 * @exception DataNotFoundException
     *                  Principal data cannot be found.
	 */
	public Map<String, PrincipalDataAccessDTO> lookupPrincipalData(
		com.rsa.ims.admin.data.IdentitySource source, String[] keys,
		Set<String> owners, PrincipalAccessAttributeMask mask) throws
        DataNotFoundException {

		Map<String, PrincipalDataAccessDTO> principals = new HashMap<String, 
			PrincipalDataAccessDTO>();
		
        PrincipalAccessAttributeMask actualMask;
        if (mask == null) {
            actualMask = new PrincipalAccessAttributeMask(new String[] { "SYSTEM_ATTRIBUTES", "ALL_INTRINSIC_ATTRIBUTES" });
        } else {
            actualMask = new PrincipalAccessAttributeMask(mask);
        }

		// Keys are queried in chunks of at most MAX_OR_LOOP_SIZE ORs per statement. For example,
		// 1200 keys run as three searches of 500, 500 and 200. The owner filter is rebuilt for
		// each chunk.
		Iterator<String> it = Arrays.asList(keys).iterator();
		while (it.hasNext()) {
			Filter subKeys =
                generateChainedOrStringEqualsFilter("IDENTITY_SRC_KEY", it, 
				MAX_OR_LOOP_SIZE);

			// An empty owner set leaves this filter empty, which is combined with AND and so does
			// not restrict by owner.
			Filter secdFilter = Filter.empty();
			Iterator<String> ownerIt = owners.iterator();
			while (ownerIt.hasNext()) {
				secdFilter = Filter.or(secdFilter, Filter.equal("OWNER_ID",
					ownerIt.next()));
			}
			
			Filter finalFilt = Filter.and(Filter.and(Filter.equal("IDENTITY_SRC_ID",
				source.getGuid().getId()), secdFilter), subKeys);

            List<PrincipalDataAccessDTO> result = searchPrincipalData(finalFilt,
                    MAX_OR_LOOP_SIZE, actualMask);

			// Results are keyed by identity source key. A later row with the same key replaces an
			// earlier one.
			for (PrincipalDataAccessDTO dto : result) {
				// dto will always have a key in the proper scope.
				principals.put(dto.getIdentitySourceKey(), dto);
			}
		}
		
		return principals;
	}
	

	
	/**
	 * There is the occasional need to test if a value is in a set of values.  
	 * This can be easily and efficiently done using an IN clause.  However, 
	 * there are times where there it is not clear what the table is for a given
	 * field.  
	 * @param field The field to do OR tests on
	 * @param it the values to match
     * @param max if <= 0 the max is 500
	 * @return An optimal filter looking for values in an or clause.  
	 */
	private Filter generateChainedOrStringEqualsFilter(String field, Iterator<String> it, int max) {
        // A max below 1 falls back to 500. The iterator is shared with the caller, so each call
        // consumes the next chunk of values.
        int count = (max < 1) ? 500 : max;
		Filter filter = Filter.empty();
		for (int i = 0; i < count && it.hasNext(); i++) {
			filter = Filter.or(filter, Filter.equal(field, it.next()));
		}
		return filter;
	}
	
    /**
     * Creating the query for fetching principals and keys with constant parameters in the IN statements.
     * 
     * @param filterFields a list of filter field names.  
     * @param keyCount number of keys in the IDENTITY_SRC_KEY IN statement
     * @param ownerCount number of owners in the OWNER_ID IN statement
     * @return the block SQL query string.
     */
    private String getBlockQuery(String[] filterFields, 
        int keyCount, int ownerCount) {
        String select = "SELECT ID";
        String from = " FROM IMS_PRINCIPAL_DATA, IMS_PRINCIPAL_LOGIN_DATE";
        String where1 = " WHERE IMS_PRINCIPAL_DATA.ID = IMS_PRINCIPAL_LOGIN_DATE.PRINCIPAL_ID AND IDENTITY_SRC_ID = ? AND IDENTITY_SRC_KEY in (?";  
        String where2 = ") AND OWNER_ID in (?";
        
        // Presizes the buffer. Each extra key or owner placeholder adds two characters, for ",?".
        int size = select.length();
        for (String field : filterFields) {
            size += field.length();
        }
        size +=
            "IMS_PRINCIPAL_DATA.".length() * filterFields.length +
            "IMS_PRINCIPAL_LOGIN_DATE.".length() +
            from.length() +
            where1.length() +
            keyCount * 2 +
            where2.length() +
            ownerCount * 2;

        StringBuilder buffer = new StringBuilder(size);   
        buffer.append(select);        
        Concat.withCommaAndOobPrefix(buffer, "IMS_PRINCIPAL_DATA.", PRINCIPAL_SC, 
            filterFields, true);
        buffer.append(from);
        buffer.append(where1);
        int i = 1;
        // The first placeholder is already in where1 and where2, so keyCount and ownerCount must
        // each be at least 1 to produce valid SQL.
        while (i < keyCount) {
            buffer.append(",?");
            i++;
        }
        buffer.append(where2);        
        i = 1;
        while (i < ownerCount) {
            buffer.append(",?");
            i++;
        }       
        buffer.append(")");
                            
        return buffer.toString();
    }
    
    /**
     * Search principal's key filed for filter.
     *
     * @param cond filter thet specifies atributes to search for a
     *         principal
     * @param maxSize max number of rows to return
     * @return list of PrincipalDataKeysDTO
     * @exception UnexpectedDataStoreException
     *                  Please check error message or
     *                  log for details.
     */
    public List<PrincipalDataKeysDTO> searchPrincipalDataKeys(Filter cond, int maxSize) throws UnexpectedDataStoreException {

        ArrayList<PrincipalDataKeysDTO> list = new ArrayList<PrincipalDataKeysDTO>();
        Connection conn = getConnection();        

        final String select = "SELECT ID,IDENTITY_SRC_ID,IDENTITY_SRC_KEY,OWNER_ID,EXUID FROM IMS_PRINCIPAL_DATA";
        FilterSQL pFilter = new FilterSQL(cond, "IMS_PRINCIPAL_DATA", mapping);

        try {

        	PreparedStatement stmt = pFilter.toPreparedStatement(conn, select);
            try {

                // Here maxSize goes straight to JDBC, where 0 means no limit.
                stmt.setMaxRows(maxSize);

                ResultSet rset = stmt.executeQuery();
                try{

                    while(rset.next()){                        
    
                        PrincipalDataKeysDTO kdto = new PrincipalDataKeysDTO();
                        kdto.setGuid(new IMSGUID(trimOneSpace(rset.getString(1))));                        
                        kdto.setIdentitySourceId(new IMSGUID(trimOneSpace(rset.getString(2))));                        
                        kdto.setIdentitySourceKey(trimOneSpace(rset.getString(3)));
                        kdto.setOwnerId(new IMSGUID(trimOneSpace(rset.getString(4))));
                        kdto.setExuid(trimOneSpace(rset.getString(5)));
                        list.add(kdto);
                    }
                }
                finally {
                    releaseResultSet(rset); 
                    rset = null;
                }
            } finally {
                releaseStatement(stmt); 
                stmt = null;
            }
        } catch(SQLException e){
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, FilterPrinter.toString(cond));            
            throw new UnexpectedDataStoreException("unable to select user from IMS_PRINCIPAL_DATA");
        } finally {
            releaseConnection(conn); conn = null;
        }
        
        return list;
    }
    
    /**
     * Delete a principal.
     *
     * @param source    Identity source where the principal is to be deleted.
     * @param id        GUID of principal.
     * @exception DataNotFoundException
     *                  Principal cannot be found.
     * @exception UnexpectedDataStoreException
     *                  Please check error message or log for details.
     */
    public void deletePrincipal(
        com.rsa.ims.admin.data.IdentitySource source, GUID id)
        throws DataNotFoundException, UnexpectedDataStoreException {
        
        Connection conn = getConnection(source);
        try {  
            
            // delete from ext table
            PreparedStatement pstmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_EXT_ATT_VALUE" +
                    " WHERE PRINCIPAL_ID =?");
            try {
                pstmt.setString(1, id.getId());                                    
                pstmt.executeUpdate();
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
            
            // delete from main table
            pstmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL WHERE ID =?");
            try {
                pstmt.setString(1, id.getId());                                    
                pstmt.executeUpdate();
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
        } catch (SQLException e){
            logUnexpectedSQLException(e, SystemActionKey.DELETE_PRINCIPAL, source.getName(), id.getId());
            throw new UnexpectedDataStoreException(
                "unable to delete user from IMS_PRINCIPAL");
        } finally {
            releaseConnection(conn); conn = null;
        }
    }

    /**
     * Delete a principal data information.
     * 
     * @param id GUID of principal data
     * @exception DataNotFoundException Principal cannot be found.
     * @exception UnexpectedDataStoreException Please check error message or log
     * for details.
     */
    public void deletePrincipalData(GUID id)
            throws DataNotFoundException, UnexpectedDataStoreException {
        Connection conn = getConnection();
        
        // Dependent tables first, the principal data table last.
        String[] fmt = new String[] { 
            "DELETE FROM IMS_PRINCIPAL_GROUP WHERE PRINCIPAL_ID =?",
            "DELETE FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID =?",
            "DELETE FROM IMS_AUTHN_PWD_HISTORY WHERE PRINCIPAL_ID =?",
            "DELETE FROM IMS_PRINCIPAL_PREFERENCE WHERE PRINCIPAL_DATA_ID =?",
            "DELETE FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE PRINCIPAL_DATA_ID =?",
            "DELETE FROM IMS_PRINCIPAL_DATA WHERE ID =?"
        };
        PreparedStatement[] stmts = new PreparedStatement[fmt.length];
        try {

            // failures on the dependent tables are only logged
            for (int i = 0; i < fmt.length - 1; i++) {
                stmts[i] = conn.prepareStatement(fmt[i]);
                stmts[i].setString(1, id.getId());
                try {
                    stmts[i].executeUpdate();
                } catch (SQLException e) {
                    logUnexpectedSQLException(e, SystemActionKey.DELETE_PRINCIPAL, id.getId());
                }
            }

            // delete from main table.
            stmts[fmt.length - 1] = conn.prepareStatement(fmt[fmt.length - 1]);
            stmts[fmt.length - 1].setString(1, id.getId());
            stmts[fmt.length - 1].executeUpdate();

            // Statements are released only on success. On an exception they are left to the
            // connection release.
            for (int i = 0; i < stmts.length; i++) {
                releaseStatement(stmts[i]);
                stmts[i] = null;
            }

        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.DELETE_PRINCIPAL, id.getId());            
            throw new UnexpectedDataStoreException("unable to delete user from IMS_PRINCIPAL_DATA");
        } finally {            
            releaseConnection(conn); conn = null;
        }
    }
    
    /**
     * Unassign roles of the specified principal.
     *
     * @param id        GUID of principal.
     * @exception UnexpectedDataStoreException
     *                  Please check error message or log for details.
     */
    public void unassignPrincipalRoles(GUID id) throws UnexpectedDataStoreException {
        Connection conn = getConnection();
        try {  
            PreparedStatement pstmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_ADMIN_ROLE WHERE PRINCIPAL_ID =?");
            pstmt.setString(1, id.getId());                                    
            pstmt.executeUpdate();                        
            releaseStatement(pstmt);

        } catch (SQLException e){
             logUnexpectedSQLException(e, SystemActionKey.UNLINK_PRINCIPAL_ADMIN_ROLE, id.getId());
             throw new UnexpectedDataStoreException("unable unassign roles from user!");
        } finally {
          releaseConnection(conn); conn = null;
        }
    }
    
    /**
     * Set the administrator flag for a principal
     * @param id is the principal ID
     * @param lastUpdatedBy is a string representing which remote user made the change
     * @param administrator is a boolean indicating whether user is admin
     * @exception UnexpectedDataStoreException Unexpected data store exception occurred while updating the server.
     * @exception DataNotFoundException Thrown if the principal does not exist in the database.
     */
    public void setAdministratorFlag(GUID id, String lastUpdatedBy, boolean administrator) throws UnexpectedDataStoreException, DataNotFoundException {
        final String QUERY = "UPDATE IMS_PRINCIPAL_DATA SET"+
                " TIME_STAMP = ?,"+
                " ADMINISTRATOR_FLAG = ?,"+
                " LAST_UPDATED_BY = ?,"+
                " LAST_UPDATED_ON = ?,"+
                " ROW_VERSION = ROW_VERSION + 1"+
                " WHERE ID = ?";
            
        Connection conn = getConnection();
        PreparedStatement ps = null;
        try{
            ps = conn.prepareStatement(QUERY);
            int i = 0;
            
            ps.setLong(++i, System.currentTimeMillis());
            ps.setBoolean(++i, administrator);
            ps.setString(++i, lastUpdatedBy);
            ps.setTimestamp(++i, TimestampHelper.normalize(new Date()));
            ps.setString(++i, id.getId());                            
            
            int rowsChanges = ps.executeUpdate();            
            if(rowsChanges != 1){
                throw new DataNotFoundException("Principal not found.", "DATA_NOT_FOUND_1", id.toString());                                
            }
        } catch (SQLException e){
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId());
            throw new UnexpectedDataStoreException(e);
        } finally {
           releaseStatement(ps); ps = null;
           releaseConnection(conn); conn = null;
        }
    }

    /**
	 * Search number of users in Principal table.
	 *
	 * @param c filter that specifies atributes to search for a principal.
	 * @return number of principals that match the filter.
	 * @exception UnexpectedDataStoreException  Please check error message or
	 *                                       log for details.
	 */
	public int countPrincipalData(Filter c) throws UnexpectedDataStoreException {

		// COUNT(*) always returns exactly one row, so the result is read without checking next().
		final String select = "SELECT COUNT(*) FROM IMS_PRINCIPAL_DATA";
		Connection conn = getConnection();
		FilterSQL cond = new FilterSQL(c, "IMS_PRINCIPAL_DATA", mapping);
		try {
			PreparedStatement pstmt = cond.toPreparedStatement(conn, select);
        	try {
				
    			pstmt.setMaxRows(1);
            	ResultSet rset = pstmt.executeQuery();
        	    try {
        	        rset.next();
        	        return rset.getInt(1);
        	    } finally {
        	        releaseResultSet(rset); rset = null;
        	    }
        	} finally {
        	    releaseStatement(pstmt); pstmt = null;
        	}
		} catch(SQLException e){
			 logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, FilterPrinter.toString(c));    
			 throw new UnexpectedDataStoreException(
				"unable to select user from IMS_PRINCIPAL_DATA");
		} finally {
			releaseConnection(conn); conn = null;
		}
	}
	
	
	private Attribute transObjectToAttribute(Object[] objs){		
		Attribute aa = null;
		// Picks the value column from the runtime array type. Dates are normalized first. An array
		// of any other type is stored as strings. A null array yields null, and callers that
		// dereference the result then fail.
		if (objs instanceof java.util.Date[]){
			java.util.Date[] dateValue = new java.util.Date[objs.length];
			for (int i = 0; i < objs.length; i++){
				dateValue[i] = TimestampHelper.normalize((java.util.Date)objs[i]);
			}
			aa = new Attribute("DATE_VALUE", dateValue);
        } else if (objs instanceof Boolean[]){
		    aa = new Attribute("BOOL_VALUE", objs);
        } else if (objs instanceof Integer[]){
            aa = new Attribute("INT_VALUE", objs);
        } else if (objs instanceof Float[]){
            aa = new Attribute("FLOAT_VALUE", objs);
		} else if (objs instanceof String[]){
		    aa = new Attribute("STRING_VALUE", objs);
		} else if (objs != null) {
			aa = new Attribute("STRING_VALUE", objs);
		} 
		return aa;
	}
	
    /**
     * Insert attribute into database
     *
     * @param id GUID of specified principal data.
     * @param attribute Name/value pair of attribute.
     * @exception UnexpectedDataStoreException Please check error message or log
     * for details.
     */

    public void addAttribute(GUID id, Attribute attribute) 
        throws UnexpectedDataStoreException {
            
        Connection conn = getConnection();
        
        // Convert the input to a type safe attribute.
        Attribute aa = transObjectToAttribute(attribute.getValues()); 
        
        try {
            PreparedStatement pstmt =
                conn.prepareStatement(
                "INSERT INTO IMS_PRINCIPAL_EXT_ATT_VALUE (ID,PRINCIPAL_ID,PHYSICAL_NAME," +
                    aa.getName() + ") VALUES (?,?,?,?)");
            try {
                // Each value becomes its own row with a fresh ID, so a multivalued attribute spans
                // several rows that share the same PHYSICAL_NAME.
                for (Object o : aa.getValues()) { // bulk inserts
                    pstmt.setString(1, new IMSGUID().getId());
                    pstmt.setString(2, id.getId());
                    pstmt.setString(3, attribute.getName()); 
                    pstmt.setObject(4, o);
                    pstmt.addBatch();
                }
                pstmt.executeBatch();
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId(), attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn); conn = null;
        }
        if(trace.isEnabled(Level.VERBOSE)){
            trace.log(Level.VERBOSE, "inserted attribute "+attribute.toString());
        }
    }

    /**
    * Insert attribute into database
    *
    * @param id GUID of specified principal data.
    * @param attribute Name/value pair of attribute.
    * @exception UnexpectedDataStoreException Please check error message or log
    * for details.
    */

    public void addDataAttribute(GUID id, Attribute attribute) 
        throws UnexpectedDataStoreException {
            
        Connection conn = getConnection();
        
        // Convert the input to a type safe attribute.
        Attribute aa = transObjectToAttribute(attribute.getValues()); 
        
        try {
            PreparedStatement pstmt =
                conn.prepareStatement(
                    "INSERT INTO IMS_PRINCIPAL_D_EXT_ATT_VALUE "
                        + "(ID,PRINCIPAL_DATA_ID,PHYSICAL_NAME,"
                        + aa.getName() + ") VALUES (?,?,?,?)");
            
            try {
                for (Object o : aa.getValues()) { // bulk inserts
                    pstmt.setString(1, new IMSGUID().getId());
                    pstmt.setString(2, id.getId());
                    pstmt.setString(3, attribute.getName()); 
                    pstmt.setObject(4, o);
                    pstmt.addBatch();
                }
                pstmt.executeBatch();
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId(), attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn); conn = null;
        }
        if(trace.isEnabled(Level.VERBOSE)){
            trace.log(Level.VERBOSE, "inserted attribute "+attribute.toString());
        }
    }
   	/**
	 * Replace an attribute in the database. Attribute name MUST NOT contain
	 * wildcards. This method will completely remove all existing values
	 * for the attribute and then set the new attribute value.
	 *
	 * @param id GUID of specified principal.
	 * @param val Name/value pair of the attribute.
	 * @exception UnexpectedDataStoreException Please check error message or log
	 * for details.
	 */
	public void replaceAttribute (GUID id, Attribute val)
        throws UnexpectedDataStoreException {

		Connection conn = getConnection();
		
		// Convert the input to a type safe attribute.
		Attribute aa = transObjectToAttribute(val.getValues()); 
		try {
			// All existing values for the name are deleted before the new ones are inserted. The
			// two steps use separate statements on one connection, so the outcome on failure
			// between them depends on the connection's commit mode.
			PreparedStatement pstmt = conn.prepareStatement(
				"DELETE FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE PRINCIPAL_ID =? AND PHYSICAL_NAME =?");
        	try {
				pstmt.setString(1, id.getId());
				pstmt.setString(2, val.getName());
				pstmt.executeUpdate();
			} finally {
				releaseStatement(pstmt); pstmt = null;
			}
			pstmt = conn.prepareStatement(
				"INSERT INTO IMS_PRINCIPAL_EXT_ATT_VALUE (ID,PRINCIPAL_ID,PHYSICAL_NAME," +
				aa.getName() + ") VALUES (?,?,?,?)");
        	try {
				for (Object o : aa.getValues()) { // bulk inserts
					pstmt.setString(1, new IMSGUID().getId());
					pstmt.setString(2, id.getId());
					pstmt.setString(3, val.getName());	
					pstmt.setObject(4, o);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
    		} finally {
				releaseStatement(pstmt); pstmt = null;
			}
		} catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId(), val.getName(), String.valueOf(val.getValue()));
			throw new UnexpectedDataStoreException(e);
		} finally {
			releaseConnection(conn); conn = null;
		}
		if(trace.isEnabled(Level.VERBOSE)){
			trace.log(Level.VERBOSE, "replace attribute "+val.toString());
		}
    }
    
	/**
	 * Replace an attribute in the database. Attribute name MUST NOT contain
	 * wildcards. This method will completely remove all existing values
	 * for the attribute and then set the new attribute value.
	 *
	 * @param id GUID of specified principal.
	 * @param val Name/value pair of the attribute.
	 * @exception UnexpectedDataStoreException Please check error message or log
	 * for details.
	 */
    public void replaceDataAttribute(GUID id, Attribute val) 
        throws UnexpectedDataStoreException {

        Connection conn = getConnection();
        
        // Convert the input to a type safe attribute.
        Attribute aa = transObjectToAttribute(val.getValues()); 
        try {
            PreparedStatement pstmt = conn.prepareStatement(
                    "DELETE FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE "
                        + "WHERE PRINCIPAL_DATA_ID =? AND PHYSICAL_NAME =?");
            
            try {
                pstmt.setString(1, id.getId());
                pstmt.setString(2, val.getName());
                pstmt.executeUpdate();
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
            
            pstmt = conn
                    .prepareStatement(
                    "INSERT INTO IMS_PRINCIPAL_D_EXT_ATT_VALUE "
                        + "(ID,PRINCIPAL_DATA_ID,PHYSICAL_NAME,"
                        + aa.getName() + ") VALUES (?,?,?,?)");
            try {
                for (Object o : aa.getValues()) { // bulk inserts
                    pstmt.setString(1, new IMSGUID().getId());
                    pstmt.setString(2, id.getId());
                    pstmt.setString(3, val.getName());
                    pstmt.setObject(4, o);
                    pstmt.addBatch();
                }
                pstmt.executeBatch();
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId(), val.getName(), String.valueOf(val.getValue()));
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn); conn = null;
        }
        if(trace.isEnabled(Level.VERBOSE)){
            trace.log(Level.VERBOSE, "replace attribute "+val.toString());
        }
    }

    /**
     * Lookup a particular attribute.
     *
     * @param id GUID of specified principal.
     * @param attribute Name/value pair of attribute.
     */
    public Attribute lookupAttribute (GUID id, Attribute attribute)
        throws UnexpectedDataStoreException {        
        
        Connection conn = getConnection();
        
        try {
            String sql = null;
            if (attribute.getValues() instanceof Date[]){
                sql = "SELECT DATE_VALUE";
            } else if (attribute.getValues() instanceof Boolean[]){
                sql = "SELECT BOOL_VALUE";
            } else if (attribute.getValues() instanceof Integer[]){
                sql = "SELECT INT_VALUE";
            } else if (attribute.getValues() instanceof Float[]){
                sql = "SELECT FLOAT_VALUE";
            } else if (attribute.getValues() instanceof String[]){
                sql = "SELECT STRING_VALUE";
            } else {
                // When the value array is untyped, all five value columns are read and the first
                // non-null one wins, in the order string, date, bool, int, float.
                sql = "SELECT STRING_VALUE, DATE_VALUE, BOOL_VALUE," + 
                        " INT_VALUE, FLOAT_VALUE";                
            }
            
            sql = sql +" FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE " +
                        "PRINCIPAL_ID =? AND " +
                        "PHYSICAL_NAME =?";

            PreparedStatement pstmt = conn.prepareStatement(sql);
            try {
                pstmt.setString(1, id.getId());
                pstmt.setString(2, attribute.getName());
                
                ResultSet rset = pstmt.executeQuery();
                try {
                    List<Object> values = new ArrayList<Object>();
                    
                    while (rset.next()) {
                        if (attribute.getValues() instanceof Date[]){
                            values.add(TimestampHelper.denormalize(rset.getTimestamp(1)));
                        } else if (attribute.getValues() instanceof Boolean[]){
                            values.add(rset.getBoolean(1));
                        } else if (attribute.getValues() instanceof Integer[]){
                            values.add(rset.getInt(1));
                        } else if (attribute.getValues() instanceof Float[]){
                            values.add(rset.getFloat(1));
                        } else if (attribute.getValues() instanceof String[]){
                            values.add(trimOneSpace(rset.getString(1)));
                        } else {
                            Object val = trimOneSpace(rset.getString(1));
                            if (rset.wasNull()){
                                val = TimestampHelper.denormalize(rset.getTimestamp(2));
                                if (rset.wasNull()){
                                    val = rset.getBoolean(3);
                                    if (rset.wasNull()){
                                        val = rset.getInt(4);
                                        if (rset.wasNull()){
                                            val = rset.getFloat(5);
                                        }
                                    }
                                }
                            }
                            values.add(val);
                        }
                    }
                    // Don't change the value (null) if there are no matches.
                    if (! values.isEmpty()) {
                        if (null != attribute.getValues()) { 
                            // values.toArray keeps the caller's array element type. A size
                            // mismatch makes a new array of the same type.
                            attribute.setValues(values.toArray(attribute.getValues()));
                        }
                        else {
                            attribute.setValues(values.toArray()); 
                        }
                    }
                } finally {
                    releaseResultSet(rset); rset = null;
                }
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, id.getId(), attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException(
                "unable to select attribute from "
                + "IMS_PRINCIPAL_EXT_ATT_VALUE");
        } finally {
            releaseConnection(conn); conn = null;
        }
        if(trace.isEnabled(Level.VERBOSE)){
            trace.log(Level.VERBOSE, "found attribute "+attribute.toString());
        }
        return attribute;
    }
    
    
    /**
     * Lookup a particular attribute.
     * 
     * @param id GUID of specified principal.
     * @param attribute Name/value pair of attribute.
     */
    public Attribute lookupDataAttribute(GUID id, Attribute attribute) 
        throws UnexpectedDataStoreException {        
        
        Connection conn = getConnection();
        
        try {
            String sql = null;
            if (attribute.getValues() instanceof Date[]){
                sql = "SELECT DATE_VALUE";
            } else if (attribute.getValues() instanceof Boolean[]){
                sql = "SELECT BOOL_VALUE";
            } else if (attribute.getValues() instanceof Integer[]){
                sql = "SELECT INT_VALUE";
            } else if (attribute.getValues() instanceof Float[]){
                sql = "SELECT FLOAT_VALUE";
            } else if (attribute.getValues() instanceof String[]){
                sql = "SELECT STRING_VALUE";
            } else {
                sql = "SELECT STRING_VALUE, DATE_VALUE, BOOL_VALUE," + 
                        " INT_VALUE, FLOAT_VALUE";                
            }
            
            sql = sql +" FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE " +
                        "PRINCIPAL_DATA_ID =? AND " +
                        "PHYSICAL_NAME =?";

            PreparedStatement pstmt = conn.prepareStatement(sql);
            
            try {
                pstmt.setString(1, id.getId());
                pstmt.setString(2, attribute.getName());
                
                ResultSet rset = pstmt.executeQuery();
                try {
                    List<Object> values = new ArrayList<Object>();
                    
                    while (rset.next()) {
                        if (attribute.getValues() instanceof Date[]){
                            values.add(TimestampHelper.denormalize(rset.getTimestamp(1)));
                        } else if (attribute.getValues() instanceof Boolean[]){
                            values.add(rset.getBoolean(1));
                        } else if (attribute.getValues() instanceof Integer[]){
                            values.add(rset.getInt(1));
                        } else if (attribute.getValues() instanceof Float[]){
                            values.add(rset.getFloat(1));
                        } else if (attribute.getValues() instanceof String[]){
                            values.add(trimOneSpace(rset.getString(1)));
                        } else {
                            Object value = trimOneSpace(rset.getString(1));
                            if (rset.wasNull()) {
                                value = TimestampHelper.denormalize(rset.getTimestamp(2));
                                if (rset.wasNull()) {
                                    value = rset.getBoolean(3);
                                    if (rset.wasNull()) {
                                        value = rset.getInt(4);
                                        if (rset.wasNull()) {
                                            value = rset.getFloat(5);
                                        }
                                    }
                                }
                            }
                            values.add(value);
                        }
                    }
                    // Don't change the value (null) if there are no matches.
                    if (! values.isEmpty()) {
                        if (null != attribute.getValues()) { 
                            attribute.setValues(values.toArray(attribute.getValues()));
                        }
                        else {
                            attribute.setValues(values.toArray()); 
                        }
                    }
                } finally {
                    releaseResultSet(rset); rset = null;
                }
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, id.getId(), attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException(
                "unable to select attribute from "
                + "IMS_PRINCIPAL_D_EXT_ATT_VALUE");
        } finally {
            releaseConnection(conn); conn = null;
        }
        if(trace.isEnabled(Level.VERBOSE)){
            trace.log(Level.VERBOSE, "found attribute "+attribute.toString());
        }
        return attribute;
    }

    /**
     * Lookup attributes of a particular identity.
     *
     * @param id GUID of specified principal.
     * @return name/value pairs of all principal atributes
     */    
    public Attribute[] lookupAttributes (GUID id)throws UnexpectedDataStoreException {

        Connection conn = getConnection();
        List<Attribute> values = new ArrayList<Attribute>();

        try {
            String sql = "SELECT PHYSICAL_NAME, STRING_VALUE, "
                    + "DATE_VALUE, BOOL_VALUE,"
                    + " INT_VALUE, FLOAT_VALUE"
                    + " FROM IMS_PRINCIPAL_EXT_ATT_VALUE"
                    + " WHERE PRINCIPAL_ID =? ORDER BY PHYSICAL_NAME";

            PreparedStatement pstmt = conn.prepareStatement(sql);
            try {
                pstmt.setString(1, id.getId());

                ResultSet rset = pstmt.executeQuery();
                try {
                    String name;
                    Object value;
                    // Values are grouped by name. HashMap iteration means the returned attributes
                    // are not in PHYSICAL_NAME order, even though the query sorts by it.
                    Map<String, ArrayList<Object>> mval = new HashMap<String, ArrayList<Object>>();

                    while (rset.next()) {
                        name = rset.getString(1);
                        value = trimOneSpace(rset.getString(2));
                        if (rset.wasNull()) {
                            value = TimestampHelper.denormalize(rset.getTimestamp(3));
                            if (rset.wasNull()) {
                                value = rset.getBoolean(4);
                                if (rset.wasNull()) {
                                    value = rset.getInt(5);
                                    if (rset.wasNull()) {
                                        value = rset.getFloat(6);
                                    }
                                }
                            }
                        }
                                                
                        if (!mval.containsKey(name)){
                            ArrayList<Object> vals = new ArrayList<Object>();
                            vals.add(value);
                            mval.put(name, vals);
                        } else {
                            ArrayList<Object> vals = mval.get(name);                            
                            vals.add(value);
                            mval.put(name, vals);
                        }
                    }

                    Iterator<String> attrName = mval.keySet().iterator();
                    while (attrName.hasNext()){
                        Attribute attr = new Attribute();
                        String sss = attrName.next();
                        ArrayList<Object> aro = mval.get(sss);    
                        
                        attr.setName(sss);
                        if (!aro.isEmpty()) {
                            attr.setValues(aro.toArray());
                        }                     

                        values.add(attr);
                    }

                } finally {
                    releaseResultSet(rset); rset = null;
                }
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, id.getId());
            throw new UnexpectedDataStoreException(
                    "unable to select attribute from "
                            + "IMS_PRINCIPAL_EXT_ATT_VALUE");
        } finally {
            releaseConnection(conn);
            conn = null;
        }
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "found attribute(s) for domain object"
                    + " with GUID = " + id.getId());
        }
        return values.toArray(new Attribute[values.size()]);
    }
    
    /**
     * Lookup attributes of a particular identity.
     *
     * @param id GUID of specified principal data.
     * @return name/value pairs of all principal atributes
     */
    public Attribute[] lookupDataAttributes(GUID id) 
        throws UnexpectedDataStoreException {            
        
        Connection conn = getConnection();        
        List<Attribute> values = new ArrayList<Attribute>();

        try {
            String sql = "SELECT PHYSICAL_NAME, STRING_VALUE, DATE_VALUE, BOOL_VALUE," + 
                       " INT_VALUE, FLOAT_VALUE" +
            " FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE" +
                " WHERE PRINCIPAL_DATA_ID =? ORDER BY PHYSICAL_NAME";

            PreparedStatement pstmt = conn.prepareStatement(sql);
            try {
                pstmt.setString(1, id.getId());

                ResultSet rset = pstmt.executeQuery();
                try {
                    String name;
                    Object value;
                    Map<String, ArrayList<Object>> mval = new HashMap<String, ArrayList<Object>>();
                    
                    while (rset.next()) {
                        name = rset.getString(1);
                        value = trimOneSpace(rset.getString(2));
                        if (rset.wasNull()){
                            value = TimestampHelper.denormalize(rset.getTimestamp(3));
                            if (rset.wasNull()){
                                value = rset.getBoolean(4);
                                if (rset.wasNull()){
                                    value = rset.getInt(5);
                                    if (rset.wasNull()){
                                        value = rset.getFloat(6);
                                    }
                                }
                            }
                        }
                        
                        if (!mval.containsKey(name)){
                            ArrayList<Object> vals = new ArrayList<Object>();
                            vals.add(value);
                            mval.put(name, vals);
                        } else {
                            ArrayList<Object> vals = mval.get(name);                            
                            vals.add(value);
                            mval.put(name, vals);                            
                        }
                    }

                    Iterator<String> attrName = mval.keySet().iterator();
                    while (attrName.hasNext()){
                        Attribute attr = new Attribute();
                        String sss = attrName.next();
                        ArrayList<Object> aro = mval.get(sss);    
                        
                        attr.setName(sss);
                        if (!aro.isEmpty()) {
                            attr.setValues(aro.toArray());
                        }                     

                        values.add(attr);                        
                    }
                    
                } finally {
                    releaseResultSet(rset); rset = null;
                }
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, id.getId());
            throw new UnexpectedDataStoreException(
                "unable to select attribute from "
                + "IMS_PRINCIPAL_D_EXT_ATT_VALUE");
        } finally {
            releaseConnection(conn); conn = null;
        }
        if(trace.isEnabled(Level.VERBOSE)){
            trace.log(Level.VERBOSE, "found attribute(s) for domain object"
                +" with GUID = "+id.getId());
        }
        return (Attribute[])values.toArray(new Attribute[values.size()]);
    }
    
	/**
	 * Select values from ims_principal_ext_att_value table
	 * @param list   	A set of users for searching atributes
	 * @param mask   	Attribute mask. Extended mask will be used in this search
	 *
	 * @return set of users with attributes
	 */
	protected List<PrincipalAccessDTO> lookupAttributes(List<PrincipalAccessDTO> list, PrincipalAccessAttributeMask mask) {
        
        Map<String, PrincipalAccessDTO> identList = new TreeMap<String, PrincipalAccessDTO>();
        
        for (PrincipalAccessDTO iter : list){
            identList.put(iter.getGuid().getId(), iter);
        }

        StringBuilder whereClause = new StringBuilder("SELECT PRINCIPAL_ID, PHYSICAL_NAME,"
            +" STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE");

        whereClause.append(" FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE");
        whereClause.append(" PRINCIPAL_ID IN (");
        
        // One placeholder per DTO. An empty list leaves "IN )" after the trailing comma is
        // removed, so callers must pass at least one principal.
        for (int i = 0; i < list.size(); i++){
            whereClause.append("?,");
        }
        whereClause.deleteCharAt(whereClause.length() - 1);
        whereClause.append(")");
        
        final boolean hasExtendedMask = (mask != null && mask.getExtendedMask() != null && mask.getExtendedMask().length > 0);

        if (hasExtendedMask) {
            whereClause.append(" AND PHYSICAL_NAME IN (");
            for (int i = 0; i < mask.getExtendedMask().length; i++){
                whereClause.append("?,");
            }
            whereClause.deleteCharAt(whereClause.length() - 1);
            whereClause.append(")");
        }

        whereClause.append(" ORDER BY PRINCIPAL_ID, PHYSICAL_NAME");
        
        Connection conn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            int index = 1;
            ps = conn.prepareStatement(whereClause.toString());
            // Parameters are bound in TreeMap key order. That order need not match the list, which
            // is fine for an IN clause. Duplicate GUIDs in the list collapse to one key, leaving
            // fewer bindings than placeholders.
            for(String iter : identList.keySet()){
                ps.setString(index++, iter);
            }

            if (hasExtendedMask) {
                for (String iter : mask.getExtendedMask()){
                    ps.setString(index++, iter);
                }                
            }

            rs = ps.executeQuery();

            while (rs.next()) {
                String pName = rs.getString(1);
                String ppName = rs.getString(2);
                Object value = readExtendedAttrValue(rs, 3);
                // A row whose principal is not in the map yields a null DTO and fails here. The IN
                // clause keeps that from happening.
                loadAttributeValue(identList.get(pName), ppName, value);
            }

        } catch (SQLException e){
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL);
            throw new UnexpectedDataStoreException(
                "unable to select attribute from "
                + "IMS_PRINCIPAL_EXT_ATT_VALUE");
        } finally{
            releaseStatement(ps); ps = null;
            releaseConnection(conn); conn = null;
        }
        
        return list;
    }
    
    /**
     * Select values from ims_principal_d_ext_att_value table
     *
     * @param list Set of users for searching attributes 
     * @param mask a set of principal attributes to search on
     * @return set of users with attributes
     */
    protected List<PrincipalAccessDTO> lookupDataAttributes(
        List<PrincipalAccessDTO> list, PrincipalAccessAttributeMask mask) {
        
        
        Map<String, PrincipalAccessDTO> identList = new TreeMap<String, PrincipalAccessDTO>();
        
        for (PrincipalAccessDTO iter : list){
            identList.put(iter.getGuid().getId(), iter);
        }

        StringBuilder whereClause = new StringBuilder("SELECT PRINCIPAL_DATA_ID, PHYSICAL_NAME,"
            +" STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE");

        whereClause.append(" FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE WHERE");
        whereClause.append(" PRINCIPAL_DATA_ID IN (");
        
        for (int i = 0; i < list.size(); i++){
            whereClause.append("?,");
        }
        whereClause.deleteCharAt(whereClause.length() - 1);
        whereClause.append(")");
        
        final boolean hasExtendedMask = (mask != null && mask.getExtendedMask() != null && mask.getExtendedMask().length > 0);

        if (hasExtendedMask) {
            whereClause.append(" AND PHYSICAL_NAME IN (");
            for (int i = 0; i < mask.getExtendedMask().length; i++){
                whereClause.append("?,");
            }
            whereClause.deleteCharAt(whereClause.length() - 1);
            whereClause.append(")");
        }

        whereClause.append(" ORDER BY PRINCIPAL_DATA_ID, PHYSICAL_NAME");
        
        Connection conn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            int index = 1;
            ps = conn.prepareStatement(whereClause.toString());
            
            for(String iter : identList.keySet()){                
                ps.setString(index++, iter);
            }

            if (hasExtendedMask) {
                for (String iter : mask.getExtendedMask()){
                    ps.setString(index++, iter);
                }                
            }

            rs = ps.executeQuery();

            while (rs.next()) {
                String pName = rs.getString(1);
                String ppName = rs.getString(2);
                Object value = readExtendedAttrValue(rs, 3);
                loadAttributeValue(identList.get(pName), ppName, value);
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL);
            throw new UnexpectedDataStoreException(
                "unable to select attribute from "
                + "IMS_PRINCIPAL_D_EXT_ATT_VALUE");
        } finally {
            releaseStatement(ps); ps = null;
            releaseConnection(conn); conn = null;
        }
        
        return list;
	}

    protected Object readExtendedAttrValue(ResultSet set, int start) throws SQLException {
        Object value = null;
        int i = start;
        // The value is taken from the first non-null column among string, date, bool, int and
        // float. Date nullness is tested by the returned value, the rest by wasNull, and a row
        // with all five null gives null.
        value = trimOneSpace(set.getString(i++));
        if (value == null){
            value = TimestampHelper.denormalize(set.getTimestamp(i++));
            if (value == null){
                value = set.getBoolean(i++);
                if (set.wasNull()){
                    value = set.getInt(i++);
                    if (set.wasNull()){
                        value = set.getFloat(i++);
                        if (set.wasNull()){
                            value = null;
                        }
                    }
                }
            }
        }
        return value;
    }
	/**
	 * Select names of the required attributes of the specified identity source.
	 */      

	public String[] getRequiredAttributes(GUID id)throws UnexpectedDataStoreException {

		Connection conn = getConnection();
		List<String> values = new ArrayList<String>();

		try {
			String sql = 
				"SELECT NAME FROM IMS_ATT_LOGICAL WHERE ID IN (SELECT iap.attribute_id FROM IMS_ATT_PHYSICAL iap WHERE iap.IDENTITY_SRC_ID = ?) AND REQUIRED ='1'"; 

			PreparedStatement pstmt = conn.prepareStatement(sql);
                        try {
                            pstmt.setString(1, id.getId());

                            ResultSet rset = pstmt.executeQuery();
                            try {
                                while (rset.next()) {
                                        values.add(rset.getString(1));
                                }
                            } finally {
                                releaseResultSet(rset); rset = null;
                            }  
			} finally {
                            releaseStatement(pstmt); pstmt = null;
			}
		} catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_PRINCIPAL, "");
			throw new UnexpectedDataStoreException(
				"unable to SELECT NAME FROM IMS_ATT_LOGICAL"
				+ " WHERE ID IN (SELECT iap.attribute_id FROM IMS_ATT_PHYSICAL iap"
				+ " WHERE iap.IDENTITY_SRC_ID = ?) AND REQUIRED ='1'"); 
		} finally {
	  	        releaseConnection(conn);
        	        conn = null;
		}
		return values.toArray(new String[values.size()]); 
    }
    
    
    /** 
     * Remove an attribute from the database. Attribute name MUST NOT contain
     * wildcards. 
     * 
     * @param id GUID of specified principal.
     * @param attribute Name of the attribute.
     * @exception UnexpectedDataStoreException Please check error message or log
     * for details.
     */
    public void removeAttribute(GUID id, Attribute attribute)
        throws UnexpectedDataStoreException {
            
        Connection conn = getConnection();
        
        // Convert the input to a type safe attribute.
        Attribute value = transObjectToAttribute(attribute.getValues());
        
        try {
            PreparedStatement pstmt = null;
            try {
                String sql = "DELETE FROM IMS_PRINCIPAL_EXT_ATT_VALUE" + 
                              " WHERE PRINCIPAL_ID =? AND PHYSICAL_NAME =?";
                
                // With typed values, only rows matching each value are deleted. Booleans are
                // compared as '1' or '0'. Each value runs as its own one-entry batch. Without
                // values, every row of that name is deleted.
                if (null != value && null != value.getValues()){
                    
                    String sqlAppend = null;
                    sqlAppend = value.getName();
                    sql = "DELETE FROM IMS_PRINCIPAL_EXT_ATT_VALUE" + 
                        " WHERE PRINCIPAL_ID =? AND PHYSICAL_NAME =? AND " + sqlAppend + "=?";
                  
                    pstmt = conn.prepareStatement(sql);
                    Object[] val = value.getValues();
                    pstmt.setString(1, id.getId());
                    pstmt.setString(2, attribute.getName());
                    
                    for (int i = 0; i < val.length; i++){
                        if (val[i] instanceof java.lang.Boolean){
                            pstmt.setString(3, (Boolean)val[i] ? "1" : "0");
                        } else {
                            pstmt.setObject(3, val[i]);
                        }
                        pstmt.addBatch();
                        pstmt.executeBatch();
                    }
                    
                } else {
                    pstmt = conn.prepareStatement(sql);
                    pstmt.setString(1, id.getId());
                    pstmt.setString(2, attribute.getName());  
                    pstmt.executeUpdate();
                }
                
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }                    
            
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL, id.getId(), attribute.getName());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn); conn = null;
        }
        if(trace.isEnabled(Level.VERBOSE)){
            trace.log(Level.VERBOSE, "inserted attribute "+attribute.toString());
        }
    }


	public void removeDataAttribute(GUID id, Attribute attribute) 
        throws UnexpectedDataStoreException {

        Connection conn = getConnection();
        
        // Convert the input to a type safe attribute.
        Attribute value = transObjectToAttribute(attribute.getValues());
        
        try {
            PreparedStatement pstmt = null;
            try {
                String sql =
                    "DELETE FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE"
                        + " WHERE PRINCIPAL_DATA_ID =?"
                        + " AND PHYSICAL_NAME =?";

                if (null != value && null != value.getValues()) {

                    String sqlAppend = null;
                    sqlAppend = value.getName();

                    sql = "DELETE FROM IMS_PRINCIPAL_D_EXT_ATT_VALUE"
                            + " WHERE PRINCIPAL_DATA_ID =?"
                            + " AND PHYSICAL_NAME =? AND " + sqlAppend + "=?";

                    pstmt = conn.prepareStatement(sql);
                    Object[] val = value.getValues();
                    pstmt.setString(1, id.getId());
                    pstmt.setString(2, attribute.getName());

                    for (int i = 0; i < val.length; i++) {
                        if (val[i] instanceof java.lang.Boolean) {
                            pstmt.setString(3, (Boolean) val[i] ? "1" : "0");
                        } else {
                            pstmt.setObject(3, val[i]);
                        }
                        pstmt.addBatch();
                        pstmt.executeBatch();
                    }

                } else {
                    pstmt = conn.prepareStatement(sql);
                    pstmt.setString(1, id.getId());
                    pstmt.setString(2, attribute.getName());
                    pstmt.executeUpdate();
                }

            } finally {
                releaseStatement(pstmt);
                pstmt = null;
            }

        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_PRINCIPAL,
                    id.getId(), attribute.getName());
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(conn);
            conn = null;
        }
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "inserted attribute "
                    + attribute.toString());
        }
    }


    /**
	 * Truncates lastUpdatedBy if necessary, to fit it within the length of the
	 * column.
	 *
	 * @param lastUpdatedBy Value to be set to the lastUpdatedBy column.
	 * @return Truncated lastUpdatedBy or lastUpdatedBy.
	 */
	private String trimLastUpdatedBy(String lastUpdatedBy) {
		String str;
		
		if ((lastUpdatedBy != null) 
				&& (lastUpdatedBy.length() > LASTUPDATEDBY_MAXCOLSIZE)){
			// The result is LASTUPDATEDBY_MAXCOLSIZE - 1 characters. For example, a 200-character
			// name becomes 127 characters, one short of the column size.
			str = lastUpdatedBy.substring(0, LASTUPDATEDBY_MAXCOLSIZE-1);
		} else {
			str = lastUpdatedBy;
		}
		
		return str;
	}
    
    /**
     * This method supports Oracle database only.
     * 
     * It makes a method call to DBMS_SCHEDULER to execute PULL_UPDATES_JOB.
     * The replication environment must have at least two replication sites.
     */
    public void pullOutOfBandUpdates() throws UnexpectedDataStoreException,
            InvalidArgumentException {        
        Connection conn = getConnection();
        try {
            String databaseProductName = conn.getMetaData().getDatabaseProductName();
            // This runs only against Oracle, since the scheduler call below is Oracle PL/SQL. If
            // this check fails, the connection is released before the exception is thrown.
            if (!databaseProductName.equalsIgnoreCase("ORACLE")) {
                releaseConnection(conn); conn = null;
                throw new InvalidArgumentException("This method supports Oracle database only",
                    "INVALID_CONDITION_UNSUPPORTED_TYPE");
            }
        } catch (SQLException e) {
            releaseConnection(conn); conn = null;
            logUnexpectedSQLException(e, SystemActionKey.PULL_FROM_REPLICAS);
            throw new UnexpectedDataStoreException(e);
        }

        int siteCount = -1;
        try {
            String query = "select count(*) from ims_replication_sites";
            PreparedStatement pstmt = conn.prepareStatement(query);
            try {
                pstmt.setMaxRows(1);
                ResultSet rs = pstmt.executeQuery();
                try {
                    rs.next();
                    siteCount = rs.getInt(1);
                } finally {
                    releaseResultSet(rs); rs = null;
                }
            } finally {
                releaseStatement(pstmt); pstmt = null;
            }

            // The job is run only when at least two replication sites are registered.
            if (siteCount < 2) {
                throw new InvalidArgumentException("The replication environment is not configured",
                        "INVALID_CONDITION_UNSUPPORTED_TYPE");
            }
            String command = "begin dbms_scheduler.run_job('RSA_STREAMS_ADMIN.PULL_UPDATES_JOB'); end;";
            CallableStatement cstmt = conn.prepareCall(command);
            try {
                cstmt.execute();
            } finally {
                releaseStatement(cstmt); cstmt = null;
            }
        } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.PULL_FROM_REPLICAS);
            throw new UnexpectedDataStoreException(e);
        } finally{
            releaseConnection(conn); conn = null;
        }
        if (trace.isEnabled(Level.VERBOSE)) {
            trace.log(Level.VERBOSE, "Pull the out-of-band updates");
        }
    }
    
	/**
     * Helper class to process data from ims_principal_ext_att_value or ims_principal_d_ext_att_value.
     */
    private class ExtendedAttributeReader {
        
        private final static int BOOL = 0;
        
        private final static int DATE = 1;
        
        private final static int FLOAT = 2;
        
        private final static int INT = 3;
        
        private final static int STRING = 4;

        //no value column is set
        private final static int UNDEFINED = 5;
        
        //offsets used internally to this class
        private final static int VALTYPE_OFFSET = 1; //val type column
        
        private final static int VALSBASE_OFFSET = 2; //bool value column
        
        /**
         * Constant empty array for passing to toArray to create correctly typed results. 
         */
        private final Object[] templateArray = new Object[0];
        
        /*
         * Name of the alias table being worked on.
         */
        private String tableName = null;
        
        /*
         * A map holding Attribute name and Object values.
         */
        private Map<String, List<Object>> attributes = new TreeMap<String, List<Object>>();

        /**
         * Create a new ExtendedAttributeReader connected to a certain table name
         * @param table the table alias (without the trailing .)
         */
        public ExtendedAttributeReader(String table) {
            this.tableName = table;
        }
        
        /**
         * Return the column clause needed for the extended attribute information.
         * The client will have to make sure the columns are properly positioned.
         * @return the column clause for the SQL statement
         */
        public String getColumnClause() {
            StringBuilder buffer = new StringBuilder();
            final String prefix = tableName+".";
            Concat.withCommaAndPrefix(buffer, prefix, PRINCIPAL_SC, new String[]{"PHYSICAL_NAME"}, true);
            
            // discriminator column telling which value column holds the value
            buffer.append(", (CASE WHEN NOT ").append(prefix).append("BOOL_VALUE IS NULL THEN ").append(BOOL).append(" ");
            buffer.append("WHEN NOT ").append(prefix).append("DATE_VALUE IS NULL THEN ").append(DATE).append(" ");
            buffer.append("WHEN NOT ").append(prefix).append("FLOAT_VALUE IS NULL THEN ").append(FLOAT).append(" ");
            buffer.append("WHEN NOT ").append(prefix).append("INT_VALUE IS NULL THEN ").append(INT).append(" ");
            buffer.append("WHEN NOT ").append(prefix).append("STRING_VALUE IS NULL THEN ").append(STRING).append(" ");
            buffer.append("ELSE ").append(UNDEFINED).append(" END)");            
            
            /*
             * Attribute value columns. The order of these must match the 
             * constants and the SQL WHEN order above.
             */
            Concat.withCommaAndPrefix(buffer, prefix, PRINCIPAL_SC, new String[]{"BOOL_VALUE", "DATE_VALUE",                 
                    "FLOAT_VALUE", "INT_VALUE", "STRING_VALUE"}, true);                       
            return buffer.toString();
        }
        
        /**
         * Reads the attribute name, the discriminant and the actual 
         * attribute value.  If there exists an attribute value then it 
         * will be added to the collected attributes.
         * @param set the result set positioned on the row to read.
         * @param currentRowOffset the column offset of the attribute name.
         */
        public void processRow(ResultSet set, int currentRowOffset) throws SQLException {
            //handle extended data
            String physicalName = set.getString(currentRowOffset);
            if (physicalName != null) {
                int type = set.getInt(currentRowOffset+VALTYPE_OFFSET);                       
                // Each value column sits at its discriminator constant past the name and type
                // columns. For example, with the name at column 10, type INT (3) reads column 10 +
                // 2 + 3 = 15, the INT_VALUE column. This relies on getColumnClause listing BOOL,
                // DATE, FLOAT, INT, STRING in that order.
                int valuePos = currentRowOffset+VALSBASE_OFFSET+type; //one offset for name, then partition type
                
                //now handle the value type for the row
                Object value = null;
                switch (type) {
                    case BOOL:
                        value = set.getBoolean(valuePos);
                        break;
                    case DATE:
                        value = TimestampHelper.denormalize(set.getTimestamp(valuePos));
                        break;
                    case FLOAT:
                        value = new Float(set.getFloat(valuePos));
                        break;
                    case INT:
                        value = new Integer(set.getInt(valuePos));     
                        break;
                    case STRING:
                        value = trimOneSpace(set.getString(valuePos));
                }
                
                // rows without a value are skipped
                if (value != null) { 

                    List<Object> vals = this.attributes.get(physicalName);
                    if (vals == null) {
                        vals = new LinkedList<Object>();
                        this.attributes.put(physicalName, vals);
                    }
                    vals.add(value);
                }
            }
        }
        
        /**
         * Return the attributes collected from the processed rows.
         * @return the attribute array or null if no attributes were found.  The attribute array will be represented
         * as list values so as to accommodate multivalued attributes.
         */                
        public Attribute[] getAttributes(){
            // Returns null rather than an empty array, so callers setting extended attributes get
            // null for principals with no extended values.
            if (this.attributes.isEmpty()) {
                return null;
            } else {
                //create attributes and their values
                Attribute[] extAttrs = new Attribute[this.attributes.size()];
                int index = 0;
                for (Map.Entry<String, List<Object>> mapE : this.attributes.entrySet()) {
                    // toArray with an Object[] template always yields Object[] values, whatever
                    // the element types.
                    extAttrs[index++] = new Attribute(mapE.getKey(), mapE.getValue().toArray(templateArray));
                }
                
                return extAttrs;
            }
        }
        
        /**
         * Reset the reader back to its state.
         */
        public void reset() {
            this.attributes.clear();
        }
    }


	public PrincipalAccessDtoFactory getDtoFactory() {
		return dtoFactory;
	}


	public void setDtoFactory(PrincipalAccessDtoFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}

    /**
     * @see com.rsa.ims.admin.dal.SystemISPrincipalAccess#searchPrincipalMatch
     */
	public Map<GUID, Principal> searchPrincipalMatch(
        com.rsa.ims.admin.data.IdentitySource source,
        Filter condition, int maxSize, boolean flag, InstanceFilter ifilter,
        PrincipalAccessAttributeMask mask, SearchContext context)
        throws UnexpectedDataStoreException, DataNotFoundException {
	    // Always returns an empty map, for any input.
	    return new HashMap<GUID, Principal>(0);
    }
}
