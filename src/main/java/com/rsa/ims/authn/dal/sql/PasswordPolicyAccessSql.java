/*
 * Stores and reads password policies in the IMS_AUTHN_PASSWORD_POLICY table as PasswordPolicy
 * objects, through generic SQL helpers inherited from AbstractAccessManagedPolicySqlBase.
 * loadMapData builds a DataMap that ties each column name constant to a PasswordPolicy property
 * name and a JDBC type, adds two joins, and registers the map with setMapData. Lookups and
 * searches pass a table name and a Filter to the inherited find and findMultiple helpers;
 * realm-scoped queries always add an OWNER_ID condition. The add, update and delete methods first
 * check or cast the argument, then turn duplicate and foreign key failures into domain exceptions
 * carrying message keys such as PWD_POLICY_DUPLICATE. The three small overrides supply the table,
 * join table and qualified owner column names to the base class.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.dal.PasswordPolicy;
import com.rsa.ims.authn.dal.PasswordPolicyAccess;
import com.rsa.ims.common.IMSGUID;

import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class PasswordPolicyAccessSql extends AbstractAccessManagedPolicySqlBase implements PasswordPolicyAccess {
    /**
     * Column names of the policy table; loadMapData pairs most of them with a property name from
     * the matching *_FIELD constant and a JDBC type.
     */
    public static final String ID                               = "ID";
    public static final String LAST_UPDATED_BY                  = "LAST_UPDATED_BY";
    public static final String LAST_UPDATED_ON                  = "LAST_UPDATED_ON";
    public static final String OWNER_ID                         = "OWNER_ID";
    private static final String NAME                            = "NAME";
    public static final String NOTES                            = "NOTES";
    private static final String DICTIONARY_ID                   = "DICTIONARY_ID";
    private static final String EXCLUDED_CHARS                  = "EXCLUDED_CHARS";
    public static final String HISTORY_SIZE                     = "HISTORY_SIZE";
    public static final String MIN_LENGTH                       = "MIN_LENGTH";
    public static final String MAX_LENGTH                       = "MAX_LENGTH";
    private static final String MIN_LIFETIME_SEC                = "MIN_LIFE_SEC";
    private static final String MAX_LIFETIME_SEC                = "MAX_LIFE_SEC";
    private static final String SYSTEM_GEN                      = "SYSTEM_CREATE";
    private static final String PERIODIC_EXPIRE                 = "PERIODIC_EXPIRE";
    public static final String REALM_DEFAULT                    = "REALM_DEFAULT";

    private static final String MIN_ALPHA                       = "MIN_ALPHA";
    private static final String MIN_LC                          = "MIN_LC";
    private static final String MIN_UC                          = "MIN_UC";
    public static final String MIN_NUMERIC                      = "MIN_NUMERIC";
    public static final String MIN_SPECIAL_CHARS                = "MIN_SPECIAL";

    /**
     * Property names on PasswordPolicy, given to loadMapData as strings so each can be bound to
     * its column.
     */
    public static final String ID_FIELD                         = "guid";
    public static final String ROW_VERSION_FIELD                = "rowVersion";
    public static final String LAST_UPDATED_BY_FIELD            = "lastUpdatedBy";
    public static final String LAST_UPDATED_ON_FIELD            = "lastUpdatedOn";
    public static final String OWNER_ID_FIELD                   = "realmGuid";
    private static final String NAME_FIELD                      = "name";
    public static final String NOTES_FIELD                      = "notes";
    private static final String DICTIONARY_ID_FIELD             = "dictionaryGuid";
    private static final String EXCLUDED_CHARS_FIELD            = "excludedCharacters";
    public static final String HISTORY_SIZE_FIELD               = "historySize";
    public static final String MIN_LENGTH_FIELD                 = "minLength";
    public static final String MAX_LENGTH_FIELD                 = "maxLength";
    private static final String MIN_LIFETIME_SEC_FIELD          = "minLifetimeSeconds";
    private static final String MAX_LIFETIME_SEC_FIELD          = "maxLifetimeSeconds";
    private static final String SYSTEM_GEN_FIELD                = "systemGenerateEnabled";
    private static final String PERIODIC_EXPIRE_FIELD           = "periodicExpireEnabled";
    public static final String REALM_DEFAULT_FIELD              = "realmDefault";

    private static final String MIN_ALPHA_FIELD                 = "minRequiredAlpha";
    private static final String MIN_UC_FIELD                    = "minRequiredUpperCase";
    private static final String MIN_LC_FIELD                    = "minRequiredLowerCase";
    public static final String MIN_NUMERIC_FIELD                = "minRequiredNumeric";
    public static final String MIN_SPECIAL_CHARS_FIELD          = "minSpecialChars";

    /**
     * Column read by getSysDefaultPasswordPolicy, which matches rows where it equals
     * SYSTEM_DEFAULT_FLAG_VALUE (true).
     */
    public static final String SYSTEM_DEFAULT                   = "SYSTEM_DEFAULT";
    public static final String SYSTEM_DEFAULT_FIELD             = "systemDefault";
    public static final boolean SYSTEM_DEFAULT_FLAG_VALUE       = true;
    
    /**
     * Join table between security domains and password policies; SD_ID, POLICY_ID and this table's
     * ID are the names passed to the first join in loadMapData.
     */
    public static final String IMS_SECTY_DOMAIN_TO_POLICY_JOIN = "IMS_SEC_DOMAIN_PWD_POLICY";
    public static final String SECTY_DOMAIN_ID                 = "SD_ID";
    public static final String POLICY_ID                       = "POLICY_ID";

    protected static final String IMS_PWD_POLICY                = "IMS_AUTHN_PASSWORD_POLICY";

    @Override
    protected String getFullyQualifiedOwnerIdColumn() {
        // Prefixes the owner column with the table name, giving
        // "IMS_AUTHN_PASSWORD_POLICY.OWNER_ID".
        return IMS_PWD_POLICY + "." + OWNER_ID;
    }

    @Override
    protected String getSdJoinTableName() {
        return IMS_SECTY_DOMAIN_TO_POLICY_JOIN;
    }

    @Override
    protected String getTableName() {
        return IMS_PWD_POLICY;
    }

    /* @inheritDoc */
    public ManagedPolicyDomainObject lookup( GUID guid ) throws DataNotFoundException {
        // Matches the ID column against the guid's string form; a null guid throws
        // NullPointerException at toString before any query runs.
        return (PasswordPolicy) find(IMS_PWD_POLICY, ID, guid.toString());
    }

    /* @inheritDoc */
    public Collection getPoliciesForRealm( GUID realmGuid ) {
        // Returns every policy whose OWNER_ID equals the realm guid's string form.
        return findMultiple(IMS_PWD_POLICY, Filter.equal(OWNER_ID, realmGuid.toString()));
    }

    /* @inheritDoc */
    public Collection search( GUID realmGuid, Filter filter ) {
        // The caller's filter is ANDed with the realm condition, so the results are limited to
        // policies owned by that realm.
        return findMultiple(IMS_PWD_POLICY, Filter.and(Filter.equal(OWNER_ID, realmGuid.toString()), filter));
    }

    /* @inheritDoc */
    public ManagedPolicyDomainObject getSysDefaultPasswordPolicy() throws DataNotFoundException {
        ManagedPolicyDomainObject passwordPolicy = null;
        // Finds all rows flagged as system default; only the first one the iterator yields is
        // returned.
        Collection col = find(IMS_PWD_POLICY, Filter.equal(SYSTEM_DEFAULT, SYSTEM_DEFAULT_FLAG_VALUE));
        Iterator iter = col.iterator();
        // When no row matches, the collection is empty and the method returns null rather than
        // throwing.
        if(iter.hasNext())
        {
            passwordPolicy = (ManagedPolicyDomainObject) iter.next();
        }
        return passwordPolicy;
    }

    /* @inheritDoc */
    public GUID add( ManagedPolicyDomainObject policy ) throws DuplicateDataException, InvalidArgumentException {
        // Runs before the cast on the next line, so a wrong type fails with
        // IllegalArgumentException instead of ClassCastException.
        typeCheck(policy);
        PasswordPolicy pwdPolicy = (PasswordPolicy) policy;
        // Generate the guid here so we have it for the exception handler
        pwdPolicy.setGuid(new IMSGUID());
        GUID guid = null;
        try {
            guid = addGeneric(IMS_PWD_POLICY, pwdPolicy);
        } catch (DuplicateDataException e) {
            // Keeps the original message but adds the PWD_POLICY_DUPLICATE key and the guid and
            // name as message arguments.
            throw new DuplicateDataException(e.getMessage(), "PWD_POLICY_DUPLICATE", new Object[]{pwdPolicy.getGuid(), pwdPolicy.getName()});
        } catch (ForeignKeyConstraintViolationException e) {
            // Msg => The policy references data that does not exist.
            throw new InvalidArgumentException(e.getMessage(), "PWD_POLICY_INVALID_REFERENCE");
        }
        return guid;
    }

    /* @inheritDoc */
    public void update( ManagedPolicyDomainObject policy ) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException {
        // Unlike add, no guid is assigned here; the policy's own guid and name become the
        // arguments of a duplicate error.
        typeCheck(policy);
        try {
        updateGeneric(IMS_PWD_POLICY, (PasswordPolicy) policy);
        } catch (DuplicateDataException e) {
            throw new DuplicateDataException(e.getMessage(), "PWD_POLICY_DUPLICATE", new Object[]{policy.getGuid(), policy.getName()});
        } catch (ForeignKeyConstraintViolationException e) {
            // Msg => The policy references data that does not exist.
            throw new InvalidArgumentException(e.getMessage(), "PWD_POLICY_INVALID_REFERENCE");
        }
    }

    /* @inheritDoc */
    public void delete( GUID guid ) throws ObjectInUseException {
        try {
            // The original foreign key message is dropped and replaced by fixed text and the
            // PWD_POLICY_SD_LINKED_CANNOT_DELETE key.
            deleteGeneric(IMS_PWD_POLICY, guid);
        } catch (ForeignKeyConstraintViolationException e) {
            // Msg => The policy is in use by a security domain so it cannot be deleted.
            throw new ObjectInUseException("Password policy is currently in use by a security domain.  Cannot delete.", "PWD_POLICY_SD_LINKED_CANNOT_DELETE");
        }
    }

    @Override
    protected void loadMapData() {
        // The map is built for the PasswordPolicy class and this table; every column and join must
        // be added before setMapData is called at the end.
        DataMap map = new DataMap(PasswordPolicy.class, IMS_PWD_POLICY);

        // Checked-length varchar columns take a maximum length and a display label: name allows
        // 128 characters, notes 255 and excluded characters 50.
        map.addCheckedLengthVarcharColumn(NAME, NAME_FIELD, 128, "name");
        map.addCheckedLengthVarcharColumn(NOTES, NOTES_FIELD, 255, "notes");
        // The two enablement flags, like REALM_DEFAULT and SYSTEM_DEFAULT below, are stored in
        // CHAR columns.
        map.addColumn(SYSTEM_GEN, SYSTEM_GEN_FIELD, Types.CHAR);
        map.addColumn(PERIODIC_EXPIRE, PERIODIC_EXPIRE_FIELD, Types.CHAR);
        // Lifetimes are in seconds and mapped as BIGINT, while counts and lengths use INTEGER.
        map.addColumn(MIN_LIFETIME_SEC, MIN_LIFETIME_SEC_FIELD, Types.BIGINT);
        map.addColumn(MAX_LIFETIME_SEC, MAX_LIFETIME_SEC_FIELD, Types.BIGINT);
        map.addColumn(HISTORY_SIZE, HISTORY_SIZE_FIELD, Types.INTEGER);
        map.addColumn(MIN_LENGTH, MIN_LENGTH_FIELD, Types.INTEGER);
        map.addColumn(MAX_LENGTH, MAX_LENGTH_FIELD, Types.INTEGER);
        map.addCheckedLengthVarcharColumn(EXCLUDED_CHARS, EXCLUDED_CHARS_FIELD, 50, "excluded characters");
        map.addColumn(MIN_ALPHA, MIN_ALPHA_FIELD, Types.INTEGER);
        map.addColumn(MIN_UC, MIN_UC_FIELD, Types.INTEGER);
        map.addColumn(MIN_LC, MIN_LC_FIELD, Types.INTEGER);
        map.addColumn(MIN_NUMERIC, MIN_NUMERIC_FIELD, Types.INTEGER);
        map.addColumn(MIN_SPECIAL_CHARS, MIN_SPECIAL_CHARS_FIELD, Types.INTEGER);
        // The row version column name is written as a literal here; its property is rowVersion.
        map.addColumn("ROW_VERSION", ROW_VERSION_FIELD, Types.INTEGER);
        // Owner and dictionary references are mapped as GUID columns instead of plain varchars.
        map.addGuidColumn(OWNER_ID, OWNER_ID_FIELD);
        map.addColumn(LAST_UPDATED_BY, LAST_UPDATED_BY_FIELD, Types.VARCHAR);
        map.addColumn(LAST_UPDATED_ON, LAST_UPDATED_ON_FIELD, Types.DATE);
        map.addColumn(REALM_DEFAULT, REALM_DEFAULT_FIELD, Types.CHAR);
        map.addColumn(SYSTEM_DEFAULT, SYSTEM_DEFAULT_FIELD, Types.CHAR);
        map.addGuidColumn(DICTIONARY_ID, DICTIONARY_ID_FIELD);
        // Join data
        map.addJoin(IMS_SECTY_DOMAIN_TO_POLICY_JOIN, SECTY_DOMAIN_ID, POLICY_ID, ID, null,
                    null, HashSet.class, null, true);
        // Join to the owning security domain, limited to realm default entries
        HashMap clauses2 = new HashMap(1);
            // The one clause entry requires REALM_DEFAULT to equal the string "1".
            clauses2.put(REALM_DEFAULT, "1");
        // Links IMS_SECURITY_DOMAIN's ID to this table's OWNER_ID and collects the joined values
        // in a HashSet, with false as the final flag where the first join passes true.
        map.addJoin("IMS_SECURITY_DOMAIN", "ID", "ID",  OWNER_ID, null,
                    null , HashSet.class, clauses2, false);
        setMapData(map);
    }

    /**
     * Verify that the given policy is a PasswordPolicy
     * 
     * @param policy The policy to check.
     * @throws IllegalArgumentException if policy is not a PasswordPolicy.
     */
    private void typeCheck( ManagedPolicyDomainObject policy ) {
        // A null policy also fails this test, because instanceof is false for null, so null is
        // reported with the same IllegalArgumentException.
        if ( !(policy instanceof PasswordPolicy) ) {
            throw new IllegalArgumentException("PasswordPolicyAccess expected an PasswordPolicy but got a different type of managed policy.");
        }
    }
}
