/*
 * Declares the administrative operations on Host records: adding one returns its GUID, and the
 * others delete, update, look up or search hosts by GUID, server instance id, filter or name. All
 * operations except search and manageHostUponServerDelete declare InsufficientPrivilegeException.
 * update, trustedUpdate and manageHostUponServerDelete also declare ConcurrentUpdateException.
 * manageHostUponServerDelete takes a whole Host rather than a GUID and declares SystemException
 * instead of the privilege error.
 */
package com.rsa.authmgr.internal.admin.hostmgt;

import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

public interface HostAdministration
{
    String BEAN_NAME = "HostAdministration";

    public GUID add( Host host ) throws DuplicateDataException, InvalidArgumentException, DataNotFoundException,
        InsufficientPrivilegeException;

    public void delete( GUID hostGuid ) throws DataNotFoundException, ObjectInUseException, InvalidArgumentException,
        InsufficientPrivilegeException;

    public void manageHostUponServerDelete( Host host ) throws ObjectInUseException, ConcurrentUpdateException,
        DataNotFoundException, SystemException;

    public void update( Host host ) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException,
        InvalidArgumentException, InsufficientPrivilegeException;

    public void trustedUpdate( Host host ) throws ConcurrentUpdateException, DataNotFoundException,
        DuplicateDataException, InvalidArgumentException, InsufficientPrivilegeException;

    public Host lookup( GUID hostGuid ) throws DataNotFoundException, InvalidArgumentException,
        InsufficientPrivilegeException;

    public Host lookupByInstance( GUID instanceId ) throws DataNotFoundException, InvalidArgumentException,
        InsufficientPrivilegeException;

    public Host lookupProxy( GUID hostGuid ) throws DataNotFoundException, InvalidArgumentException,
        InsufficientPrivilegeException;

    /**
     * search takes a Filter and a result cap, and unlike the lookups it declares no
     * DataNotFoundException or InsufficientPrivilegeException.
     */
    public Host[] search( Filter filter, int maxResults ) throws UnexpectedDataStoreException, InvalidArgumentException;
    
    /**
     * Returns a single Host, whereas HostAccess.searchHostMixedCaseName, which also takes the
     * mixed-case name, returns a collection.
     */
    public Host findHostMixedCaseName( String nameWithMixedCase ) throws InsufficientPrivilegeException,
        DataNotFoundException, InvalidArgumentException;

}
