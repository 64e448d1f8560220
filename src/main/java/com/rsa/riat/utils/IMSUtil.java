package com.rsa.riat.utils;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;

/**
 * Principal lookup, credential checks and attribute retrieval against the identity store, as used
 * by the token service.
 */
public interface IMSUtil {

	public AttributeInfo[] fetchNameInfo(Principal principal);

	public AttributeInfo fetchGroups(Principal principal)
			throws WSTrustException;

	public Principal trustedLookupByGUID(GUID principalGUID)
			throws DataNotFoundException;

	/**
	 * Validates Username Password in the given realm
	 * 
	 * @param username
	 * @param password
	 * @param realmId
	 * @throws AuthnPluginException
	 */
	public void validateUserNamePassword(String username, String password,
			GUID realmId) throws AuthnPluginException;

	/**
	 * Validates Username Password
	 * 
	 * @param principal
	 * @param password
	 * @throws AuthnPluginException
	 */
	public void validateUserNamePassword(Principal principal, String password)
			throws AuthnPluginException;

	/**
	 * @param realmId
	 * @return domainName
	 * @throws UnexpectedDataStoreException
	 * @throws DataNotFoundException
	 */
	public String getDomainName(GUID realmId)
			throws UnexpectedDataStoreException, DataNotFoundException;

	/**
	 * Looks up the principal by domain name and user name
	 * 
	 * @param domainName
	 * @param userName
	 * @param princStates - Optional
	 * @return Principal
	 * @throws DataNotFoundException
	 *             , AuthnPluginException
	 */
	public Principal getPrincipal(String domainName, String userName, PrincipalStates... princStates)
			throws DataNotFoundException, AuthnPluginException;

	/**
	 * Looks up the principal by user name
	 * 
	 * @param username
	 * @return Principal
	 * @throws CoreException
	 */
	public Principal getIMSPrincipal(String username, PrincipalStates... states)
			throws CoreException;

	/**
	 * Get DomainName from Passed DomainRealmGUID
	 * 
	 * @param domainRealmguid
	 * @return domainName
	 * @throws UnexpectedDataStoreException
	 * @throws DataNotFoundException
	 */
	public String getDomainNameFromGUID(GUID domainRealmguid)
			throws UnexpectedDataStoreException, DataNotFoundException;

	/**
	 * Verify if the user exists in the system as an enabled principal
	 * 
	 * @param username
	 * @return boolean
	 * @throws AuthnPluginException
	 */
	public boolean checkIfUserExistsAndEnabled(String username)
			throws AuthnPluginException;

	/**
	 * Check principal has existed and enabled or not
	 * 
	 * @param principal
	 * @return boolean
	 */
	public boolean checkPrincipal(Principal principal,
			PrincipalStates... princStates);

	/**
	 * Retrieve the group attribute associated with the principal.
	 * 
	 * @param principal
	 * @return group attribute
	 * @throws DataNotFoundException 
	 */
	public AttributeInfo getGroupInfo(Principal principal) throws DataNotFoundException;

	/**
	 * Retrieve the principal name associated with the cert DN.
	 * 
	 * @param certDN
	 * @return the principal username
	 * @throws WSTrustException
	 */
	public String getUserIDCorrespondingToCertDN(String certDN)
			throws WSTrustException;

	/**
	 * Retrieve the top-level domain realm associated with the server.
	 * 
	 * @return the GUID of the top-level domain realm
	 */
	public GUID getTopLevelRealmId();

	public SolutionDTO getSolutionDTO(Principal principal)
			throws InvalidArgumentException;

	public Principal getPrincipalFromCertDN(String certDN,
			PrincipalStates... states) throws DataNotFoundException,
			InvalidArgumentException, UnexpectedDataStoreException,
			AuthnPluginException, InsufficientPrivilegeException;
	
}
