package com.rsa.ims.admin.iscleanup;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.iscleanup.data.IdentitySourceCleanupConfig;
import com.rsa.ims.admin.iscleanup.data.IdentitySourceCleanupResult;

import java.util.Collection;
import java.util.Date;

/**
 * Entry point for finding principals that no identity source can resolve and marking them for
 * deletion; the implementation is looked up under BEAN_NAME.
 */
public interface IdentitySourceCleanupController {
	
	/**
	 * Lookup name for the implementation; it must match the name the implementation is registered
	 * under.
	 */
	public static final String BEAN_NAME = "IdentitySourceCleanupController";

	/**
	 * Resolve the given collection of principals against all identity sources.
	 * Returns a IdentitySourceCleanupResult that contains the state of the overall resolution effort and
	 * a list of the unresolved principals and groups.
	 *
	 * @param principals A collection of principal GUIDs that should be cleaned.
	 * @param cleanupConfig The current IdentitySourceCleanupConfig that specifies the parameters for the cleanup.
	 * @return Information about the resolution and cleanup process.
	 * @throws DataNotFoundException When a principal or group GUID is not found.
	 * @throws InvalidArgumentException When any input parameter is invalid.
	 * @throws InsufficientPrivilegeException When there was an attempt to perform an operation for which the current account does not have privileges.
	 */
	public abstract IdentitySourceCleanupResult resolvePrincipals(Collection<GUID> principals, IdentitySourceCleanupConfig cleanupConfig) throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException;

	/**
	 * Marks for deletion the principals identified by <code>principals</code> and if
	 * the identity source flag is set to true updates all of the identity sources associated
	 * with each principal to mark the ids and/or on attributes for deletion.
	 * @param principals a collection of principals to cleanup
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 */
	public abstract void cleanupUnresolvablePrincipals(Collection<GUID> principals) throws DataNotFoundException, InsufficientPrivilegeException;

	/**
	 * Implements a full resolve and cleanup of the current IMS data working against the batch job
	 * where appropriate.
	 *
	 * This method will resolve the principals, groups, and identity sources into a set of resolvable and
	 * unresolvable entities. The unresolvable principals and their identity sources will be marked for
	 * deletion. The unresolvable groups will be flagged for visual determination. If the associated identity
	 * source cannot be contacted or queried, then resolution will be unknown and a FAIL will be returned as
	 * the cleanup state.
	 *
	 * @throws InvalidArgumentException 
	 * @throws InsufficientPrivilegeException 
	 * @throws DataNotFoundException 
	 * @return information about the resolution and cleanup process or a reason for failure
	 */
	public abstract IdentitySourceCleanupResult resolveAndCleanupPrincipals(IdentitySourceCleanupConfig cleanupConfig) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException;
	
	/**
	 * Resolve and repair principal identitySources. 
	 * @param principalDO
	 * @throws InvalidArgumentException
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 */
	public abstract void resolveAndRepairPrincipal(PrincipalDataAccessDTO principalDO) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException;

	/**
	 * Looks up the Identity source cleanup configuration.
	 * @return Identity Source System Cleanup object.
	 * @throws InsufficientPrivilegeException When the user lacks sufficient privileges to access and update the data
	 * @throws DataNotFoundException When parts of the configuration data was corrupted or missing.
	 */
	public abstract IdentitySourceCleanupConfig lookupIdentitySourceSystemCleanupConfig() throws InsufficientPrivilegeException, DataNotFoundException;

	/**
	 * Updates the Identity source cleanup configuration.
	 * @param cleanupData
	 * @throws InsufficientPrivilegeException When the user lacks sufficient privileges to access and update the data
	 * @throws InvalidArgumentException Invalid cleanup configuration.
	 */
	public abstract void updateIdentitySourceSystemCleanupConfig(IdentitySourceCleanupConfig cleanupData) 
	throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
	
	/**
	 * Performs a trusted delete on the orphaned principal specified by <code>principalGuid</code>.
	 * @param principalGuid the GUID for the orphaned principal to be delete
	 * @param resolutionState the resolution state of the principal @see IdentitySourceCleanupConstants
	 * @throws DataNotFoundException If the principal cannot be found
	 */
	public abstract void trustedDeleteOrphanedPrincipal(GUID principalGuid, String resolutionState) throws DataNotFoundException;
	
	/**
	 * Finds all principals marked as orphans for the identity source <code>identitySourceGuid</code>
	 * @param identitySourceGuid the GUID for the identity source of interest
	 * @return <code>Collection<Principal></code> of orphaned principals
	 */
	public Collection<Principal> findOrphanedPrincipals(GUID identitySourceGuid) throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException;
	
	/**
	 * Replaces the unresolvableOn attribute of the given principal.
	 * @param principalGuid
	 * @param unresolvableOn
	 */
	public void replaceUnresolvableOnAttributeForPrincipal(GUID principalGuid, Date unresolvableOn);
	
	/**
	 * Retrieves the unresolvableOn attribute of the given principal.
	 * 
	 * This should be called before replaceUnresolvableOnAttributeForPrincipal because it will retrieve the
	 * old value of the unresolvableOn attribute
	 * 
	 * @param principalGuid
	 */
	public Date retrieveUnresolvableOnAttributeForPrincipal(GUID principalGuid);

}
