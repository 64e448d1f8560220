package com.rsa.ims.admin.identity;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Modification;

/**
 * The <code>GroupBasicAdministration</code> interface provides the methods that
 * can be used to manage groups in the Identity system. Lookup a group to view
 * its contents, delete a group to remove it, etc.
 *
 */
public interface GroupBasicAdministration {

    /** A string constant representing this class. */
    public static final String BEAN_NAME = "GroupAdministration";

	/**
	 * @param group
	 * @return
	 * @throws com.rsa.common.InsufficientPrivilegeException
	 * @throws com.rsa.common.DuplicateDataException
	 * @throws com.rsa.common.InvalidArgumentException
	 * @throws com.rsa.common.DataNotFoundException
	 */
	public abstract GUID add(Group group) throws InsufficientPrivilegeException,
	    DuplicateDataException, InvalidArgumentException,
	    DataNotFoundException;

	/**
	 * @param domainId
	 * @param groupId
	 * @throws com.rsa.common.InsufficientPrivilegeException
	 * @throws com.rsa.common.DataNotFoundException
	 * @throws com.rsa.common.ObjectInUseException
	 * @throws com.rsa.common.InvalidArgumentException
	 */
	public abstract void delete(GUID domainId, GUID groupId)
	    throws InsufficientPrivilegeException, DataNotFoundException,
	    ObjectInUseException, InvalidArgumentException;

    /**
     * Clears cached group data so that later lookups read the underlying store again.
     */
    void flushCaches();

    /**
     * Removes one cached group membership entry, picked by its key.
     */
    void flushGroupMemberShipEntry(String key);

	/**
	 * @param domainId
	 * @param groupId
	 * @return
	 * @throws com.rsa.common.InsufficientPrivilegeException
	 * @throws com.rsa.common.DataNotFoundException
	 * @throws com.rsa.common.InvalidArgumentException
	 */
	public abstract Group lookup(GUID domainId, GUID groupId)
	    throws InsufficientPrivilegeException, DataNotFoundException,
	    InvalidArgumentException;
    
	/**
	 * @param groupId
	 * @return
	 * @throws com.rsa.common.InsufficientPrivilegeException
	 * @throws com.rsa.common.DataNotFoundException
	 * @throws com.rsa.common.InvalidArgumentException
	 */
	public abstract Group lookup(GUID groupId)
	    throws InsufficientPrivilegeException, DataNotFoundException,
	    InvalidArgumentException;
    
	/**
	 * Creates a group membership in a given domain, with the specified parent group.
	 *
	 * @param domainId
	 * @param parentGroupId
	 * @param newGroupId
	 * @return
	 * @throws com.rsa.common.InsufficientPrivilegeException
	 * @throws com.rsa.common.InvalidArgumentException
	 * @throws com.rsa.common.DataNotFoundException
	 * @throws com.rsa.common.ConcurrentUpdateException
	 */
	public abstract GUID register(GUID domainId, GUID parentGroupId,
	    GUID newGroupId) throws InsufficientPrivilegeException,
	    InvalidArgumentException, DataNotFoundException,
	    ConcurrentUpdateException;

	/**
	 * @param groupId
	 * @throws com.rsa.common.InsufficientPrivilegeException
	 * @throws com.rsa.common.DataNotFoundException
	 * @throws com.rsa.common.ObjectInUseException
	 * @throws com.rsa.common.InvalidArgumentException
	 */
	public abstract void unregister(GUID groupId)
	    throws InsufficientPrivilegeException, DataNotFoundException,
	    ObjectInUseException, InvalidArgumentException;

	/**
	 * @param groupId
	 * @param oldVersion
	 * @param newDomainId
	 * @param modifications
	 * @throws com.rsa.common.ConcurrentUpdateException
	 * @throws com.rsa.common.InsufficientPrivilegeException
	 * @throws com.rsa.common.InvalidArgumentException
	 * @throws com.rsa.common.DataNotFoundException
	 * @throws com.rsa.common.DuplicateDataException
	 */
	public abstract void update(GUID groupId, long oldVersion,
	    GUID newDomainId,
	    Modification[] modifications)
	    throws ConcurrentUpdateException, InsufficientPrivilegeException,
	    InvalidArgumentException, DataNotFoundException,
	    DuplicateDataException;
}
