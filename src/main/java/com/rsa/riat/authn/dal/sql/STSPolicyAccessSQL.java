package com.rsa.riat.authn.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.authn.dal.sql.AbstractAccessManagedPolicySqlBase;
import com.rsa.ims.authn.dal.sql.DataMap;
import com.rsa.ims.authn.dal.sql.ForeignKeyConstraintViolationException;
import com.rsa.ims.authn.dal.sql.JoinMap;
import com.rsa.ims.authn.dal.sql.JoinedDataMap;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.replication.ReplicatedMethod;
import com.rsa.riat.authn.dal.STSPolicy;

import java.sql.Types;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class acts as the intermediary between the Object model and
 * the Database model by having utility functions that will create
 * objects based on data from a selected set of database rows
 * 
 */
public final class STSPolicyAccessSQL extends AbstractAccessManagedPolicySqlBase<STSPolicy> implements ManagedPolicyAccess<STSPolicy>
{
    /**
     * This method filters out the system allocated policy objects and calls
     * a callback to process all policies present in the system except the
     * system allocated ones. No objects are returned.
     * 
     * @param callback
     *            callback function responsible to process the policies
     */
    public void processAllPolicyAccessDTO(IMSCallback<Collection<STSPolicy>> callback)
    {
        // Policies owned by the literal "SYSTEM" owner are excluded; all others, in every realm,
        // are passed to the callback as one collection.
        Collection<STSPolicy> allSTSPolicies = findMultiple(
            IMS_STS_POLICY, 
            Filter.not(Filter.equal(OWNER_ID, "SYSTEM")));

        // The callback is invoked exactly once, even when the collection is empty.
        callback.perform(allSTSPolicies);
    }

    /**
     * Qualified with the table name so the owner column stays unambiguous when the query also
     * touches the security domain join table.
     */
    protected String getFullyQualifiedOwnerIdColumn() {
        return IMS_STS_POLICY + "." + OWNER_ID;
    }    
    
    /**
     * Security domain to policy link table, also read by loadJoinMapData.
     */
    protected String getSdJoinTableName() {
        return IMS_SEC_DOMAIN_TO_STS_POLICY_JOIN;
    }

    protected String getTableName() {
        return IMS_STS_POLICY;
    }

	/**
     * Returns the STSPolicy with the specified Guid
     * 
     * @param guid
     *            ID of desired policy
     * @return the STSPolicy specified by the Guid
     */
	@Override
	public STSPolicy lookup(GUID guid) throws DataNotFoundException 
	{
	    // Matches on the string form of the GUID in the ID column; a null guid fails here before
	    // any query is run.
	    return (STSPolicy) find(IMS_STS_POLICY, "ID", guid.toString());
	}
	
    /**
     * Finds a collection of policies for the specified realm.
     * 
     * @param realmGuid
     *            Realm GUID to find policies for.
     * @return a Collection of STSPolicy instances.
     */
    public Collection<STSPolicy> getPoliciesForRealm(GUID realmGuid)
    {
        // Returns only policies whose owner is this realm; system-owned policies never appear
        // unless the realm GUID string equals "SYSTEM".
        return findMultiple(IMS_STS_POLICY, Filter.equal(OWNER_ID, realmGuid.toString()));
    }

	/**
	 * Searches within one realm only. A null realmGuid fails here before any query is built.
	 */
	public Collection<STSPolicy> search(GUID realmGuid, Filter filter)
	{
		// The realm restriction is ANDed with the caller's filter, so a caller's filter can never
		// widen the search beyond the realm.
		Filter f = Filter.and(Filter.equal(OWNER_ID, realmGuid.toString()), filter);		
		return findMultiple(IMS_STS_POLICY, f);
	}

    /**
     * Returns the system default STSPolicy
     * 
     * @return system default STSPolicy, or null if none is found
     */
    @Override    
    public STSPolicy getSystemDefault() throws DataNotFoundException
    {
        // Stays null when no row is flagged, so callers must check for null even though the method
        // declares DataNotFoundException.
        STSPolicy mpdo = null;

        Iterator<STSPolicy> it = find(IMS_STS_POLICY, Filter.equal("SYSTEM_DEFAULT", SYSTEM_DEFAULT_FLAG_VALUE)).iterator();
        
        // If more than one row carries the system default flag, only the first returned by the
        // query is used.
        if (it.hasNext())
        {
            // Later flagged rows, if any, are ignored without an error.
            mpdo = it.next();
        }

        return mpdo;
    }

	/**
	 * Adds a new STS Policy DTO.
	 * 
	 * @param stsPolicy
	 *            The STS Policy DTO to add.
	 * @return The new Guid associated with that policy.
	 */
    @ReplicatedMethod
	public GUID add(STSPolicy stsPolicy) throws DuplicateDataException, InvalidArgumentException
	{
		//If no guid generate a new one
		if(null == stsPolicy.getGuid())
			stsPolicy.setGuid(new IMSGUID());
		

		// A guid is assigned above before the insert, yet this stays null if addGeneric throws, so
		// the duplicate error below reports a null guid with the name.
		GUID stsPolicyGuid = null;
		try {
			// The guid returned by the insert is what the caller gets, not necessarily the local
			// one set above.
			stsPolicyGuid = addGeneric(IMS_STS_POLICY, stsPolicy);
		} catch( DuplicateDataException e ) {
		    // Rewrapped with a policy-specific message key, with the guid and name as message
		    // arguments.
		    throw new DuplicateDataException(e.getMessage(), "STS_POLICY_DUPLICATE", new Object[] { stsPolicyGuid, stsPolicy.getName() });
		} catch( ForeignKeyConstraintViolationException e ) {
            // A foreign key failure on insert means the policy refers to a row that does not
            // exist, reported as an invalid argument.
            throw new InvalidArgumentException(e.getMessage(), "STS_POLICY_INVALID_REFERENCE");
		}
		
		return stsPolicyGuid;
	}

	/**
	 * Updates an existing policy.
	 * 
	 * @param stsPolicy Data for the updated policy.
	 */
	@ReplicatedMethod (flushCache = true)
	public void update(STSPolicy stsPolicy) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException
	{		
		try {
			// Concurrent update and not-found errors from updateGeneric propagate unchanged; only
			// duplicate and foreign key errors are translated.
			updateGeneric(IMS_STS_POLICY, stsPolicy);
		} catch( DuplicateDataException e ) {
            // Unlike add, the guid is taken from the policy itself, so it appears in the message
            // even though the update failed.
            throw new DuplicateDataException(e.getMessage(), "STS_POLICY_DUPLICATE", new Object[] { stsPolicy.getGuid(), stsPolicy.getName() });
		} catch( ForeignKeyConstraintViolationException e ) {
            throw new InvalidArgumentException(e.getMessage(), "STS_POLICY_INVALID_REFERENCE");
		}
	}

	/**
	 * deletes an existing policy.
	 * 
	 * @param guid GUID for the policy to be deleted.
	 */
	@ReplicatedMethod (flushCache = true)	
	public void delete(GUID guid) throws ObjectInUseException
	{
		try
		{
		    // Deleting a policy still linked in the security domain join table violates a foreign
		    // key, which is reported below as the policy being in use.
		    deleteGeneric(IMS_STS_POLICY, guid);
		} 
		catch( ForeignKeyConstraintViolationException e )
		{
		    // Only a foreign key failure is translated. Other delete errors propagate unchanged,
		    // and a missing guid is not reported here.
		    throw new ObjectInUseException("STS policy is currently in use by a security domain.  Cannot delete.",
                    "STS_POLICY_SD_LINKED_CANNOT_DELETE");
		}
	}

	/**
	 * Column-to-field mapping used by the generic find, add and update helpers; the name is capped
	 * at 128 characters and the notes at 255.
	 */
	protected void loadMapData()
	{
	    DataMap<STSPolicy> map = new DataMap<STSPolicy>(STSPolicy.class, IMS_STS_POLICY);
	    // The ID column is the one lookup matches on and the one the join map links POLICY_ID to.
	    map.addGuidColumn("ID", "guid");
	    map.addColumn("ROW_VERSION", "rowVersion", Types.INTEGER);
        map.addColumn("LAST_UPDATED_BY", "lastUpdatedBy", Types.VARCHAR);
        map.addColumn("LAST_UPDATED_ON", "lastUpdatedOn", Types.DATE);
	    // The owner column holds either a realm GUID or the "SYSTEM" marker tested in
	    // processAllPolicyAccessDTO.
	    map.addGuidColumn(OWNER_ID, "realmGuid");
		// A name over 128 characters or notes over 255 are rejected by the checked-length columns,
		// not truncated.
		map.addCheckedLengthVarcharColumn(COL_NAME, FLD_NAME, 128, "name");
		map.addCheckedLengthVarcharColumn(COL_NOTES, FLD_NOTES, 255, "notes");
		// Both default flags are booleans stored in CHAR columns. getSystemDefault filters on
		// SYSTEM_DEFAULT.
		map.addColumn("REALM_DEFAULT", "realmDefault", Types.CHAR);
		map.addColumn("SYSTEM_DEFAULT", "systemDefault", Types.CHAR);
        // Lifetimes are stored as BIGINT and counts as INTEGER, matching the long and int values
        // of the runtime policy.
        map.addColumn(COL_MAX_TOK_LIFETIME_BEARER, FLD_MAX_TOK_LIFETIME_BEARER, Types.BIGINT);
		map.addColumn(COL_GROUP_ENABLE, FLD_GROUP_ENABLE, Types.CHAR);
		map.addColumn(COL_RENEW_COUNT, FLD_RENEW_COUNT, Types.INTEGER);
        map.addColumn(COL_MAX_TOK_LIFETIME_HOK, FLD_MAX_TOK_LIFETIME_HOK, Types.BIGINT);
        map.addColumn(COL_DELEGATION_COUNT, FLD_DELEGATION_COUNT, Types.INTEGER);

		setMapData(map);

	}

    /**
     * Maps the security domain to policy join table, linking its POLICY_ID column to the policy ID
     * and collecting linked security domain ids in a HashSet.
     */
    protected void loadJoinMapData(DataMap<STSPolicy> dMap)
    {
        JoinMap<STSPolicy> jMap = new JoinMap<STSPolicy>(SECTY_DOMAIN_ID, POLICY_ID, "ID", HashSet.class, null, true);

        JoinedDataMap<STSPolicy> map = new JoinedDataMap<STSPolicy>(IMS_SEC_DOMAIN_TO_STS_POLICY_JOIN, dMap, jMap);

        setJoinMapData(map);
    }     
	
	/**
	 * Holds either a realm GUID string or the literal "SYSTEM".
	 */
	public static final String OWNER_ID = "OWNER_ID";

	/**
	 * Compared against the SYSTEM_DEFAULT CHAR column in getSystemDefault, so it depends on how
	 * the base class turns a boolean into that column's value.
	 */
	public static final boolean SYSTEM_DEFAULT_FLAG_VALUE = true;

	/** Name of the STSPolicy table */
    public static final String IMS_STS_POLICY = "IMS_STS_POLICY";

	/**
	 * The table is IMS_SEC_DOMAIN_STS_POLICY, which is shorter than this constant's name.
	 */
	public static final String IMS_SEC_DOMAIN_TO_STS_POLICY_JOIN = "IMS_SEC_DOMAIN_STS_POLICY";
	  
	/** Security domain Id column name in join table */
	public static final String SECTY_DOMAIN_ID = "SD_ID";

	/** STS Policy Id column name in join table */
	public static final String POLICY_ID = "POLICY_ID";

	/** Field containing name */
	public static final String FLD_NAME = "name";
	/** Column holding name */
	public static final String COL_NAME = "NAME";

	/** Field containing notes */
	public static final String FLD_NOTES = "notes";
	/** Column containing notes */
	public static final String COL_NOTES = "NOTES";

	/** Field containing the maximum allowed lifetime for bearer tokens */
	public static final String FLD_MAX_TOK_LIFETIME_BEARER = "maximumTokenLifetimeForBearer";
	/** Column containing maximum allowed lifetime for bearer tokens */
	public static final String COL_MAX_TOK_LIFETIME_BEARER = "MAX_TOK_LIFETIME_BEARER";

	/** Field containing the group enablement flag allowed for tokens */
	public static final String FLD_GROUP_ENABLE = "groupEnable";
	/** Column containing group enablement flag allowed for tokens */
	public static final String COL_GROUP_ENABLE = "GROUP_ENABLE";

	/** Field containing the renew count allowed for tokens */
	public static final String FLD_RENEW_COUNT = "renewCount";
	/** Column containing  the renew count allowed for tokens */
	public static final String COL_RENEW_COUNT = "RENEW_COUNT";

	/** Field containing the maximum allowed lifetime for holder-of-key tokens */
	public static final String FLD_MAX_TOK_LIFETIME_HOK = "maximumHOKTokenLifetime";
	/** Column containing maximum allowed lifetime for holder-of-key tokens */
	public static final String COL_MAX_TOK_LIFETIME_HOK = "MAX_TOK_LIFETIME_HOK";
	
	/** Field holding number of times a delegation token may be used to mint
     * new tokens. */
    public static final String FLD_DELEGATION_COUNT = "delegationCount";
    
    /** Column containing maximum number of times a delegation token may be used to mint
     * new tokens. */
    public static final String COL_DELEGATION_COUNT = "DELEGATION_COUNT";
}
