/*
 * Stores lockout policies in the IMS_AUTHN_LOCKOUT_POLICY table, each row mapped to a
 * LockoutPolicy object. loadMapData builds the column-to-field map and two joins and registers it
 * with setMapData. The lookup, search, add, update and delete methods pass the table name to the
 * inherited helpers find, findMultiple, addGeneric, updateGeneric and deleteGeneric. Realm scoping
 * is done by filtering on OWNER_ID. Duplicate and foreign-key failures from those helpers are
 * rethrown as domain exceptions with lockout-specific message keys.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.LockoutPolicy;
import com.rsa.ims.authn.dal.LockoutPolicyAccess;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.common.IMSGUID;

import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class LockoutPolicyAccessSql
  extends AbstractAccessManagedPolicySqlBase
  implements LockoutPolicyAccess {
  /**
   * The name of the join table for the many-to-many join.
   */
  public static final String IMS_SECTY_DOMAIN_TO_POLICY_JOIN = "IMS_SEC_DOMAIN_LCK_POLICY";

  // column and field names
  public static final String FLD_ID = "guid";
  /**
   * Each COL_ constant names a database column and its FLD_ partner names the LockoutPolicy field
   * that loadMapData pairs it with.
   */
  public static final String COL_ID = "ID";
  /**
   * No COL_ constant exists for the row version; loadMapData names the ROW_VERSION column with a
   * literal.
   */
  public static final String FLD_ROW_VERSION = "rowVersion";
  // internal column & field names - inherited generic
  public static final String COL_LAST_UPDATED_BY = "LAST_UPDATED_BY";
  public static final String FLD_LAST_UPDATED_BY = "lastUpdatedBy";
  public static final String COL_LAST_UPDATED_ON = "LAST_UPDATED_ON";
  public static final String FLD_LAST_UPDATED_ON = "lastUpdatedOn";
  public static final String COL_OWNER_ID = "OWNER_ID";
  public static final String FLD_OWNER_ID = "realmGuid";
  public static final String COL_REALM_DEFAULT = "REALM_DEFAULT";
  public static final String FLD_REALM_DEFAULT = "realmDefault";
  public static final String COL_SYSTEM_DEFAULT = "SYSTEM_DEFAULT";
  public static final String FLD_SYSTEM_DEFAULT = "systemDefault";
  public static final String COL_NAME = "NAME";
  public static final String FLD_NAME = "name";
  public static final String COL_NOTES = "NOTES";
  public static final String FLD_NOTES = "notes";
  // internal column & field names - specific
  public static final String COL_ENABLE_LOCKOUT = "ENABLE_LOCKOUT";
  public static final String FLD_ENABLE_LOCKOUT = "enableUserLockout";
  public static final String COL_MAX_ATTEMPTS = "MAX_ATTEMPTS";
  public static final String FLD_MAX_ATTEMPTS = "maxFailedAttempts";
  public static final String COL_FAILURE_WINDOW_SEC = "FAILURE_WINDOW_SEC";
  public static final String FLD_FAILURE_WINDOW_SEC = "failedAttemptIntervalSec";
  public static final String COL_REQUIRE_ADMIN_UNLOCK = "REQUIRE_ADMIN_UNLOCK";
  public static final String FLD_REQUIRE_ADMIN_UNLOCK = "requireAdminUnlock";
  public static final String COL_LOCKOUT_DURATION_SEC = "LOCKOUT_DURATION_SEC";
  /**
   * The column and field names need not match: LOCKOUT_DURATION_SEC is paired with
   * autoUnlockIntervalSec, and FAILURE_WINDOW_SEC with failedAttemptIntervalSec.
   */
  public static final String FLD_LOCKOUT_DURATION_SEC = "autoUnlockIntervalSec";

  /**
   * RDBMS representation of the boolean flag indicating a system default
   * lockout policy.
   */
  public static final boolean SYSTEM_DEFAULT_FLAG_VALUE = true;
  /**
   * The SD ID join field name.
   */
  public static final String SECTY_DOMAIN_ID = "SD_ID";
  /**
   * The POLICY ID join field name.
   */
  public static final String POLICY_ID = "POLICY_ID";
  /**
   * The lookup table name field name.
   */
  public static final String TOPLEVEL_ID = "TOPLEVEL_ID";
  /**
   * The name of the lockout policy table.
   */
  private static final String IMS_LOCKOUT_POLICY = "IMS_AUTHN_LOCKOUT_POLICY";

  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.sql.AbstractAccessManagedPolicySqlBase#getTableName()
   */
  @Override
  protected String getTableName() {
    return IMS_LOCKOUT_POLICY;
  }
  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.sql.AbstractAccessManagedPolicySqlBase#getSdJoinTableName
   * ()
   */
  @Override
  protected String getSdJoinTableName() {
    return IMS_SECTY_DOMAIN_TO_POLICY_JOIN;
  }
  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.sql.AbstractAccessManagedPolicySqlBase#getFullyQualifiedOwnerIdColumn
   * ()
   */
  @Override
  protected String getFullyQualifiedOwnerIdColumn() {
    // Qualified with the table name, giving IMS_AUTHN_LOCKOUT_POLICY.OWNER_ID.
    return IMS_LOCKOUT_POLICY + "." + COL_OWNER_ID;
  }
  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.LockoutPolicyAccess#lookup(com.rsa.common.GUID)
   */
  public ManagedPolicyDomainObject lookup(final GUID guid)
      throws DataNotFoundException {
    // A null guid fails here with a NullPointerException, since toString is called before find.
    return (LockoutPolicy) find(IMS_LOCKOUT_POLICY, COL_ID, guid.toString());
  }
  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.LockoutPolicyAccess#getPoliciesForRealm(com.rsa.
   * common.GUID)
   */
  public Collection getPoliciesForRealm(final GUID realmGuid) {
    // Matches policies whose OWNER_ID column equals the realm GUID's string form.
    return findMultiple(IMS_LOCKOUT_POLICY,
                        Filter.equal(LockoutPolicyAccessSql.COL_OWNER_ID, realmGuid.toString()));
  }
  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.LockoutPolicyAccess#search(com.rsa.common.GUID
   * , com.rsa.common.search.Filter)
   */
  public Collection search(final GUID realmGuid,
                           final Filter filter) {
    // The caller's filter is ANDed with the owner condition, so it can only narrow results within
    // the realm, never reach other realms.
    return findMultiple(IMS_LOCKOUT_POLICY,
                        Filter.and(Filter.equal(LockoutPolicyAccessSql.COL_OWNER_ID,
                                                realmGuid.toString()),
                                   filter));
  }
  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.LockoutPolicyAccess#getSysDefaultLockoutPolicy
   * ()
   */
  public ManagedPolicyDomainObject getSysDefaultLockoutPolicy()
      throws DataNotFoundException {
    ManagedPolicyDomainObject lockoutPolicy = null;
    // Filters on SYSTEM_DEFAULT equal to the boolean true held in SYSTEM_DEFAULT_FLAG_VALUE.
    final Collection sysDefClctn =
        find(IMS_LOCKOUT_POLICY,
             Filter.equal(LockoutPolicyAccessSql.COL_SYSTEM_DEFAULT,
                          LockoutPolicyAccessSql.SYSTEM_DEFAULT_FLAG_VALUE));
    // Takes only the first element and breaks; if several rows are flagged, which one is returned
    // depends on the order of the collection from find.
    for (Iterator clctnItr = sysDefClctn.iterator(); clctnItr.hasNext();) {
      lockoutPolicy = (ManagedPolicyDomainObject) clctnItr.next();
      break;
    }
    // Stays null when no row is flagged as system default.
    return lockoutPolicy;
  }
  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.LockoutPolicyAccess#add(com.rsa.ims.authn.dal
   * .ManagedPolicyDomainObject)
   */
  public GUID add(final ManagedPolicyDomainObject policy)
      throws DuplicateDataException,
      InvalidArgumentException {
    // Runs before the cast below, so a wrong policy type raises IllegalArgumentException rather
    // than ClassCastException.
    typeCheck(policy);
    LockoutPolicy lckPolicy = (LockoutPolicy) policy;
    // Any guid already on the passed policy is replaced, and the caller's object is changed in
    // place.
    lckPolicy.setGuid(new IMSGUID()); // get a new guid
    GUID theGuid = null;
    try {
      theGuid = addGeneric(IMS_LOCKOUT_POLICY, lckPolicy);
    } catch (DuplicateDataException e) {
      throw new DuplicateDataException(e.getMessage(),
                                       "LOCKOUT_POLICY_DUPLICATE",
                                       new Object[] { theGuid,
        lckPolicy.getName() });
    } catch (ForeignKeyConstraintViolationException e) {
      // A foreign-key violation, such as an owner reference that matches no row, is reported as an
      // invalid argument.
      throw new InvalidArgumentException(e.getMessage(), "LOCKOUT_POLICY_INVALID_REFERENCE");
    }
    return theGuid;
  }
  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.LockoutPolicyAccess#update(com.rsa.ims.authn.dal
   * .ManagedPolicyDomainObject)
   */
  public void update(final ManagedPolicyDomainObject policy)
      throws ConcurrentUpdateException,
      DataNotFoundException,
      DuplicateDataException,
      InvalidArgumentException {
    typeCheck(policy);
    try {
      // Unlike add, the policy keeps its existing guid, which is also the one reported in the
      // duplicate error below.
      updateGeneric(IMS_LOCKOUT_POLICY, (LockoutPolicy) policy);
    } catch (DuplicateDataException e) {
      throw new DuplicateDataException(e.getMessage(),
                                       "LOCKOUT_POLICY_DUPLICATE",
                                       new Object[] { policy.getGuid(),
        policy.getName() });
    } catch (ForeignKeyConstraintViolationException e) {
      throw new InvalidArgumentException(e.getMessage(), "LOCKOUT_POLICY_INVALID_REFERENCE");
    }
  }
  /*
   * (non-Javadoc)
   * @see
   * com.rsa.ims.authn.dal.LockoutPolicyAccess#delete(com.rsa.common.GUID)
   */
  public void delete(final GUID guid)
      throws ObjectInUseException {
    try {
      // A foreign-key violation on delete is treated as the policy still being linked to a
      // security domain.
      deleteGeneric(IMS_LOCKOUT_POLICY, guid);
    } catch (ForeignKeyConstraintViolationException e) {
      throw new ObjectInUseException("Lockout policy is currently "
          + "in use by a security domain.  Cannot delete.",
                                     "LOCKOUT_POLICY_SD_LINKED_CANNOT_DELETE");
    }
  }
  /*
   * (non-Javadoc)
   * @see com.rsa.ims.authn.dal.sql.AbstractAccessManagedPolicySqlBase#loadMapData()
   */
  @Override
  protected void loadMapData() {
    // The map is rebuilt from scratch on each call and only takes effect once setMapData is
    // reached at the end.
    final DataMap map = new DataMap(LockoutPolicy.class, IMS_LOCKOUT_POLICY);

    // add the D.O. to table mem fields
    map.addColumn("ROW_VERSION", FLD_ROW_VERSION, Types.INTEGER);
    map.addColumn(COL_LAST_UPDATED_BY, FLD_LAST_UPDATED_BY,
                  Types.VARCHAR);
    map.addColumn(COL_LAST_UPDATED_ON, FLD_LAST_UPDATED_ON,
                  Types.DATE);
    map.addGuidColumn(COL_OWNER_ID, FLD_OWNER_ID);
    map.addColumn(COL_REALM_DEFAULT, FLD_REALM_DEFAULT, Types.CHAR);
    map.addColumn(COL_SYSTEM_DEFAULT, FLD_SYSTEM_DEFAULT, Types.CHAR);
    // NAME is capped at 128 characters and NOTES at 255.
    map.addCheckedLengthVarcharColumn(COL_NAME, FLD_NAME, 128, FLD_NAME);
    map.addCheckedLengthVarcharColumn(COL_NOTES, FLD_NOTES, 255, FLD_NOTES);
    map.addColumn(COL_ENABLE_LOCKOUT, FLD_ENABLE_LOCKOUT, Types.CHAR);
    map.addColumn(COL_MAX_ATTEMPTS, FLD_MAX_ATTEMPTS, Types.INTEGER);
    map.addColumn(COL_FAILURE_WINDOW_SEC, FLD_FAILURE_WINDOW_SEC,
                  Types.BIGINT);
    map.addColumn(COL_REQUIRE_ADMIN_UNLOCK, FLD_REQUIRE_ADMIN_UNLOCK,
                  Types.CHAR);
    map.addColumn(COL_LOCKOUT_DURATION_SEC, FLD_LOCKOUT_DURATION_SEC,
                  Types.BIGINT);

    // joined tables
    // one-to-many: the join table can hold multiple entries
    // for the same policy
    map.addJoin(IMS_SECTY_DOMAIN_TO_POLICY_JOIN, SECTY_DOMAIN_ID, POLICY_ID, COL_ID, null,
                null, HashSet.class, null, true);
    // join to the owning realm's default security domain
    final HashMap sdJoinTableConditions = new HashMap(1);
    // Restricts the security-domain join to rows whose REALM_DEFAULT column holds the string "1";
    // the map is sized for this single condition.
    sdJoinTableConditions.put(COL_REALM_DEFAULT, "1");
    map.addJoin("IMS_SECURITY_DOMAIN", COL_ID,
                COL_ID, COL_OWNER_ID, null, null, HashSet.class,
                sdJoinTableConditions, false);
    setMapData(map);
  }
  /**
   * Perform a quick type check.
   *
   * @param dobj
   *            The managed policy to verify
   */
  private void typeCheck(final ManagedPolicyDomainObject dobj) {
    // Any other ManagedPolicyDomainObject subtype is rejected, and so is null, because instanceof
    // is false for null.
    if (!(dobj instanceof LockoutPolicy)) {
      throw new IllegalArgumentException("LockoutPolicyAccess expected an "
          + "LockoutPolicy but got a different type of managed policy.");
    }
  }
}
