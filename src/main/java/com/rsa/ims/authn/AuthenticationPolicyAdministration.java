/*
 * Declares the administration contract for authentication policies. It covers adding, updating and
 * deleting them within a realm, looking one up by GUID or security domain, and listing a realm's
 * policies or their metadata. Failures surface as checked exceptions, so callers must handle
 * missing data, duplicates, objects in use, insufficient privilege and concurrent updates.
 */
package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;

import java.util.List;

public interface AuthenticationPolicyAdministration {

	/**
	 * Registration identifier for the implementation; refer to this constant rather than repeating
	 * the literal.
	 */
	public static final String SPRING_ID = "AuthenticationPolicyAdministration";
	

	/**
	 * Returns the GUID assigned to the new policy; update takes the same realm and level
	 * arguments.
	 */
	public GUID add(RuntimeAuthenticationPolicy authenticationPolicy, GUID realmGuid, int level) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, ConcurrentUpdateException;

	public void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException, ConcurrentUpdateException;

	public void update(RuntimeAuthenticationPolicy authenticationPolicy, GUID realmGuid, int level) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;

	public RuntimeAuthenticationPolicy lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	public RuntimeAuthenticationPolicy lookupWithPosition(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
	
	/**
	 * Unlike the other lookups, the two console-policy methods declare no
	 * InsufficientPrivilegeException, and this one declares no checked exceptions at all.
	 */
	public RuntimeAuthenticationPolicy trustedLookupConsolePolicy();
	
	public void trustedUpdateConsolePolicy(String accessMethods) throws InvalidArgumentException;

	public List<RuntimeAuthenticationPolicy> searchRealm(GUID guid) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

	public List<PolicyMetadata> searchRealmForMetadata(GUID realmGuid) throws InvalidArgumentException;
	
	/**
	 * Lookup the Authentication policy given the Security Domain GUID.  
	 * @param securityDomainGuid
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	RuntimeAuthenticationPolicy lookupBySecurityDomain(GUID securityDomainGuid) throws InsufficientPrivilegeException,	DataNotFoundException, InvalidArgumentException;
}
