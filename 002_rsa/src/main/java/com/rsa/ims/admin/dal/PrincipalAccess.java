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
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.List;
import java.util.Map;

/**
 * Principal operations scoped to one identity source.
 */
public interface PrincipalAccess
{

    /**
     * This method adds a principal
     *
     * @param p_identitySource the identity source for the principal to be added
     * @param p_principal the principal to be added
     * @return the guid of the principal being added
     * @throws UnexpectedDataStoreException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    GUID addPrincipal(
		    IdentitySource p_identitySource,
		    PrincipalAccessDTO p_principal)
	    throws
		    UnexpectedDataStoreException,
		    DuplicateDataException,
		    InvalidArgumentException;

    /**
     * This method updates a principal
     *
     * @param p_identitySource the identity source that the principal belongs to
     * @param p_principalId the guid of the principal
     * @param p_modifications the list of attributes to be updated
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     */
    void updatePrincipal(
		    IdentitySource p_identitySource,
		    GUID p_principalId,
		    Modification[] p_modifications)
	    throws
		    UnexpectedDataStoreException,
		    InvalidArgumentException,
		    ConcurrentUpdateException;

    /**
     * This method looks up a principal by the principal guid or name
     *
     * @param p_identitySource the identity source that the principal belongs to
     * @param p_principal the principal
     * @return an instance of the principal that match the principal guid or name
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    PrincipalAccessDTO lookupPrincipal(
		    IdentitySource p_identitySource,
		    PrincipalAccessDTO p_principal)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;

    /**
     * This method searches principals
     *
     * @param p_identitySource the identity source that the principal belongs to
     * @param p_filter
     * @param p_maxResults
     * @return A list of principal records that match the filter
     * @throws UnexpectedDataStoreException
     */
    List<PrincipalAccessDTO> searchPrincipal(
            IdentitySource p_identitySource,
            Filter p_filter,
            int p_maxResults,
            PrincipalAccessAttributeMask p_mask)
        throws UnexpectedDataStoreException;


    /**
     * This method searches principals based on the provided search filter 
     *
     * The result set is not guaranteed to be ordered in any way.
     *
     * @param p_identitySource the identity source to search across
     * @param p_filter a Filter object representing the search expression
     * @param p_summaryDataOnly if true, then each element in the results list will not contain full principal dto data, but only those properties which can be obtained from the search dao.
     * @param p_mask search attribute mask for cert_dn, first and last name, loginuid, email and core or extended attributes. Must not be null.
     * @return a list of principal dtos representing the results of the search.
     * @throws UnexpectedDataStoreException
     */
    List<PrincipalAccessDTO> searchPrincipal(
            IdentitySource p_identitySource,
            Filter p_filter,
            int p_maxResults,
            boolean p_summaryDataOnly,
            PrincipalAccessAttributeMask p_mask)
        throws UnexpectedDataStoreException;


    /**
     * This method searches principals based on the provided search filter 
     *
     * The result set is not guaranteed to be ordered in any way.
     *
     * @param p_identitySource the identity source to search across
     * @param p_filter a Filter object representing the search expression
     * @param p_summaryDataOnly if true, then each element in the results list will not contain full principal dto data, but only those properties which can be obtained from the search dao.
     * @param p_filterAttr the instance filter to filter principal based on membership and administratation.
     * @param p_mask search attribute mask for cert_dn, first and last name, loginuid, email and core or extended attributes. Must not be null.
     * @param p_searchContext context details for operation in which summary search is getting called.
     * @return a list of principal dtos representing the results of the search.
     * @throws UnexpectedDataStoreException
     */
    List<PrincipalAccessDTO> searchPrincipal(
            IdentitySource p_identitySource,
            Filter p_filter,
            int p_maxResults,
            boolean p_summaryDataOnly,
            InstanceFilter p_filterAttr,
            PrincipalAccessAttributeMask p_mask,
            SearchContext p_searchContext)
            throws UnexpectedDataStoreException;

    /**
     * Same inputs as the full searchPrincipal, but the results are keyed by GUID and it may also
     * throw DataNotFoundException.
     */
    Map<GUID, Principal> searchPrincipalMatch(
            IdentitySource p_identitySource,
            Filter p_filter,
            int p_maxResults,
            boolean p_summaryDataOnly,
            InstanceFilter p_filterAttr,
            PrincipalAccessAttributeMask p_mask,
            SearchContext p_searchContext)
            throws UnexpectedDataStoreException,DataNotFoundException;

    /**
     * This method deletes a principal
     *
     * @param p_identitySource the identity source that the principal belongs to
     * @param p_id the guid of the principal to be deleted
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     */
    void deletePrincipal(
		    IdentitySource p_identitySource,
		    GUID p_id)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException,
			InvalidArgumentException;

}
