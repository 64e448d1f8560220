package com.rsa.ims.admin.identity;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.CyclicGroupDependencyException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Collection;
import java.util.Set;

/**
 * Contains all methods pertaining to managing group relationships in the Identity system.
 *
 */
public interface GroupRelationAdministration {

    /** a string constant representing this class. */
    public static final String BEAN_NAME = "GroupRelationAdministration";

    /**
     * Returns all orphaned groups belonging to a particular domain.
     *
     * @param domainId GUID of the domain to fetch orphaned groups for.
     * @return Collection of Group objects.
     * @exception DataNotFoundException if domain not found.
     * @exception InvalidArgumentException if domain id is invalid.
     * @exception InsufficientPrivilegeException if the caller in is not the owner or parent of the domain.
     */
    Collection<Group> findOrphanedGroups(GUID domainId) throws DataNotFoundException,
            InvalidArgumentException, InsufficientPrivilegeException;
    
    /**
     *
     * @param newDomainId
     * @param groupId
     * @param principalIds
     * @exception InsufficientPrivilegeException
     * @exception DataNotFoundException
     * @exception DuplicateDataException
     * @exception InvalidArgumentException
     */
    public abstract void linkPrincipals(GUID newDomainId,
        GUID groupId,
        GUID[] principalIds, boolean recursive)
        throws InsufficientPrivilegeException,
        DataNotFoundException,
        DuplicateDataException,
        InvalidArgumentException;

    /**
     * Used to create relationships between two different groups.
     * 
     * @param newDomainId GUID of the domain to create the group relationship for.
     * @param groupId GUID of the group you are establishing a relationship form.
     * @param memberGroupIds GUID of the group you are establishing a relationship to.
     * @param recursive if false only establishes the top level relationship otherwise GRA will recurse all children groups of the passed child group.
     * @exception InsufficientPrivilegeException for domain admin or identity read/write/change.
     * @exception DataNotFoundException if group or domain can't be found.
     * @exception DuplicateDataException if group already belongs to domain.
     * @exception InvalidArgumentException if the group or domain id is invalid.
     * @exception CyclicGroupDependencyException if a cyclic group dependency is detected.
     */
    public abstract void linkGroups(GUID newDomainId,
        GUID groupId,
        GUID[] memberGroupIds,
        boolean recursive)
        throws InsufficientPrivilegeException,
        DataNotFoundException,
        DuplicateDataException,
        InvalidArgumentException,
        CyclicGroupDependencyException;

    /**
     * Used to unlink principals form groups.
     * 
     * @param domainId GUID of the domain to remove the principal from.
     * @param groupId GUID of the group to remove the principal from.
     * @param principals an array of GUIDs of the principals to remove.
     * @param recursive flag that removes all children principals.
     * @exception InsufficientPrivilegeException for domain admin or identity read/write/change.
     * @exception DataNotFoundException
     * @exception InvalidArgumentException
     */
    public abstract void unlinkPrincipals(GUID domainId, GUID groupId,
        GUID[] principals, boolean recursive)
        throws InsufficientPrivilegeException,
        DataNotFoundException,
        InvalidArgumentException,
    	DuplicateDataException;

    /**
     * used to break the relationship between two different groups.
     *
     * @param newDomainId GUID of the domain to remove the group dependency from.
     * @param groupId the group to remove the dependency from.
     * @param memberGroupIds all members to remove from the relationship.
     * @param recursive if true this method will remove ALL children group members.
     * @exception InsufficientPrivilegeException for domain admin or identity read/write/change
     * @exception DataNotFoundException if the domain doesn't exist.
     * @exception InvalidArgumentException if the group or child id is invalid
     */
    public abstract void unlinkGroups(GUID newDomainId, GUID groupId,
        GUID[] memberGroupIds, boolean recursive)
        throws InsufficientPrivilegeException,
        DataNotFoundException,
        InvalidArgumentException;

    /**
     * Used to retrieve all principals that are children to a passed group.
     *
     * @param domainId GUID of domain to retrieve principals for
     * @param groupId the group to fetch principals for.
     * @return an array of principals that match the groupId passed.
     * @exception InsufficientPrivilegeException for domain admin or identity read/write/change
     * @exception DataNotFoundException if the domain is invalid.
     * @exception InvalidArgumentException if the groupId passed is invalid.
     */
    public abstract Principal[] getPrincipals(GUID domainId, GUID groupId)
        throws InsufficientPrivilegeException,
        DataNotFoundException, InvalidArgumentException;

    /**
     * Retrieves all group objects related to the passed group.
     *
     * @param domainId the domain to fetch the related groups from.
     * @param groupId the group to fetch the groups for..
     * @return all group objects related to the passed group.
     * @exception InsufficientPrivilegeException for domain admin or identity read/write/change
     * @exception DataNotFoundException if the domain is invalid.
     * @exception InvalidArgumentException if the groupId passed is invalid.
     */
    public abstract Group[] getGroups(GUID domainId, GUID groupId)
        throws InsufficientPrivilegeException,
        DataNotFoundException, InvalidArgumentException;

    /**
     * This method fetches all memberOf groups in a given domain
     * for the specified group.
     * @param domainId the domain to search
     * @param groupId  the group to find parent membership groups for
     * @param recursive true if recursive parentage is to be followed
     * @return an array of group GUIDs
     *
     * @exception InsufficientPrivilegeException for domain admin or identity read/write/change
     * @exception DataNotFoundException if the domain is invalid.
     * @exception InvalidArgumentException if the groupId passed is invalid.
     */
    public abstract GUID[] getMemberOfGroupsForGroup(GUID domainId, GUID groupId, boolean recursive)
        throws InsufficientPrivilegeException,
        DataNotFoundException, InvalidArgumentException;
    
    /**
     * This method tests for membership of the specified principal in the
     * specified group (or any of its recursive parents)
     *
     * @param groupIds the groups to test for membership
     * @param principalGuid GUID of the principal to test
     * @return the guid of the group that the user is a member
     * @throws InsufficientPrivilegeException if the caller does not have sufficient privilege
     * @throws DataNotFoundException if any of the search parameters were not found
     * @throws InvalidArgumentException if any of the search parameters were invalid
     */
    public abstract GUID isMemberOf(Collection<GUID> groupIds, GUID principalGuid)
    	throws InsufficientPrivilegeException,
	    DataNotFoundException, 
	    InvalidArgumentException;


	/**
	 * Returns all groups a principal belongs to.
	 *
	 * @param domainId domain to search for member-groups
	 * @param recursive If TRUE, will search for indirect relations to the groups as well.
	 * @param principalId Principal to test for group membership
	 * @exception InsufficientPrivilegeException if the caller does not have sufficient privilege
	 * @exception DataNotFoundException if the domain id, group id or principal can't be found.
	 * @exception InvalidArgumentException if an invalid domain, group or principal id is passed.
	 */
	public abstract Set<GUID> getGroups(GUID domainId,
			boolean recursive, GUID principalId)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException;


    /**
     * Dereferences the specified top level domain within the given domain.
     *
     * @param domainId the domain in which to dereference the top level domain.
     * @param topLevelDomainId the top level domain to dereference.
     * @param recursive
     * @exception ConcurrentUpdateException
     * @exception UnexpectedDataStoreException
     * @exception InvalidArgumentException
     * @exception InsufficientPrivilegeException
     * @exception ObjectInUseException
     * @exception DataNotFoundException
     */
    public void dereferenceTopLevelDomain(GUID domainId, GUID topLevelDomainId, boolean recursive)
            throws ConcurrentUpdateException, UnexpectedDataStoreException,
            InvalidArgumentException, InsufficientPrivilegeException,
            ObjectInUseException, DataNotFoundException;

    /**
     * allows for the retrieval of a recursive list of all user GUID's in a group.
     *
     * @param groupId the group id to find the principals of.
     * @return an array of GUID's
     * @exception DataNotFoundException
     * @exception InsufficientPrivilegeException
     * @exception InvalidArgumentException
     */
	public abstract GUID[] getPrincipalGUIDs(GUID groupId)
			throws DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException;

    /**
     * Returns all GUIDs of principals belonging to a group.
     *
     * @param id the identity source from which to extract
     * @param groupId the group to return all users for
     * @return an array of GUID's of the users found.
     * @exception DataNotFoundException if the identity source can't be found
     * @exception InsufficientPrivilegeException if the caller does not have sufficient privilege
     * @exception InvalidArgumentException if the identity source is invalid.
     */
	public abstract GUID[] getPrincipalGUIDs(IdentitySource id, GUID groupId)
			throws DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException;
}
