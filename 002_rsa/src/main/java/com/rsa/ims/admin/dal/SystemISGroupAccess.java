package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.data.IdentitySource;

/**
 * Extended group access for a system Identity Store.  The system Identity Store
 * actually maintains group data with the rest of the identity data, whereas a
 * non-system Identity Source only has enough information to keep track of the
 * group memberships.
 */
public interface SystemISGroupAccess
    extends GroupAccess
{
    /**
     * Add group data into a system Identity Source.
     * @param groupData GUID, names and description of the new {@link Group} to be added.
     * @return Returns the newly created group Id.
     * @throws UnexpectedDataStoreException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    GUID addGroupData(GroupDataAccessDTO groupData)
        throws UnexpectedDataStoreException, DuplicateDataException,
               InvalidArgumentException;

    /**
     * Get the Group with the data access object.
     * @param guid      Id of the Target group.
     * @return Returns the GroupDataAccessDTO.
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    GroupDataAccessDTO lookupGroupData(GUID guid)
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Update the group with modifications.
     * @param guid              Id of the target group.
     * @param rowVersion        Current row version of the group to be modified.
     * @param modifications     Modifications to the group.
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     * @throws DuplicateDataException
     */
    void updateGroupData(
            GUID guid, 
            long rowVersion,
            Modification[] modifications )
        throws UnexpectedDataStoreException, InvalidArgumentException,
               ConcurrentUpdateException, DuplicateDataException;

    /**
     * Delete the Group data.
     * @param guid          Id of the target group.
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     * @throws ObjectInUseException
     */
    void deleteGroupData(GUID guid)
        throws DataNotFoundException, UnexpectedDataStoreException,
               ObjectInUseException;

    /**
     * Search for groups within a Identity Source.
     *
     * @param filter            Filter for searching; filter.getfield can only contain group's data attributes (name and description).
     * @param maxResults        maxResults limit on the number of group record returns.
     * @param ro                Search directives.  Determines the query result output format.
     * @return                  Returns array of valid groups.
     * @throws                  UnexpectedDataStoreException
     */
    GroupDataAccessDTO[] searchGroupData(Filter filter, int maxResults, SearchContext ro)
            throws UnexpectedDataStoreException;


    /**
     * Determine for the Group with groupId if the other group with otherGroupId is a member.
     * If other Group is a member of group of groupId, return true; else return false.
     *
     * @param identitySource           the Identity Source corresponding to this group.Only be called for non-system.
     *                                 Identity Store since system Identity Store already has this information maintained in
     *                                 the database.
     * @param groupId                  the target Group Id
     * @param otherGroupId             the other Group Id used for searching.
     * @return                         boolean if the other group is a member of target group
     * @throws DataNotFoundException   if one of the group does not exist.
     * @throws UnexpectedDataStoreException if database error occurs.
     */
    boolean isMember(IdentitySource identitySource,GUID groupId, GUID otherGroupId)
            throws DataNotFoundException, UnexpectedDataStoreException;

   /**
    * Returns the direct subgroups of this group.
    *
    * @param identitySource           the IS corresponding to this group.  Only needs to be called for
    *                                 non-system IS.  System IS already has this information maintained in
    *                                 the database.
    * @param groupId                  the target Group Id.
    * @return                         an array of the direct subgroups of this group.
    * @throws DataNotFoundException   if the target Group does not exist.
    * @throws UnexpectedDataStoreException if database get a error
    */
   GUID[] getDirectSubgroups(IdentitySource identitySource, GUID groupId)
            throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Returns the direct enclosing groups of this group.  This one
     * only need to be called for non-system Identity Source.  System Identity
     * Store already has this information maintained in the database.
     *
     * @param is           the IS corresponding to this group.  Only needs to be called for
     *                                 non-system IS.  System IS already has this information maintained in
     *                                 the database.
     * @param groupId                  The id of the target Group.
     *
     * @return                         an array of the direct enclosing groups of this group.
     * @throws DataNotFoundException   if the target group does not exist.
     */
    GUID[] getDirectParentGroups(IdentitySource is,
                                      GUID groupId)
            throws DataNotFoundException;

       /**
     * Count all the records satisfying given filter criteria.
     *
     * @param filter        Filter for counting from the specified filter.
     *                      The filter.field should be a valid attribute name
     *                      listed in the VENDOR_ATTRIBUTES table.
     * @return              The total record of restults from query.
     * @throws              UnexpectedDataStoreException
     */
    int countGroupData(Filter filter)
            throws UnexpectedDataStoreException;

    /**
     * Search for groups within a Identity Source.
     *
     * @param is                The Identity Source to search.
     * @param filter            Filter for searching; filter.getfield can only contain group's data attributes (name and description).
     * @param maxResults        maxResults limit on the number of group record returns.
     * @param attrNames         The names of the attributes to be returned.
     * @param sortAttrNames     Sort on the attributes.
     * @param ro                Search directives.  Determines the query result output format.
     * @return                  Returns array of valid groups.
     * @throws                  UnexpectedDataStoreException
     */
    GroupAccessDTO[] searchGroup(IdentitySource is,
                                 Filter filter,
                                 int maxResults,
                                 String attrNames[],
                                 String sortAttrNames[],
                                 SearchContext ro)
        throws UnexpectedDataStoreException;
}
