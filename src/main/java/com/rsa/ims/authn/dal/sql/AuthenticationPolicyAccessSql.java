/*
 * Maps authentication policies to the IMS_AUTHN_POLICY table and serves the policy access
 * interface on top of the shared SQL helpers. loadMapData runs during base construction and
 * declares the columns plus two joins: the security domain to policy link table, and a join
 * through IMS_SECURITY_DOMAIN limited to realm default rows. Lookups and security domain
 * resolution come from the inherited helpers. add, update and delete first check the policy type,
 * then translate duplicate and foreign key failures into errors carrying policy-specific message
 * keys.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.StringSearchType;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.AuthenticationPolicy;
import com.rsa.ims.authn.dal.AuthenticationPolicyAccess;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The base class is extended without a type argument, so inherited lookups return plain objects
 * that callers must cast to AuthenticationPolicy.
 */
public final class AuthenticationPolicyAccessSql extends AbstractAccessManagedPolicySqlBase 
	implements AuthenticationPolicyAccess {

	// Column and field names
	public static final String ID = "ID";
	/**
	 * Each *_FIELD constant names the AuthenticationPolicy property that loadMapData pairs with
	 * the column constant beside it, for example POLICY_LEVEL with securityLevel.
	 */
	public static final String ID_FIELD = "guid";
	public static final String SECURITY_LEVEL_FIELD = "securityLevel";
	public static final String SECURITY_LEVEL = "POLICY_LEVEL";
	public static final String POLICY_EXPRESSION_FIELD = "policyExpression";
	public static final String POLICY_EXPRESSION = "EXPRS";
	public static final String NOTES_FIELD = "notes";
	public static final String NOTES = "NOTES";
	public static final String REALM_DEFAULT_FIELD = "realmDefault";
	public static final String REALM_DEFAULT = "REALM_DEFAULT";
	public static final String ROW_VERSION_FIELD = "rowVersion";
	public static final String ROW_VERSION = "ROW_VERSION";
	public static final String OWNER_ID_FIELD = "realmGuid";
	public static final String OWNER_ID = "OWNER_ID";
	public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
	public static final String LAST_UPDATED_BY_FIELD = "lastUpdatedBy";
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	public static final String LAST_UPDATED_ON_FIELD = "lastUpdatedOn";
	public static final String AUTH_POLICY_FIELD = "authPolicy";	
	public static final String SYSTEM_DEFAULT = "SYSTEM_DEFAULT";
	public static final String SYSTEM_DEFAULT_FIELD = "systemDefault";
	
	// Other DB meta strings
	public static final String IMS_SECTY_DOMAIN_TO_POLICY_JOIN = "IMS_SEC_DOMAIN_AUTHN_POLICY";
	/**
	 * SD_ID and POLICY_ID are the two columns of the security domain to policy link table named
	 * just above.
	 */
	public static final String SECTY_DOMAIN_ID = "SD_ID";
	public static final String POLICY_ID = "POLICY_ID";
	public static final String TOPLEVEL_ID = "TOPLEVEL_ID";
	public static final boolean SYSTEM_DEFAULT_FLAG_VALUE = true;
	
	protected final static String IMS_AUTHN_POLICY = "IMS_AUTHN_POLICY";

	// Trace log
	private static TraceLog tracelog = TraceLog.getTraceLogger(AuthenticationPolicyAccessSql.class);

	/**
	 * The guid is matched as a string against the ID column; a missing row raises
	 * DataNotFoundException from the finder.
	 */
	public ManagedPolicyDomainObject lookup(final GUID guid)
			throws DataNotFoundException {
		return (AuthenticationPolicy)(find(IMS_AUTHN_POLICY, ID, guid.toString()));
	}

	/**
	 * The realm's policies are copied into a new list and sorted by their natural order, so the
	 * elements must be Comparable; a realm with no policies yields an empty list.
	 */
	public Collection getPoliciesForRealm(GUID realmId) {
		Collection c = findMultiple(IMS_AUTHN_POLICY,
				Filter.equal(OWNER_ID, realmId.toString()));
		
		final ArrayList retVal = new ArrayList(c);
		Collections.sort(retVal);
		return retVal;
	}
	
	/**
	 * Not supported for authentication policies.
	 * @throws UnsupportedOperationException always
	 */
	public Collection searchByName(GUID realm, StringSearchType type, String name) {
		throw new UnsupportedOperationException("Search by name not possible for authentication policies.");
	}
	
	/**
	 * Not supported for authentication policies.
	 * @throws UnsupportedOperationException always
	 */
	public Collection search(GUID realm, Filter filter) {
		throw new UnsupportedOperationException("Search by name not possible for authentication policies.");
	}

	/**
	 * Qualified with the table name, giving IMS_AUTHN_POLICY.OWNER_ID, so the owner condition in
	 * the inherited realm default lookup names its column without ambiguity.
	 */
	protected String getFullyQualifiedOwnerIdColumn() {
		return IMS_AUTHN_POLICY + '.' + OWNER_ID;
	}
	
	/**
	 * Must match the join table registered first in loadMapData, because the inherited security
	 * domain lookup searches the join under this name.
	 */
	protected String getSdJoinTableName() {
		return IMS_SECTY_DOMAIN_TO_POLICY_JOIN;
	}
	
	protected String getTableName() {
		return IMS_AUTHN_POLICY;
	}
	
	/**
	 * Returns a Collection of all the System Default Policies defined in the system.
	 * @return a Collection of System Default Authentication Policies
	 * @throws DataNotFoundException if no System Default Authentication Policies are found
	 */
	public Collection getSysDefaultAuthenticationPolicies()
		throws DataNotFoundException {
		
		// Unlike the inherited getSystemDefault, which returns the first match or null, this
		// returns every system default policy and throws when there is none.
		Collection policy = findMultiple(IMS_AUTHN_POLICY, 
				Filter.equal(SYSTEM_DEFAULT, SYSTEM_DEFAULT_FLAG_VALUE));
			
		if (policy != null && !policy.isEmpty()) {
				
			return policy;		
		}
		else {
			if(tracelog.isEnabled(Level.INFO)) {
				tracelog.log(Level.INFO, "System default AuthenticationPolicy not found");
			}	
			throw new DataNotFoundException("Data not found:", "DATA_NOT_FOUND");
		} 
	}
		
	public GUID add(final ManagedPolicyDomainObject domainObject)
			throws DuplicateDataException, InvalidArgumentException {

		typeCheck(domainObject);

		// The new guid is created before the insert so it can be reported in the duplicate error
		// as well as set on the caller's object.
		final IMSGUID psId = new IMSGUID();
		AuthenticationPolicy as = (AuthenticationPolicy) domainObject;
		as.setGuid(psId);

		final Object key;
		try {
			key = addGeneric(IMS_AUTHN_POLICY, as);
		} catch (DuplicateDataException e) {
			// The duplicate error carries the new guid and the security level as text, for example
			// {guid, "3"}.
			throw new DuplicateDataException(e.getMessage(),
					"AUTH_POLICY_DUPLICATE", 
					new Object [] {psId, Integer.toString(as.getSecurityLevel())});
		} catch (ForeignKeyConstraintViolationException e) {
			// A foreign key violation on insert means the policy refers to a row that does not
			// exist, so it is reported as an invalid argument.
			throw new InvalidArgumentException(e.getMessage(), "AUTHN_POLICY_INVALID_REFERENCE");
		}
		return (GUID) key;		
	}

	public void update(final ManagedPolicyDomainObject domainObject)
			throws DataNotFoundException, ConcurrentUpdateException,
			DuplicateDataException, InvalidArgumentException {
		
		typeCheck(domainObject);
		
		try {
			// The policy keeps its own guid, which is also what the duplicate error below reports.
			updateGeneric(IMS_AUTHN_POLICY, (AuthenticationPolicy)domainObject);
		} catch (DuplicateDataException e) {
			throw new DuplicateDataException(e.getMessage(),
					"AUTH_POLICY_DUPLICATE", 
					new Object [] {domainObject.getGuid(), 
						Integer.toString(((AuthenticationPolicy) domainObject).getSecurityLevel())});
		} catch (ForeignKeyConstraintViolationException e) {
			throw new InvalidArgumentException(e.getMessage(), "AUTHN_POLICY_INVALID_REFERENCE");
		}
	}

	public void delete(final GUID id) throws ObjectInUseException {
		try {
			deleteGeneric(IMS_AUTHN_POLICY, id);
		} catch (ForeignKeyConstraintViolationException e) {
			// The foreign key failure is reported as the policy still being linked to a security
			// domain.
			throw new ObjectInUseException("Authentication policy is currently in use by a security domain.  Cannot delete.", "AUTHN_POLICY_SD_LINKED_CANNOT_DELETE");
		}
	}

	/**
	 * Runs from the base constructor, before init, so the map it registers is the one every JDBC
	 * helper is built around.
	 */
	protected void loadMapData() {
		
		DataMap dataMap = new DataMap(AuthenticationPolicy.class, IMS_AUTHN_POLICY);

		// Column SQL types are declared explicitly.
		dataMap.addColumn(SECURITY_LEVEL, SECURITY_LEVEL_FIELD, Types.INTEGER);
		// The expression is limited to 512 characters and notes to 255, with the last argument
		// naming the field in the length error.
		dataMap.addCheckedLengthVarcharColumn(POLICY_EXPRESSION, POLICY_EXPRESSION_FIELD, 512, "policy expression");
		dataMap.addCheckedLengthVarcharColumn(NOTES, NOTES_FIELD, 255, "notes");
		// Both default flags are stored as CHAR columns, and the join restriction below matches
		// the flag value "1".
		dataMap.addColumn(REALM_DEFAULT, REALM_DEFAULT_FIELD, Types.CHAR);		
		dataMap.addColumn(ROW_VERSION, ROW_VERSION_FIELD, Types.INTEGER);
		dataMap.addGuidColumn(OWNER_ID, OWNER_ID_FIELD);
		dataMap.addColumn( LAST_UPDATED_BY, LAST_UPDATED_BY_FIELD, Types.VARCHAR);
		dataMap.addColumn( LAST_UPDATED_ON, LAST_UPDATED_ON_FIELD, Types.DATE);
		dataMap.addColumn( SYSTEM_DEFAULT, SYSTEM_DEFAULT_FIELD, Types.CHAR);
		
		// join to security domain and security domain realm (for realm default) to 
		// get the AuthenticationPolicy associated with the security domain(s)
		dataMap.addJoin(IMS_SECTY_DOMAIN_TO_POLICY_JOIN, SECTY_DOMAIN_ID,
				POLICY_ID, ID, AUTH_POLICY_FIELD, null, HashSet.class, null, true);
				
		// The single restriction limits the IMS_SECURITY_DOMAIN join to policies whose
		// REALM_DEFAULT is "1", so it can only reach a realm's default policy.
		HashMap restrictions = new HashMap(1);
		restrictions.put(REALM_DEFAULT_COLUMN, "1");
		dataMap.addJoin(IMS_SECTY_DOMAIN_JOIN, ID, TOPLEVEL_ID, OWNER_ID,
				AUTH_POLICY_FIELD, null, HashSet.class, restrictions, false);
		

		// Without this call the map stays null, and the base constructor's join setup and init
		// would both read null.
		setMapData(dataMap);
		
	}
		
	/**
	 * Rejects any other kind of managed policy before the casts in add and update; a null policy
	 * fails instanceof and is rejected the same way.
	 */
	private void typeCheck(ManagedPolicyDomainObject policy) {
		if( !(policy instanceof AuthenticationPolicy) ) {
			throw new IllegalArgumentException("AuthenticationPolicyAccess expected an AuthenticationPolicy" +
									" but got a different type of managed policy.");
		}
	}
}
