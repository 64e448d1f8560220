package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;

import java.util.Date;

/**
 * Service for the Authentication broker that provides the functionality of locating
 * Principals based on attributes typically provided in the authentication process.
 *
 */
public interface PrincipalLocator
{

	/**
	 * Identifier for looking up the component. The String-based locatePrincipal returns an array
	 * and reports more than one match as DuplicateDataException. The GUID-based overloads return a
	 * single Principal and reject null arguments with InvalidArgumentException.
	 */
	String COMPONENT_ID = "PrincipalLocator";


	/**
	 * Locates a Principal based on provided unique user id (loginID)
	 * provided as part of the authentication context.
	 *
	 * <p>Conditions upon which Principal location should succeed:
	 *
	 *  - userId is an RSA loginID, implying that the authentication context
	 *    contains an unknown userId and unknown identitySourceId.
	 *
	 *  - userId and identitySourceId are fully provided in the authentication context
	 *    contains an ID from the Registered Users Identity Source.
	 *
	 *  - userId and identitySourceId are fully provided in the authentication context
	 *    contains an ID from a Trusted Identity Source that has been previously
	 *    registered (in a prior Auth Request).
	 *
	 * <p>In the event that a Principal is not found by the loginID provided, but
	 * a Trusted Identity Source is provided, then the autoRegister flag
	 * will determine whether auto-registration will be performed.
	 *
	 * @param realmId ID associated with the Realm context of the request
	 * @param userId Login ID in the form "loginid@IMSIdentitySourceID"
	 * @param autoRegister true if registration should occur
	 * @return Principals matching all locating criteria
	 * @throws DataNotFoundException if no Principals can be found
	 * @throws DuplicateDataException if more than one Principals are found
	 */
	Principal[] locatePrincipal(GUID realmId, String userId, boolean autoRegister)
			throws DataNotFoundException, DuplicateDataException;
	
	/**
	 * Locates a Principal based on provided unique user id (loginID)
	 * provided as part of the authentication context.
	 * 
	 * <p>Conditions upon which Principal location should succeed:
	 * 
	 *  - userId and identitySourceId are fully provided in the authentication context
	 *    contains an ID from the Registered Users Identity Source.
	 *  
	 *  - userId and identitySourceId are fully provided in the authentication context
	 *    contains an ID from a Trusted Identity Source that has been previously
	 *    registered (in a prior Auth Request).
	 *
	 * <p>No Principal lookup is done in case of userId not found, but
	 * a Trusted Identity Source is provided.
	 * 
	 * @param realmId ID associated with the Realm context of the request
	 * @param userId Login ID in the form "loginid@IMSIdentitySourceID"
	 * @return Principals matching all locating criteria
	 * @throws DataNotFoundException if the userId cannot be found in any of the locations
	 * @throws DuplicateDataException if more than one Principals are found
	 */
	Principal[] locateRegisteredPrincipalWithoutAutoReg(GUID realmId, String userId)
			throws DataNotFoundException, DuplicateDataException;


	/**
	 *
	 * Records a login failure for the given Principal.
	 *
	 * <p>Increments the failedLoginCount and updates lockout state as necessary based
	 * on these ics
	 * <i>numFailures</i>(Max number of failures inclusive before an account is locked)
	 * <i>consecutiveFailuresFlag</i>(Whether the failure occurs consecutively)
	 * <i>lockPeriod</i>(Number of seconds to Principal should be locked out)
	 *
	 * @param principalId of whose login failed
	 * @param isLocked if Principal locked
	 * @param numFailures maximum failures for lockout
	 * @param lockPeriod in seconds
	 * @param utcLockDate UTC date from which to count lock and expire times (cannot be null)
	 * @param consecutiveFailures involve just consecutive failed login attempts
	 * @return isLocked value of the Principal after the method executes.
	 * @throws DataNotFoundException if no Principal record can be found for the input
	 */
	boolean recordLoginFailure(GUID principalId, boolean isLocked, Integer numFailures, Long lockPeriod, Date utcLockDate, boolean consecutiveFailures)
			throws DataNotFoundException;

	/**
	 * Locates a Principal based on provided RSA Security Domain and ID
	 *
	 * @param realmId ID associated with the Realm context of the request
	 * @param principal Principal who will be looked up
	 * @return Principal
	 * @throws DataNotFoundException if no Principal can be found
	 * @throws InvalidArgumentException if any of the arguments are null.
	 */
	Principal locatePrincipal(GUID realmId, GUID principal)
			throws DataNotFoundException, InvalidArgumentException;

	/**
	 * Locates a Principal based on provided ID
	 *
	 * @param principal guid to lookup
	 * @return Principal
	 * @throws DataNotFoundException if no Principal can be found
	 * @throws InvalidArgumentException if any of the arguments are null.
	 */
	Principal locatePrincipal(GUID principal)
			throws DataNotFoundException, InvalidArgumentException;

	/**
	 * Registers the principal identified by originalId from identitySourceId into realmId and
	 * returns a GUID for it. Callers that trigger registration must handle the duplicate,
	 * concurrent-update and missing-data exceptions declared here.
	 */
	GUID registerPrincipal(GUID realmId, GUID originalId, GUID identitySourceId)
			throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException, DuplicateDataException;

	/**
	 * Take necessary actions to record login success of the corresponding
	 * Principal.
	 *
	 * @param principalId  Principal for whom login succeeded (cannot be null)
	 * @throws DataNotFoundException if the Principal can't be found.
	 */
	void recordLoginSuccess(GUID principalId, boolean unlockAccount, boolean consecutiveFailures)
			throws DataNotFoundException,InvalidArgumentException;

	/**
	 * Determine if a PrincipalStatus can login based on current
	 * locked flag
	 *
	 * @param principalId
	 * @return isLocked
	 * @throws DataNotFoundException
	 */
	boolean isPrincipalLocked(GUID principalId, boolean findLockedAccounts)
			throws DataNotFoundException,InvalidArgumentException;
	
	/**
     * Know whether a principal is linked to an external credential.
     * 
     * If a principal is not found it throws a DataNotFoundException.
     * 
     * @return true if the principal is linked.
     * @throws DataNotFoundException if the principal is not found.
     * @throws InvalidArgumentException if principalId is null.
     */
    boolean isExternalPrincipalLinked(GUID principalId)
        throws DataNotFoundException,
               InvalidArgumentException;
}
