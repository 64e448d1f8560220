package com.rsa.ims.admin.impl;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.And;
import com.rsa.common.search.Empty;
import com.rsa.common.search.Equal;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Not;
import com.rsa.common.search.Or;
import com.rsa.common.search.Simple;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityQuestion;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.LISGUID;
import com.rsa.ims.common.NISGUID;
import com.rsa.ims.common.SQLGUID;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.security.SecurityContext;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class PrincipalAdministrationImpl implements PrincipalAdministration, ConfigurationChangeListener, IMSStartStopListener {

    private static final AuditLog AUDIT_LOG;
    
    private SecurityDomainAdministration securityDomainAdmin;
    private SystemISPrincipalAccess principalSQLDAO;
    private IdentitySourceAdministration idsrcAdmin;	

    private LockoutPolicyAdministration lockoutPolicyAdministration;
    private PasswordHandler passwordHandler;
    
	private boolean multiplesAcrossISAllowed = false;
	private int maxBatchSize = 50;
    
    private ConfigurationAccessAction<Boolean> multiplesAcrossISAllowedAction;
    private ConfigurationAccessAction<Integer> maxBatchSizeAction;

	
	/**
     * Looks up a principal, either registered in the system identity source or
     * read from its external identity source.
     * 
     * @param isGuid identity source guid, resolved from the principal guid type if null
     * @param principalGuid principal guid
     * @param isRuntime runtime lookup flag
     * @param includeAttributes includeAttributes as fetch type param
     * @param attributeMask attributes to load, or null
     * @return the principal
     * @throws DataNotFoundException if the principal is not found
     */
    public Principal trustedLookup(GUID isGuid, GUID principalGuid, boolean isRuntime, boolean includeAttributes, String[] attributeMask) throws UnexpectedDataStoreException, DataNotFoundException 
    {
    	
    	// Resolve the identity source from the type of the principal guid
    	if (isGuid == null)
    	{
    		// With no identity source given, the source is derived from the principal GUID's type.
    		// A GUID of any other type leaves isGuid null for the rest of the lookup.
    		if (principalGuid instanceof DNGUID)
    		{
    			isGuid = idsrcAdmin.trustedGetIdentitySourceWithDN((DNGUID)principalGuid);
    		}
            else if (principalGuid instanceof NISGUID)
            {
                isGuid = idsrcAdmin.trustedGetNISIdentitySource();
            }
            else if (principalGuid instanceof LISGUID)
            {
                isGuid = idsrcAdmin.trustedGetLocalOSIdentitySource();
            }
    		else if (principalGuid instanceof SQLGUID)
            isGuid = getExtSQLIDS();
    	}

    	// A non-null IMS GUID means the principal is registered in the system identity source and
    	// is loaded from there. Otherwise it is read from its external source.
    	GUID imsGuid = getIMSGUID(isGuid, principalGuid);
    	// A null mask stays null. A given mask is widened with the attributes the lookup itself
    	// depends on.
    	if (attributeMask!=null)
    		attributeMask = fillRequiredAttrs(attributeMask);
  	    try {
      	      if (imsGuid!=null)
      	          return loadRegisteredPrincipal(isGuid, imsGuid, isRuntime, includeAttributes, attributeMask);
      	       
              IdentitySource is = idsrcAdmin.trustedLookup(isGuid);
              
              PrincipalAccessDTO principalAccessDto = loadAccessDTO(is, principalGuid, includeAttributes);
              // A user moved in an LDAP directory may already be registered under another DN. When
              // one is found, the registered record is returned instead of an unregistered
              // conversion.
              if (is.isLDAP() && is.isLdapUserMoveEnabled()) {
                  imsGuid = checkForMovedLDAPUser(principalAccessDto,is);
                  if (imsGuid!=null) {
                      //found a moved guid
                      return loadRegisteredPrincipal(isGuid, imsGuid, isRuntime, includeAttributes, attributeMask);
                  }
              }
              IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
              return convertPrincipal(null,
                      principalAccessDto, is, systemIS);
          } catch (InvalidArgumentException e) {
              // Argument errors are reported as "not found". The original message and key are kept
              // only when both are present; otherwise a generic key is used.
              if (e.getMessage()!=null && e.getMessageKey()!=null) {
                  throw new DataNotFoundException(e.getMessage(), e.getMessageKey(), e);
              } else {
                  throw new DataNotFoundException("An unexpected error occurred while reading principal data", "PRINCIPAL_UNEXPECTED_ERROR", e);
              }
          } catch (ConcurrentUpdateException e) {
              // A row-version conflict while recording the move is also reported as "not found".
              // Repeating the lookup may succeed.
              throw new DataNotFoundException("Detected user move in DIT, but failed to update principal data due to " +
                      "ConcurrentUpdateException. Repeat operation to try update again.",
                          "CONCURRENT_UPDATE_ROW_VERSION");  
          }

    }

    public void trustedUnregisterAllExternalPrincipals(GUID identitySource)
    	throws InvalidArgumentException, UnexpectedDataStoreException, ObjectInUseException, DataNotFoundException 
    {

		IdentitySource is = idsrcAdmin.trustedLookup(identitySource);
		// Internal sources are rejected before any cache is flushed or any row is deleted.
		if (is.isInternal())
			throw new InvalidArgumentException("Identity Source specified must not be internal", "INTERNAL_IS_GUID_NOT_ALLOWED");
			
		flushCaches();
		principalSQLDAO.deleteAllExternalPrincipalData(identitySource);
    }
    
    public boolean isCertDNUnique(GUID identitySourceGuid, String certDN,
            GUID principalGuid) throws UnexpectedDataStoreException,
            DataNotFoundException
    {
        IdentitySource identitySource = idsrcAdmin.trustedLookup(identitySourceGuid);
        return principalSQLDAO.isCertDNUnique(identitySource, certDN,
                principalGuid);
    }

    /**
     * Appends the five required attributes after the caller's, so a name the caller already listed
     * appears twice. Only the first ENABLED_FOR_RBA is swapped for AUTHENTICATOR_BIT_FLAGS. For
     * example, {"A","ENABLED_FOR_RBA"} becomes {"A","AUTHENTICATOR_BIT_FLAGS"} followed by the
     * five required names, seven entries in all. Null input returns null.
     */
    private String[] fillRequiredAttrs(String[] attributeMask)
    {
    	// Make sure that we have the necessary attributes
      	final String[] REQUIRED_ATTRS = {
      			"EXPIRE_LOCKOUT_DATE",
      			"REGISTRATION_FLAG",
      			"OWNER_ID",
      			"IDENTITY_SOURCE",
      			"IDENTITY_SOURCE_KEY"
      	};
    	String[] adjustedAttributeMask = null;
    	if (attributeMask!=null)
    	{
    		adjustedAttributeMask = new String[attributeMask.length +REQUIRED_ATTRS.length];
    		System.arraycopy(attributeMask, 0, adjustedAttributeMask, 0, attributeMask.length);
    		System.arraycopy(REQUIRED_ATTRS, 0, adjustedAttributeMask, attributeMask.length, REQUIRED_ATTRS.length);
    		for (int i=0; i < adjustedAttributeMask.length; i++)
    		{
    			if ("ENABLED_FOR_RBA".equals(adjustedAttributeMask[i]))
    			{
    				adjustedAttributeMask[i] = "AUTHENTICATOR_BIT_FLAGS";
    				break;
    			}
    		}
    		
    		return adjustedAttributeMask;
    	}
    	else 
    	{
    		return adjustedAttributeMask; 
    	}

    }
    
    private void checkforMultipleUsersWithSameUserid(final String userId, final GUID identitySource,
            final GUID realmGUID)
            throws DuplicateDataException,
            DataNotFoundException
    {

        try {
            // Runs as system so the search covers every identity source and security domain
            // regardless of the caller's privileges.
            SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
				public Object run() throws Exception
				{
					
					// When multiples across sources are not allowed, the search is capped at one
					// result per identity source. Otherwise at most one match is fetched, from the
					// given source only.
					int idsrcCount = idsrcAdmin.trustedGetIdentitySources().length;
					List<PrincipalDataAccessDTO> sameNamers;
					
	                if (!isMultiplePrincipalAcrossSourcesAllowed()) {
	                	//check across all idsrcs
	                	sameNamers = principalSQLDAO.searchPrincipalData(
	                            Filter.equal("LOGINUID", userId), idsrcCount, null);
	                } 
	                else{
	                	//check only in current idsrc
	                	sameNamers = principalSQLDAO.searchPrincipalData(
	                            Filter.and(Filter.equal("IDENTITY_SRC_ID", identitySource), Filter.equal("LOGINUID", userId)), 1, null);	                	
	                }
	                
	                
	                
    				for (PrincipalDataAccessDTO p : sameNamers)
    				{
    					// Only a same-named principal whose owner lies under the same realm root
    					// counts as a duplicate.
    					if (realmGUID.equals(
    							securityDomainAdmin.getSecurityDomainRootId(new IMSGUID(p.getOwnerId())))) 
    					{
							IdentitySource pis = idsrcAdmin.trustedLookup(new IMSGUID(p.getIdentitySourceId()));
							Filter filter = null;
							if (pis.isLDAP())
								filter = Filter.equal("DN", p.getIdentitySourceKey());
							else if (pis.isNIS())
								filter = Filter.equal("uid", p.getIdentitySourceKey());
							else if(pis.isLocalIS())
							    filter = Filter.equal("ID", p.getIdentitySourceKey());

							// For LDAP, NIS and local OS sources, a record whose key no longer
							// resolves in the source is treated as orphaned: it is deleted and
							// skipped. Records from any other source type always count as
							// duplicates.
							if (filter!=null)
							{
								List<PrincipalAccessDTO> prins = getPrincipalAccess(pis).
									searchPrincipal(pis, false, filter, 1, null);
								
								if (prins == null || prins.size() < 1)
								{
									// Orphaned - delete it
									trustedDeleteOrphanedPrincipal(p.getGuid(), pis);
									continue;
								}

							}
								
	                            throw new DuplicateDataException(
	                                    "Principal with userid already exists:"
	                                            + userId, "PRINCIPAL_USERID_EXISTS_IN_REALM", userId);

    					}
                    }

					return null;
				}
			});
        }catch (DuplicateDataException e) {
            throw e;
        }catch (UnexpectedDataStoreException e) {
            throw e;
        }catch (DataNotFoundException e) {
            throw e;
        }catch (Exception e) {
        	AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new SystemException(e);
        }
    }


    
    /**
     * Caches are flushed after the reset so cached principals do not keep the old answers.
     */
    public void resetSecurityQuestionsAnswers(SecurityQuestion[] secQuestions) throws UnexpectedDataStoreException {
    	
    	principalSQLDAO.resetSecurityQuestionAnswers(secQuestions);
    	flushCaches();
    }
    
    public boolean trustedCheckPrincipalInLinkedIS(GUID principalGuid) throws DataNotFoundException, InvalidArgumentException
    {
    	// Returns true when the principal has no identity source. It returns false only when its
    	// source has no security domain.
    	boolean validLinkedPrincipal = true;
    	Principal principal = trustedRuntimeLookup(principalGuid);
    	GUID identitySouceGuid = principal.getIdentitySource();
        if (identitySouceGuid!=null) {
            IdentitySource is = lookupIdentitySource(identitySouceGuid);
            GUID isSDGuid = is.getSecurityDomainGuid();
            if(isSDGuid==null){
            	validLinkedPrincipal = false;
            }
    	}
        return validLinkedPrincipal;
     }
    
    public boolean passwordMatches(String algorithm, int saltSize, String oldPassword, Principal p) throws InvalidArgumentException, 
    		DataNotFoundException, InsufficientPrivilegeException
    {

        boolean matches = false;
        // A matching password does not touch the failure count here. A mismatch records a login
        // failure under the lockout policy of the principal's security domain.
        if (passwordHandler.compare(oldPassword, p.getPassword(), saltSize))
        {
        	matches = true;
        	
        }
        else
        {
        	RuntimeLockoutPolicy lockoutPolicy =
        	lockoutPolicyAdministration.lookupBySecurityDomain(p.getSecurityDomain());
        	trustedRecordLoginFailure(
        			p.getGuid(),
                    lockoutPolicy.isEnableUserLockout(),
                    lockoutPolicy.getMaxFailedAttempts(),
                    lockoutPolicy.getFailedAttemptIntervalSec(),
                    new Date(System.currentTimeMillis() + lockoutPolicy.getAutoUnlockIntervalSec() * 1000L),
                    false
            );        	

        }
        return matches;
    }    
    
	public void setEventRegister(IMSEventRegister eventRegister)
	{
		eventRegister.registerForEvent(this, IMSContainerRunningEvent.class, null);
		// These section names must match the ones tested in onApplicationEvent, or changes to them
		// are ignored.
		eventRegister.registerForEvent(this, ConfigurationChangeEvent.class, "ims.admin.max_batch_size");              
		eventRegister.registerForEvent(this, ConfigurationChangeEvent.class, "ims.authentication.user.allow_multiples_across");              
	}

	public void onApplicationEvent(IMSEvent event)
	{
		boolean matchMaxBatchSize = false;
		boolean matchAllowMultiples = false;
		
		// The container-running event loads both settings once at startup. Later change events
		// reload only the section that changed.
		if (event instanceof IMSContainerRunningEvent)
		{
            matchMaxBatchSize = true;
            matchAllowMultiples = true;
		}
		else if (event instanceof ConfigurationChangeEvent)
		{
			ConfigurationChangeEvent changeEvent = (ConfigurationChangeEvent)event;
            matchMaxBatchSize = changeEvent.matchesSection("ims.admin.max_batch_size");
            matchAllowMultiples = changeEvent.matchesSection("ims.authentication.user.allow_multiples_across");
		}
		
		if (!matchMaxBatchSize && !matchAllowMultiples)
			return;
		
		// Until the access actions are set, the defaults false and 50 stay in effect.
		synchronized(this)
		{
			if (matchAllowMultiples && multiplesAcrossISAllowedAction!=null)
		  		multiplesAcrossISAllowed = (Boolean) SecurityContext.doAsSystem(multiplesAcrossISAllowedAction);
			if (matchMaxBatchSize && maxBatchSizeAction!=null)
				maxBatchSize = (Integer) SecurityContext.doAsSystem(maxBatchSizeAction);
		}
		
	}

	/**
	 * Returns the first local OS source found, or null if there is none.
	 */
	private IdentitySource getLocalOsIdentitySource(){
        IdentitySource[] allIdentitySources = idsrcAdmin.trustedGetIdentitySources();
        for(IdentitySource identitySource:allIdentitySources){
            if(identitySource.isLocalIS()){
                return identitySource;
            }
        }
        return null;
    }
    
  /*----------- Filter Visitor that rewrites lockout filters ----------*/    
    class FilterSpecial extends AbstractFilterVisitor {
        private final Filter filter;

        /** A Stack for temporarily holding state */
        private final Stack<Object> stack = new Stack<Object>();
        
        FilterSpecial(Filter aFilter) {
            // The visitor leaves exactly one filter on the stack for the whole tree. The
            // constructor takes that filter as the rewritten result.
            aFilter.accept (this);
            filter = (Filter) stack.pop();            
        }

        @Override
        public Object visitFilter(Filter f) {
          // A value that is a Filter, Simple or Empty goes back on the stack; any other value is
          // dropped.
          Object value = stack.pop();
          if(value instanceof Filter) {
            stack.push(value);
          }
          else if(value instanceof Simple || value instanceof Empty){
        	  stack.push(f);  
          }
          return f;
      }
        
        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitAnd(com.rsa.common.search.And)
         */
        @Override
        public Object visitAnd(And and) {
            // The operands are popped in reverse order of pushing, so the rebuilt And and Or hold
            // their operands swapped.
            Filter filter1 = (Filter) stack.pop();
            Filter filter2 = (Filter) stack.pop();
            stack.push(Filter.and(filter1, filter2));
            return and;
        }

        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitOr(com.rsa.common.search.Or)
         */
        @Override
        public Object visitOr(Or or) {
            Filter filter1 = (Filter) stack.pop();
            Filter filter2 = (Filter) stack.pop();
            stack.push(Filter.or(filter1, filter2));
            return or;
        }

        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitNot(com.rsa.common.search.Not)
         */
        @Override
        public Object visitNot(Not not) {
            stack.push(Filter.not((Filter) stack.pop()));
            return not;
        }

        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitEmpty(com.rsa.common.search.Empty)
         */
        @Override
        public Object visitEmpty(Empty empty) {
            stack.push(empty);
            return empty;
        }

        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitSimple(com.rsa.common.search.Simple)
         */
        public Object visitSimple(Simple simple) {
        	// Only an equality test on LOCKOUT_FLAG is rewritten, because the stored flag can
        	// outlive an expired lockout.
        	if (simple.attr.equalsIgnoreCase("LOCKOUT_FLAG") &&  simple.type instanceof Equal)
        	{
        		if (simple.value instanceof Boolean)
        		{
        			boolean value = ((Boolean)simple.value).booleanValue();
        			Filter lockoutFilter = Filter.equal(simple.attr, value);
        			// True matches a set flag whose expiry is in the future or absent. False also
        			// matches a set flag whose expiry has passed. Both compare against the time
        			// the filter was built, so a retained filter grows stale.
        			if (value)
        			{
        				// if true then expires_lockout_date greater than current or null
        		    	lockoutFilter = Filter.and(lockoutFilter, Filter.or(
        		    			Filter.greater("EXPIRE_LOCKOUT_DATE", new Date()), 
        		    			Filter.not(Filter.present("EXPIRE_LOCKOUT_DATE"))
        		    			));
        			}
        			else
        			{
        				// if false then also match lockouts whose expires_lockout_date has passed
        		    	lockoutFilter = Filter.or(lockoutFilter ,Filter.less("EXPIRE_LOCKOUT_DATE", new Date()));
        			}
        			
        			stack.push(lockoutFilter);
        		}
        	}
        	else
        		stack.push(simple);
        	
            return simple;
        }        

        public Filter getFilter() {
            return filter;
        }
        
        @Override
        public String toString(){
            return FilterPrinter.toString(this.filter);
        }
    }

    /**
     * Sorts update attributes into the categories that authorization checks. Names are compared
     * case-sensitively, and any attribute not listed sets nonHelpdeskMods.
     */
    static class UpdateModsAuthzTracker {
      
        boolean nonHelpdeskMods = false;
        boolean lockoutMods = false;
        boolean passwordChanged = false;
        boolean enableChanged = false;
        boolean rbaStatusChanged=false;

        void recordModification(Modification mod){
            String attrName = mod.getName();

            
            if (attrName.equals("ENABLE_FLAG")) {
                enableChanged = true;
            } else if (attrName.equals("LOCKOUT_FLAG")) {
                lockoutMods = true;
            } else if (attrName.equals("EMERGENCY_LOCKOUT_FLAG")) {
                lockoutMods = true;
            } else if (attrName.equals("ENABLED_FOR_RBA")) {
                rbaStatusChanged = true;
            } else if (attrName.equals("CHANGE_PASSWORD_FLAG")) {
                passwordChanged = true;
            } else if (attrName.equals("PASSWORD")) {
                passwordChanged = true;
            } else {
                nonHelpdeskMods = true;
            }
        }

    }
	
}
