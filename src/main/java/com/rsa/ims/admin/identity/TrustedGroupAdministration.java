package com.rsa.ims.admin.identity;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Collection;
import java.util.Set;

/**
 * The <code>TrustedGroupAdministration</code> interface contains methods intended to be called
 * by trusted applications using principal proxies to call identity system admin methods
 */
public interface TrustedGroupAdministration {

    /** a string constant representing this class. */
    public static final String BEAN_NAME = "TrustedGroupAdministration";

    /**
     * usable by trusted applications under realm management to do a permissionless find of orphaned groups
     * @param domainId ID of the domain to fetch orphaned groups from
     * @return IDs of orphaned groups
     * @throws DataNotFoundException if domain can't be found.
     * @throws InvalidArgumentException if domain id is invalid.
     */

    public abstract Collection<GUID> trustedFindOrphanedGroups(GUID domainId)
	    throws DataNotFoundException, InvalidArgumentException;


    /**
     * usable by trusted applications under realm management to do a permissionless delete of orphaned groups
     * 
     * @param domainId ID of domain to globally remove orphaned groups from
     * @return IDs of groups removed.
     * @throws DataNotFoundException if domain can't be found.
     * @throws ObjectInUseException if an orphaned group is in use.
     * @throws InvalidArgumentException if the domain id is invalid
     */
    public abstract Collection<GUID> trustedDeleteOrphanedGroups(GUID domainId)
	    throws DataNotFoundException, ObjectInUseException, InvalidArgumentException;

	/**
	 * gives permissionless ability to move existing groups under the realm that an application manages
	 */
    public abstract void trustedTransferToRealm(GUID groupId)
    throws ConcurrentUpdateException, InvalidArgumentException, DataNotFoundException;
    
    /**
     * gives permissionless ability to lookup groups by group ID
     * @param groupId
     * @return the group
     */
    public abstract Group trustedLookup(GUID groupId) 
    throws DataNotFoundException, InvalidArgumentException;

    /**
     * gives permissionless ability to look up a group 
     *
     * @param domainID
     * @param groupID
     */
    public abstract Group trustedLookup(GUID domainID, GUID groupID)
	    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * allows a trusted app to get the member principals of a group permissionlessly.
     * 
     * @param identitySource
     * @param group
     * @return GUIDs of the member principals
     */
    public abstract Set<GUID> trustedGetMemberPrincipalGUIDs(
	    IdentitySource identitySource, Group group)
	    throws InsufficientPrivilegeException, DataNotFoundException,
	    InvalidArgumentException;
    
    /**
     * gives ability for application to remove groups 
     * 
     * @param domainID
     * @param groupID
     */
    public abstract void trustedDelete(GUID domainID, GUID groupID)
	    throws ObjectInUseException, DataNotFoundException, InvalidArgumentException;

    /**
     * gives ability for application to unregister a group
     * 
     * @param groupID
     */
    public abstract void trustedUnregister(GUID groupID) 
    throws UnexpectedDataStoreException, DataNotFoundException, ObjectInUseException;

    /**
     * allows application to track group membership.
     *
     * @param newDomainId the domain to register the group in.
     * @param parentGroupId parent group of group to register.
     * @param newGroupId group to register in identity store.
     * @return the newly registered GroupID
     * @exception InvalidArgumentException if a domain id is passed that is not present in the system.
     * @exception DataNotFoundException if the specified search parameters are not found.
     * @throws ConcurrentUpdateException 
     */
	public abstract GUID trustedRegister(GUID newDomainId, GUID parentGroupId,
	    GUID newGroupId) throws InvalidArgumentException,
	    DataNotFoundException, ConcurrentUpdateException;
	
	/**
	 * Like isMemberOf in GroupRelationAdministration, but declared for trusted callers; returns a
	 * GUID taken from groupIds.
	 */
	public abstract GUID trustedIsMemberOf(Collection<GUID> groupIds,
			GUID principalId) throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException;


}
