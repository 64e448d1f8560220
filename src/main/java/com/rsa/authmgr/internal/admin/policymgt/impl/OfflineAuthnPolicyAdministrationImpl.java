package com.rsa.authmgr.internal.admin.policymgt.impl;

import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.policymgt.OfflineAuthnPolicyAdministration;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyDataObject;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess;
import com.rsa.authmgr.internal.admin.policymgt.util.AMPolicyCache;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of OfflineAuthnPolicyAdministration
 */
public class OfflineAuthnPolicyAdministrationImpl extends AdministrationBase implements OfflineAuthnPolicyAdministration
{
    /**
     * Audit Logger
     */
    private static AuditLog auditLog = AuditLogFactory.getLog(OfflineAuthnPolicyAdministrationImpl.class);

	/**
     * Trace Logging helper
     */
    private static TraceLog traceLog = TraceLog.getTraceLogger(OfflineAuthnPolicyAdministrationImpl.class);

    private PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess = null;

    /**
     * Sets the Policy-SecurityDomain association access object
     *
     * @param policySecurityDomainLinkAccess the access object
     */
    @Override
    public void setPolicySecurityDomainLinkAccess(final PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess)
    {
        this.policySecurityDomainLinkAccess = policySecurityDomainLinkAccess;
    }

    public PolicySecurityDomainLinkAccess getPolicySecurityDomainLinkAccess()
    {
        return policySecurityDomainLinkAccess;
    }

    private void checkPolicyAccess(OfflineAuthnPolicy policy, GUID realmID, String action) throws InsufficientPrivilegeException 
    {
        ResourceData resourceData;
        resourceData = new ResourceData();
        try 
        {       
	        resourceData.setAdminResource(messages[21]);
	        resourceData.setSecurityDomain(realmID);
	        boolean isAccess = authorization.checkAccess(action, resourceData);
    		if ((isAccess == false)) 
    		// Logging and exception throwing for unauthorized access
    	    {
    	    	AdminActionKey adminEvent;
    	        if (action.compareTo(messages[20]) == 0)
                {
                    adminEvent = AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_CREATE;
                }
                else if (action.compareTo(messages[14]) == 0)
                {
                    adminEvent = AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_DELETE;
                }
                else if (action.compareTo(messages[1]) == 0)
                {
                    adminEvent = AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_UPDATE;
                }
                else if (action.compareTo(messages[19]) == 0)
                {
                    adminEvent = AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_READ;
                }
                else
                {
                    adminEvent = AMAdminActionKey.INSUFFICIENT_PRIVILEGE;
                }
        	           	
                // Audit the insufficient privilege attempt
                auditLog.logAdminEvent(adminEvent,
                                       Result.FAIL,
                                       AMReasonKey.INSUFFICIENT_PRIVILEGE,
                                       policy.getSimpleDomainObjectDetails(), null);

                // Throw an exception for the caller
                throw new InsufficientPrivilegeException(messages[22], messages[18]);
            } 
        }
        catch (InsufficientPrivilegeException e) 
        {
            throw e;
        } 
    }

    private void requireRealmAccess(GUID realmId) throws InsufficientPrivilegeException 
    {
       ResourceData resourceData = new ResourceData();
       try 
       {
    	   resourceData.setAdminResource(messages[21]);
    	   resourceData.setSecurityDomain(realmId);
           if (!authorization.checkAccess((messages[19]),resourceData)) 
           {
               throw new InsufficientPrivilegeException(messages[22], messages[18]);
           }
       }
       catch (InsufficientPrivilegeException e) 
       {
           throw e;
       }
    }

    /**
     * The authentication manager cache
     */
    private AMPolicyCache policyCache;

    /**
     * The policy access object
     */
    private PolicyAccess<OfflineAuthnPolicy> policyAccess;

    /**
     * Set the authentication manager cache
     *
     * @param cache the cache component
     */
    public void setAuthenticationManagerCache(final AMPolicyCache cache)
    {
        policyCache = cache;
    }

    /**
     * Set the policy access implementation
     * <br><br>Supports IoC style setter injection
     *
     * @param policyAccess the offline auth policy access implementation
     */
    public void setOfflineAuthnPolicyAccess(final PolicyAccess<OfflineAuthnPolicy> policyAccess)
    {
        this.policyAccess = policyAccess;
    }

    public PolicyAccess<OfflineAuthnPolicy> getOfflineAuthnPolicyAccess()
    {
        return this.policyAccess;
    }

    private void validatePolicy(final OfflineAuthnPolicy policy) throws InvalidArgumentException
    {
        //first see if the policy meets validation requirements
        if (policy.getName() != null && policy.getName().length() != 0 && policy.getName().length() <= 128)
        {
            if (policy.getSecurityDomainId() == null)
            {
                throw new InvalidArgumentException(messages[32], messages[39], null);
            }

            // Nothing more to check unless offline authentication is allowed
            if (!policy.isOfflineAuthAllowed())
            {
                return;
            }

            // Validate Minimum PIN and PRN Length
            validateMinPinAndPrnLength(policy);

            // OFFLINE_AUTH_ALLOWED checks
            // Number of offline auth days needs to be greater than or equal to the warning days
            if (policy.getNumberOfOfflineAuthDays() < policy.getWarningDays())
            {
                throw new InvalidArgumentException(messages[40], messages[26], null);
            }
            boolean emergencyAccessCheckNeeded = policy.isEmergencyAccessPasscodeAllowed();
            if (!emergencyAccessCheckNeeded)
            {
                emergencyAccessCheckNeeded = policy.isEmergencyAccessTokenCodeAllowed();
                if (!emergencyAccessCheckNeeded) return;
            }
            // EMERGENCY_ACCESS_X checks
            // First check the Number of Days for code to be valid
            int numberOfDays = policy.getEmergencyAccessCodeValidDays();
            if (numberOfDays < 1 || numberOfDays > 180)
            {
                StringBuffer buf = new StringBuffer(messages[31]);
                buf.append(1);
                buf.append(messages[16]);
                buf.append(180);
                buf.append("");

                traceLog.log(Level.WARN, buf.toString());
                throw new InvalidArgumentException(buf.toString(), messages[15], null);
            }
            // Now check the number of offline auth days
            int numOfOfflineAuthDays = policy.getNumberOfOfflineAuthDays();
            if (numOfOfflineAuthDays < 1 || numOfOfflineAuthDays > 100)
            {
                StringBuffer buf = new StringBuffer(messages[30]);
                buf.append(1);
                buf.append(messages[16]);
                buf.append(100);
                buf.append("");

                traceLog.log(Level.WARN, buf.toString());
                throw new InvalidArgumentException(buf.toString(), messages[15], null);
            }
            // Now check the Warns for days
            int warningDays = policy.getWarningDays();
            if (warningDays < 1 || warningDays > 99)
            {
                StringBuffer buf = new StringBuffer(messages[25]);
                buf.append(1);
                buf.append(messages[16]);
                buf.append(99);
                buf.append("");

                traceLog.log(Level.WARN, buf.toString());
                throw new InvalidArgumentException(buf.toString(), messages[15], null);
            }

            // Number of offline auth days needs to be greater than or equal to the warn for days
            if (numOfOfflineAuthDays < warningDays)
            {
                StringBuffer buf = new StringBuffer(messages[34]);
                buf.append(messages[38]);
                buf.append(numOfOfflineAuthDays);
                buf.append(messages[27]);
                buf.append(warningDays);

                traceLog.log(Level.WARN, buf.toString());
                throw new InvalidArgumentException(buf.toString(), messages[15], null);
            }
            // Number of days for code to be valid needs to be greater than or equal to the offline auth days
            if (numberOfDays < numOfOfflineAuthDays)
            {
                StringBuffer buf = new StringBuffer(messages[41]);
                buf.append(messages[29]);
                buf.append(numberOfDays);
                buf.append(messages[28]);
                buf.append(numOfOfflineAuthDays);

                traceLog.log(Level.WARN, buf.toString());
                throw new InvalidArgumentException(buf.toString(), messages[37], null);
            }

            // Now check the Failed Authentication Limit
            int failedAuthLimit = policy.getFailedAuthLimit();
            if (failedAuthLimit < 1 || failedAuthLimit > 100)
            {
                StringBuffer buf = new StringBuffer(messages[35]);
                buf.append(1);
                buf.append(messages[16]);
                buf.append(100);
                buf.append("");

                traceLog.log(Level.WARN, buf.toString());
                throw new InvalidArgumentException(buf.toString(), messages[15], null);
            }
        }
        else
        {
            throw new InvalidArgumentException(messages[36], messages[33], null);
        }
    }

    /**
     * Validates that the specified policy meets the requirements for Min PIN, PRN Length
     *
     * @param    policy    the offline authentication policy to validate
     * @throws    InvalidArgumentException    if the policy does not meet validation requirements
     */
    private void validateMinPinAndPrnLength(OfflineAuthnPolicy policy) throws InvalidArgumentException
    {
        int minPinAndPrnLen = policy.getMinPinAndPrnLength();
        if (minPinAndPrnLen < 8 || minPinAndPrnLen > 16)
        {
            StringBuffer buf = new StringBuffer(messages[17]);
            buf.append(8);
            buf.append(messages[16]);
            buf.append(16);
            buf.append("");

            traceLog.log(Level.WARN, buf.toString());
            throw new InvalidArgumentException(buf.toString(), messages[15], null);
        }
    }

    /**
     * Clears the realm default policy marker
     *
     * @param realmId the realm
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     */
    private void clearRealmDefaultPolicy(final GUID realmId)
        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException,
               DuplicateDataException
    {
        if (realmId == null)
        {
            throw new SystemException(messages[23]);
        }

        OfflineAuthnPolicy policy = null;
        try
        {
            policy = policyAccess.getDefaultPolicyForRealm(realmId);
        }
        catch (DataNotFoundException dnfEx)
        {
            auditLog.logSystemEvent(AMSystemActionKey.LOCATE_REALM_DEFAULT_OA_POLICY,
                                    Result.FAIL,
                                    AMReasonKey.AM_OFFLINE_POLICY_REALM_DEFAULT_NOT_FOUND,
                                    realmId.toString());
            throw new SystemException((messages[24]) + realmId, dnfEx);
        }

        // Indicate that the policy no longer is the realm default and persist the update
        if (null != policy)
        {
            policy.setRealmDefault(false);
            policyAccess.update(policy);
        }

        // Invalidate realm level entries within the cache
        Collection relations = securityDomainAdministration.getRelations(realmId);
        policyCache.invalidateDomainsOfflineAuthnPolicyLinkages(relations);
    }

    /**
     * Adds a new OfflineAuthnPolicy (must be unique) and returns the id.
     *
     * @param policy the new Offline Authentication Policy
     * @return a GUID for the new policy
     * @throws DuplicateDataException if not unique
     * @throws InvalidArgumentException if one or more arguments are invalid
     */
    @Override
    public GUID add(final OfflineAuthnPolicy policy)
    throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, InvalidRuntimePolicyException
    {
        // Validate new policy
        validatePolicy(policy);
        
        boolean topLevelDomain = false;
        boolean isRealmDefault = false;
        
        // Get the parent Security Domain
        SecurityDomain sd = null;
        try {
            sd = securityDomainAdministration.trustedLookup(policy.getSecurityDomainId());
        }
        catch (DataNotFoundException dnfEx) { throw new InvalidArgumentException(dnfEx.getMessage(), messages[39]);}
        
        // Check if the user has the CREATE privilege on the policy resource for that Security Domain
        // and check if this policy is the realm default
        checkPolicyAccess(policy, policy.getSecurityDomainId(), messages[20]);
        topLevelDomain = sd.isTopLevel();
        if (!topLevelDomain)
        {
        	throw new InvalidRuntimePolicyException(messages[8], messages[3]);
        }
        isRealmDefault = policy.isRealmDefault();
        
        if (isRealmDefault)
        {
        	try
        	{
        		clearRealmDefaultPolicy(policy.getSecurityDomainId());
        	}
        	catch (ConcurrentUpdateException cuEx)
        	{
        		throw new ConcurrentUpdateException(cuEx.getMessage(), messages[2]);
        	}
        }

        GUID newId = null;
        
        try
        {
        	// Update LastModifiedBy & Date 
        	String principal = getPrincipalInSession();
        	policy.setLastUpdatedBy(principal);
        	policy.setLastUpdatedOn((new Date(System.currentTimeMillis())));
        	
            // Add the new offline auth policy
            newId = policyAccess.add(policy);
        }
        catch (DuplicateDataException ddEx)
        {
            throw new DuplicateDataException(ddEx.getMessage(), messages[42], messages[43]);
        }
        catch (InvalidArgumentException ePolicy)
        {
            throw new InvalidArgumentException(ePolicy.getMessage(), messages[15], new Object[] {
                policy.getName()
            });
        }
        // Audit success of the new policy
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_CREATE, Result.SUCCESS, null,
                               policy.getSimpleDomainObjectDetails(), null);
        return newId;
    }

    /**
     * Deletes the offline authentication policy instance specified by the argument
     *
     * @param policyId the id of the policy to delete
     * 
     * @throw DataNotFoundException policy not found
     */
    @Override
    public void delete(final GUID policyId)
    throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException
    {
        if (policyId == null)
        {
            throw new InvalidArgumentException(messages[12], messages[10]);
        }

        // Lookup the policy
        final OfflineAuthnPolicy policy;
        try
        {
            policy = policyAccess.lookup(policyId);
        }
        catch (DataNotFoundException dnfEx)
        {
            throw new DataNotFoundException(dnfEx.getMessage(), messages[6]);
        }

        // Check the delete privilege is held for the policy resource of the security domain
        // then check if this policy is the default for the realm
        checkPolicyAccess(policy, policy.getSecurityDomainId(), (messages[14]));

        // Don't allow deletion of the default
        if (policy.isRealmDefault())
        {
            throw new InvalidArgumentException(messages[11], messages[13]);
        }
        
        /**
         * Query security domain <-> policy linkage
         */
        List<GUID> affectedLinkages = getPolicySecurityDomainLinkAccess().getSecurityDomainList(policyId);
        
        // Remove the link between the policy and any security domains
        getPolicySecurityDomainLinkAccess().unLink(policyId);
        
        /**
         * Invalidate any security domain <-> policy linkage cache references to
         * the policy being deleted
         */
        if (affectedLinkages != null)
        {
        	for (final GUID domainId : affectedLinkages)
        	{
        		policyCache.invalidateSdPolicyLinkages(domainId);
        	}
        }
        
        try
        {
        	policyAccess.delete(policy);
        }
        catch (ObjectInUseException e)
        {
        	throw new ObjectInUseException(e.getMessage(), messages[9]);
        }
        

        // Purge the policy from the cache
        policyCache.invalidateRuntimePolicy(policyId);

        // Audit success
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_DELETE, Result.SUCCESS, null,
                               policy.getSimpleDomainObjectDetails(), null, getPrincipalInSession());
    }

    /**
     * Updates the offline authentication policy.
     *
     * @param policy the updated policy
     * @throws InvalidArgumentException if one or more arguments are invalid
     */
    @Override
    public void update(final OfflineAuthnPolicy policy)
    throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidRuntimePolicyException, InvalidArgumentException
    {
    	// Validate new policy
        validatePolicy(policy);
        
        // Get the persisted policy to work out if realm default status has changed
        PolicyDataObject persistedPolicy;
        try
        {
            persistedPolicy = policyAccess.lookup(policy.getId());
        }
        catch (DataNotFoundException dnfEx)
        {
            throw new DataNotFoundException(dnfEx.getMessage(), messages[6]);
        }
        
        // Check the update privilege for the policy's security domain
        checkPolicyAccess(policy, policy.getSecurityDomainId(), (messages[1]));
        
        SecurityDomain sd = null;
        try {
	        sd = securityDomainAdministration.trustedLookup(policy.getSecurityDomainId());
        }
        catch (DataNotFoundException dnfEx) { throw new InvalidArgumentException(dnfEx.getMessage(), messages[6]);}
        //Runtime policies only allowed at realm level
        if (!sd.isTopLevel()) 
		{
			throw new InvalidRuntimePolicyException(messages[8], messages[3]);
		}
        
        // If they're trying to slide an existing policy into another realm, reject the update
        if ((persistedPolicy.getSecurityDomainId() != null || policy.getSecurityDomainId() != null)
            && persistedPolicy.getSecurityDomainId().equals(policy.getSecurityDomainId()) == false) 
        {
        	auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_UPDATE, Result.FAIL, AMReasonKey.AM_OFFLINE_AUTHN_POLICY_INVALID_ARG,
                    policy.getSimpleDomainObjectDetails(), null);
        	throw new InvalidArgumentException(messages[5], messages[7]);
        }
        
        boolean wasRealmDefault = persistedPolicy.isRealmDefault();
        
        // If this policy was marked realm default then the update must also be
        if (wasRealmDefault && !policy.isRealmDefault())
        {
        	auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_UPDATE, Result.FAIL, AMReasonKey.AM_OFFLINE_AUTHN_POLICY_INVALID_ARG,
                    policy.getSimpleDomainObjectDetails(), null);
        	throw new InvalidArgumentException(messages[0], messages[4]);
        }
        
        if (!persistedPolicy.isRealmDefault() && policy.isRealmDefault()) 
        {
        	clearRealmDefaultPolicy(persistedPolicy.getSecurityDomainId());
        }

        String principal = getPrincipalInSession();
        policy.setLastUpdatedBy(principal);

        policy.setLastUpdatedOn(new Date(System.currentTimeMillis()));
        try
        {
        	policyAccess.update(policy);
        }
        catch (ConcurrentUpdateException e) 
        {
        	auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_UPDATE, Result.FAIL, AMReasonKey.AM_OFFLINE_AUTHN_POLICY_CANNOT_UPDATE_CONCURRENTLY,
                    policy.getSimpleDomainObjectDetails(), null);
        	throw new ConcurrentUpdateException(e.getMessage(), messages[2]);
        }
        
        // Invalidate the cached runtime policy
        policyCache.invalidateRuntimePolicy(policy.getId());
        
        // Audit success
        auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_UPDATE, Result.SUCCESS, null,
                               policy.getSimpleDomainObjectDetails(), null, getPrincipalInSession());
    }
    
	@Override
	public OfflineAuthnPolicy lookupProxy(GUID id) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
	{
		return lookup(id);
	}

    /**
     * Runtime lookup of an offline auth policy by GUID
     *
     * @param id the guid id to find an offline auth policy with
     * @return A OfflineAuthnPolicy instance that has the specified GUID
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException if no policy has the specified GUID
     * @throws InvalidArgumentException
     *
     */
    @Override
    public OfflineAuthnPolicy lookup(final GUID id) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
    {
        if ((null == id) || (null == id.getId()))
        {
            auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_READ, Result.FAIL,
                                   AMReasonKey.AM_OFFLINE_AUTHN_POLICY_INVALID_ARG, null, null);
            throw new InvalidArgumentException(messages[48], messages[47]);
        }

        final OfflineAuthnPolicy policy;
        try
        {	
        	policy = policyAccess.lookup(id);
        }
        catch (DataNotFoundException dnfEx)
        {
            throw new DataNotFoundException(dnfEx.getMessage(), messages[6]);
        }

        //	check lookup access for the policy's realm
        boolean allowed = checkAccessForPolicyLookup(policy.getRealmGuid());
        if (!allowed)
        {
            throw new InsufficientPrivilegeException(messages[18]);
        }

        return policy;
    }
    
	/**
     * Runtime search for offline authentication policies within the
     * specified SecurityDomain
     *
     * @param domainId the id of the SecurityDomain within which all search activity is performed
     * @param filter Search condition
     * @param maxResults maximum results to return, all results if maxResults is set to <= 0
     * 
     * @return array of matching OfflineAuthnPolicy, or null if the search returned no collection
     * 
     * @throw DataNotFoundException
     */
    @Override
    public OfflineAuthnPolicy[] search(final GUID domainId, final Filter filter, final int maxResults)
	throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
	{
    	OfflineAuthnPolicy[] results = null;

    	if (null == filter) 
    	{
			auditLog.logAdminEvent(AMAdminActionKey.AUTHMGR_OFFLINE_AUTHN_POLICY_READ, Result.FAIL,
			                    AMReasonKey.AM_OFFLINE_AUTHN_POLICY_INVALID_ARG, null, null);
			throw new InvalidArgumentException(messages[45], messages[46]);
		}

        if ( (domainId == null) || (domainId.getId() == null) )
        {
            throw new InvalidArgumentException(messages[44], messages[47]);
        }
        
		try 
		{
	        securityDomainAdministration.trustedLookup(domainId);
		}
		catch (DataNotFoundException dnfEx) 
		{
			throw new InvalidArgumentException(dnfEx.getMessage(), messages[39]);
		}
		
		//	verify realm only policy admins can access
		requireRealmAccess(domainId);
        
		Collection runtimePolicies = policyAccess.search(domainId, filter, maxResults);

        if (runtimePolicies == null)
        {
        	results = null;
        }
        else
        {
        	int size = (maxResults > 0) ? (maxResults < runtimePolicies.size()) ? maxResults : runtimePolicies.size() : runtimePolicies.size();

        	results = new OfflineAuthnPolicy[size];
    		Iterator iterator = runtimePolicies.iterator();
    		for (int count = 0; count < size; count++)
    		{
    			results[count] = (OfflineAuthnPolicy) iterator.next();
    		}
        }

        return results;
	}

    @Override
    protected String getAdminResource()
    {
        return null;
    }

    @Override
    protected AuditLog getAuditLogger()
    {
        return auditLog;
    }



    private static String decodeString(char[] cs)
    {
        for (int i = 0, len = cs.length; i < len; i++)
        {
            cs[i] ^= keys[i % keys.length];
        }
        return (new String(cs)).intern();
    }
    private static char[] toDecodeBuffer(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length < 2)
        {
            cs[0] ^= 0x3f;
        }
        return cs;
    }
    private static final int[]     keys = { 0x44, 0x9, 0xb, 0x9, 0x3f };
    private static final String[]  messages = {
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer("")),
        decodeString(toDecodeBuffer(""))
    };
}
