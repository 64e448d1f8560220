/*
 * Declares LDAP-side principal search helpers. SearchControls are built first from the identity
 * source, attribute mask and alias map, then passed with a DirContext and NameHelper into a search
 * that fills a collection the caller supplies.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

public interface PrincipalAccessHelper  
{
	public SearchControls setupPrincipalSearchControls(IdentitySource is, 
			boolean pagedResults, 
			PrincipalAccessAttributeMask mask, 
			Map<String, String> ldapAliases);
	/**
	 * Fills the caller's resultMap, keyed by GUID, instead of returning results.
	 */
	public void performPrincipalSearch(IdentitySource is, Filter filter, Filter localFilter, int limit, boolean UseBaseDN,boolean onlyLocal, InstanceFilter instanceFilter, Map<GUID, Principal> resultMap, Map<String, String> ldapAliases, SearchControls searchControls,DirContext context, NameHelper nameHelper, PrincipalConverter con)
	throws InvalidArgumentException;
	/**
	 * Appends PrincipalAccessDTO results to the caller's list.
	 */
	public void performPrincipalSearch(IdentitySource is, Filter filter, int limit, boolean pagedResults, List<PrincipalAccessDTO> results, Map<String, String> ldapAliases, SearchControls searchControls,DirContext context, NameHelper nameHelper)
	throws InvalidArgumentException;
	
	/**
	 * Both read a flag from an Active Directory userAccountControl bit field.
	 */
	public boolean isADUserEnabled(int userAccountControl);
	public boolean isADUserLockout(int userAccountControl);
	
	/**
	 * Fills the given dto in place from directory Attributes; NamingException passes to the
	 * caller.
	 */
	public void loadPrincipalAccessDTO(PrincipalAccessDTO dto, Attributes attrs, IdentitySource is, Map<String,String> ldapAliases, Map<String,Object> userGroups)
	throws NamingException;

}
