/*
 * Serves read-only group queries against an NIS directory through JNDI contexts taken from the
 * identity source's group connection pool. Member listing and the member-of search use the context
 * directly and close it in a finally block, while both lookups and the filtered search hand the
 * context to GroupAccessHelper. getMemberOfGroupsInBatch builds a member filter, and
 * transformGroup turns each search hit into a Group with typed extended attributes. Every create,
 * update, delete, link and unlink method throws UnsupportedOperationException. groupAccessHelper
 * must be injected through its setter before any read method that uses it is called.
 */
package com.rsa.ims.admin.dal.nis;

import com.rsa.admin.data.AttributeDTO;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.dal.GroupAccess;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.GroupAccessHelper;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.NISGUID;
import com.rsa.ims.connectionpool.manager.NISConnection;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This class contains all the group related operations against NIS directory.
 */

public class GroupAccessNIS extends BaseAccessNIS implements GroupAccess
{
	/**
	 * The message is shared by every write operation below, each of which rejects the call before
	 * touching the directory.
	 */
	private final static String NOT_SUPPORTED = "This operation is not supported for NIS identity sources";
	/**
	 * This is injected through setGroupAccessHelper and stays null until then; lookups, searches
	 * and the member-of search all dereference it.
	 */
	private GroupAccessHelper groupAccessHelper;

	public GroupAccessNIS() {
	}

	/**
	 * The elements come from getDirectMembersList as NISGUID instances, which is why the typed
	 * NISGUID array can hold them. Order follows the order in which the directory returns values,
	 * and an absent member attribute gives an empty array.
	 */
	public GUID[] getDirectMembers(IdentitySource identitySource, GUID group) 
	throws DataNotFoundException, UnexpectedDataStoreException
	{
		List<GUID> memberGuids = getDirectMembersList(identitySource, group);
		return memberGuids.toArray( new NISGUID[ memberGuids.size() ] );
	}


	/**
	 * This reuses the batch member-of search with an empty attribute set, so transformGroup builds
	 * no extended attributes and only the GUIDs are kept; the set drops GUIDs that compare equal.
	 */
	public GUID[] getMemberOfGroups(IdentitySource identitySource, GUID principal) 
	throws UnexpectedDataStoreException
	{
		Set<GUID> guids = new HashSet<GUID>();
		
		Set<Group> groups = getMemberOfGroupsInBatch(identitySource, principal, new HashSet<Attribute>() );
		for(Group group : groups)
		{
			guids.add( group.getGuid() );
		}
		
		return guids.toArray( new GUID[0] );
	}


	/**
	 * The whole member list is read on each call and tested with the list's equals-based contains,
	 * so the result depends on how the given GUID compares with NISGUID values.
	 */
	public boolean isDirectMember(IdentitySource identitySource, GUID group, GUID member) 
	throws DataNotFoundException, UnexpectedDataStoreException
	{
		List<GUID> memberGuids = getDirectMembersList(identitySource, group);
		return memberGuids.contains(member);
	}


	/**
	 * A fresh DTO is filled through the helper's GUID-based performGroupSearch on a new context
	 * from the group pool; the caller's GUID is passed on unchanged.
	 */
	public GroupAccessDTO lookupGroup(IdentitySource identitySource, GUID group) 
	throws DataNotFoundException, UnexpectedDataStoreException
	{
		GroupAccessDTO groupDTO = new GroupAccessDTO();
		List<Attribute> extendedAttrs = new ArrayList<Attribute>();
		NISConnection nisConn = getConnection(identitySource.getGroupPoolName(), identitySource);
		DirContext ctx = nisConn.getDirContext();
		groupAccessHelper.performGroupSearch(identitySource, group, groupDTO, extendedAttrs, ctx);
		return groupDTO;
	}


	/**
	 * This prepares the attribute request for the helper: names are lower-cased, objectclass
	 * always comes first, and each name is paired with its configured type, or with null when the
	 * identity source defines none. For requested attributes Mail and Cn the array becomes
	 * objectclass, mail, cn.
	 */
	public GroupAccessDTO lookupGroup(IdentitySource identitySource, GroupAccessDTO group) 
	throws DataNotFoundException, UnexpectedDataStoreException
	{
		GroupAccessDTO groupDTO = new GroupAccessDTO();
		List<Attribute> extendedAttrs = new ArrayList<Attribute>();
		Attribute[] getTheseAttrs = group.getAttributes();
		Map<String,Object> attrTypes = new HashMap<String,Object>();
		
		// Get map of types for requested attributes
		Map<String,Object> typeMap =  identitySource.getGroupTypes();
		
		List<String> attributesList = new ArrayList<String>();
		attributesList.add("objectclass");
		for(Attribute attr : getTheseAttrs) { 
			attrTypes.put(attr.getName().toLowerCase(), typeMap.get(attr.getName().toLowerCase()));
			attributesList.add(attr.getName().toLowerCase());
		}
		
		String[] attributesArray = attributesList.toArray(new String[attributesList.size()]);
		
		NISConnection nisConn = getConnection(identitySource.getGroupPoolName(), identitySource);
		DirContext ctx = nisConn.getDirContext();
		return groupAccessHelper.lookupGroup(identitySource, group, groupDTO, extendedAttrs, attrTypes, attributesArray, ctx);
	}


	/**
	 * Search controls are built from limit, then the helper runs the filter with the identity
	 * source's group mappings and appends each hit to groups; the returned array keeps the order
	 * the helper added them in.
	 */
	public GroupAccessDTO[] searchGroup(IdentitySource identitySource, Filter filter, int limit) 
	throws UnexpectedDataStoreException
	{

		List<GroupAccessDTO> groups = new ArrayList<GroupAccessDTO>();
		
		SearchControls sc = groupAccessHelper.setupGroupSearchControls(identitySource, limit);
		
		Map<String,String> mappings = identitySource.getGroupMappings();
		NISConnection nisConn = getConnection(identitySource.getGroupPoolName(), identitySource);
		DirContext ctx = nisConn.getDirContext();
		groupAccessHelper.performGroupSearch(identitySource, filter, limit, groups, mappings, sc, ctx, getNameHelper());

		return groups.toArray( new GroupAccessDTO[groups.size()] );

	}


	/**
	 * This and each following write method throw UnsupportedOperationException at once without
	 * opening a connection, so none of the checked exceptions in their throws clauses is ever
	 * raised.
	 */
	public GUID addGroup(IdentitySource identitySource, GroupAccessDTO group) 
	throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
	{
		throw new UnsupportedOperationException( NOT_SUPPORTED );
	}


	public void updateGroup(IdentitySource identitySource, GUID group, Modification[] mods, long lastUpdatedOn) 
	throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException
	{
		throw new UnsupportedOperationException( NOT_SUPPORTED );
	}


	public void deleteGroup(IdentitySource identitySource, GUID group) 
	throws DataNotFoundException, UnexpectedDataStoreException, ObjectInUseException, InvalidArgumentException
	{
		throw new UnsupportedOperationException( NOT_SUPPORTED );
	}


	public void linkGroups(IdentitySource identitySource, GUID parent, GUID[] children) 
	throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
	{
		throw new UnsupportedOperationException( NOT_SUPPORTED );		
	}


	public void linkPrincipals(IdentitySource identitySource, GUID group, GUID[] principals) 
	throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
	{
		throw new UnsupportedOperationException( NOT_SUPPORTED );		
	}


	public void unlinkGroups(IdentitySource identitySource, GUID parent, GUID[] children) 
	throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException
	{
		throw new UnsupportedOperationException( NOT_SUPPORTED );		
	}


	public void unlinkPrincipals(IdentitySource identitySource, GUID group, GUID[] principals) 
	throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException
	{
		throw new UnsupportedOperationException( NOT_SUPPORTED );		
	}

	/**
	 * This must be called before any read method that uses the helper; the field is not checked
	 * for null.
	 */
	public void setGroupAccessHelper(GroupAccessHelper groupAccessHelper) {
		this.groupAccessHelper = groupAccessHelper;
	}

	
	/**
	 * The group's name is built as the configured group base plus the group id, and only the
	 * member attribute is read. Each value of that attribute becomes an NISGUID, and a group
	 * without the attribute yields an empty list. A missing group and any other naming failure are
	 * both audit-logged and surface as UnexpectedDataStoreException, not DataNotFoundException.
	 */
	private List<GUID> getDirectMembersList(IdentitySource identitySource, GUID group)
	{
		List<GUID> memberGuids = new ArrayList<GUID>();
		NISConnection nisConn = getConnection(identitySource.getGroupPoolName(), identitySource);
		DirContext ctx = nisConn.getDirContext();
		Name dn;
		try{
			// The base string is parsed on slashes, while add appends the id as one unparsed
			// component, so base B and id g1 give B/g1.
			dn = new CompositeName(identitySource.getGroupBaseDN());
			dn.add(group.getId());
			Attributes attrs = ctx.getAttributes(dn, new String[]{identitySource.getGroupMapMember()} );

			NamingEnumeration<? extends javax.naming.directory.Attribute> ne = attrs.getAll();
			// Only one attribute was requested, so at most the first element needs reading; each
			// of its values must be a String or the cast fails.
			if(ne.hasMoreElements()) {   
				javax.naming.directory.Attribute attr = ne.nextElement();
				if(attr != null) {
					NamingEnumeration<?> attrne = attr.getAll();
					while(attrne.hasMoreElements())
					{
						memberGuids.add(new NISGUID((String) attrne.nextElement()));
					}
				}
			}   	
		}catch(NameNotFoundException nfe){
			// A missing entry is logged with the identity source name and group id before being
			// rethrown. This catch must come before the general one, because NameNotFoundException
			// is a NamingException subclass and a later catch would be unreachable.
			AUDIT_LOG.logSystemEvent( SystemActionKey.READ_GROUP, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nfe, new String[]{identitySource.getName(),group.getId()} );
			throw new UnexpectedDataStoreException(nfe);
		}catch(NamingException ne){
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, new String[]{identitySource.getName(),group.getId()});
			throw new UnexpectedDataStoreException(ne);
		}finally{
			// This runs on success and on failure, so the context borrowed above is always passed
			// to closeContext.
			getAccessUtils().closeContext(ctx);
		}
		return memberGuids;
	}
	
	/**
	 * Finds each group whose member attribute equals the principal's DN. The group base is parsed
	 * before a connection is taken, so a bad base fails without borrowing one, and a limit of 0 is
	 * passed for the search controls. Each hit is converted by transformGroup, with getTheseAttrs
	 * choosing the extended attributes, and the context is closed in finally.
	 */
	public Set<Group> getMemberOfGroupsInBatch(IdentitySource identitySource,
			GUID principal, Set<Attribute> getTheseAttrs)
	{
		HashSet<Group> groups = new HashSet<Group>();
		SearchControls sc = groupAccessHelper.setupGroupSearchControls(identitySource, 0);
		Name base = null;
		try
		{
			base =  getNameHelper().processName(identitySource.getGroupBaseDN());
		}
		catch(NamingException baseDnError)
		{
			throw new UnexpectedDataStoreException("Failed to parse the group base DN", baseDnError);
		}
		Name principalDN = null;
		NISConnection nisConn = getConnection(identitySource.getGroupPoolName(), identitySource);
		DirContext ctx = null;
		try
		{
			ctx = nisConn.getDirContext();
			// Parse the principal to form a DN.
			try
			{			
				// The context's own parser is used so the principal id is parsed by the
				// directory's naming rules; its string form is what the filter compares against.
				NameParser parser = ctx.getNameParser("");
				principalDN = parser.parse(principal.getId());
			} 
			catch(NamingException principalDNParseError)
			{
				throw new UnexpectedDataStoreException("Failed to parse the principal DN specified", principalDNParseError);
			}
			// Form the complete query.
			String nisFilter = new String("(&"+identitySource.getGroupFilter() +"(" + identitySource.getGroupMapMember() + "=" + escapeFilterValue(principalDN.toString()) + "))");
			// Check query length.
			if(nisFilter.length() > 1024*4)
			{
				// The filter above has the shape (&F(M=P)), where F is the configured group
				// filter, M the member attribute and P the escaped principal DN. With
				// F=(objectclass=g), M=member and P=a\2ab it reads
				// (&(objectclass=g)(member=a\2ab)). Filters longer than 4096 characters are
				// refused before any search.
				throw new UnexpectedDataStoreException("Failed to build NIS query.  Query length exceeds maximum value.");
			}
			try
			{
				// The search runs under the parsed base with the prepared controls; a
				// NamingException from the search or while reading any result becomes
				// UnexpectedDataStoreException.
				NamingEnumeration<SearchResult> ne  =ctx.search(base,nisFilter, sc);
				while(ne.hasMoreElements())
				{
					// transformGroup advances the enumeration itself, so this loop only tests
					// hasMoreElements; calling nextElement here as well would skip every other
					// group.
					Group g = transformGroup(ne, identitySource, getTheseAttrs);
					groups.add(g);
				}
			}
			catch(NamingException neGroup)
			{
				throw new UnexpectedDataStoreException("Failed to obtain all attributes requested for group", neGroup);
			}
		}
		finally
		{
			// The context is closed whether parsing, the length check or the search succeeded or
			// threw.
			getAccessUtils().closeContext(ctx);
		}
		return groups;
	}
	
	/**
	 * Consumes exactly one search result from sr and maps it to a Group. The identity source and
	 * security domain come from the source and the GUID from the result's name. The display name
	 * is the first value of the core attribute matching the group name mapping. Extended
	 * attributes come from requested names that have a configured type, converted according to
	 * that type's class.
	 */
	private Group transformGroup(NamingEnumeration<SearchResult> sr, IdentitySource identitySource, Set<Attribute> getTheseAttrs) throws NamingException
	{
		Group group = new Group();
		
		group.setSecurityDomain(identitySource.getSecurityDomainGuid());
		group.setIdentitySourceGuid(identitySource.getGuid());
		List<AttributeDTO> extendedAttrs = new ArrayList<AttributeDTO>();

		SearchResult result = sr.nextElement();
		
		// The result name is relative to the search base, so the GUID holds that relative name
		// instead of a full DN.
		group.setGuid(new NISGUID(result.getName()));
		
		NamingEnumeration<? extends javax.naming.directory.Attribute> ne = result.getAttributes().getAll();
		
		Map<String,Object> attrTypes = new HashMap<String,Object>();
		
		// Get map of types for requested attributes
		Map<String,Object> typeMap =  identitySource.getGroupTypes();
		
		List<String> attributesList = new ArrayList<String>();
		attributesList.add("objectclass");
		
		// attrTypes is keyed by the lower-cased requested name, matching attributeLower below; a
		// requested name with no configured type maps to null and is skipped later.
		for(Attribute attr : getTheseAttrs) { 
			attrTypes.put(attr.getName().toLowerCase(), typeMap.get(attr.getName().toLowerCase()));
			attributesList.add(attr.getName().toLowerCase());
		}
		
		while(ne.hasMoreElements()) {    
			javax.naming.directory.Attribute attr = ne.nextElement();
			
			String attributeLower = attr.getID().toLowerCase();
			
			// Core attributes never become extended attributes. Only the one equal to the group
			// name mapping is used, and comparing it with the lower-cased id works only if
			// getGroupMapName returns lower case.
			if(identitySource.isGroupCorePhysical(attributeLower)) {
				String val = null;
				NamingEnumeration<?> attrne = attr.getAll();
				// Only the first value is read, and it must be a String.
				val = (String) attrne.nextElement();
				
				if(attributeLower.equals(identitySource.getGroupMapName())) {
					group.setName(val);
				}
			}
			else {
				// Is the attribute in our list
				Object type = attrTypes.get(attributeLower);
				
				// Names that were not requested, or were requested without a configured type, are
				// dropped here. Otherwise the type object acts as a sample whose class picks the
				// conversion below.
				if(type != null)
				{
				
					Object[] values = null;	
					
					// Collect the attribute values based on the type defined for the attribute
					if (type instanceof java.util.Date)
					{
						List<Object> typedVals = new ArrayList<Object>();
						
						NamingEnumeration<?> attrne = attr.getAll();
						while(attrne.hasMoreElements())
						{
							try
							{
								// Dates are parsed with the default-locale, default-style date
								// format; a string in any other form raises
								// UnexpectedDataStoreException.
								DateFormat df = DateFormat.getDateInstance();	
								
								String time = (String) attrne.nextElement();

								Date date = df.parse(time);
								typedVals.add(date);
							}
							catch(ParseException e)
							{
								throw new UnexpectedDataStoreException("Failed to parse date string", e);											
							}
						}
						values = typedVals.toArray(new Date[typedVals.size()]);
					}
					else if (type instanceof Integer)
					{
						List<Object> typedVals = new ArrayList<Object>();
						
						NamingEnumeration<?> attrne = attr.getAll();
						while(attrne.hasMoreElements())
						{
							// Integer.valueOf accepts an optional sign and decimal digits, so "42"
							// gives 42; other text throws NumberFormatException, which is not
							// caught here.
							typedVals.add(Integer.valueOf((String) attrne.nextElement()));
						}
						values = typedVals.toArray(new Integer[typedVals.size()]);
					}
					else if (type instanceof Boolean)
					{
						List<Object> typedVals = new ArrayList<Object>();
						
						NamingEnumeration<?> attrne = attr.getAll();
						while(attrne.hasMoreElements())
						{
							// Boolean.valueOf yields true only for "true" in any letter case;
							// "yes" or "1" give false.
							typedVals.add(Boolean.valueOf((String) attrne.nextElement()));
						}
						values = typedVals.toArray(new Boolean[typedVals.size()]);
					}
					else if (type instanceof Float)
					{
						List<Object> typedVals = new ArrayList<Object>();
						
						NamingEnumeration<?> attrne = attr.getAll();
						while(attrne.hasMoreElements())
						{
							// Float.valueOf parses decimal or exponent forms, so "2.5e1" gives
							// 25.0; bad text throws NumberFormatException.
							typedVals.add(Float.valueOf((String) attrne.nextElement()));
						}
						values = typedVals.toArray(new Float[typedVals.size()]);
					}
					else if (type instanceof String)
					{
						List<Object> typedVals = new ArrayList<Object>();
						
						NamingEnumeration<?> attrne = attr.getAll();
						while(attrne.hasMoreElements())
						{
							typedVals.add((String)attrne.nextElement());
						}
						values = typedVals.toArray(new String[typedVals.size()]);
					}
						
					// values stays null when the type's class is none of the five handled ones,
					// and the attribute is then left out.
					if(values != null)
					{
						AttributeDTO imsAttr = new AttributeDTO();
						// The stored name is the lower-cased directory id, not the caller's
						// spelling.
						imsAttr.setName(attributeLower);
						imsAttr.setValues(values);
						extendedAttrs.add(imsAttr);
					}
				}
			}
	    }
	    
	    // Extended attributes keep the order in which the directory returned them.
	    group.setAttributes(extendedAttrs.toArray(new Attribute[extendedAttrs.size()])); 
		return group;
	}

	/**
	 * Escapes the characters that have special meaning in an LDAP-style search filter as a
	 * backslash plus two hex digits, so a DN cannot change the filter's structure. For example
	 * a*(b) becomes a\2a\28b\29. Every other character, including non-ASCII, is copied unchanged.
	 */
	private static String escapeFilterValue(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				// Each input character is handled once, so the backslashes these escapes add are
				// never escaped a second time.
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
