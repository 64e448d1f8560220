/*
 * Stores and queries security questions policies in the IMS_AUTHN_QUES_POLICY table through the
 * generic find, add, update and delete helpers of AbstractAccessManagedPolicySqlBase. loadMapData
 * tells the base class how table columns map to SecurityQuestionsPolicy properties and how the
 * security domain join table links to a policy. The table name hooks feed those helpers as well.
 * Realm-scoped queries filter on the owner column holding the realm GUID's string form. Database
 * constraint failures during writes are turned into the domain exceptions declared by
 * SecurityQuestionsPolicyAccess, each with a message key.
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
import com.rsa.ims.authn.dal.SecurityQuestionsPolicy;
import com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess;
import com.rsa.ims.common.IMSGUID;

import java.sql.Types;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public final class SecurityQuestionsPolicyAccessSql extends AbstractAccessManagedPolicySqlBase implements SecurityQuestionsPolicyAccess {

  // join table info
  public static final String IMS_SECTY_DOMAIN_TO_POLICY_JOIN = "IMS_SEC_DOMAIN_LCK_POLICY";

  // field constants
  public static final String FLD_ID = "guid";
  /**
   * COL_ constants name table columns and FLD_ constants name the matching SecurityQuestionsPolicy
   * properties; loadMapData pairs them.
   */
  public static final String COL_ID = "ID";
  public static final String FLD_ROW_VERSION = "rowVersion";
  public static final String COL_LAST_UPDATED_BY = "LAST_UPDATED_BY";
  public static final String FLD_LAST_UPDATED_BY = "lastUpdatedBy";
  public static final String COL_LAST_UPDATED_ON = "LAST_UPDATED_ON";
  public static final String FLD_LAST_UPDATED_ON = "lastUpdatedOn";
  public static final String COL_OWNER_ID = "OWNER_ID";
  public static final String FLD_OWNER_ID = "realmGuid";
  public static final String COL_SYSTEM_DEFAULT = "SYSTEM_DEFAULT";
  public static final String FLD_SYSTEM_DEFAULT = "systemDefault";
  public static final String COL_NAME = "NAME";
  public static final String FLD_NAME = "name";
  public static final String COL_NOTES = "NOTES";
  public static final String FLD_NOTES = "notes";
  public static final String COL_ANSWERS_REQUIRED_REGISTRATION = "ANSWERS_REQUIRED_REGISTRATION";
  public static final String FLD_ANSWERS_REQUIRED_REGISTRATION = "answersRequiredForRegistration";
  public static final String COL_ANSWERS_REQUIRED_AUTHN = "ANSWERS_REQUIRED_AUTHN";
  public static final String FLD_ANSWERS_REQUIRED_AUTHN = "answersRequiredForAuthentication";
 
  // fixed fields
  public static final boolean SYSTEM_DEFAULT_FLAG_VALUE = true; // identifies a record as the system
                                                                      // default physical record.
  
  // join column constants
  public static final String SECTY_DOMAIN_ID = "SD_ID";
  /**
   * Columns of the security domain join table: SD_ID holds the domain and POLICY_ID refers to this
   * table's ID column, as wired up in loadMapData.
   */
  public static final String POLICY_ID = "POLICY_ID";
  public static final String TOPLEVEL_ID = "TOPLEVEL_ID";

  private static final String IMS_QUES_POLICY = "IMS_AUTHN_QUES_POLICY";

  /**
   * Prefixes the owner column with this table's name, for the base class to use in its queries.
   */
  protected String getFullyQualifiedOwnerIdColumn() {
    return IMS_QUES_POLICY + "." + COL_OWNER_ID;
  }

  protected String getSdJoinTableName() {
    return IMS_SECTY_DOMAIN_TO_POLICY_JOIN;
  }

  protected String getTableName() {
    return IMS_QUES_POLICY;
  }

  /**
   * @see com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess#lookup(com.rsa.common.GUID)
   */
  public ManagedPolicyDomainObject lookup(GUID parGuid) throws DataNotFoundException {
    // Matches the ID column against the GUID's string form; a null GUID fails here with
    // NullPointerException.
    return (SecurityQuestionsPolicy) find(IMS_QUES_POLICY, COL_ID, parGuid.toString());
  }

  /**
   * @see com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess#getPoliciesForRealm(com.rsa.common.GUID)
   */
  public Collection getPoliciesForRealm(GUID parRealmGuid) {
    // Selects every policy whose OWNER_ID equals the realm GUID's string form.
    Filter filter = Filter.equal(COL_OWNER_ID, parRealmGuid.toString());
    
    return findMultiple(IMS_QUES_POLICY, filter);
  }

  /**
   * @see com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess#search(com.rsa.common.GUID,com.rsa.common.search.Filter)
   */
  public Collection search(GUID parRealmGuid, Filter parFilter) {
    Filter realmFilter = Filter.equal(COL_OWNER_ID, parRealmGuid.toString());
    // The caller's filter is ANDed with the realm filter, so results are limited to the given
    // realm's rows.
    Filter rootFilter = Filter.and(realmFilter, parFilter);
    return findMultiple(IMS_QUES_POLICY, rootFilter);
  }

  /**
   * @see com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess#getSysDefaultSecurityQuestionsPolicy()
   */
  public ManagedPolicyDomainObject getSysDefaultSecurityQuestionsPolicy() throws DataNotFoundException {
    //Return the first system default security questions policy found, or null if there is none.
    Filter sysDefault = Filter.equal(COL_SYSTEM_DEFAULT, SYSTEM_DEFAULT_FLAG_VALUE);
    ManagedPolicyDomainObject  sysDefaultPolicy = null;
    // If several rows carry the system default flag, which one is returned depends on the
    // iteration order of the collection find returns.
    Collection policies = find(IMS_QUES_POLICY, sysDefault);
    Iterator iter = policies.iterator();
    if (iter.hasNext()) {
        sysDefaultPolicy = (ManagedPolicyDomainObject)iter.next();
    }
    return sysDefaultPolicy;
  }

  /**
   * @see com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess#add(com.rsa.ims.authn.dal.ManagedPolicyDomainObject)
   */
  public GUID add(ManagedPolicyDomainObject parPolicy) throws DuplicateDataException, InvalidArgumentException {
    // Rejecting other policy types here means the cast on the next line cannot fail.
    typeCheck(parPolicy);        
    SecurityQuestionsPolicy policy = (SecurityQuestionsPolicy)parPolicy;
    // Every add assigns a fresh IMSGUID, overwriting any GUID the caller had set.
    policy.setGuid(new IMSGUID());
    
    GUID newGuid = null;

    try {      
      newGuid = addGeneric(IMS_QUES_POLICY, policy);
    } catch (DuplicateDataException e) {
      // Keeps the original message and adds a message key plus arguments for display.
      throw new DuplicateDataException(e.getMessage(), "LOCKOUT_POLICY_DUPLICATE",
                                                       new Object[] {newGuid, policy.getName()});
    } catch (ForeignKeyConstraintViolationException fkcve) {
      // A foreign-key failure on insert means the policy refers to a row that does not exist, so
      // it is reported as an invalid argument.
      throw new InvalidArgumentException(fkcve.getMessage(), "LOCKOUT_POLICY_INVALID_REFERENCE");
    }
    return newGuid;
  }

  /**
   * @see com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess#update(com.rsa.ims.authn.dal.ManagedPolicyDomainObject)
   */
  public void update(ManagedPolicyDomainObject parPolicy) throws ConcurrentUpdateException,
                                                                 DataNotFoundException,
                                                                 DuplicateDataException,
                                                                 InvalidArgumentException
  {
    typeCheck(parPolicy);
    try {
      // Unlike add, update keeps the GUID already on the policy to find the row.
      updateGeneric(IMS_QUES_POLICY, (SecurityQuestionsPolicy)parPolicy);
    } catch (DuplicateDataException e) {
      throw new DuplicateDataException(e.getMessage(), "LOCKOUT_POLICY_DUPLICATE",
                                                       new Object[] { parPolicy.getGuid(), parPolicy.getName()});
    } catch (ForeignKeyConstraintViolationException fkcve) {
      throw new InvalidArgumentException(fkcve.getMessage(), "LOCKOUT_POLICY_INVALID_REFERENCE");
    }
  }

  /**
   * @see com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess#delete(com.rsa.common.GUID)
   */
  public void delete(GUID parGuid) throws ObjectInUseException {
    try {
      deleteGeneric(IMS_QUES_POLICY, parGuid);
    } catch (ForeignKeyConstraintViolationException fkcve) {
      // A foreign-key failure on delete is reported as the policy still being linked to a security
      // domain through the join table.
      throw new ObjectInUseException("Lockout policy is currently in use by a security domain.  Cannot delete.",
                                     "LOCKOUT_POLICY_SD_LINKED_CANNOT_DELETE");
    }
  }

  /**
   * Each addColumn call pairs a column, a property and its JDBC type, and the owner column is
   * registered as a GUID column.
   */
  protected void loadMapData() {
	  DataMap map = new DataMap(SecurityQuestionsPolicy.class, IMS_QUES_POLICY);
	    map.addColumn("ROW_VERSION", FLD_ROW_VERSION, Types.INTEGER);
	    map.addColumn(COL_LAST_UPDATED_BY, FLD_LAST_UPDATED_BY, Types.VARCHAR);
	    map.addColumn(COL_LAST_UPDATED_ON, FLD_LAST_UPDATED_ON, Types.DATE);
	    map.addGuidColumn(COL_OWNER_ID, FLD_OWNER_ID);
	    // The boolean system default flag lives in a CHAR column;
	    // getSysDefaultSecurityQuestionsPolicy filters it against SYSTEM_DEFAULT_FLAG_VALUE.
	    map.addColumn(COL_SYSTEM_DEFAULT, FLD_SYSTEM_DEFAULT, Types.CHAR);
	    // Name and notes are registered with length checks of 128 and 255 characters.
	    map.addCheckedLengthVarcharColumn(COL_NAME, FLD_NAME, 128, FLD_NAME);
	    map.addCheckedLengthVarcharColumn(COL_NOTES, FLD_NOTES, 255, FLD_NOTES);
	    	    
	    map.addColumn(COL_ANSWERS_REQUIRED_REGISTRATION, FLD_ANSWERS_REQUIRED_REGISTRATION, Types.INTEGER);
	    map.addColumn(COL_ANSWERS_REQUIRED_AUTHN, FLD_ANSWERS_REQUIRED_AUTHN, Types.INTEGER);
	    
	    // Join table for security domains
	    map.addJoin(IMS_SECTY_DOMAIN_TO_POLICY_JOIN, SECTY_DOMAIN_ID, POLICY_ID, COL_ID, null, null, HashSet.class, null, true);

	    // The map takes effect only once it is handed to the base class here.
	    setMapData(map);
  }

  /**
   * Rejects any other kind of managed policy with IllegalArgumentException before add or update
   * casts it.
   */
  private void typeCheck(ManagedPolicyDomainObject parPolicy) {
    if (!(parPolicy instanceof SecurityQuestionsPolicy)) {
      throw new IllegalArgumentException("SecurityQuestionsPolicyAccess expected an SecurityQuestionsPolicy but got a different type of managed policy.");
    }
  }
}
