/*
 * Implements principal administration over a system SQL store and per-identity-source stores,
 * which are either LDAP or SQL. The private search validates its arguments, keeps only visible
 * security domains and converts the caller's logical filter into a physical filter for each
 * identity source. It then runs the internal filter against the system store, where an anonymous
 * InstanceFilter re-checks each system record in its backing identity source and collects
 * converted principals by GUID. The authzCheck variants turn access denials into an audit entry
 * plus InsufficientPrivilegeException, FilterSpecial rewrites lockout terms, and the validate
 * methods enforce required attributes on add and update.
 */
package com.rsa.ims.admin.impl;
import com.rsa.command.SessionSubjectResolver;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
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
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.ldap.LDAPDN;
import com.rsa.ims.common.search.FilterAttributes;
import com.rsa.ims.common.search.FilterCloner;
import com.rsa.ims.common.search.FilterPhysical;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.security.SecurityContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;

/**
 * Collaborators are held in fields, some assigned through the setters below. search keeps its
 * working maps in locals, so concurrent searches share only these collaborators.
 */
public class PrincipalAdministrationImpl implements PrincipalAdministration {

	private SecurityDomainAdministration securityDomainAdmin;
	private Authorization authz;
	private AttributeDefinitionAdministration attributeDefAdmin;
	/**
	 * getPrincipalAccess picks this DAO for identity sources that are not SQL.
	 */
	private PrincipalAccess principalLDAPDAO;
	/**
	 * Serves SQL identity sources, null sources, the system-store search in search and the
	 * registration count.
	 */
	private SystemISPrincipalAccess principalSQLDAO;
	private SessionSubjectResolver sessionSubjectResolver;
	
	// Access to other admin managers
	private IdentitySourceAdministration idsrcAdmin;
	private AuthenticatorAdministration authnAdmin;
	
	/**
	 * The three caches are only assigned here, through setCache, setRuntimeCache and setDaCache.
	 */
	private IMSCacheManager adminCache;
	private IMSCacheManager runtimeCache;
	private IMSCacheManager daCache;

	/**
	 * Records permission failures, audit events for admin actions, and the system warning for
	 * principals whose identity source cannot be found.
	 */
	private final AuditLog auditLog =
		AuditLogFactory.getLog(PrincipalAdministrationImpl.class);

	/**
	 * Stays null until setSecurityQuestionsHelper is called.
	 */
	private SecurityQuestionsHelper securityQuestionsHelper = null;
	
	/**
	 * Searches the principals of a security domain that match both the
	 * identity source filter and the internal (system store) filter.
	 */
	private Principal[] search(GUID securityDomain, boolean caseInsensitive,
							   Filter filter, Filter internalFilter, boolean returnForest,
							   int maxResults, String[] requestedAttributes)
	throws InvalidArgumentException, DataNotFoundException {
		// Arguments are checked in this order, each with its own error code. An empty internal
		// filter is refused, so the system-store search is always narrowed by more than the
		// owner-domain terms.
		if (maxResults <= 0) {
			throw new InvalidArgumentException(
				"Search limit must be greater than zero.",
				"SEARCH_INVALID_LIMIT");
		}
		if (securityDomain == null) {
			throw new InvalidArgumentException(
				"Security domain required for principal search",
				"SEARCH_MISSING_SECURITY_DOMAIN");
		}
		if (filter == null || internalFilter == null) {
			throw new InvalidArgumentException(
				"Search filter cannot be null.",
				"SEARCH_FILTER_REQUIRED");
		}
		if (internalFilter.checkEmpty()) {
			throw new InvalidArgumentException(
					"Search filter cannot be empty. GUIDs must be specified for this search.",
					"SEARCH_FILTER_GUID_REQUIRED");
		}


		// Check the filter attribute types to find which attributes to read
		AttributeDefinition[] attributeDefs =
			attributeDefAdmin.trustedGetAttributesForSecurityDomain(
				securityDomainAdmin.getSecurityDomainRootId(securityDomain), false);
		// Collects the GUID of each attribute definition whose name appears in the filter. The
		// array is sized by the filter's attribute count, so filter names without a matching
		// definition leave trailing slots null.
		List attributesUsed =
			(new FilterAttributes(filter)).getFilterAttributes();
		GUID[] attributeGuids = new GUID[attributesUsed.size()];
		int index = 0;
		for (int i=0; i<attributeDefs.length; i++) {
			if (attributesUsed.contains(attributeDefs[i].getName())) {
				attributeGuids[index++] = attributeDefs[i].getGuid();
			}
		}

		// Filter down to just the security domains that are visible
		GUID[] visibleDomains =
			authz.filterVisibleDomains("PRINCIPAL", new GUID[] {securityDomain});
		// Only the requested domain is passed in, so an empty result means the caller may not see
		// it. The search then returns no principals instead of failing.
		if (visibleDomains.length <= 0) {
			// Empty list of domains to search
			return new Principal[0];
		}

		PrincipalAccessAttributeMask attrMask =
			new PrincipalAccessAttributeMask(requestedAttributes);
		// Filled only as a side effect of readFilter.matches and keyed by the system record's
		// GUID, so a principal hit more than once is stored once.
		final Map principals = new HashMap();

		// InstanceFilter used in SystemDAO.searchPrincipalData instance to fill in missing attribute information
		// from the identity source.
		securityDomainAdmin.trustedLookup(securityDomain);
		// Maps each identity source name to that source's physical version of the caller's filter.
		// readFilter later looks it up by the backing source's name.
		final Map physicalFilters = new HashMap();

		IdentitySource [] allIdentitySources = idsrcAdmin.getIdentitySources();

	    //looping over all identity sources, including the internal identity source
		for ( IdentitySource source : allIdentitySources ) {
			// need to deep copy it and break its components,
			// otherwise converting to the physical filter function will modify the original filter
			Filter filter2 = null;
			try {
				// Each source gets its own copy because conversion changes the filter it is given.
				// Any copy failure, such as a value that cannot be serialized, is reported as an
				// invalid argument.
				filter2 = (Filter) FilterCloner.deepCopy(filter);
			} catch (Exception e) {
				throw new InvalidArgumentException(
						"Non Serializable search filter:" + e.getMessage(),
						"SEARCH_FILTER_NON_SERIALIZABLE");
			}
			FilterPhysical filterPhysical = new FilterPhysical(filter2, source.getPrincipalCoreLogical(), source.getPrincipalMappings());
			// Keyed by source name, so two sources sharing a name keep only the last converted
			// filter.
			physicalFilters.put(source.getName(), filterPhysical.getFilter());
		}

		// build the system domain filter
	  	Filter systemDomainFilter = null;
	  	// Index 0 exists because the empty case returned above. Example: visible domains A, B and
	  	// C give (or (or OWNER_ID=A OWNER_ID=B) OWNER_ID=C).
	  	systemDomainFilter = Filter.equal("OWNER_ID", visibleDomains[0].getId());
	  	for (int i=1; i < visibleDomains.length; i++)
	  	{
	  		systemDomainFilter = Filter.or(systemDomainFilter, Filter.equal("OWNER_ID", visibleDomains[i].getId()));
	  	}

	  	//Need to find the internal identity source here to pass some information to the convert principal,
	  	//otherwise it will not be able to match this principal with the one in the system database
		final IdentitySource systemISrc = idsrcAdmin.trustedGetInternalIdentitySource();

		// The search may return duplicates so we need to filter them out
		final InstanceFilter readFilter = new InstanceFilter() {
			// Called for each system record the DAO finds. Returning true keeps the record, and a
			// kept record is converted and stored in principals as a side effect. Objects that are
			// not PrincipalDataAccessDTO are rejected.
			public boolean matches(final Object o) throws InvalidArgumentException
		    {
				if (!(o instanceof PrincipalDataAccessDTO))
					return false;

		        PrincipalDataAccessDTO data = (PrincipalDataAccessDTO) o;

		        boolean result = false;
		        PrincipalAccessDTO last = null;

		        // The identity source key is the account's DN for LDAP sources or its ID for SQL
		        // sources, and the identity source id is the GUID of the backing source.
		        final String dn = data.getIdentitySourceKey();
		        final String guidStr = data.getIdentitySourceId();
		        final IMSGUID guid = new IMSGUID(guidStr);

		        // Get the backing identity source for this principal
	        	IdentitySource idsrc = null;
	            // If the backing source cannot be found, the record is rejected after a WARN
	            // system event that carries the domain, the source id and both filters.
	            try {
	            	idsrc = idsrcAdmin.trustedLookup(guid);
	            } catch (DataNotFoundException idsrcMissing) {
	            	// The principal refers to a missing identity source
					auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL,
						Result.WARN, ReasonKey.MISSING_PRINCIPAL_REGISTRATION,
						idsrcMissing, securityDomain.getId(), guidStr,
						FilterPrinter.toString(filter),
						FilterPrinter.toString(internalFilter));
	            	return false;
	            }

	            // Chooses the DAO by source type, so an LDAP-backed principal is re-checked in
	            // LDAP and a SQL-backed one in SQL.
	            PrincipalAccess principalAccess = getPrincipalAccess(idsrc);
	            // For sql the dn is the ID instead
	            String column = idsrc.isSQL() ? "ID" : "DN";

	            // An empty physical filter puts no limit on attributes, so the account only has to
	            // exist. loadAccessDTO failing with DataNotFoundException rejects the record.
	            if (((Filter)physicalFilters.get(idsrc.getName())).checkEmpty())
	            {
				// searched filter are empty, accept the account
					try {
						last = loadAccessDTO(guid, new IMSGUID(dn), true);
						result = true;
					}
					catch(DataNotFoundException e){
						result = false;
					}
	            }
            	else
            	{				
	            	// verify each account in its identity source
	            	// Note that in SQL, all related principals will get ignored unless the filters match.
	            	//    For example, if guid1 should be in this security domain, with identity source IS1,
	            	//    if guid2 also exists, with the same identity source key, but with identity source IS2,
	            	//    but IS2 is not in this security domain or doesn't even associate with IS2,
	            	//    or has no access to IS2, then this instance would be discarded.
	                // search again in its identity source
	                List results = principalAccess.searchPrincipal(idsrc,
	                	Filter.and((Filter)physicalFilters.get(idsrc.getName()), Filter.equal(column, dn)), 100, true, attrMask);
	                // Check if the exact principal was found
	                if (!idsrc.isSQL())
	                {
		                // The LDAP re-search, capped at 100 results, is matched by normalizing
		                // each returned DN with LDAPDN.normalize and comparing it
		                // case-insensitively to the stored key. The first match is kept.
		                for (int checkIndex=0; checkIndex<results.size(); checkIndex++) {
		                    if (dn.equalsIgnoreCase(
		                    		LDAPDN.normalize(
		                    				((PrincipalAccessDTO)results.get(checkIndex)).
		                    					getGuid().getId()))) {
		                    	result = true;
		                    	last = (PrincipalAccessDTO) results.get(checkIndex);
		                    	break;
		                    }
		                 }         		
	                }
	                else
	                {
	                	//for sql, if the search directory returns more than 1 or more accounts,
	                	//we're looking for uniqueness here, so for sql, discard them.
	                	if ( results.size() == 1 )
	                	{
	                		// A SQL source must return exactly one account. Zero or several
	                		// results reject the record.
	                		result = true;
	                		last = (PrincipalAccessDTO) results.get(0);
	                	}
	                }
            	}

            	// The accepted record is converted from the system record, the identity-source
            	// DTO, the backing source and the internal source. Keying by the system GUID
            	// collapses duplicate hits.
            	if (result)
            	{
					principals.put(data.getGuid(),
						convertPrincipal(data, last, idsrc, systemISrc));
                }

	            return result;
		    }

			// Nothing is filtered out at the object instance for this instance filter
		    public Map<GUID, Principal> matches(ArrayList<PrincipalAccessDTO> instances) throws InvalidArgumentException {
		    	// The batch form returns an empty map, so principals are collected only through
		    	// the per-record matches above.
		    	return new HashMap(0);
		    }
		};

		// Search the local store for principals meeting the requirements
	    Filter finalSysFilter = Filter.and( systemDomainFilter, (new FilterSpecial(internalFilter)).getFilter() );
	    // ANDs the owner-domain terms with the lockout-rewritten internal filter and passes
	    // maxResults to the DAO. The return value is not used because results arrive through
	    // readFilter into principals.
	    principalSQLDAO.searchPrincipalData(finalSysFilter, maxResults, readFilter, attrMask, null);

		// The array follows HashMap iteration order, not the order in which the store returned
		// records.
		return (Principal[]) principals.values().
			toArray(new Principal[principals.size()]);
	}

	/**
	 * A null source is treated like a SQL source, so it maps to the system-store DAO rather than
	 * LDAP.
	 */
	protected PrincipalAccess getPrincipalAccess (IdentitySource source)
	{
		PrincipalAccess result = null;
		if (source == null || source.isSQL())
		{
			result = this.principalSQLDAO;
		}
		else
		{
			result = this.principalLDAPDAO;
		}
		return result;
	}

	/**
	 * Always throws after logging, with the error code INSUFFICIENT_PRIVILEGE, so a caller never
	 * continues past this call.
	 */
	protected void logPermissionError(AdminActionKey actionKey,
							  Principal principal)
	throws InsufficientPrivilegeException {
		auditLog.logAdminEvent(actionKey, Result.FAIL,
			ReasonKey.INSUFFICIENT_PRIVILEGE,
			principal.getDomainObjectDetails(), null);
		throw new InsufficientPrivilegeException(
		"Unauthorized Principal action attempted.",
		"INSUFFICIENT_PRIVILEGE");
	}

	/**
	 * Checks the action on the principal as a whole, scoped to its security domain and identity
	 * source. On denial it writes a FAIL audit event before throwing.
	 */
	private void authzCheck(Principal principal, String actionName,
										  AdminActionKey actionKey)
	throws InsufficientPrivilegeException {
		ResourceData resourceData = new ResourceData();
		resourceData.setAdminResource("PRINCIPAL");
		resourceData.setSecurityDomain(principal.getSecurityDomain());
		resourceData.setIdentitySource(principal.getIdentitySource());
		resourceData.setResourceValues(new PrincipalValues(principal));
		if (!authz.checkAccess(actionName, resourceData)) {
			auditLog.logAdminEvent(actionKey, Result.FAIL,
				ReasonKey.INSUFFICIENT_PRIVILEGE,
				principal.getDomainObjectDetails(), null);
			throw new InsufficientPrivilegeException(
				"Unauthorized Principal action attempted.");
		}
	}

	/**
	 * Same check, but the applied attribute GUIDs are passed so that access is decided for those
	 * specific attributes.
	 */
	private void authzCheck(Principal principal, String actionName,
									  AdminActionKey actionKey,
									  ArrayList<GUID> appliedAttributeList)
	throws InsufficientPrivilegeException {
		ResourceData resourceData = new ResourceData();
		resourceData.setAdminResource("PRINCIPAL");
		resourceData.setSecurityDomain(principal.getSecurityDomain());
		resourceData.setIdentitySource(principal.getIdentitySource());
		resourceData.setResourceValues(new PrincipalValues(principal));
		if (!authz.checkAccess(actionName, resourceData,
							   appliedAttributeList.toArray(new GUID[0]))) {
			auditLog.logAdminEvent(actionKey, Result.FAIL,
					ReasonKey.INSUFFICIENT_PRIVILEGE,
					principal.getDomainObjectDetails(), null);
			throw new InsufficientPrivilegeException(
				"Unauthorized Principal action attempted.");
		}
	}

	/**
	 * Denies only when both checks fail. Because of the && the LOCK_ACCOUNT check runs only after
	 * the attribute-level check has been refused, so either permission is enough.
	 */
	private void authzCheckLockout(Principal principal, String actionName,
							AdminActionKey actionKey,
							ArrayList<GUID> appliedAttributeList)
	throws InsufficientPrivilegeException {
		ResourceData resourceData = new ResourceData();
		resourceData.setAdminResource("PRINCIPAL");
		resourceData.setSecurityDomain(principal.getSecurityDomain());
		resourceData.setIdentitySource(principal.getIdentitySource());
		resourceData.setResourceValues(new PrincipalValues(principal));
		if (!authz.checkAccess(actionName, resourceData,
							   appliedAttributeList.toArray(new GUID[0]))
			&& !authz.checkAccess("LOCK_ACCOUNT", resourceData)) {
			auditLog.logAdminEvent(actionKey, Result.FAIL,
				ReasonKey.INSUFFICIENT_PRIVILEGE,
				principal.getDomainObjectDetails(), null);
			throw new InsufficientPrivilegeException(
				"Unauthorized Principal action attempted.");
		}
	}

	/**
	 * Same pattern as the lockout check, with RESET_PASSWORD as the fallback permission.
	 */
	private void authzCheckPassword(Principal principal, String actionName,
									AdminActionKey actionKey,
									ArrayList<GUID> appliedAttributeList)
	throws InsufficientPrivilegeException {
		ResourceData resourceData = new ResourceData();
		resourceData.setAdminResource("PRINCIPAL");
		resourceData.setSecurityDomain(principal.getSecurityDomain());
		resourceData.setIdentitySource(principal.getIdentitySource());
		resourceData.setResourceValues(new PrincipalValues(principal));
		if (!authz.checkAccess(actionName, resourceData,
							   appliedAttributeList.toArray(new GUID[0]))
			&& !authz.checkAccess("RESET_PASSWORD", resourceData)) {
			auditLog.logAdminEvent(actionKey, Result.FAIL,
				ReasonKey.INSUFFICIENT_PRIVILEGE,
				principal.getDomainObjectDetails(), null);
			throw new InsufficientPrivilegeException(
				"Unauthorized Principal action attempted.");
		}
	}

	/**
	 * Turns a false return from the audit log into AuditLogFailureException, so a caller stops
	 * when the event cannot be recorded.
	 */
	private void auditLog(Principal principal, AdminActionKey actionKey)
	throws AuditLogFailureException {
		if (!auditLog.logAdminEvent(actionKey,
									principal.getDomainObjectDetails())) {
			throw new AuditLogFailureException();
		}
	}

	/**
	 * Same as above, with an extra action string passed to the audit event.
	 */
	private void auditLog(Principal principal, AdminActionKey actionKey,
							String action)
	throws AuditLogFailureException {
		if (!auditLog.logAdminEvent(actionKey,
				principal.getDomainObjectDetails(), action)) {
			throw new AuditLogFailureException();
		}
	}

	/**
	 * Counts system-store records whose REGISTRATION_FLAG is true. No domain or visibility filter
	 * is applied.
	 */
	public int trustedGetRegisteredPrincipalCount() {
		int registeredCount =
			principalSQLDAO.countPrincipalData(
				Filter.equal("REGISTRATION_FLAG", true));
		return registeredCount;
	}

	/**
	 * Reads the name of the principal bound to the current SecurityContext, so it needs one to be
	 * set for this thread.
	 */
	private static String getAdminName ()
	{
		return SecurityContext.getCurrentPrincipal().getName();
	}


	/**
	 * Sets the admin cache field.
	 */
	public void setCache(IMSCacheManager cache)
  	{
  		this.adminCache = cache;
  	}

  	public void setRuntimeCache(IMSCacheManager runtimeCache)
  	{
  		this.runtimeCache = runtimeCache;
  	}

  	public void setDaCache(IMSCacheManager daCache)
  	{
  		this.daCache = daCache;
  	}

  	public void setSecurityQuestionsHelper(SecurityQuestionsHelper
  		securityQuestionsHelper)
  	{
  		this.securityQuestionsHelper = securityQuestionsHelper;
  	}

  	public void setSessionSubjectResolver(SessionSubjectResolver
  		sessionSubjectResolver)
  	{
  		this.sessionSubjectResolver = sessionSubjectResolver;
  	}
  	
 	/**
 	 * Converts the logical filter to the source's physical form and asks the matching DAO for at
 	 * most one result. Unlike search, the filter is not copied before conversion.
 	 */
 	private List<PrincipalAccessDTO> searchPrincipalAccess(
			Filter principalFilter,
			IdentitySource idsrc,
			PrincipalAccessAttributeMask attrMask)
		throws UnexpectedDataStoreException, InvalidArgumentException {

		Filter logicalFilter = principalFilter;
		FilterPhysical physical = new FilterPhysical(logicalFilter,
			idsrc.getPrincipalCoreLogical(), idsrc.getPrincipalMappings());
		Filter physicalFilter = physical.getFilter();

		PrincipalAccess principalAccess = getPrincipalAccess(idsrc);
		List result = principalAccess.searchPrincipal(idsrc,
			physicalFilter, 1, attrMask);

		return result;
	}

    /**
     * Rebuilds a filter bottom-up on a stack, and the constructor pops the single remaining
     * result. Each visit method pops operands pushed by earlier visits, so it depends on accept
     * visiting operands before their parent.
     */
    class FilterSpecial extends AbstractFilterVisitor {
    	private final Filter filter;
	    /**
	     * Holds the partly rebuilt subfilters during one traversal.
	     */
	    private final Stack<Object> stack =
	    	new Stack<Object>();

	    FilterSpecial(Filter filter) {
	        filter.accept(this);
	        this.filter = (Filter) this.stack.pop();
	    }

	    /**
	     * A Filter result on top is pushed back as it is. A Simple or Empty result is replaced by
	     * the enclosing filter itself, and any other result is dropped from the stack.
	     */
	    public Object visitFilter(final Filter filter) {
	        final Object filterResult = this.stack.pop();

	        // if Filter has secondary components, it should be again
	        // visitable, so pop result and put back on the stack for
	        // next visit
	        if (filterResult instanceof Filter) {
	            this.stack.push(filterResult);
	        }

	        // if Filter has no secondary components, it is atomic
	        // (i.e. it is a pair of mapped Simple instances) so no
	        // need to add it back to the stack
	        else if ((filterResult instanceof Simple) ||
	            (filterResult instanceof Empty)) {
	            this.stack.push(filter);
	        }

	        return filter;
	    }

	    /**
	     * The most recently pushed operand becomes the left side. visitOr below pairs operands the
	     * same way.
	     */
	    public Object visitAnd(final And filter) {
	        final Filter left = (Filter) this.stack.pop();
	        final Filter right = (Filter) this.stack.pop();
	        this.stack.push(Filter.and(left, right));
	        return filter;
	    }

	    public Object visitOr(final Or filter) {
	        final Filter left = (Filter) this.stack.pop();
	        final Filter right = (Filter) this.stack.pop();
	        this.stack.push(Filter.or(left, right));
	        return filter;
	    }

	    /**
	     * Wraps the top rebuilt operand in a negation.
	     */
	    public Object visitNot(final Not filter) {
	        this.stack.push(Filter.not((Filter) this.stack.pop()));
	        return filter;
	    }

	    /**
	     * Empty terms pass through unchanged.
	     */
	    public Object visitEmpty(final Empty filter) {
	    	 this.stack.push(filter);	
	    	return filter;
	    }

		
	    /**
	     * Rewrites only case-insensitive LOCKOUT_FLAG equality terms, using the time of the visit;
	     * other simple terms are pushed unchanged. Example: LOCKOUT_FLAG=true becomes and(flag
	     * true, or(EXPIRE_LOCKOUT_DATE > now, no EXPIRE_LOCKOUT_DATE)), so a lockout that expired
	     * yesterday no longer counts as locked. LOCKOUT_FLAG=false becomes or(flag false,
	     * EXPIRE_LOCKOUT_DATE < now), so expired lockouts count as unlocked.
	     */
	    public Object visitSimple(final Simple filter) {
	    	if ( filter.attr.equalsIgnoreCase("LOCKOUT_FLAG") && filter.type instanceof Equal)
	    	{
	    		if ( filter.value instanceof Boolean )
	    		{
	    			boolean equalValue = ((Boolean)filter.value).booleanValue();	    			
	    			Filter newFilter = Filter.equal(filter.attr, equalValue);
	    			if ( equalValue ) 
	    			{
	    				//true, the filter would be a (and LOCKOUT_FLAG true (or (greater expiration date) (not present expiration date)))
	    				Filter lockoutDateGreaterNow = Filter.greater("EXPIRE_LOCKOUT_DATE", new Date());
	    				Filter lockDateMissing = Filter.not(Filter.present("EXPIRE_LOCKOUT_DATE"));
	    				Filter lockDateCheckFilter = Filter.or(lockoutDateGreaterNow, lockDateMissing);
	    				newFilter = Filter.and(newFilter, lockDateCheckFilter); 
	    			}
	    			else 
	    			{
	    				//false, the filter would be a (or LOCKOUT_FLAG false (less expiration date))
	    				Filter lockoutDateLessNow = Filter.less("EXPIRE_LOCKOUT_DATE", new Date());
	    				newFilter = Filter.or(newFilter, lockoutDateLessNow);
	    			}
	    			this.stack.push(newFilter);
	    		}	    		
	    	}
	    	else
	    	{
	    		this.stack.push(filter);
	    	}
	        return filter;
	    }

	    /**
	     * Returns the rewritten filter built in the constructor.
	     */
	    public Filter getFilter() {
	        return this.filter;
	    }

	    /**
	     * Prints the rewritten filter, not the input.
	     */
	    public String toString() {
	        return FilterPrinter.toString(this.filter);
	    }
    }

	/**
	 * Sets the authenticator administration field.
	 */
	public void setAuthenticatorAdministration(AuthenticatorAdministration authnAdmin)
	{
		this.authnAdmin = authnAdmin;
	}	
	
	/**
	 * Runs two checks. If the identity source names both a required attribute and its value, that
	 * value, lowercased, must have a reverse mapping to a logical name. Then every listed required
	 * attribute must be present on the principal with usable values. Example: a required list of
	 * ["email"] with a principal that has no attributes fails with PRINCIPAL_REQ_ATTRIBUTE naming
	 * email.
	 */
	private void validateAttributes(Principal principal, IdentitySource is, String [] attributesAssociatedWithPrincipalReqAttr) 
		throws InvalidArgumentException
	{
		String principalRequiredAttributtValue = is.getPrincipalRequiredAttributeValue();
		if (principalRequiredAttributtValue != null)
		{
			if (is.getPrincipalRequiredAttribute() != null)
			{
				//get the logical attribute name from reverse attribute mapping
				Map principalReverseAttributes = is.getPrincipalReverseMappings();
				// The key is lowercased, so reverse-mapping keys must be lowercase to match.
				if (principalReverseAttributes.get(principalRequiredAttributtValue.toLowerCase()) == null)
				{
					throw new InvalidArgumentException(
							  	"No value was provided for the attribute " + 
							  	principalRequiredAttributtValue + 
							  	" which is required by this identity source.", "IDENTITY_SOURCE_ATTR_REQUIRED", new Object[] { principalRequiredAttributtValue });
				}			
			}
		}
		
		Attribute[] attributes = principal.getAttributes();		
		if (attributesAssociatedWithPrincipalReqAttr != null && attributesAssociatedWithPrincipalReqAttr.length > 0)
		{
			if (attributes == null || attributes.length == 0)
			{
				// Only the first required name is reported when the principal has no attributes at
				// all.
				throw new InvalidArgumentException("no value specified for required attribute for Add/Update of a Principal", "PRINCIPAL_REQ_ATTRIBUTE" , new Object[] { attributesAssociatedWithPrincipalReqAttr[0]} );
			}
			for ( String attr : attributesAssociatedWithPrincipalReqAttr)
			{
				validateRequiredAttributesForPrincipal(attr, attributes);
			}
		}		
	}

	
	/**
	 * Works out which attribute names the principal will have after the modifications and fails if
	 * a required name is missing. Names are compared exactly through HashSets. Example: current
	 * {email, phone} and a remove of email, with required [email], fails naming email.
	 */
	private void validateAttributesForUpdate(Modification [] modifications, Principal principal, IdentitySource is, String [] attributesAssociatedWithPrincipalReqAttr) 
		throws InvalidArgumentException
	{
		if (attributesAssociatedWithPrincipalReqAttr != null && attributesAssociatedWithPrincipalReqAttr.length > 0)
		{
			Attribute[] attributes = principal.getAttributes();
			Collection attributeCheck = new HashSet();
			if (attributes == null || attributes.length == 0)
			{
				//do nothing for the current attributes in principal
				//but in the modification, there may be some attributes added to it.
			}
			else
			{				
				for (Attribute attr : attributes)
				{
					if (attr != null)
					{
						attributeCheck.add(attr.getName());
					}
				}
			}
			// so attributeCheck only contains the names of those which are not null
			// then cross check with the modifications				
			for ( Modification modification : modifications )
			{				
				// Modifications apply in order, so a remove followed by an add of the same name
				// leaves it present. A non-remove with null values neither adds nor removes the
				// name.
				if ( modification.isOperationRemove() )
				{
					attributeCheck.remove(modification.getAttribute().getName());
				}
				else if ( modification.getAttribute().getValues() != null )
				{
					//Add/Replace/Merge
					attributeCheck.add(modification.getAttribute().getName());
				}
			}

			//Required attribute names left after removing those in attributeCheck are missing
			Collection attributesToBeCheck = new HashSet();
			for ( String attrName : attributesAssociatedWithPrincipalReqAttr)
			{
				attributesToBeCheck.add(attrName);
			}
			
			attributesToBeCheck.removeAll(attributeCheck);
			if ( attributesToBeCheck.size() > 0)
			{
				// When several names are missing, which one is reported depends on HashSet
				// iteration.
				String remainedName = (String)attributesToBeCheck.iterator().next();
				throw new InvalidArgumentException(remainedName + " is a required attribute for Add/Update of a Principal" , "PRINCIPAL_REQ_ATTRIBUTE" , new Object[] { remainedName} );
			}			
		}		
	}	
	
	/**
	 * Matches names case-insensitively and checks the first matching attribute only. A null
	 * attribute reached before the match raises the unchecked SystemException instead of
	 * InvalidArgumentException.
	 */
	private void validateRequiredAttributesForPrincipal(String attributeName, Attribute[] attributes ) throws InvalidArgumentException
	{
		boolean attrFound = false;
		for (Attribute attribute : attributes)
		{
			if (attribute == null)
			{
				throw new SystemException("Principal attribute can not be null");
			}
			else if (attributeName.equalsIgnoreCase(attribute.getName()))
			{
				checkIfRequiredAttributeValuesForPrincipalValid(attributeName, attribute.getValues());
				attrFound = true;
				break;
			}
		}
		if (!attrFound)
		{
			throw new InvalidArgumentException(attributeName + " is a required attribute for Add/Update of a Principal" , "PRINCIPAL_REQ_ATTRIBUTE" , new Object[] { attributeName} );
		}
	}
	
	/**
	 * Rejects null values, any null element and any empty string. An empty array passes because
	 * the loop never runs, and values that are not strings are only checked for null.
	 */
	private void checkIfRequiredAttributeValuesForPrincipalValid(String attributeName, Object values[])  throws InvalidArgumentException
	{
		if (values == null)
		{
			throw new InvalidArgumentException(attributeName + " is a required attribute for Add/Update of a Principal" , "PRINCIPAL_REQ_ATTRIBUTE" , new Object[] { attributeName} );
		}
		else
		{
			for (Object value : values)
			{
				if (value == null || (value instanceof String && StringUtils.isEmpty((String)value)))
				{
					throw new InvalidArgumentException(attributeName + " is a required attribute for Add/Update of a Principal" , "PRINCIPAL_REQ_ATTRIBUTE" , new Object[] { attributeName} );
				}
			}
		}
	}
}
