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
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An interface for the system Identity Source data access objects which represent Principals.
 */
public interface SystemISPrincipalAccess 
    extends PrincipalAccess
{
    /**
     * Add principal data into a system Identity Source.
     * @param principalData     New Principal data.
     * @return Returns the newly created Principal's Id.
     * @throws UnexpectedDataStoreException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    GUID addPrincipalData(PrincipalDataAccessDTO principalData)
        throws UnexpectedDataStoreException, DuplicateDataException,
               InvalidArgumentException;

    /**
     * Update principal data.
     * @param principalData     Update the principal's data.
     * @throws UnexpectedDataStoreException
     * @throws ConcurrentUpdateException
     * @throws InvalidArgumentException
     */
    void updatePrincipalData(PrincipalDataAccessDTO principalData)
        throws UnexpectedDataStoreException, ConcurrentUpdateException,
               InvalidArgumentException;

    /**
     * Update principal data.
     * @param principalData     Update the principal's data.
     * @param modifications     Modifications to apply to the principal.
     * @throws UnexpectedDataStoreException
     * @throws ConcurrentUpdateException
     * @throws InvalidArgumentException
     */
    void updatePrincipalData(PrincipalDataAccessDTO principalData, 
                             Modification[] modifications )
        throws UnexpectedDataStoreException, ConcurrentUpdateException,
               InvalidArgumentException;

    /**
     * Check if the principal is locked out or not.
     * @param guid          The target principal's id.
     * @param emergency     Whether to check the emergency access lockout.
     * @return boolean result of the check if the principal is locked or not.
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    boolean checkLockout(final GUID guid, final boolean emergency)
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Do an update on a batch of users.
     * @param list                  An identify array of GUID for each user.
     * @param mod                   modifications to the user
     * @param identitySrcGuid       Identity source Id.
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     */
    void batchUpdatePrincipals
    (       GUID[] list,
            Modification mod,
            String identitySrcGuid )
        throws UnexpectedDataStoreException, DataNotFoundException;

    /**
     * Update lock information and record the last login success.
     * @param guid              Id of the target principal.
     * @param emergency         Is this emergency access?
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    @Deprecated
    void recordLoginSuccess(final GUID guid, final boolean emergency)
        throws DataNotFoundException, UnexpectedDataStoreException;
    
    /**
     * Records a successful login using a data DTO in place of a GUID. The administrator flag is
     * passed explicitly instead of being looked up.
     */
    void recordLoginSuccess(final PrincipalDataAccessDTO pda, final boolean emergency, final boolean administrator)
    throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Update lock information and records the last login failure.
     * @param guid                  Id of the target principal.
     * @param emergency             Is this emergency access?
     * @param failCount             Number of failed times.
     * @param lockoutDuration       Time of duration to lockout the account.
     * @param failDate              Date of the failed login.
     * @param administrator         Is the user administrator.
     * @return                      Return true if lockout is changed after this method is called.
     * @throws DataNotFoundException if record of principal cannot be looked up
     * @throws UnexpectedDataStoreException if a database error occurs.
     */
    boolean recordLoginFailure(
             final GUID guid, 
             final boolean emergency,
             final Integer failCount,
             final Long lockoutDuration,
             final Date failDate,
             final boolean administrator)
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Set the administrator flag.
     * @param guid              Id of the target principal.
     * @param primaryKey        Primary Key of the target principal.
     * @param admin             Should we assign the Administrator role?  If so, set it to true;
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     */
    void setAdministratorFlag(GUID guid , String primaryKey, boolean admin)
        throws UnexpectedDataStoreException, DataNotFoundException;

    /**
     * Get the data access object for the principal's guid.  In this interface, the normal operation will 
     * just get the CORE attributes for the principal.  But anything else will be specifed by the attributeMask.
     *
     * @param guid              GUID of the Principal.
     * @param attributeMask     The attribute mask for this operation.
     * @return Returns the principal's data access object for a successful data access.
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    PrincipalDataAccessDTO lookupPrincipalData(GUID guid, PrincipalAccessAttributeMask attributeMask)
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Get the data access object for a principal.  
     *
     * @param is     The identity source for this user.  Because the user belong to one identity source only, there
     *               is no reason for the same primary key to exist in multiple Identity Sources
     * @param userid                     The user principal's userid.
     * @param attributeMask              The attribute mask for this operation.
     * @return                           The principal's data access object.
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    PrincipalDataAccessDTO lookupPrincipalData(IdentitySource is, String userid, PrincipalAccessAttributeMask attributeMask)
            throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Get the data access objects for multiple principals, for a single identity source.
     * @param is                         The identity source.
     * @param userIds                    array of user ids.
     * @param attributes                 Attributes
     * @param attributeMask              The attribute mask for this operation.
     * @return Map                       Map of data that is read from the database
     * @throws DataNotFoundException
     */
    public Map<String, PrincipalDataAccessDTO> 
        lookupPrincipalData(IdentitySource is, String[] userIds, Set<String> attributes, PrincipalAccessAttributeMask attributeMask)
            throws DataNotFoundException;

    /**
     * Get the relationship between domain & identity source mapper from database.
     * Each identitySource can only have one domain guid valued, while multiple identitySources may belong to the same
     * domain.
     */
    List<GUID[]>
        lookupDomainIdentitySourceRelations(GUID domainId)
        throws UnexpectedDataStoreException;

    /**
     * Search for Principal data access objects that match the filter
     *
     * @param filter            Filter for searching.
     * @param maxResults        limit on the number of objects to return
     * @param paam              The attribute mask for this operation.
     * @return                  Returns list of valid principal data access objects.
     * @throws                  UnexpectedDataStoreException
     */
    List<PrincipalDataAccessDTO> searchPrincipalData(Filter filter,
                                      int maxResults,
                                      PrincipalAccessAttributeMask paam)
            throws UnexpectedDataStoreException;

    /**
     * Search for PrincipalData objects that match the filter
     *
     * @param filter            the search filter
     * @param maxResults        limit on the number of objects to return
     * @param pfilter           the instance filter
     * @param paam              The attribute mask for this operation.
     * @param sc                Search directives.  Determines the query result output format.
     * @return                  Returns list of principal data access objects that match the criteria
     * @throws                  UnexpectedDataStoreException
     */
    List<PrincipalDataAccessDTO> searchPrincipalData(
                                      Filter filter,
                                      int maxResults,
                                      InstanceFilter pfilter,
                                      PrincipalAccessAttributeMask paam,
                                      SearchContext sc)
            throws UnexpectedDataStoreException;
    
    /**
     * Get the real Total record of the filtered data.
     *
     * @param filter        Filter for counting from the specified filter.
     *                      The filter.field should be a valid attribute name
     *                      listed in the VENDOR_ATTRIBUTES table.
     * @return              The total record of restults from query.
     * @throws              UnexpectedDataStoreException
     */
    int countPrincipalData(Filter filter)
            throws UnexpectedDataStoreException;
    
    /**
     * Returns only key data for the principals that match the filter, capped at maxResults.
     */
    List<PrincipalDataKeysDTO> searchPrincipalDataKeys(Filter filter, int maxResults)
    throws UnexpectedDataStoreException;

    /**
     * Returns a list of Principals taking into account the IMS security domain hierarchy.  For example,
     * returned objects will include Principals from sub security domains, and the scope is determined by
     * the current user's subject.
     *
     * @param identitySource    Principal's identity source.
     * @param filter            Search filter.  filter.field from this parameter can only be the following:
     *                          SYS_ATTR_USERID, SYS_ATTR_GROUP_KEY, SYS_ATTR_REGISTRATION_FLAG. This parameter
     *                          applies to system IS only.
     * @param instanceFilter    A second search filter.
     * @param maxResults        Maximum results.
     * @param includeInactive   Include disabled or other inactive users in result?
     * @param pfilter           An instance filter to be used with this statement.
     * @param paam              The attribute mask for this operation.
     * @param sc                Search directives.
     * @return                  Return list of at most maxResults found users.
     */
    List<PrincipalAccessDTO>
        searchPrincipal(IdentitySource identitySource,
                             Filter filter,
                             Filter instanceFilter,
                             int maxResults,
                             boolean includeInactive,
                             InstanceFilter pfilter,
                             PrincipalAccessAttributeMask paam,
                             SearchContext sc);

    /**
     * Delete all fo the objects related to a Principal.
     *
     * @param guid      Id of the Target Principal.
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    void deletePrincipalData(GUID guid)
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Remove all role assignment to a principal.
     * @param guid      Id of a principal.
     * @throws UnexpectedDataStoreException
     */
    void unassignPrincipalRoles(GUID guid)
        throws UnexpectedDataStoreException;

    /**
     * Update certain attributes of a principal.
     * @param identitySource    Identity Source.
     * @param guid              guid of a principal.
     * @param coreAttributes    The 7 core data attribute that map to the Identity Store.
     * @param extendedAttributes    The additional attributes to be updated.
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     */
     void updatePrincipal(IdentitySource identitySource,
                          GUID guid,
                          Modification[] coreAttributes,
                          Modification[] extendedAttributes)
         throws UnexpectedDataStoreException, InvalidArgumentException,
                ConcurrentUpdateException;

     /**
      * Pulls changes made outside this layer into the system Identity Source data.
      */
     void pullOutOfBandUpdates() throws UnexpectedDataStoreException, InvalidArgumentException;


    /**
     * Gets the list of attributes that are required to have values.
     * 
     * @param is   The system Identity Source.
     * @return     String array of required attribute names.
     * @throws UnexpectedDataStoreException   if the database get a error.
     */
    String[] getRequiredAttributes(GUID is) throws UnexpectedDataStoreException;
    
    /** An extended instance filter for checking principal data */
    public static interface PrincipalFilter 
        extends InstanceFilter
    {
        /**
         * Checks that a Principal has passed a filter.
         * 
         * @param p        the {@link Principal} to check.
         * @param pda      the {@link PrincipalDataAccessDTO} to check.
         * @return true if the {@link Principal} matches, else false.
         * @throws InvalidArgumentException if there is a problem checking the {@link Principal}.
         */
        public boolean matches(PrincipalAccessDTO p, PrincipalDataAccessDTO pda)
            throws InvalidArgumentException;
    }
}
