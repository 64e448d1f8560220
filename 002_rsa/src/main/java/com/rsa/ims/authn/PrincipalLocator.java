package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;

import java.util.Date;

/**
 * Entry point to the Lockout and Password policy Services.
 * 
 */
public interface PrincipalLocator
{
    /**
     * The component identifier.
     */
    public static final String COMPONENT_ID = "PrincipalLocator";

    /**
     * Returns the principals matching the supplied name.
     * 
     * @param realmGuid the realm to search
     * @param username
     * @param exactMatch 
     * @return the matching principals
     */
    public Principal[] locatePrincipal( GUID realmGuid, String username, boolean exactMatch ) throws DataNotFoundException, DuplicateDataException;

    /**
     * Records that a failed login attempt has occurred for the given identity guid.
     * 
     * @param identityGuid the identity for which to record a failed attempt
     * @param lock true if the identity should be locked
     * @param failureCount the failed attempt count
     * @param lockoutTimeout the lockout timeout
     * @param failureTime the time the failure occurred
     * @param failAsync true if the failure is recorded asynchronously
     * @return true if the failed attempt/lock was successful
     */
    boolean recordLoginFailure( GUID identityGuid, boolean lock, Integer failureCount, Long lockoutTimeout, Date failureTime, boolean failAsync ) throws DataNotFoundException;

    /**
     * Locates a principal from within the realmGuid
     * @param realmGuid
     * @param principalGuid
     * @return the principal
     */
    public Principal locatePrincipal( GUID realmGuid, GUID principalGuid ) throws DataNotFoundException;

    /**
     * Locates a principal by its guid
     * @param principalGuid
     * @return the principal
     */
    public Principal locatePrincipal( GUID principalGuid ) throws DataNotFoundException;

    /**
     * Registers a user into the services layer.
     * @param principalGuid the guid of the user
     * @param realmGuid the realm guid to which the user belongs
     * @param identitySourceGuid the identity source of the user
     * @return the guid of the user in the services layer
     */
    public GUID registerPrincipal( GUID principalGuid, GUID realmGuid, GUID identitySourceGuid ) throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;

    /**
     * Records that a successful login has occurred for the given identity guid.
     * @param identityGuid the identity for which to record a successful login
     */
    public void recordLoginSuccess( GUID identityGuid, boolean resetFailures, boolean failASync ) throws DataNotFoundException;

    /**
     * Checks if the principal is locked
     * @param principalGuid
     * @param tryAgain
     * @return true if the principal is locked
     */
    public boolean isPrincipalLocked( GUID principalGuid, boolean tryAgain ) throws DataNotFoundException;
}
