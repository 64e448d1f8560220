package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.Collection;
import java.util.List;

public interface AMPrincipalAliasAccess extends DataObjectAccess<AMPrincipalAlias>
{
    public static final String          BEAN_NAME = "AMPrincipalAliasAccess";

    /**
     * Returns collection of AMPrincipalAliases with attributes which matches the agent id.
     * 
     * @param attribute
     *        : Agent Id
     * @return: Collection of AMPrincipalAliases
     */
    Collection<AMPrincipalAlias> searchAliasesByAgentId(String attribute, GUID groupId);

    /**
     * Returns collection of AMPrincipalAliases with alias which matches the aliasKey and groupId.
     * 
     * @param aliasKey
     *        : pattern to match the alias
     * @param groupId
     *        :
     * @return collection of AMPrincipalAliases
     */
    Collection<AMPrincipalAlias> searchAliasesByAliasNameGroupID(String aliasKey, GUID groupId, GUID profileId);


    /**
     * Return all the principal aliases linked to the profile with guidFilter
     * 
     * @param guidFilter
     * @return Collection<AMPrincipalAlias>
     */
    Collection<AMPrincipalAlias> searchAliasesByProfileId(GUID guidFilter);
    
    void deleteAliasesByAttribute(String attributeName, GUID id) throws UnexpectedDataStoreException; 
    
    /**
     * Returns the login uids whose alias matches the pattern within the group.
     * 
     * @return List of login uids
     */
    List<String> searchLoginUidByAlias(GUID groupId, String pattern, int maxItems) throws DataNotFoundException;

    /**
     * Returns the principal alias which matches the given alias.
     * 
     * @return the matching AMPrincipalAlias
     */
    AMPrincipalAlias searchAMPrincipalByAlias(String alias) throws DataNotFoundException;


    /**
     * Search and return the collection of PrincipalAlias associated with the given filter.
     *
     * @param filter
     * @param startPosition
     * @param maxSize Maximum size of the collection returned.
     * @return
     */
    public Collection<AMPrincipalAlias> searchAllPrincipalAliases(Filter filter, int startPosition, int maxSize);

}
