package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

/**
 * This is an internal object that provides LDAP-DIT specific help for name-space management when interfacing with a directory (LDAP etc) as 
 * the principal data repository.
 */

public interface NameHelper  
{
	/**
	 * get new guid that is associated with the search result being looked at
	 * works for external identity sources only.
	 * @return GUID or exception is guid cannot be set
	 */
	public GUID getNewGUID(SearchResult result) ;
	
	/**
	 * @param originalname - the naming context being acted upon.
	 * @return a LDAP-specific JNDI specific escaped and fully quallified name
	 * @throws NamingException - if the naming convention is slightly wrong
	 */
	public Name processName(String originalname) throws NamingException ;
}
