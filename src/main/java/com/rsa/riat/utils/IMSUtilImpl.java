package com.rsa.riat.utils;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.riat.admin.Converter;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * IMSUtil over the identity admin layer: principals are found by user ID in the identity source
 * whose domain name qualifies the user name (all sources when unqualified), internal passwords are
 * compared with their stored hash and directory passwords are checked by a bind to the source.
 */
public class IMSUtilImpl implements IMSUtil {

	private static final TraceLog logger = TraceLog.getTraceLogger(IMSUtilImpl.class);

	private static final String URI_FORMAT = "urn:oasis:names:tc:SAML:2.0:attrname-format:uri";

	/**
	 * Prefix for the attribute names built here, e.g. "GivenName" becomes ATTR_NAMES +
	 * "GivenName".
	 */
	private static final String ATTR_NAMES = "http://rsa.com/schemas/attr-names/2009/01/";

	/**
	 * One message for every authentication failure; callers tell the cases apart by message key
	 * and fault code.
	 */
	private static final String AUTHN_FAILED = "Authentication Failed";

	private PrincipalAdministration principalAdministration;

	private GroupAdministration groupAdministration;

	private IdentitySourceAdministration identitySourceAdministration;

	private SecurityDomainAdministration securityDomainAdministration;

	private PasswordHandler passwordHandler;

	public AttributeInfo[] fetchNameInfo(Principal principal) {
		return new AttributeInfo[] {
				nameAttribute("GivenName", "Given Name", principal.getFirstName()),
				nameAttribute("Surname", "Surname", principal.getLastName()),
				nameAttribute("Email", "Email", principal.getEmail()) };
	}

	/**
	 * A null value gives an empty value array, never a null one.
	 */
	private AttributeInfo nameAttribute(String name, String friendlyName, String value) {
		return new AttributeInfo(ATTR_NAMES + name, (value == null) ? new String[0]
				: new String[] { value }, friendlyName, URI_FORMAT);
	}

	public AttributeInfo fetchGroups(Principal principal) throws WSTrustException {
		try {
			return getGroupInfo(principal);
		}
		catch (DataNotFoundException e) {
			logger.log(Level.ERROR, "Principal lookup failed", e);
			throw new WSTrustException("Principal lookup failed", STSMessageKey.PRINCIPAL_LOOKUP_FAILED,
					"RequestFailed", e);
		}
	}

	/**
	 * The names of the groups the principal belongs to, as the GroupIdentity attribute.
	 */
	public AttributeInfo getGroupInfo(Principal principal) throws DataNotFoundException {
		try {
			Group[] groups = groupAdministration.getMemberOfGroupsForPrincipalAsSet(
					principal.getIdentitySource(), principal.getGuid(), true).toArray(new Group[0]);
			String[] names = new String[(groups == null) ? 0 : groups.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = groups[i].getName();
			}
			return new AttributeInfo(ATTR_NAMES + "GroupIdentity", names, "Groups", URI_FORMAT);
		}
		catch (InsufficientPrivilegeException e) {
			// A privilege failure is reported as a lookup failure, so callers see only
			// DataNotFoundException.
			throw new DataNotFoundException(e.getMessage(), STSMessageKey.PRINCIPAL_LOOKUP_FAILED, e);
		}
	}

	public Principal trustedLookupByGUID(GUID principalGUID) throws DataNotFoundException {
		return principalAdministration.trustedLookup(principalGUID);
	}

	public void validateUserNamePassword(String username, String password, GUID realmId)
			throws AuthnPluginException {
		Principal principal;
		try {
			// No state check here, so a principal in any state reaches the password check.
			// AuthnPluginException is rethrown unwrapped; any other CoreException becomes an
			// authentication failure.
			principal = getIMSPrincipal(username, PrincipalStates.NO_STATE_CHECK);
		}
		catch (AuthnPluginException e) {
			throw e;
		}
		catch (CoreException e) {
			throw new AuthnPluginException(AUTHN_FAILED, STSMessageKey.STS_AUTHENTICATION_FAILED, e);
		}
		validateUserNamePassword(principal, password);
	}

	/**
	 * The principal is read again with its authentication data: one with a stored salted hash
	 * (internal source) has the password compared with it; any other is checked by a simple bind
	 * with its directory key to its identity source.
	 */
	public void validateUserNamePassword(Principal principal, String password)
			throws AuthnPluginException {
		Principal runtime;
		try {
			runtime = principalAdministration.trustedRuntimeLookup(principal.getGuid());
		}
		catch (DataNotFoundException e) {
			throw new AuthnPluginException(AUTHN_FAILED, STSMessageKey.STS_AUTHENTICATION_FAILED,
					"FailedAuthentication", e);
		}
		boolean valid;
		// An empty password must fail here: an LDAP simple bind with a name and an empty password
		// is an unauthenticated bind that many servers accept.
		if (password == null || password.length() == 0) {
			valid = false;
		}
		else if (runtime.getPassword() != null) {
			// A stored password marks an internal-source principal; the password is compared with
			// the salted hash using the stored salt size.
			valid = passwordHandler.compare(password, runtime.getPassword(), runtime.getSaltSize());
		}
		else {
			valid = bind(runtime, password);
		}
		if (!valid) {
			throw new AuthnPluginException(AUTHN_FAILED, STSMessageKey.STS_AUTHENTICATION_FAILED,
					"FailedAuthentication");
		}
	}

	/**
	 * Each call opens a fresh directory connection, uses its bind as the password check, and
	 * closes it at once. Wrong credentials give false; any other naming failure is a request
	 * error, not an authentication failure.
	 */
	private boolean bind(Principal principal, String password) throws AuthnPluginException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, principal.getIdentitySourceKey());
		env.put(Context.SECURITY_CREDENTIALS, password);
		try {
			env.put(Context.PROVIDER_URL,
					identitySourceAdministration.trustedGetIdentitySourceUrl(principal.getIdentitySource()));
			new InitialDirContext(env).close();
			return true;
		}
		catch (javax.naming.AuthenticationException e) {
			return false;
		}
		catch (NamingException e) {
			logger.log(Level.ERROR, "Unable to reach the identity source", e);
			throw new AuthnPluginException("Error while processing request", STSMessageKey.REQ_PROCESSING_ERROR,
					"RequestFailed", e);
		}
		catch (DataNotFoundException e) {
			throw new AuthnPluginException(AUTHN_FAILED, STSMessageKey.STS_AUTHENTICATION_FAILED,
					"FailedAuthentication", e);
		}
	}

	public String getDomainName(GUID realmId) throws UnexpectedDataStoreException, DataNotFoundException {
		return identitySourceAdministration.trustedLookup(realmId).getDomainName();
	}

	public String getDomainNameFromGUID(GUID domainRealmguid)
			throws UnexpectedDataStoreException, DataNotFoundException {
		return getDomainName(domainRealmguid);
	}

	/**
	 * Looks the user ID up in the identity source of the given domain (ignoring case), or in every
	 * source when the domain is null; the principal must pass every state given.
	 */
	public Principal getPrincipal(String domainName, String userName, PrincipalStates... princStates)
			throws DataNotFoundException, AuthnPluginException {
		Principal principal = null;
		// The first source, in the order returned, that holds the user ID wins, and within it only
		// the first match is used.
		for (IdentitySource source : identitySourceAdministration.trustedGetIdentitySources()) {
			if (domainName == null || domainName.equalsIgnoreCase(source.getDomainName())) {
				Principal[] found;
				try {
					found = principalAdministration.trustedSearchByUID(userName, source.getGuid());
				}
				catch (DataNotFoundException e) {
					// Not found in one source means try the next; an invalid argument ends the
					// whole lookup.
					continue;
				}
				catch (InvalidArgumentException e) {
					throw new DataNotFoundException(e.getMessage(), STSMessageKey.PRINCIPAL_LOOKUP_FAILED, e);
				}
				if (found != null && found.length > 0) {
					principal = found[0];
					break;
				}
			}
		}
		if (principal == null) {
			throw new DataNotFoundException("No principal " + userName + " in domain " + domainName,
					STSMessageKey.PRINCIPAL_LOOKUP_FAILED);
		}
		// A failed state check is an AuthnPluginException with INVALID_USER, distinct from the
		// DataNotFoundException for no match.
		if (!checkPrincipal(principal, princStates)) {
			throw new AuthnPluginException(AUTHN_FAILED, STSMessageKey.INVALID_USER, "FailedAuthentication");
		}
		return principal;
	}

	/**
	 * The user name may be domain-name-qualified ("user@domain").
	 */
	public Principal getIMSPrincipal(String username, PrincipalStates... states) throws CoreException {
		String user = username;
		String domain = null;
		// An unqualified name leaves the domain null, so every identity source is searched.
		if (PrincipalUtil.verifyIfDNQUsername(username)) {
			user = PrincipalUtil.getUserNameFromDNQUsername(username);
			domain = PrincipalUtil.getDomainNameFromDNQUsername(username);
		}
		try {
			return getPrincipal(domain, user, states);
		}
		catch (DataNotFoundException e) {
			logger.log(Level.ERROR, "Principal lookup failed for " + username, e);
			throw new AuthnPluginException(AUTHN_FAILED, STSMessageKey.INVALID_USER, "FailedAuthentication", e);
		}
	}

	public boolean checkIfUserExistsAndEnabled(String username) throws AuthnPluginException {
		try {
			// Every PrincipalStates value must pass. A missing user or any failed state gives
			// false, while other lookup errors are rethrown.
			getIMSPrincipal(username, PrincipalStates.values());
			return true;
		}
		catch (AuthnPluginException e) {
			return false;
		}
		catch (CoreException e) {
			throw new AuthnPluginException(e.getMessage(), STSMessageKey.PRINCIPAL_LOOKUP_FAILED, e);
		}
	}

	/**
	 * Null or empty states always pass.
	 */
	public boolean checkPrincipal(Principal principal, PrincipalStates... princStates) {
		if (princStates != null) {
			for (PrincipalStates state : princStates) {
				if (!state.statePass(principal)) {
					return false;
				}
			}
		}
		return true;
	}

	public String getUserIDCorrespondingToCertDN(String certDN) throws WSTrustException {
		try {
			// Every failure, including not found and a failed state check, becomes a
			// WSTrustException.
			return getPrincipalFromCertDN(certDN, PrincipalStates.NO_STATE_CHECK).getUserID();
		}
		catch (Exception e) {
			throw new WSTrustException("Principal lookup failed", STSMessageKey.PRINCIPAL_LOOKUP_FAILED,
					"RequestFailed", e);
		}
	}

	/**
	 * The realm is the first top-level security domain.
	 */
	public GUID getTopLevelRealmId() {
		SecurityDomain[] domains = securityDomainAdministration.searchTopLevel(Filter.empty(), 0);
		// Null when there is no top-level security domain.
		return (domains == null || domains.length == 0) ? null : domains[0].getKey();
	}

	public SolutionDTO getSolutionDTO(Principal principal) throws InvalidArgumentException {
		if (principal == null) {
			throw new InvalidArgumentException("Principal is null", STSMessageKey.INVALID_USER);
		}
		return Converter.convert(principal);
	}

	/**
	 * Finds the principal whose certificate subject DN is the given one, in the realm.
	 */
	public Principal getPrincipalFromCertDN(String certDN, PrincipalStates... states)
			throws DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException,
			AuthnPluginException, InsufficientPrivilegeException {
		// If several principals share the DN, only the first one returned is checked and returned.
		Principal[] found = principalAdministration.search(getTopLevelRealmId(), Filter.equal("CERT_DN", certDN), 2,
				null);
		if (found == null || found.length == 0) {
			throw new DataNotFoundException("No principal with certificate DN " + certDN,
					STSMessageKey.PRINCIPAL_LOOKUP_FAILED);
		}
		if (!checkPrincipal(found[0], states)) {
			throw new AuthnPluginException(AUTHN_FAILED, STSMessageKey.INVALID_USER, "FailedAuthentication");
		}
		return found[0];
	}

	/**
	 * The five collaborators are set through these setters and must all be set before use.
	 */
	public void setPrincipalAdministration(PrincipalAdministration principalAdministration) {
		this.principalAdministration = principalAdministration;
	}

	public void setGroupAdministration(GroupAdministration groupAdministration) {
		this.groupAdministration = groupAdministration;
	}

	public void setIdentitySourceAdministration(IdentitySourceAdministration identitySourceAdministration) {
		this.identitySourceAdministration = identitySourceAdministration;
	}

	public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdministration) {
		this.securityDomainAdministration = securityDomainAdministration;
	}

	public void setPasswordHandler(PasswordHandler passwordHandler) {
		this.passwordHandler = passwordHandler;
	}
}
