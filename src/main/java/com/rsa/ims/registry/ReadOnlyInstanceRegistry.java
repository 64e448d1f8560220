package com.rsa.ims.registry;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.InstanceVersion;
import com.rsa.ims.registry.data.Node;

/**
 * This interface provides a subset of the functionality provided by RegistrationService. It has lesser 
 * security constraints. So use this interface instead of RegistrationService if you need access 
 * 1. to get the information regarding all instances or
 * 2. if you want to perform CRUD (create, read, update and delete) on objects associated with all the instances 
 * 
 * Refer RegistrationService for complete documentation.
 */

public interface ReadOnlyInstanceRegistry {

    public static final String BEAN_NAME = "ReadOnlyInstanceRegistry";
    
    /**
     * Lookup by instance GUID; an unknown ID is reported with DataNotFoundException rather than a
     * null return.
     */
    public Instance lookupInstance( GUID theId ) throws DataNotFoundException, SystemException ;

    public Instance[] searchInstances( String config ) throws SystemException;

    public String getRunningServerName() throws InsufficientPrivilegeException;
    /**
     * Only the privilege check is declared here, so lookup failures are not signalled by a checked
     * exception.
     */
    public Node[] getInstanceNodes( GUID guid ) throws InsufficientPrivilegeException;

    public InstanceVersion lookupInstanceVersion( GUID instanceId ) throws InvalidArgumentException, DataNotFoundException, SystemException, InsufficientPrivilegeException;

    /**
     * Same lookup as lookupInstanceVersion but without InsufficientPrivilegeException, so callers
     * skip the privilege check.
     */
    public InstanceVersion trustedLookupInstanceVersion( GUID instanceId ) throws InvalidArgumentException, DataNotFoundException, SystemException;
    
    public InstanceVersion[] getInstanceVersions() throws InsufficientPrivilegeException, SystemException;
}
