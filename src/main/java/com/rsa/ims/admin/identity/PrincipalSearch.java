package com.rsa.ims.admin.identity;

import com.rsa.admin.data.search.PagedSearchRequest;
import com.rsa.admin.data.search.PagedSearchResult;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Principal;

/**
 * The <code>PrincipalSearch</code> interface defines the methods that
 * can be used to search the identity service. See the method definitions for
 * more details applicable to each method.
 *
 */

public interface PrincipalSearch {

	/** a string constant representing this class. */
	public static final String BEAN_NAME = "PrincipalSearch";

	/** A boolean flag that should be used when searching domains for principals.
	 * If set to true, then the search will be performed against a domain and
	 * all domains it dominates in the tree, otherwise the search will be
	 * limited to the domain specified in the search.
	 */
	public final static boolean SEARCH_SUB_DOMAINS = true;

	/**
	 * Performs a search on principal objects.

	 * @param id
	 * @param recursive
	 *            if the search should be performed in the domain and any
	 *            children domains (e.g.: all domains under a realm)
	 * @param groupId
	 *            -- the groupId to search within
	 * @param filter
	 * @param sizeLimit
	 *            limit of matching objects to return where potentially less
	 *            than the sizeLimit is returned.
	 *
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract Principal[] search(GUID id, boolean recursive,
			GUID groupId, Filter filter, int sizeLimit, String[] attributes)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException;

	/**
	 * Performs a search on principal objects.
	 *
	 * @param id
	 * @param filter
	 * @param sizeLimit
	 *            limit of matching objects to return where potentially less
	 *            than the sizeLimit is returned.
	 *
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract Principal[] search(GUID id, Filter filter, int sizeLimit,
			String[] attributes) throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException;

	/**
	 * Performs a search on registered principal objects.
	 *
	 * @param id
	 * @param recursive
	 *            if the search should be performed in the domain and any
	 *            children domains (e.g.: all domains under a realm)
	 * @param groupId
	 * @param filter
	 * @param sortFilter
	 * @param sourceIds -- the identity sources to search against
	 * @param sizeLimit
	 *            limit of matching objects to return where potentially less
	 *            than the sizeLimit is returned.
	 *
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract Principal[] searchRegistered(GUID id, boolean recursive,
			GUID groupId, Filter filter, Filter sortFilter, GUID[] sourceIds,
			int sizeLimit, String[] attributes)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException;

	/**
	 * Performs a search on registered principal objects.
	 *
	 * @param id
	 * @param recursive
	 *            if the search should be performed in the domain and any
	 *            children domains (e.g.: all domains under a realm)
	 * @param groupId
	 * @param filter
	 * @param sortFilter
	 * @param sizeLimit
	 *            limit of matching objects to return where potentially less
	 *            than the sizeLimit is returned.
	 *
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract Principal[] searchRegistered(GUID id, boolean recursive,
			GUID groupId, Filter filter, Filter sortFilter, int sizeLimit,
			String[] attributes) throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException;

	/**
	 * Performs a search on registered principal objects.
	 *
	 * @param id
	 * @param filter
	 * @param sortFilter
	 * @param sourceIds -- the identity sources to search against
	 * @param sizeLimit
	 *            limit of matching objects to return where potentially less
	 *            than the sizeLimit is returned.
	 *
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract Principal[] searchRegistered(GUID id, Filter filter,
			Filter sortFilter, GUID[] sourceIds, int sizeLimit,
			String[] attributes) throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException;

	/**
	 * Performs a search on registered principal objects.
	 *
	 * @param id
	 * @param filter
	 * @param sortFilter
	 * @param sizeLimit
	 *            limit of matching objects to return where potentially less
	 *            than the sizeLimit is returned.
	 *
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract Principal[] searchRegistered(GUID id, Filter filter,
			Filter sortFilter, int sizeLimit, String[] attributes)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException;

	/**
	 * Performs a search on unregistered principal objects.
	 *
	 * @param id
	 * @param recursive
	 *            if the search should be performed in the domain and any
	 *            children domains (e.g.: all domains under a realm)
	 * @param groupId
	 * @param filter
	 * @param sizeLimit
	 *            limit of matching objects to return
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract Principal[] searchUnregistered(GUID id, boolean recursive,
			GUID groupId, Filter filter, int sizeLimit, String[] attributes)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException;

	/**
	 * Performs a search on unregistered principal objects.
	 *
	 * @param id
	 * @param filter
	 * @param sizeLimit
	 *            limit of matching objects to return
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract Principal[] searchUnregistered(GUID id, Filter filter,
			int sizeLimit, String[] attributes)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException;

	/**
	 * Performs a paged search on principal objects.
	 *
	 * @param id
	 * @param recursive
	 *            if the search should be performed in the domain and any
	 *            children domains (e.g.: all domains under a realm)
	 * @param groupId
	 * @param filter
	 * @param sizeLimit
	 *            limit of matching objects to return
	 * @param request
	 *            the paged search request
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract PagedSearchResult simplePagedSearch(
			GUID id, boolean recursive, GUID groupId, Filter filter,
			int sizeLimit, String[] attributes, PagedSearchRequest request)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException;

	/**
	 * Performs a paged search on principal objects.
	 *
	 * @param id
	 * @param filter
	 * @param sizeLimit
	 *            limit of matching objects to return
	 * @param request
	 *            the paged search request
	 * @return the results of the search operation.
	 * @exception InsufficientPrivilegeException
	 *                if the caller does not have sufficient privilege
	 * @exception InvalidArgumentException
	 *                if an invalid search filter is passed
	 * @exception DataNotFoundException
	 *                if the specified search parameters are not present in the
	 *                system.
	 */
	public abstract PagedSearchResult simplePagedSearch(
			GUID id, Filter filter, int sizeLimit, String[] attributes,
			PagedSearchRequest request) throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException;
}
