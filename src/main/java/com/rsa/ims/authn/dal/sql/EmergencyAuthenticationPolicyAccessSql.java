/*
 * Reads and writes emergency authentication policies in the IMS_AUTHN_EA_POLICY table through the
 * generic find, findMultiple, addGeneric, updateGeneric and deleteGeneric helpers of the base
 * class, which work from the data map that loadMapData builds and passes to setMapData. Lookups
 * match the ID column, and realm queries restrict OWNER_ID to the realm guid's string form. Writes
 * first check that the object is an EmergencyAuthenticationPolicy. Duplicate and foreign key
 * failures from the helpers are rethrown as DuplicateDataException, InvalidArgumentException or
 * ObjectInUseException carrying EMERGENCY_POLICY message keys.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.EmergencyAuthenticationPolicy;
import com.rsa.ims.authn.dal.EmergencyAuthenticationPolicyAccess;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.common.IMSGUID;

import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class implements the SQL calls for accessing the IMS_AUTHN_EA_POLICY table.
 */
public final class EmergencyAuthenticationPolicyAccessSql extends AbstractAccessManagedPolicySqlBase
implements EmergencyAuthenticationPolicyAccess
{

    /**
     * Join table linking security domains to these policies; it is both the value of
     * getSdJoinTableName and the key of the read-only join added in loadMapData.
     */
    public static final String IMS_SECTY_DOMAIN_TO_POLICY_JOIN = "IMS_SEC_DOMAIN_EA_POLICY";

    // --------------------------------------------------------------------------------------------
    // Provide constants for fields and columns in the base table.
    public static final String FLD_ID = "guid";
    /**
     * Same text as DataMap.ID, the guid column that the DataMap constructor adds by itself, so
     * loadMapData does not add it again.
     */
    public static final String COL_ID = "ID";
    public static final String FLD_ROW_VERSION = "rowVersion";
    public static final String COL_LAST_UPDATED_BY = "LAST_UPDATED_BY";
    public static final String FLD_LAST_UPDATED_BY = "lastUpdatedBy";
    public static final String COL_LAST_UPDATED_ON = "LAST_UPDATED_ON";
    public static final String FLD_LAST_UPDATED_ON = "lastUpdatedOn";
    /**
     * Same text as DataMap.OWNER_ID, so JdbcAdder fills this column from the policy's realm guid
     * on insert.
     */
    public static final String COL_OWNER_ID = "OWNER_ID";
    public static final String FLD_OWNER_ID = "realmGuid";
    public static final String COL_REALM_DEFAULT = "REALM_DEFAULT";
    public static final String FLD_REALM_DEFAULT = "realmDefault";
    /**
     * Same text as DataMap.SYSTEM_DEFAULT, so JdbcAdder writes false here on every insert; add
     * never creates a system default policy.
     */
    public static final String COL_SYSTEM_DEFAULT = "SYSTEM_DEFAULT";
    public static final String FLD_SYSTEM_DEFAULT = "systemDefault";
    public static final String COL_NAME = "NAME";
    public static final String FLD_NAME = "name";
    public static final String COL_NOTES = "NOTES";
    public static final String FLD_NOTES = "notes";
    public static final String COL_ENABLE_LOCKOUT = "ENABLE_LOCKOUT";
    public static final String FLD_ENABLE_LOCKOUT = "enableUserLockout";
    public static final String COL_MAX_ATTEMPTS = "MAX_ATTEMPTS";
    public static final String FLD_MAX_ATTEMPTS = "maxFailedAttempts";
    public static final String COL_FAILURE_WINDOW_SEC = "FAILURE_WINDOW_SEC";
    public static final String FLD_FAILURE_WINDOW_SEC = "failedAttemptIntervalSec";
    public static final String COL_REQUIRE_ADMIN_UNLOCK = "REQUIRE_ADMIN_UNLOCK";
    public static final String FLD_REQUIRE_ADMIN_UNLOCK = "requireAdminUnlock";
    public static final String COL_LOCKOUT_DURATION_SEC = "LOCKOUT_DURATION_SEC";
    public static final String FLD_LOCKOUT_DURATION_SEC = "autoUnlockIntervalSec";
    public static final String COL_EMERGENCY_AUTHN_METHOD = "EMERGENCY_AUTHN_METHOD_NAME";
    public static final String FLD_EMERGENCY_AUTHN_METHOD = "emergencyAuthenticationMethod";
    
    /**
     * Value compared against SYSTEM_DEFAULT when searching for the system default policy.
     */
    public static final boolean SYSTEM_DEFAULT_FLAG_VALUE = true;

    // --------------------------------------------------------------------------------------------
    // Provide constants for columns in the join tables.
    public static final String SECTY_DOMAIN_ID = "SD_ID";
    /**
     * Join table columns: SD_ID is the base side of the security domain join and POLICY_ID its
     * join side.
     */
    public static final String POLICY_ID = "POLICY_ID";
    public static final String TOPLEVEL_ID = "TOPLEVEL_ID";

    // --------------------------------------------------------------------------------------------
    // Provide constant for tablename
    private static final String IMS_AUTHN_EA_POLICY = "IMS_AUTHN_EA_POLICY";


    /**
     * Yields IMS_AUTHN_EA_POLICY.OWNER_ID, the owner column qualified by the table name in the
     * same way getScopedColumnList qualifies columns for joined queries.
     */
    protected String getFullyQualifiedOwnerIdColumn()
    {
        return IMS_AUTHN_EA_POLICY + "." + COL_OWNER_ID;
    }
    
    protected String getSdJoinTableName()
    {
        return IMS_SECTY_DOMAIN_TO_POLICY_JOIN;
    }
    
    protected String getTableName()
    {
        return IMS_AUTHN_EA_POLICY;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.authn.dal.EmergencyAuthenticationPolicyAccess#lookup(com.rsa.common.GUID)
     */
    public ManagedPolicyDomainObject lookup(GUID id) throws DataNotFoundException
    {
        // The guid is compared in its string form, the same form GuidColumnMap.getValue produces
        // when the ID column is written.
        return (EmergencyAuthenticationPolicy) find(IMS_AUTHN_EA_POLICY, COL_ID, id.toString());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.ims.authn.dal.EmergencyAuthenticationPolicyAccess#getPoliciesForRealm(com.rsa.common.GUID)
     */
    public Collection getPoliciesForRealm(GUID realmguid)
    {
        // Only rows whose OWNER_ID equals the realm guid string are returned.
        return findMultiple(IMS_AUTHN_EA_POLICY, Filter.equal(COL_OWNER_ID, realmguid.toString()));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.authn.dal.EmergencyAuthenticationPolicyAccess#search(com.rsa.common.GUID,
     * com.rsa.common.search.Filter)
     */
    public Collection search(GUID realmguid, Filter f)
    {
        // The caller's filter is ANDed with the realm restriction, so results stay within that
        // realm.
        return findMultiple(IMS_AUTHN_EA_POLICY, Filter.and(Filter.equal(COL_OWNER_ID, realmguid.toString()), f));
    }

    // Returns the first policy flagged as system default, or null if there is none.
    public ManagedPolicyDomainObject getSysDefaultEmergencyAuthenticationPolicy() throws DataNotFoundException
    {
    	ManagedPolicyDomainObject sysDefaultPolicy = null;

        Collection allPolicies = find(IMS_AUTHN_EA_POLICY, Filter.equal(COL_SYSTEM_DEFAULT, SYSTEM_DEFAULT_FLAG_VALUE));

        Iterator policies = allPolicies.iterator();

        // The loop ends after one element: with several flagged rows the first in collection order
        // wins, and an empty result leaves null.
        while(policies.hasNext())
        {
            ManagedPolicyDomainObject pol = (ManagedPolicyDomainObject)policies.next();
            sysDefaultPolicy = pol;
            break;
        }
        
        return sysDefaultPolicy;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.ims.authn.dal.EmergencyAuthenticationPolicyAccess#add(com.rsa.ims.authn.dal.ManagedPolicyDomainObject)
     */
    public GUID add(ManagedPolicyDomainObject pdo) throws DuplicateDataException, InvalidArgumentException
    {
        typeCheck(pdo);
        GUID policyId = null;

        EmergencyAuthenticationPolicy policy = (EmergencyAuthenticationPolicy) pdo;
        // A fresh guid replaces any guid the caller set, and JdbcAdder writes it into the ID
        // column.
        policy.setGuid(new IMSGUID());

        try
        {
            // Add the Policy to all the base table.
            policyId = addGeneric(IMS_AUTHN_EA_POLICY, policy);
        }
        catch (DuplicateDataException e)
        {
            // addGeneric threw before returning, so policyId is still null here and only the name
            // identifies the duplicate.
            throw new DuplicateDataException(e.getMessage(), "EMERGENCY_POLICY_DUPLICATE", new Object[]
                    {
                policyId, policy.getName()
                    });
        }
        catch (ForeignKeyConstraintViolationException e)
        {
            // We are not able to satisfy the foreignkey constraints. Rethrow as an invalid argument so that the UI knows
            // to alert the user about specifying an invalid referenced value.
            throw new InvalidArgumentException(e.getMessage(), "EMERGENCY_POLICY_INVALID_REFERENCE");
        }

        return policyId;
    }

    /**
     * Update the given emergency authentication policy.
     */
    public void update(ManagedPolicyDomainObject pdo) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException
    {
        typeCheck(pdo);

        try
        {
            // Unlike add, the existing guid is kept, so the row to update is the one with that ID.
            updateGeneric(IMS_AUTHN_EA_POLICY, (EmergencyAuthenticationPolicy) pdo);
        }
        catch (DuplicateDataException e)
        {
            throw new DuplicateDataException(e.getMessage(), "EMERGENCY_POLICY_DUPLICATE", new Object[]
                    {
                pdo.getGuid(), pdo.getName()
                    });
        }
        catch (ForeignKeyConstraintViolationException e)
        {
            // We are not able to satisfy the foreignkey constraints. Rethrow as an invalid argument so that the UI knows
            // to alert the user about specifying an invalid referenced value.
            throw new InvalidArgumentException(e.getMessage(), "EMERGENCY_POLICY_INVALID_REFERENCE");
        }
    }

    /**
     * Delete the emergency authentication policy with the given id.
     */
    public void delete(GUID id) throws ObjectInUseException
    {
        try
        {
            // A foreign key failure here means join table rows still reference the policy.
            deleteGeneric(IMS_AUTHN_EA_POLICY, id);
        }
        catch (ForeignKeyConstraintViolationException e)
        {
            // We were unable to delete an entry from our join tables -- so this object is being referenced by
            // security domains.
            throw new ObjectInUseException("Emergency authentication policy is currently in use by a security domain.  Cannot delete.",
                    "EMERGENCY_POLICY_SD_LINKED_CANNOT_DELETE");
        }
    }

    @Override
    protected void loadMapData()
    {
        /*
         * The data map information for the table and the join tables.
         */
        DataMap policyMap = new DataMap(EmergencyAuthenticationPolicy.class, IMS_AUTHN_EA_POLICY);
        // Columns keep the order in which they are added, after the ID column the constructor adds
        // first; columnList and the insert placeholders follow this order.
        policyMap.addColumn(DataMap.ROW_VERSION, FLD_ROW_VERSION, Types.INTEGER);
        policyMap.addColumn(COL_LAST_UPDATED_BY, FLD_LAST_UPDATED_BY, Types.VARCHAR);
        policyMap.addColumn(COL_LAST_UPDATED_ON, FLD_LAST_UPDATED_ON, Types.DATE);
        // Added as a guid column, so the realm guid is turned into a string when read through
        // GuidColumnMap.getValue.
        policyMap.addGuidColumn(COL_OWNER_ID, FLD_OWNER_ID);
        policyMap.addColumn(COL_REALM_DEFAULT, FLD_REALM_DEFAULT, Types.CHAR);
        policyMap.addColumn(COL_SYSTEM_DEFAULT, FLD_SYSTEM_DEFAULT, Types.CHAR);
        // NAME, NOTES and the method name use length-checked varchar mappings with limits 128, 255
        // and 128.
        policyMap.addCheckedLengthVarcharColumn(COL_NAME, FLD_NAME, 128, "name");
        policyMap.addCheckedLengthVarcharColumn(COL_NOTES, FLD_NOTES, 255, "notes");
        policyMap.addColumn(COL_ENABLE_LOCKOUT, FLD_ENABLE_LOCKOUT, Types.CHAR);
        policyMap.addColumn(COL_MAX_ATTEMPTS, FLD_MAX_ATTEMPTS, Types.INTEGER);
        policyMap.addColumn(COL_FAILURE_WINDOW_SEC, FLD_FAILURE_WINDOW_SEC, Types.BIGINT);
        policyMap.addColumn(COL_REQUIRE_ADMIN_UNLOCK, FLD_REQUIRE_ADMIN_UNLOCK, Types.CHAR);
        policyMap.addColumn(COL_LOCKOUT_DURATION_SEC, FLD_LOCKOUT_DURATION_SEC, Types.BIGINT);
        policyMap.addCheckedLengthVarcharColumn(COL_EMERGENCY_AUTHN_METHOD, FLD_EMERGENCY_AUTHN_METHOD,128, "emergency_authn_method_name");

        // Specify which table to join
        policyMap.addJoin(IMS_SECTY_DOMAIN_TO_POLICY_JOIN, SECTY_DOMAIN_ID, POLICY_ID, COL_ID, null, null,
                      HashSet.class, null, true);
        // Restriction REALM_DEFAULT = "1" handed to the IMS_SECURITY_DOMAIN join, which, unlike
        // the first join, is not read-only.
        HashMap restrict = new HashMap(1);
        restrict.put(COL_REALM_DEFAULT, "1");
        policyMap.addJoin("IMS_SECURITY_DOMAIN", COL_ID, COL_ID, COL_OWNER_ID, null, null, HashSet.class, restrict,
                      false);

        // Registers the finished map with the base class; the generic helpers use it to build
        // their SQL.
        setMapData(policyMap);
    }

    /**
     * Ensure that the object passed in is of the expected type -- that is, it is EmergencyAuthenticationPolicy.
     *
     * @param pdo
     *            The object to type check
     */
    private void typeCheck(ManagedPolicyDomainObject pdo)
    {
        // instanceof is false for null, so a null argument is also rejected with
        // IllegalArgumentException.
        if (!(pdo instanceof EmergencyAuthenticationPolicy))
        {
            throw new IllegalArgumentException(
                    "EmergencyAuthenticationPolicyAccess expected an EmergencyAuthenticationPolicy but got a different type of managed policy.");
        }
    }
}
