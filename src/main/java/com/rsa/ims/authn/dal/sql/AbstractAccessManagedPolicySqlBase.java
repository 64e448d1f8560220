package com.rsa.ims.authn.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.common.IMSCallback;

import java.util.Collection;
import java.util.Iterator;

/**
 * Base for policy tables that can be assigned to a security domain, falling back to the realm's
 * default policy when no assignment exists.
 */
public abstract class AbstractAccessManagedPolicySqlBase<T extends ManagedPolicyDomainObject> extends AbstractAccessSqlBase {

	protected static final String IMS_SECTY_DOMAIN_JOIN = "IMS_SECURITY_DOMAIN";
	/**
	 * Unqualified, so the filter visitor prefixes it with the table name passed to find.
	 */
	protected static final String REALM_DEFAULT_COLUMN = "REALM_DEFAULT";
	protected static final String SYSTEM_DEFAULT_COLUMN = "SYSTEM_DEFAULT";
	
	protected abstract String getTableName();
	protected abstract String getFullyQualifiedOwnerIdColumn();
	/**
	 * Names the join that searchJoin uses to find policies assigned to a security domain.
	 */
	protected abstract String getSdJoinTableName();

	protected AbstractAccessManagedPolicySqlBase() {
		super();
		// super() has already run loadMapData, so getMapData() holds the subclass's map here. An
		// override of loadJoinMapData runs before the subclass's own field initializers, so it
		// must not read them.
		loadJoinMapData(getMapData());
	}

	/**
	 * Subclasses that give their security domain join apart from the data map add it here with
	 * {@link #setJoinMapData(JoinedDataMap)}; the default adds nothing.
	 */
	protected void loadJoinMapData(DataMap<T> dMap) {
	}

	/**
	 * Adds the join to the data map, so that lookups by security domain can use it.
	 */
	protected void setJoinMapData(JoinedDataMap<T> joinedDataMap) {
		// getMapData() is null until loadMapData has called setMapData, so this must run after it.
		getMapData().addJoinMap(joinedDataMap.getJoinTableName(), joinedDataMap.getJoinMap());
	}

	/**
	 * Hands every policy not owned by the system, from every realm, to the callback as one
	 * collection.
	 */
	public void processAllPolicyAccessDTO(IMSCallback<Collection<T>> callback) {
		// OWNER_ID is unqualified and gets the table prefix from the filter visitor. In SQL a NULL
		// owner makes NOT (OWNER_ID = ?) unknown, so such rows are left out as well.
		callback.perform(findMultiple(getTableName(), Filter.not(Filter.equal("OWNER_ID", "SYSTEM"))));
	}
	
	/**
	 * Returns a Managed Policy for the specified security domain, or the default policy for the realm
	 * of the security domain if no policy is assigned to the security domain.
	 * @param securityDomainGuid the guid of the security domain to check for policies
	 * @return a Managed Policy
	 * @throws DataNotFoundException if no policy is found for the security domain and no realm default policy is available.
	 */	
	public T getPolicyForSecurityDomainOrRealmDefault(GUID securityDomainGuid)
		throws DataNotFoundException {
		
		T authPolicy = null;
				
		// A null or empty result both mean no assignment; lookup failures are folded into null by
		// lookupPolicyForSecurityDomain.
		Collection policies = lookupPolicyForSecurityDomain(securityDomainGuid);
		
		if (policies != null && !policies.isEmpty()) {
			// Only the first assigned policy is used; any further policies in the collection are
			// ignored.
			authPolicy = (T) policies.iterator().next();
		}
		else {
			// if no security domain policy, return the realm default for the security domain
			authPolicy = getRealmDefaultPolicyForSecurityDomain(securityDomainGuid);
		}
		
		// Guards against a null policy reaching the caller, so this method either returns a policy
		// or throws.
		if (authPolicy == null) {
			throw new DataNotFoundException("Data not found:", "DATA_NOT_FOUND");
		}
		
		return authPolicy;
	}
	
	/**
	 * Returns a Managed Policy for the specified security domain, or null if the security domain has no
	 * policy assigned to it.
	 */
	public T getPolicyForSecurityDomain(GUID securityDomainGuid) {
		T authPolicy = null;
				
		Collection policies = lookupPolicyForSecurityDomain(securityDomainGuid);
		
		if (policies != null && !policies.isEmpty()) {
			// Returns null rather than throwing when nothing is assigned, unlike
			// getPolicyForSecurityDomainOrRealmDefault.
			authPolicy = (T) policies.iterator().next();
		}
				
		return authPolicy;
	}
	
	/*
	 * Runs a query across the join table to find the Managed Policy assigned to the specified security domain.
	 */
	private Collection lookupPolicyForSecurityDomain(GUID securityDomainGuid) {
		// A null securityDomainGuid throws NullPointerException at toString; only
		// DataNotFoundException is caught.
		Collection policies = null;
		
		try {
			// The security domain guid is the join key; a DataNotFoundException here yields null
			// instead of an empty collection.
			policies = (Collection) searchJoin(getSdJoinTableName(), securityDomainGuid.toString());
		}
		catch (DataNotFoundException e) {
			// ignore & return null
		}
		
		return policies;
	}
	
	/**
	 * Returns the default policy for a realm (the policy with a "Realm Default" value of true)
	 * @param realm the realm for which to return the default
	 * @return the default policy for the realm
	 * @throws DataNotFoundException if the realm does not have a default policy
	 */
	public T getDefaultPolicyForRealm(GUID realm) throws DataNotFoundException {
		
		// Matches rows owned by the realm with the realm default flag set; the owner column is
		// table-qualified for the filter visitor.
		Filter filter = Filter.and(
				Filter.equal(getFullyQualifiedOwnerIdColumn(), realm.toString()), 
		 		Filter.equal(REALM_DEFAULT_COLUMN, true));
		
		Collection defaultPolicies = find(getTableName(), filter);
		
		// Exactly one row is required: zero or several realm defaults both raise
		// DataNotFoundException.
		if (defaultPolicies != null && defaultPolicies.size() == 1) {
			return (T) defaultPolicies.iterator().next();
		}
		else {
			throw new DataNotFoundException("Data not found", "DATA_NOT_FOUND");
		}
	}
	
	/**
	 * Throws if the security domain has no realm id or the realm has no single default policy.
	 */
	private T getRealmDefaultPolicyForSecurityDomain(GUID securityDomainGuid) throws DataNotFoundException {
		// look up the realm
		GUID realm = getRealmId(securityDomainGuid);
		
		// A DataNotFoundException from getRealmId or from the default lookup passes straight to
		// the caller.
		return getDefaultPolicyForRealm(realm);
				
	}
		

	/**
	 * Returns the first policy of this table flagged as system default, or null when none is.
	 */
	public T getSystemDefault() throws DataNotFoundException
	{
		// Unlike getDefaultPolicyForRealm, several flagged rows are not an error: the first one
		// the search returns is used.
		Iterator policies = find(getTableName(), Filter.equal(SYSTEM_DEFAULT_COLUMN, Boolean.TRUE)).iterator();
		return policies.hasNext() ? (T) policies.next() : null;
	}
}
