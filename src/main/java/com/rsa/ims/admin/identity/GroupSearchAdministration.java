package com.rsa.ims.admin.identity;

import com.rsa.admin.data.search.PagedSearchRequest;
import com.rsa.admin.data.search.PagedSearchResult;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

/**
 * The <code>GroupSearchAdministration</code> interface defines the methods that
 * can be used to search for groups.
 *
 */
public interface GroupSearchAdministration {

    /** a string constant representing this class. */
    public static final String BEAN_NAME = "GroupSearchAdministration";

    /** A boolean flag that should be used when searching domains.
     * If set to true, then the search will be performed against a domain and
     * all domains it dominates in the tree, otherwise the search will be
     * limited to the domain specified in the search.
     */
    public final static boolean SEARCH_SUB_DOMAINS = true;

    /**
     *  Performs a search on group objects.
     *
     *  @param domainId the domain to search.
     *  @param recursive
     *  @param groupId
     *  @param filter the filter string to match.
     *  @param sortFilter The filter to sort by.
     *  @param request the PagedSearchRequest object.
     * 	@see com.rsa.admin.data.search.PagedSearchRequest
     * 	@see com.rsa.admin.data.search.PagedSearchResult
     * 	@return populated instance of PagedSearchResult according to search parameters specified in PagedSearchRequest.
    * @exception InsufficientPrivilegeException if the caller is a superdomain admin.
    * @exception InvalidArgumentException if a domain id is passed that is not present in the system.
    * @exception DataNotFoundException
    */
     public abstract PagedSearchResult searchPaged(GUID domainId, boolean recursive,
                                  GUID groupId, Filter filter, Filter sortFilter,
                                  PagedSearchRequest request)
        		throws InsufficientPrivilegeException, InvalidArgumentException,
            	DataNotFoundException;

	/**
	 * Performs a paged search for the member groups of the specified group.
	 */
	PagedSearchResult getMemberGroupsForGroup(GUID domainId, GUID groupId, PagedSearchRequest request)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException;
}
