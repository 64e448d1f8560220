package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The overloads of searchPrincipal differ in result shape: maps keyed by GUID hold converted
 * Principals, lists hold raw DTOs.
 */
public abstract interface PrincipalAccess
{
	/**
	 * add a Principal to a domain in the identity source.
	 *
	 * @throws UnexpectedDataStoreException
	 * @throws DuplicateDataException
	 * @throws InvalidArgumentException 
	 */
	public GUID addPrincipal(IdentitySource is, PrincipalAccessDTO principalAccess) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;
	/**
	 * update the Principal in the identity source.
	 * This update assumes that the principal was read before and is known to exist and also have the same last-modified timestamp. if we discover at any time during the transaction that the timestamp is different an exception is thrown.
	 * @throws UnexpectedDataStoreException
	 * @throws InvalidArgumentException 
	 * @throws ConcurrentUpdateException 
	 */
	public void updatePrincipal(IdentitySource is, GUID guid, Modification[] changes, Modification[] modificationsArray, Date lastUpdatedOn, boolean modLastUpdatedOn) throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException;
	/**
	 *  lookup the Principal in the identity source (by its GUID)
	 *  This method does assume that there is a guid in the principalaccess and it will be used to find the user. 
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	public PrincipalAccessDTO lookupPrincipal(IdentitySource is, PrincipalAccessDTO principal) throws DataNotFoundException, UnexpectedDataStoreException;
	/**
	 * This method performs a search and returns a map from guid to instances of Principal.
	 * @throws InvalidArgumentException 
	 * @throws UnexpectedDataStoreException
	 */
	public Map<GUID, Principal> searchPrincipal(IdentitySource is, Filter filter, int limit, PrincipalAccessAttributeMask principalAccessAttributeMask, PrincipalConverter converter) throws InvalidArgumentException, UnexpectedDataStoreException;	
	/**
	 * useBaseDN chooses whether the search is limited to the source's base DN; results are
	 * returned unconverted.
	 */
	public List<PrincipalAccessDTO> searchPrincipal(IdentitySource is, boolean useBaseDN, Filter filter, int limit, PrincipalAccessAttributeMask principalAccessAttributeMask) throws InvalidArgumentException, UnexpectedDataStoreException;
	/**
	 * Searches base dn members and local security domain members at the same time.
	 * @param useBaseDN 是否使用baseDN进行搜索
	 * @param baseQuery 正常传入的baseQuery，即 search base dn memebers
	 * @param localQuery 本地security domain的members ，如果为空，则认为是平台的账户
	 * @return 返回一系列的PrincipalAccessDTO
	 * @throws InvalidArgumentException
	 * @throws UnexpectedDataStoreException
	 */
	public List<PrincipalAccessDTO> searchPrincipal (IdentitySource is,  boolean useBaseDN,  Filter baseQuery, Filter localQuery, int limit, PrincipalAccessAttributeMask principalAccessAttributeMask) throws UnexpectedDataStoreException, InvalidArgumentException;
	/**
	 * Same as the five-argument map overload, with an explicit choice of base DN scoping.
	 */
	public abstract Map<GUID, Principal> searchPrincipal(IdentitySource is, Filter filter, int limit, boolean UseBaseDN, PrincipalAccessAttributeMask mask, PrincipalConverter converter) 
	throws InvalidArgumentException, UnexpectedDataStoreException;
	/**
	 * onlyLocal limits the search to local security domain members; unlike the others, this
	 * overload does not declare UnexpectedDataStoreException.
	 */
	public abstract Map<GUID, Principal> searchPrincipal(IdentitySource is, Filter filter, Filter localFilter, int limit, boolean UseBaseDN,boolean onlyLocal, InstanceFilter instanceFilter, PrincipalAccessAttributeMask mask,  PrincipalConverter con) throws InvalidArgumentException;

	/**
	 * Remove/Delete the Principal in the identity source.
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 * @throws InvalidArgumentException 
	 */
	public void deletePrincipal(IdentitySource is, GUID guid) throws DataNotFoundException, UnexpectedDataStoreException ,InvalidArgumentException;
}
