/*
 * Reads group entries from a directory over JNDI for a configured identity source and turns them
 * into GroupAccessDTO objects. Single-group reads resolve the group's GUID to a name with
 * resolveDN, fetch its attributes, confirm the object class with checkGroupObjectClass, then copy
 * name, description, Active Directory group type and mapped extra attributes into the DTO. The
 * filter search builds an LDAP filter, pages through results 500 at a time and stops at the
 * caller's limit. Each method that takes a DirContext closes it through accessUtils before
 * returning, so callers hand in a fresh context per call and must set accessUtils first.
 */
package com.rsa.ims.admin.dal.directory;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.dal.AccessUtils;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.GroupAccessHelper;
import com.rsa.ims.admin.dal.NameHelper;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterLDAP;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

public class GroupAccessHelperImpl implements GroupAccessHelper {
	
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(GroupAccessHelperImpl.class);
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(GroupAccessHelperImpl.class);
    
    /**
     * Page size sent in each PagedResultsControl, so the server returns at most 500 entries per
     * round trip while the filter search loops over pages.
     */
    public static final int PAGED_RESULTS_SIZE = 500;
	
	/**
	 * Set through setAccessUtils and used to build the object class filter and to close every
	 * context handed in, so it must be set before any search or lookup is called.
	 */
	private AccessUtils accessUtils;
	
	/**
	 * Confirms the entry is a group by checking, case-insensitively, whether any objectclass value
	 * equals the first class in the identity source's group object class list; for a list
	 * "groupOfNames,top" only "groupOfNames" counts. A miss throws DataNotFoundException carrying
	 * the group id.
	 */
	public void checkGroupObjectClass(IdentitySource identitySource, GUID groupId, Attributes attrs) throws DataNotFoundException, UnexpectedDataStoreException{
		Attribute oc = attrs.get("objectclass");
		String targetID = getDefaultGroupObjectClass(identitySource);
		boolean foundID = false;

		NamingEnumeration<String> namIDs = null;
		try{
	    	namIDs = (NamingEnumeration<String>)oc.getAll();
	    	String  attrId;

	    	while(namIDs.hasMoreElements()){
	    		attrId = namIDs.nextElement();

	    		if (attrId.equalsIgnoreCase(targetID)){
	    			foundID = true;
	    			break;
	    		}
	    	}
	    	
		}catch(NamingException e){
			throw new UnexpectedDataStoreException("Naming exception:" + e.getLocalizedMessage());
		}
		finally {
			// The enumeration is closed on both the normal and the failure path; a failure while
			// closing is also reported as UnexpectedDataStoreException.
			if (null!=namIDs){
				try{
					namIDs.close();
				}
				catch(NamingException e){
					throw new UnexpectedDataStoreException("Naming exception:" + e.getLocalizedMessage());
				}
			}
		}
		
		if (foundID != true){
			throw new DataNotFoundException("Not a group object", groupId.getId());
		}
		
	}
	
	/**
	 * Takes a group resolves it to an LDAP GUID and does a search on it
	 * @param identitySource - the identity source the group directory
	 * @param group - the group passed in by the caller
	 * @param groupDTO - the result will be returned in this
	 * @param extendedAttrs
	 * @param ctx
	 * @throws DataNotFoundException thrown if the group is not found
	 */
	public void performGroupSearch(IdentitySource identitySource, GUID group, GroupAccessDTO groupDTO, List<com.rsa.ims.admin.Attribute> extendedAttrs, DirContext ctx) throws DataNotFoundException{
		
		// Every path ends by closing ctx in the finally block, so the context is spent after this
		// call whether the group is read or an exception is thrown.
		try {
			//Get an LDAP name parser from the Directory Group
			NameParser parser = ctx.getNameParser("");
			
			// Build the full name from the group's GUID
			Name dn = this.resolveDN(identitySource, group, parser);
			
	
			// All attributes of the entry are fetched, and the object class check runs before any
			// of them is copied, so a non-group entry puts nothing into groupDTO or extendedAttrs.
			Attributes attrs = ctx.getAttributes(dn);
			NamingEnumeration<? extends Attribute> ne = attrs.getAll();

			checkGroupObjectClass(identitySource, group, attrs);
			
			while (ne.hasMoreElements()) {

				Attribute attr = ne.nextElement();
				String attributeLower = attr.getID().toLowerCase();
				
				// The configured name attribute is compared with the lower-cased ID, so it only
				// matches when the configured name is itself lower case.
				if (attributeLower.equals(identitySource.getGroupMapName())) {
					
					groupDTO.setName((String)attr.get());
					
				} else if (identitySource.isAD() && attributeLower.equalsIgnoreCase("groupType")) {
					
					// An Active Directory group type that isValidGroupTypeForSearch rejects aborts
					// the whole read instead of skipping the attribute.
					String val = (String)attr.get();
					if(isValidGroupTypeForSearch(val))
					{						
						groupDTO.setADGroupType(val);
					}else{
						throw new DataNotFoundException("Invalid AD Group Type: " + val + ", name: "+ groupDTO.getName(), "GROUP_TYPE_INVALID_LDAP", new Object [] { group.toString()});
					}
					
				} else if (identitySource.getGroupMappings().containsValue(attr.getID())  
						|| identitySource.getGroupMappings().containsValue(attributeLower)) {
					
					// Mapping values are checked in both the original and the lower-cased
					// spelling; every value of a matching attribute is kept, stored under the
					// lower-cased name.
					com.rsa.ims.admin.Attribute imsAttr = new com.rsa.ims.admin.Attribute();
					imsAttr.setName(attributeLower);

					NamingEnumeration<?> attrne = attr.getAll();
					List<Object> attrValueArray = new ArrayList<Object>();
					while (attrne.hasMoreElements()) 
					{
						attrValueArray.add(attrne.nextElement());
					}
					imsAttr.setValues(attrValueArray.toArray(new String[0]));

					extendedAttrs.add(imsAttr);
					
				} 
				
			}// for each attribute
			
			// The DTO receives the whole extendedAttrs list, including any entries the caller
			// placed there beforehand.
			groupDTO.setAttributes(extendedAttrs.toArray(new com.rsa.ims.admin.Attribute[extendedAttrs.size()]));

		 }
		 catch ( PartialResultException prex ) {
			 // A partial result is logged only as a warning but still reported to the caller as
			 // not found.
			 AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, new String [] {identitySource.getName(), group.toString()});
			throw new DataNotFoundException ("","PRINCIPAL_NOT_FOUND_LDAP",new Object [] { group.toString()});
		 }
		catch ( NameNotFoundException nfe ) {
			// NameNotFoundException must be caught before the general NamingException it extends;
			// here it means the DN resolved from the GUID has no entry.
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nfe, new String [] {identitySource.getName(), group.getId()});
			throw new DataNotFoundException ("","GROUP_NOT_FOUND_LDAP",new Object [] { group.toString()});
		}
		 catch ( NamingException ne )  {
			 // Any other directory error is wrapped as UnexpectedDataStoreException rather than
			 // treated as a missing group.
			 AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, new String [] {identitySource.getName(), group.getId()});
			 throw new UnexpectedDataStoreException(ne);
		 }
		finally{
			accessUtils.closeContext(ctx);
		}
	}
	
	/**
	 * Performs the group search using the filter passed, putting the results into groups.
	 * @param identitySource
	 * @param filter the filter to be used
	 * @param limit the maximum number of groups to return - if 0 or less then no limit will be enforced
	 * @param groups list to add the results into
	 * @param mappings the attribute mappings used to translate the filter
	 * @param sc SearchControls that provide base options for the search
	 * @param ctx
	 * @param nameHelper
	 */
	public void performGroupSearch(IdentitySource identitySource, Filter filter, int limit, List<GroupAccessDTO> groups, Map<String, String> mappings, SearchControls sc, DirContext ctx, NameHelper nameHelper) {
		// The filter is declared outside the try so each catch can put it in the audit record; it
		// is still null if the failure comes before FilterLDAP runs.
		String ldapFilter = null;
        NamingEnumeration<SearchResult> ne = null;
        
			// A null object class filter from accessUtils stops the search with SystemException
			// before any directory call is made.
			String objectClassFilter = accessUtils.buildObjectClassFilter(identitySource.getPrincipalObjectclass());
			if(objectClassFilter==null){
				AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.INVALID_GROUP_OBJECT_CLASSES, new String [] {identitySource.getGuid().toString(), identitySource.getGroupObjectclass()});
	            throw new SystemException("Identity source " + identitySource.getGuid().toString() + " contains an invalid group object class string");
			}
			
        	try {
	        	//Get an LDAP name parser from the Directory Group
	    		NameParser parser = ctx.getNameParser("");
	    		Name base;
			
				// The search base is the identity source's group base DN after nameHelper has
				// processed it.
				base = nameHelper.processName(identitySource.getGroupBaseDN());
			

    
	            // The caller's Filter is translated to LDAP syntax using the attribute mappings
	            // and source type; an empty translation means the group filter alone is used,
	            // otherwise both are ANDed, e.g. group filter (objectclass=group) and translated
	            // (cn=admin*) give (& (objectclass=group)(cn=admin*)).
	            FilterLDAP fl = new FilterLDAP(filter, parser, mappings, identitySource.getSrcType());
	            ldapFilter = fl.toString();
	
	            if ( ldapFilter.equals(FilterLDAP.LDAP_EMPTY) ) {
	                ldapFilter = identitySource.getGroupFilter();
	            } else {
	                ldapFilter = "(& " + identitySource.getGroupFilter() + ldapFilter + ")";
	            }
	            // The groupType alternative is ANDed around the filter built above, so it narrows
	            // the result on top of both the group filter and the caller's filter.
	            if (identitySource.isAD())
	            {
	            	// restrict the search to security group types
	            	ldapFilter = "(&(|(groupType=-2147483640)(groupType=-2147483644)(groupType=-2147483646)(groupType=-2147483643))"
	            			+ ldapFilter + ")";
	            }
	
	            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
	                TRACE_LOG.log(Level.VERBOSE,"LDAP Search filter: " + ldapFilter);
	            }

            	// Paging is only requested on an LdapContext; for a plain DirContext the cookie
            	// stays null and the do-while below runs a single search.
            	if(ctx instanceof LdapContext){
            		((LdapContext)ctx).setRequestControls(new Control[]{new PagedResultsControl(PAGED_RESULTS_SIZE, false)});
            	}
            	byte[] cookie =null; // to be used by PagedResultsControl
            	// Each pass searches again with the control currently set; once a cookie from the
            	// previous page is in that control, the server returns the next page rather than
            	// the first.
            	do{

	                ne = ctx.search( base, ldapFilter, sc );
	
	                try
	                {
	                    // The loop stops when the page is exhausted or when groups reaches limit;
	                    // limit counts entries already in the list, and 0 or less disables the
	                    // check. With limit 3 and a 500-entry page, three groups are added and the
	                    // do-while exits as well.
	                    for (boolean more=ne.hasMoreElements(); more && ( groups.size() < limit || limit <= 0 ); more = ne.hasMoreElements())
	                    {
	                        SearchResult sr = ne.nextElement();
	                        Attributes attrs = sr.getAttributes();

	                        GroupAccessDTO g = new GroupAccessDTO();
	                        // Name, description and AD group type are read through
	                        // getAttributeValue, which yields null for an absent attribute instead
	                        // of throwing.
	                        g.setGuid(nameHelper.getNewGUID(sr));
	                        g.setName(getAttributeValue(attrs, identitySource.getGroupMapName()));
	                        g.setIdSourceDescription(getAttributeValue(attrs, identitySource.getGroupMapDescription()));

	                        if (identitySource.isAD()) {
	                        	g.setADGroupType(getAttributeValue(attrs, "groupType"));
							}
	                        groups.add(g);
	                    }
	                }
	                catch (NullPointerException e) { /* ignore */ }
	                //get the cookie from the response controls for the next paged request
	                if(ctx instanceof LdapContext){
	                	// PagedResultsResponseControl returns a null cookie once the server has no
	                	// more entries, which ends the do-while; a response with no controls at
	                	// all also sets the cookie to null.
	                	Control[] controls = ((LdapContext)ctx).getResponseControls();
	                	if(controls!=null){
	                		for (Control ctrl : controls) {
	    		                if (ctrl instanceof PagedResultsResponseControl){
	    		                	PagedResultsResponseControl prrc = (PagedResultsResponseControl)ctrl;
	    		                    cookie = prrc.getCookie();
	    		                }
                     		}
	                	}else{
	                		cookie=null;
	                	}
	                    // Re-activate paged results
	                    ((LdapContext)ctx).setRequestControls(new Control[] {new PagedResultsControl(PAGED_RESULTS_SIZE, cookie, false)});
	                }
            	}
            	while(cookie!=null && (groups.size() < limit || limit <= 0));
            }
            catch ( PartialResultException prex ) {
                // A partial result is only logged; groups collected before it stay in the list and
                // the method returns normally.
                AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, new String [] {identitySource.getName(), ldapFilter});
                // ignore this one
            }
            catch ( SizeLimitExceededException slex ) {
                // Exceeding the search's count limit is logged as a warning and the groups already
                // gathered are returned.
                AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN, ReasonKey.SIZE_LIMIT_EXCEEDED_EXCEPTION, slex, new String [] {identitySource.getName(), ldapFilter});

            }
            catch ( TimeLimitExceededException tlex ) {
                // Unlike a size limit, a time limit fails the call with
                // UnexpectedDataStoreException.
                AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN, ReasonKey.TIME_LIMIT_EXCEEDED_EXCEPTION, tlex, new String [] {identitySource.getName(), ldapFilter});
                throw new UnexpectedDataStoreException("GROUP_SEARCH_TIME_EXCEEDED");
            }
			catch (NamingException e) {
				AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String [] {identitySource.getName(), ldapFilter});
				throw new UnexpectedDataStoreException("exception during group search: "+ ldapFilter,e);
			} catch (IOException e) {
				// IOException can come from constructing PagedResultsControl and is handled like a
				// naming failure.
				AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String [] {identitySource.getName(), ldapFilter});
				throw new UnexpectedDataStoreException("exception during group search: "+ ldapFilter,e);
			}	        
	        finally{
	        	accessUtils.closeContext(ctx);
	        }
	}


	/**
	 * Reads one group restricted to attributesArray and fills groupDTO, converting non-core
	 * attributes to the type of the sample object held for that name in attrTypes. The DN is
	 * resolved as in performGroupSearch, and the object class check runs before any attribute is
	 * copied.
	 */
	public GroupAccessDTO lookupGroup(IdentitySource identitySource, GroupAccessDTO group, GroupAccessDTO groupDTO, List<com.rsa.ims.admin.Attribute> extendedAttrs, Map<String, Object> attrTypes, String[] attributesArray, DirContext ctx) throws DataNotFoundException {
			try {
				NameParser parser = ctx.getNameParser("");
				Name dn = this.resolveDN(identitySource, group.getGuid(), parser);
				
				Attributes attrs = ctx.getAttributes(dn, attributesArray);
				NamingEnumeration<? extends Attribute> ne = attrs.getAll();

				checkGroupObjectClass(identitySource, group.getGuid(), attrs);
				
				while (ne.hasMoreElements()) {

					Attribute attr = ne.nextElement();
					String attributeLower = attr.getID().toLowerCase();
					
					//if the attribute is a core physical one and we only need to cast it to a string
					if( identitySource.isGroupCorePhysical(attributeLower) || (identitySource.isAD() && attributeLower.equalsIgnoreCase("groupType"))) {
					
						// Core physical attributes and the AD group type keep only their first
						// value as a String; one attribute can set both name and description when
						// it is mapped to both.
						String val = null;
						NamingEnumeration<?> attrne = attr.getAll();
						 
						val = (String)attrne.nextElement();
						if (attributeLower.equals(identitySource.getGroupMapName())) {		
							groupDTO.setName(val);
						}
						if (attributeLower.equals(identitySource.getGroupMapDescription())) {		
							groupDTO.setIdSourceDescription(val);
						}
						if (identitySource.isAD() && attributeLower.equalsIgnoreCase("groupType")) {
						
							if(isValidGroupTypeForSearch(val))
							{						
								groupDTO.setADGroupType(val);
							}else{
								// An invalid group type fails the lookup as not found.
								throw new DataNotFoundException("Invalid AD Group Type: " + val + ", name: "+ groupDTO.getName(), "GROUP_TYPE_INVALID_LDAP", new Object [] { group.toString()});
							}
						}
					
					}
					else{
						//not a core property. We now have to cast it the type we want
						com.rsa.ims.admin.Attribute imsAttr  = new com.rsa.ims.admin.Attribute();
						// Attributes with no entry in attrTypes are dropped; otherwise the class
						// of the stored sample decides the conversion, e.g. an Integer sample
						// turns the value "42" into Integer 42 and a Date sample parses an LDAP
						// timestamp with TimestampHelper.
						imsAttr.setName(attributeLower);

						NamingEnumeration<?> attrne = attr.getAll();

						//Get the proper type that we know this attribute is stored as 
						//in the IMS DB
						if (attrTypes.get(imsAttr.getName()) != null){
							List<Object> typedVals = new ArrayList<Object>();
							//see if is a date. if so we need to denormalize it 
							if(attrTypes.get(imsAttr.getName()) instanceof java.util.Date){
								while (attrne.hasMoreElements()) {
									Date date = null;
									try {
										// A date that cannot be parsed fails the whole lookup with
										// UnexpectedDataStoreException rather than skipping the
										// value.
										date = TimestampHelper.denormalizeForLDAP((String)attrne.nextElement());
									} catch (ParseException e) {
										throw new UnexpectedDataStoreException("Failed to parse date string", e);
									}
									typedVals.add(date);
								}
								imsAttr.setValues(typedVals.toArray(new Date[0]));
								
							} else if(attrTypes.get(imsAttr.getName()) instanceof java.lang.Integer){
								while (attrne.hasMoreElements()) {
									typedVals.add(Integer.valueOf((String)attrne.nextElement()));
								}
								imsAttr.setValues(typedVals.toArray(new Integer[0]));
								
							} else if(attrTypes.get(imsAttr.getName()) instanceof java.lang.Boolean){
								while (attrne.hasMoreElements()) {
									typedVals.add(Boolean.valueOf((String)attrne.nextElement()));
								}
								imsAttr.setValues(typedVals.toArray(new Boolean[0]));
								
							} else if(attrTypes.get(imsAttr.getName()) instanceof java.lang.Float){
								while (attrne.hasMoreElements()) {
									typedVals.add(Float.valueOf((String)attrne.nextElement()));
								}
								imsAttr.setValues(typedVals.toArray(new Float[0]));
								
							} else if(attrTypes.get(imsAttr.getName()) instanceof java.lang.String){
								while (attrne.hasMoreElements()) {
									typedVals.add(attrne.nextElement());
								}
								imsAttr.setValues(typedVals.toArray(new String[0]));
								
							}
							
							//now that we have the proper types, we can put in the list
							if(imsAttr.getValues()!=null){
								// An attribute is added only when its values are non-null after
								// conversion.
								extendedAttrs.add(imsAttr);
							}
						}
					}

				}// for each attribute
				
				groupDTO.setAttributes(extendedAttrs.toArray(new com.rsa.ims.admin.Attribute[extendedAttrs.size()]));

			 }
			 catch ( PartialResultException prex ) {
				 AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, new String [] {identitySource.getName(), group.toString()});
				throw new DataNotFoundException ("","PRINCIPAL_NOT_FOUND_LDAP",new Object [] { group.toString()});
			 }
			catch ( NameNotFoundException nfe ) {
				// Unlike performGroupSearch, a missing entry is not audited here, and the other
				// naming errors below are also reported as not found rather than as a data store
				// failure.
				throw new DataNotFoundException ("","GROUP_NOT_FOUND_LDAP",new Object [] { group.toString()});
			}
			 catch ( NamingException ne )  {
				 AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, new String [] {identitySource.getName(), group.getGuid().getId()});
				throw new DataNotFoundException ("","GROUP_NOT_FOUND_LDAP",new Object [] { group.toString()});
			 }
			finally{
				accessUtils.closeContext(ctx);
			}
			//the GUID is not returned in the attributes so, must add in manually
			groupDTO.setGuid(group.getGuid());
			return groupDTO;
		}
	
	/**
	 * NIS sources build a composite name from the group base DN with the GUID's id appended as one
	 * more component; other sources parse the id itself as a full DN, e.g. "cn=Admins,ou=Groups".
	 */
	private Name resolveDN(IdentitySource identitySource, GUID group, NameParser parser) throws InvalidNameException, NamingException {
		Name dn = null;
		if (identitySource.isNIS()) {
			dn = new CompositeName(identitySource.getGroupBaseDN());
			dn.add(group.getId());
		} else {
			dn = parser.parse(group.getId());
		}
		return dn;
	}
	
	/**
	 * Returns the first value of attrID as a String, or null when the attribute is missing or any
	 * exception occurs, such as a value that is not a String.
	 */
	private String getAttributeValue(Attributes attrs, String attrID)
    {
        try
        {
            return (String)attrs.get(attrID).get();
        }
        catch ( Exception e )
        {
            return null;
        }
    }
	
	/**
	 * Accepts the three group type constants in any letter case; null is logged at ERROR and
	 * rejected.
	 */
	public boolean isValidGroupType(String type)
	{
		if(type == null)
		{
			TRACE_LOG.log(Level.ERROR, "Invalid group type");
			return false;
		}

		return (type.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_GLOBAL_GROUP) ||
				type.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP) ||
				type.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_UNIVERSAL_GROUP));
	}
	
	/**
	 * Used by both single-group reads, so built-in groups can be read even though isValidGroupType
	 * rejects them.
	 */
	public boolean isValidGroupTypeForSearch(String type)
	{
		if(type == null)
		{
			TRACE_LOG.log(Level.ERROR, "Invalid group type");
			return false;
		}

		return (type.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_GLOBAL_GROUP) ||
				type.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP) ||
				type.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_UNIVERSAL_GROUP) ||
				//ADS_GROUP_TYPE_BUILT_IN_GROUP has been included here
				type.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_BUILT_IN_GROUP));
	}
	
	/**
	 * The count limit is the caller's limit, where 0 means no limit in JNDI; the identity source's
	 * search limit is taken as seconds and converted to milliseconds, e.g. 30 becomes 30000; only
	 * the mapped attribute names are requested.
	 */
	public SearchControls setupGroupSearchControls(IdentitySource identitySource, int limit) {
        Map<String, String> mappings = identitySource.getGroupMappings();
        SearchControls sc = new SearchControls();
        
        sc.setCountLimit(limit);
        sc.setTimeLimit(identitySource.getSearchLimit()*1000);
        sc.setSearchScope(identitySource.getGroupSearchScope());
        sc.setReturningAttributes(this.collectionToStrings(mappings.values()));
        
        return sc;
    }
	
	/**
	 * A null result leaves SearchControls returning all attributes, so a failed conversion widens
	 * the search instead of failing it.
	 */
	private String [] collectionToStrings(Collection<String> col) {
		try {
			return col.toArray(new String[col.size()]);
		} catch (Exception e) {
			TRACE_LOG.log(Level.VERBOSE, "failed to convert collection to strings array", e);
			return null;
		}
	}
	
	public void setAccessUtils(AccessUtils accessUtils) {
		this.accessUtils = accessUtils;
	}
	
	/**
	 * Returns the first comma-separated entry of the group object class setting, e.g.
	 * "groupOfNames" from "groupOfNames,top"; checkGroupObjectClass compares against this one
	 * class only.
	 */
	private String getDefaultGroupObjectClass(IdentitySource identitySource) {
		StringTokenizer st = new StringTokenizer(identitySource.getGroupObjectclass(), ",");	
		return (String)st.nextElement();
	}

	/**
	 * Collects every value of the requested attributes of one group into a single flat array,
	 * losing which attribute each came from. A missing entry or bad name is audited and yields the
	 * values gathered so far, usually none; other naming errors throw.
	 */
	public String[] getAttributeValues(IdentitySource identitySource, GUID group, String[] returnAttrs, DirContext ctx) {
		List<String> vals = new ArrayList<String>();
		try {
			NameParser parser = ctx.getNameParser("");
			Name dn = this.resolveDN(identitySource, group, parser);
			
			Attributes attrs = ctx.getAttributes(dn, returnAttrs);
			NamingEnumeration<? extends Attribute> ne = attrs.getAll();

			while (ne.hasMoreElements()) {
				Attribute attr = ne.nextElement();
				NamingEnumeration<?> attrne = attr.getAll();
				while (attrne.hasMoreElements()) {
					vals.add((String)attrne.nextElement());
				}
			}
		} catch ( NameNotFoundException nfe ) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nfe, new String [] {identitySource.getName(), group.getId()});
		}
		catch ( InvalidNameException ne )  {
			// InvalidNameException and NameNotFoundException extend NamingException, so they must
			// be caught before it for their log-and-continue handling to apply.
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, new String [] {identitySource.getName(), group.getId()});
		}
		catch ( NamingException ne )  {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, new String [] {identitySource.getName(), group.getId()});
			throw new UnexpectedDataStoreException(ne);
		}
		
		finally{
			accessUtils.closeContext(ctx);
		}
		return vals.toArray(new String[vals.size()]);
	}


}
