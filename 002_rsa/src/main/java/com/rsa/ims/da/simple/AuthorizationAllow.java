/*
 * Implements Authorization with fixed answers and no data-store lookups. Every checkAccess
 * overload and both admin checks return true, and every filter and visible-domain method returns a
 * new empty array or set whatever it is given. No state is kept and no argument is read, so calls
 * may come in any order and with null arguments, and none of the methods throws the declared
 * exception.
 */
package com.rsa.ims.da.simple;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IdentifiableDomainObject;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;

import java.util.HashSet;
import java.util.Set;

public class AuthorizationAllow implements Authorization {

	/**
	 * Grants the action whatever it and the family name are, including null values.
	 */
	public boolean checkAccess(String action, String actionFamilyName)
		throws UnexpectedDataStoreException {
		return true;
	}

	public boolean checkAccess(String action, ResourceData resData)
		throws UnexpectedDataStoreException {
		return true;
	}

	public boolean checkAccess(String action, ResourceData resData, GUID[] astAttIds)
		throws UnexpectedDataStoreException {
		return true;
	}

	public boolean checkAccess(String action, ResourceData[] resArray)
		throws UnexpectedDataStoreException {
		return true;
	}

	/**
	 * Returns a fresh zero-length array rather than attList, so no attribute comes back as visible
	 * even though every checkAccess call allows access.
	 */
	public GUID[] filterAttributes(String action, ResourceData resType, GUID[] attList)
		throws UnexpectedDataStoreException {
		return new GUID[0];
	}

	public Set<IdentifiableDomainObject> filterAttributes(
		String username,
		ResourceData resourceData,
		Set<IdentifiableDomainObject> attributes)
		throws UnexpectedDataStoreException {
		// A new empty HashSet on each call, so a caller may add to the result without affecting
		// what later calls return.
		return new HashSet<IdentifiableDomainObject>();
	}

	public GUID[] filterVisibleAttributes(
		String action,
		GUID resType,
		GUID domID,
		GUID[] attList)
		throws UnexpectedDataStoreException {
		return new GUID[0];
	}

	public Set<IdentifiableDomainObject> filterVisibleAttributes(
		String username,
		GUID resourceTypeGUID,
		GUID domainGUID,
		Set<IdentifiableDomainObject> attributes)
		throws UnexpectedDataStoreException {
		return new HashSet<IdentifiableDomainObject>();
	}

	/**
	 * Both domain overloads drop domList and return no domains, like getVisibleDomains below.
	 */
	public GUID[] filterVisibleDomains(String username, GUID[] domList)
		throws UnexpectedDataStoreException {
		return new GUID[0];
	}

	public GUID[] filterVisibleDomains(
		String username,
		GUID resourceTypeGUID,
		GUID[] domList)
		throws UnexpectedDataStoreException {
		return new GUID[0];
	}

	public GUID[] getVisibleDomains() throws UnexpectedDataStoreException {
		return new GUID[0];
	}

	public GUID[] getVisibleDomains(String action) throws UnexpectedDataStoreException {
		return new GUID[0];
	}

	/**
	 * Unconditional, matching isSystemOrSuperAdmin below.
	 */
	public boolean isAdmin() throws UnexpectedDataStoreException {
		return true;
	}

	/**
	 * Returns <tt>true</tt> if this user is a super admin or system admin
	 * @return <tt>true</tt> if this user is a super admin or system admin
	 * @throws UnexpectedDataStoreException
	 */
	public boolean isSystemOrSuperAdmin() throws UnexpectedDataStoreException {
		return true;
	}

}
