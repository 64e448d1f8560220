/*
 * Resolves a login name to a local registered principal or to a remote principal from a trusted
 * realm, then checks whether that principal may use a given agent. Local resolution searches each
 * identity source of the agent's security domain for registered principals and keeps the single
 * one whose AM record allows the default shell; when none matches, it falls back to alias lookup.
 * Remote resolution looks the name up in the realm and, for names containing '@', inside the trust
 * that has a domain of that name. Data lookups run under the system security context through
 * closure objects, and their failures are turned into DataNotFoundException, which the public
 * methods translate into resolution or access-check exceptions carrying an AMReasonKey.
 * Collaborators are injected by setters before any resolve call, and each agentAccessCheck
 * completes the info object that the matching resolve method returned.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.authmgr.admin.agentmgt.data.TrustedUserAuthentication;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.authmgr.internal.admin.groupmgt.AMGroupAdministration;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.authmgr.internal.admin.principalres.AgentAccessCheckException;
import com.rsa.authmgr.internal.admin.principalres.PrincipalNotFoundException;
import com.rsa.authmgr.internal.admin.principalres.PrincipalResolution;
import com.rsa.authmgr.internal.admin.principalres.PrincipalResolutionException;
import com.rsa.authmgr.internal.admin.principalres.data.PrincipalResolutionInfo;
import com.rsa.authmgr.internal.admin.principalres.data.RemotePrincipalResolutionInfo;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.admin.dal.TrustDomain;
import com.rsa.ims.authn.PrincipalLocator;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class PrincipalResolutionImpl implements PrincipalResolution {
    public static int _toggle = 0;

	/**
	 * Collaborator fields without the private modifier are visible to other classes in this
	 * package; the closure objects are built with this instance rather than with individual
	 * fields.
	 */
	AgentAdministration agentAdministration;
	/**
	 * Used directly rather than through a closure, so its calls run under the caller's security
	 * context; it must be set before resolve or resolveByAlias is called.
	 */
	private PrincipalLocator principalLocator;
	AMPrincipalAdministration amPrincipalAdministration;
	RemotePrincipalAdministration remotePrincipalAdministration;
	SecurityDomainAdministration securityDomainAdministration;
	private AMGroupAdministration amGroupAdministration;
	TrustAdministration trustAdministration;
	TrustedUserGroupAdministration trustedUserGroupAdministration;

	/**
	 * Only getTimeAccessiblePrincipalGroup writes to the audit log, and only for unchecked
	 * failures.
	 */
	private final AuditLog auditLog = AuditLogFactory.getLog(PrincipalResolutionImpl.class);
	private final TraceLog traceLog = TraceLog.getTraceLogger(PrincipalResolutionImpl.class);

	public PrincipalResolutionImpl() {
	}

	@Override
	public PrincipalResolutionInfo resolve(String loginId, Agent agent) throws PrincipalResolutionException {
		Principal[] foundPrincipals = null;
		try {
			// A DuplicateDataException from the search is reported with the same reason key as
			// several registered matches found by selectRegisteredPrincipal.
			foundPrincipals = findRegisteredPrincipals(agent.getSecurityDomainId(), loginId);
		} catch (DuplicateDataException e) {
			throw new PrincipalResolutionException(this.messages[0] + loginId,
					AMReasonKey.AUTH_MULTIPLE_REGISTERED_PRINCIPALS);
		}
		PrincipalResolutionInfo resolutionInfo = selectRegisteredPrincipal(loginId, foundPrincipals);
		// No single registered principal matched the login name, so the name is retried as an
		// alias; resolveAliasInto fills resolutionInfo in place or throws.
		if (resolutionInfo.getPrincipal() == null) {
			resolveAliasInto(resolutionInfo, loginId, agent);
			if (resolutionInfo.getPrincipal() == null) {
				throw new PrincipalNotFoundException(this.messages[31] + loginId,
						AMReasonKey.AUTH_RESOLUTION_FAILED_BY_ID_ALIAS);
			}
		}

		return resolutionInfo;
	}

	@Override
	public PrincipalResolutionInfo resolveByAlias(String aliasName, Agent agent) throws PrincipalResolutionException {
		// Starts from an empty info object; because resolveAliasInto throws on every failure, a
		// returned info always carries a principal, an AM principal and the alias.
		PrincipalResolutionInfo resolutionInfo = new PrincipalResolutionInfo();
		resolveAliasInto(resolutionInfo, aliasName, agent);
		return resolutionInfo;
	}

	@Override
	public PrincipalResolutionInfo resolve(String loginId, GUID securityDomainId) throws PrincipalResolutionException {
		Principal[] foundPrincipals = null;
		try {
			foundPrincipals = findRegisteredPrincipals(securityDomainId, loginId);
		} catch (DuplicateDataException e) {
			throw new PrincipalResolutionException(this.messages[0] + loginId,
					AMReasonKey.AUTH_MULTIPLE_REGISTERED_PRINCIPALS);
		}
		PrincipalResolutionInfo resolutionInfo = selectRegisteredPrincipal(loginId, foundPrincipals);
		if (resolutionInfo.getPrincipal() == null) {
			throw new PrincipalNotFoundException(this.messages[31] + loginId,
					AMReasonKey.AUTH_RESOLUTION_FAILED_BY_ID_ALIAS);
		}
		return resolutionInfo;
	}

	@Override
	public RemotePrincipalResolutionInfo resolveRemotePrincipal(String loginId, Agent agent)
			throws PrincipalResolutionException {
		// Remote resolution is refused outright unless the agent has trusted-realm authentication
		// enabled.
		if (!agent.isTrustedRealmAuthEnabled()) {
			throw new PrincipalResolutionException(
					this.messages[28] + agent.getName(),
					AMReasonKey.REMOTE_AUTH_RESOLUTION_AGENT_NOT_ENABLED);
		}
		GUID domainGUID;
		try {
			domainGUID = getSecurityDomainGuid(agent.getSecurityDomainId());
		} catch (DataNotFoundException e) {
			throw new PrincipalResolutionException(this.messages[27],
					AMReasonKey.REMOTE_AUTH_RESOLUTION_FAILED_DATA_NOT_FOUND, e);
		}
		// The exact-name lookup runs first. The name is split only when that lookup finds nothing
		// and contains '@': for "u@d", the trust with a domain named "d" is searched for "u".
		RemotePrincipal principal = findRemotePrincipal(loginId, domainGUID);
		if (principal == null && loginId.indexOf('@') != -1) {
			principal = findRemotePrincipalInTrust(loginId, domainGUID);
		}
		// The reason depends on the agent's trusted-user mode. Both listed modes report failure by
		// id, and the ALL_TRUSTED_USERS mode uses PrincipalNotFoundException; any other mode means
		// the agent is not set up for trusted users.
		if (principal == null) {
			if (agent.getTrustedUserAuth() == TrustedUserAuthentication.ALL_TRUSTED_USERS) {
				throw new PrincipalNotFoundException(this.messages[30] + loginId,
						AMReasonKey.REMOTE_AUTH_RESOLUTION_FAILED_BY_ID);
			}

			if (agent.getTrustedUserAuth() == TrustedUserAuthentication.TRUSTED_USERS_WITH_AGENT_ACCESS) {
				throw new PrincipalResolutionException(this.messages[30] + loginId,
						AMReasonKey.REMOTE_AUTH_RESOLUTION_FAILED_BY_ID);
			}
			throw new PrincipalResolutionException(this.messages[29],
					AMReasonKey.REMOTE_AUTH_RESOLUTION_FAILED_AUTH_INVALID);
		}

		return new RemotePrincipalResolutionInfo(principal);
	}

	@Override
	public void agentAccessCheck(PrincipalResolutionInfo resolutionInfo, Agent agent) throws AgentAccessCheckException {
		// An unrestricted agent passes with only a verbose trace and leaves the activated group
		// unset.
		if (!agent.isRestricted()) {
			this.traceLog.log(Level.VERBOSE, this.messages[32] + agent.getName()
					+ this.messages[33]);
			return;
		}
		GUID agentId = agent.getId();
		Principal principal = resolutionInfo.getPrincipal();
		AMPrincipalAlias alias = resolutionInfo.getAMPrincipalAlias();
		AgentAdministration.TimeAccesiblePrincipalGroup timeAccessibleGroup;
		// A lookup failure is replaced by NO_TIME_ACCESSIBLE_GROUP, so it ends in the same denial
		// as a principal with no group.
		try {
			timeAccessibleGroup = getTimeAccessiblePrincipalGroup(agentId, principal.getGuid(),
					principal.getIdentitySource(), alias);
		} catch (DataNotFoundException e) {
			timeAccessibleGroup = AgentAdministration.TimeAccesiblePrincipalGroup.NO_TIME_ACCESSIBLE_GROUP;
		}
		// throwIfNoTimeAccessibleGroup throws on every path, so the group GUID is set only when a
		// time-accessible group exists.
		if (!timeAccessibleGroup.hasTimeAccessibleGroup()) {
			throwIfNoTimeAccessibleGroup(timeAccessibleGroup);
		}
		resolutionInfo.setAgentActivatedGroupGuid(timeAccessibleGroup.getTimeAccessibleGroup());
	}

	/**
	 * Uses the failure reason key carried by the group result when there is one; otherwise it
	 * reports that no group is associated with the agent.
	 */
	private void throwIfNoTimeAccessibleGroup(AgentAdministration.TimeAccesiblePrincipalGroup group)
			throws AgentAccessCheckException {
		if (group.getReasonKeyForFailure() != null) {
			throw new AgentAccessCheckException(this.messages[14], group.getReasonKeyForFailure());
		}
		throw new AgentAccessCheckException(this.messages[15], AMReasonKey.AGENT_ACCESS_CHECK_FAILED_NO_ASSOCIATED_GROUP);
	}

	@Override
	public void agentAccessCheck(RemotePrincipalResolutionInfo resolutionInfo, Agent agent)
			throws AgentAccessCheckException {
		// Only agents in TRUSTED_USERS_WITH_AGENT_ACCESS mode require a trusted user group; every
		// other mode passes without setting one.
		if (agent.getTrustedUserAuth() == TrustedUserAuthentication.TRUSTED_USERS_WITH_AGENT_ACCESS) {
			TrustedUserGroup group = selectAccessibleTrustedUserGroup(resolutionInfo
					.getRemotePrincipal(), agent);
			resolutionInfo.setAgentActivatedTrustedUserGroupID(group.getId());
		}
	}

	/**
	 * Keeps candidates whose registration flag is set and whose AM principal exists and allows the
	 * default user id shell. For example, three found principals where two are registered and one
	 * of those allows the shell resolve to that one.
	 */
	private PrincipalResolutionInfo selectRegisteredPrincipal(String loginId, Principal[] foundPrincipals)
			throws PrincipalResolutionException {
		ArrayList foundPrincipalsList = new ArrayList();
		ArrayList foundAMPrincipalsList = new ArrayList();

		PrincipalResolutionInfo resolutionInfo = new PrincipalResolutionInfo();
		// Null or empty input yields an info object with no principal, which the callers treat as
		// a fallback or not-found case.
		if ((foundPrincipals == null) || (foundPrincipals.length <= 0)) {
			return resolutionInfo;
		}
		int i = 0;
		for (i = 0; i < foundPrincipals.length; i++) {
			boolean selected = false;
			if (foundPrincipals[i].isRegistrationFlag())
				selected = true;
			else
				selected = false;
			if (selected) {
				AMPrincipal amPrincipal;
				// A registered principal without an AM record is skipped rather than treated as an
				// error.
				try {
					amPrincipal = findAmPrincipal(foundPrincipals[i].getGuid());
				} catch (DataNotFoundException e) {
					amPrincipal = null;
				}
				if ((amPrincipal != null) && (amPrincipal.isDefaultUserIdShellAllowed())) {
					foundPrincipalsList.add(foundPrincipals[i]);
					foundAMPrincipalsList.add(amPrincipal);
				}
			}
		}
		// Duplicates are counted only after filtering, so two registered matches of which just one
		// allows the shell still resolve.
		if (foundPrincipalsList.size() > 1)
			throw new PrincipalResolutionException(this.messages[0] + loginId,
					AMReasonKey.AUTH_MULTIPLE_REGISTERED_PRINCIPALS);
		if (foundPrincipalsList.size() == 1) {
			resolutionInfo.setPrincipal((Principal) foundPrincipalsList.get(0));
			resolutionInfo.setAMPrincipal((AMPrincipal) foundAMPrincipalsList.get(0));
		}
		return resolutionInfo;
	}

	/**
	 * Fills resolutionInfo with the principal, AM principal and alias behind an alias name as seen
	 * by the agent, or throws; it overwrites any values already set in the info.
	 */
	private void resolveAliasInto(PrincipalResolutionInfo resolutionInfo, String alias, Agent agent)
			throws PrincipalResolutionException {
		AMPrincipalAlias[] foundAliases = null;
		// A null alias or agent is rejected before any lookup, with a dedicated reason key.
		if ((alias == null) || (agent == null)) {
			throw new PrincipalResolutionException(this.messages[26] +

					alias, AMReasonKey.AUTH_ALIAS_RESOLUTION_PARAMETERS_MISSING);
		}

		try {
			// The alias search runs under the system context. Any exception is reported as aliases
			// not found, the same as a null result, while an empty array uses the
			// resolution-failed reason instead.
			foundAliases = SecurityContext.doAsSystem(new PrincipalResolutionImplClosure(this,
					alias, agent));
		} catch (Exception e) {
			throw new PrincipalResolutionException(this.messages[23] +
					alias, AMReasonKey.AUTH_ALIASES_NOT_FOUND);
		}
		if (foundAliases == null) {
			throw new PrincipalResolutionException(this.messages[23] +
					alias, AMReasonKey.AUTH_ALIASES_NOT_FOUND);
		}

		if (foundAliases.length == 0) {
			throw new PrincipalResolutionException(this.messages[23] +
					alias, AMReasonKey.AUTH_RESOLUTION_FAILED_BY_ID_ALIAS);
		}

		if (foundAliases.length > 1) {
			// several aliases are only acceptable when all of them point to the same principal and shell
			boolean foundDuplicate = true;
			GUID firstAMPrincipalID = foundAliases[0].getAmPrincipal().getId();
			// trimToEmpty makes null, empty and whitespace-padded shell paths compare equal.
			String firstShellPath = StringUtils.trimToEmpty(foundAliases[0].getShellPath());
			for (int i = 1; foundDuplicate && i < foundAliases.length; i++)
				if ((firstAMPrincipalID != foundAliases[i].getAmPrincipal().getId()) || (!firstShellPath.equals(

						StringUtils.trimToEmpty(foundAliases[i].getShellPath()))))
					foundDuplicate = false;
			if (!foundDuplicate) {
				throw new PrincipalResolutionException(this.messages[25] +
						alias, AMReasonKey.AUTH_AMBIGUOUS_ALIASES);
			}
		}

		// After the ambiguity check, every alias stands for the same principal and shell, so the
		// first one is used.
		AMPrincipalAlias selectedAlias = foundAliases[0];
		Principal foundPrincipal = null;
		try {
			// A missing or invalid id means the alias points at no principal. A SystemException
			// keeps its cause and uses the general resolution-failed reason.
			foundPrincipal = this.principalLocator.locatePrincipal(selectedAlias.getAmPrincipal().getId());
		} catch (DataNotFoundException e) {
			throw new PrincipalResolutionException(this.messages[21] +
					alias, AMReasonKey.AUTH_ALIAS_FOUND_NO_PRINCIPAL);
		} catch (InvalidArgumentException e) {
			throw new PrincipalResolutionException(this.messages[21] +
					alias, AMReasonKey.AUTH_ALIAS_FOUND_NO_PRINCIPAL);
		} catch (SystemException e) {
			throw new PrincipalResolutionException(this.messages[20] +
					alias, AMReasonKey.AUTH_RESOLUTION_FAILED_BY_ID_ALIAS, e);
		}

		// An alias must lead to a registered principal, the same rule that applies to a direct
		// login-name match.
		if (!foundPrincipal.isRegistrationFlag()) {
			throw new PrincipalResolutionException(this.messages[22] +
					alias +

					this.messages[24],

					AMReasonKey.AUTH_ALIAS_FOUND_PRINCIPAL_NOT_REGISTERED);
		}

		resolutionInfo.setPrincipal(foundPrincipal);
		resolutionInfo.setAMPrincipal(selectedAlias.getAmPrincipal());
		resolutionInfo.setAMPrincipalAlias(selectedAlias);
	}

	/**
	 * Collects every registered principal matching loginId across all principal GUIDs of the
	 * domain. For example, two sources where the first finds one principal and the second throws
	 * DataNotFoundException give a one-element array.
	 */
	private Principal[] findRegisteredPrincipals(GUID securityDomain, String loginId) throws DuplicateDataException {
		Principal[] principals = (Principal[]) null;

		Vector principalVector = null;
		try {
			GUID domainGUID = getSecurityDomainGuid(securityDomain);
			Iterator iiGuidIterator = findPrincipalGuids(domainGUID).iterator();
			principalVector = new Vector();
			boolean done = false;
			while (!done) {
				if (iiGuidIterator.hasNext()) {
					GUID thisPrincipalGuid = (GUID) iiGuidIterator.next();
					Principal[] foundPrincipals;
					try {
						// A source without a match throws DataNotFoundException; it is skipped so
						// the remaining sources are still searched.
						foundPrincipals = this.principalLocator.locateRegisteredPrincipalWithoutAutoReg(
								thisPrincipalGuid, loginId);
					} catch (DataNotFoundException e) {
						foundPrincipals = null;
					}
					if (foundPrincipals != null) {
						for (int i = 0; i < foundPrincipals.length; i++)
							principalVector.add(foundPrincipals[i]);
					}
				} else {
					done = true;
				}
			}
			// An empty collection is returned as null rather than as an empty array;
			// selectRegisteredPrincipal accepts both.
			if (principalVector.size() > 0)
				principals = (Principal[]) principalVector.toArray(new Principal[principalVector.size()]);
		} catch (DataNotFoundException e) {
			principals = (Principal[]) null;
		}
		return principals;
	}

	/**
	 * Maps the given security domain id to a domain GUID under the system context; any exception
	 * becomes a DataNotFoundException carrying the cause's message.
	 */
	private GUID getSecurityDomainGuid(GUID securityDomain) throws DataNotFoundException {
		GUID domainGUID = null;
		try {
			domainGUID = SecurityContext.doAsSystem(new PrincipalResolutionImplClosure2(this,
					securityDomain));
		} catch (Exception e) {
			throw new DataNotFoundException(this.messages[34], e.getMessage());
		}
		return domainGUID;
	}

	/**
	 * Returns the GUIDs searched by findRegisteredPrincipals. The closure result is cast from a
	 * raw Collection, so its elements are cast to GUID only when iterated.
	 */
	private Collection<GUID> findPrincipalGuids(GUID domainGUID) throws DataNotFoundException {
		Collection iter = null;
		try {
			iter = (Collection) SecurityContext.doAsSystem(new PrincipalResolutionImplClosure3(this,
					domainGUID));
		} catch (Exception e) {
			throw new DataNotFoundException(this.messages[6], e.getMessage());
		}
		return iter;
	}

	private AgentAdministration.TimeAccesiblePrincipalGroup getTimeAccessiblePrincipalGroup(GUID agentId,
			GUID principalId, GUID idSource, AMPrincipalAlias alias) throws DataNotFoundException {
		AgentAdministration.TimeAccesiblePrincipalGroup timeAccessibleGroup = null;
		try {
			// The closure receives the alias, which is null when the principal was resolved by
			// login name rather than by alias.
			timeAccessibleGroup = (AgentAdministration.TimeAccesiblePrincipalGroup) SecurityContext.doAsSystem(new PrincipalResolutionImplClosure4(this,
					alias, idSource, principalId, agentId));
		} catch (RuntimeException e) {
			this.auditLog.logSystemEvent(AMSystemActionKey.SYS_READ_AGENT_ACTIVATED_GROUPS, true, Result.FAIL,
					AMReasonKey.AGENT_ACCESS_CHECK_FAILED_NO_ASSOCIATED_GROUP, e);
			throw toDataNotFound(this.messages[5], e);
		} catch (Exception e) {
			throw toDataNotFound(this.messages[5], e);
		}
		return timeAccessibleGroup;
	}

	/**
	 * Returns the exception for the caller to throw. The full nested exception goes to the trace
	 * log at ERROR level, while only its message is kept in the new exception.
	 */
	private DataNotFoundException toDataNotFound(String message, Exception nested) {
		if (this.traceLog.isEnabled(Level.ERROR)) {
			this.traceLog.log(Level.ERROR, nested);
		}
		return new DataNotFoundException(message, nested.getMessage());
	}

	/**
	 * The lookup helpers from here to findTrust follow one pattern: run a closure as system, then
	 * map a privilege failure, a not-found failure and any other exception to
	 * DataNotFoundException, each with its own message.
	 */
	private AMPrincipal findAmPrincipal(GUID principalGuid) throws DataNotFoundException {
		Object principal = null;
		try {
			principal = SecurityContext.doAsSystem(new PrincipalResolutionImplClosure5(this,
					principalGuid));
		} catch (InsufficientPrivilegeException e) {
			throw new DataNotFoundException(this.messages[39], e.getMessage());
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(this.messages[40], e.getMessageKey());
		} catch (Exception e) {
			throw new DataNotFoundException(this.messages[38], e.getMessage());
		}
		return (AMPrincipal) principal;
	}

	private RemotePrincipal[] findRemotePrincipals(String loginId, GUID domainGUID) throws DataNotFoundException {
		RemotePrincipal[] remotePrincipals = (RemotePrincipal[]) null;
		try {
			remotePrincipals = SecurityContext.doAsSystem(new PrincipalResolutionImplClosure6(this,
					loginId, domainGUID));
		} catch (InsufficientPrivilegeException e) {
			throw new DataNotFoundException(this.messages[8], e.getMessage());
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(this.messages[9], e.getMessageKey());
		} catch (Exception e) {
			// This helper is the only one that also traces unexpected failures, at WARN level,
			// before converting them.
			this.traceLog.log(Level.WARN, this.messages[10], e);
			throw new DataNotFoundException(this.messages[7], e.getMessage());
		}
		return remotePrincipals;
	}

	private RemotePrincipal[] findRemotePrincipalsInTrust(String loginId, Trust trust, GUID domainGUID)
			throws DataNotFoundException {
		RemotePrincipal[] remotePrincipalList = (RemotePrincipal[]) null;
		try {
			remotePrincipalList = SecurityContext.doAsSystem(new PrincipalResolutionImplClosure7(this,
					loginId, trust, domainGUID));
		} catch (InsufficientPrivilegeException e) {
			throw new DataNotFoundException(this.messages[8], e.getMessage());
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(this.messages[9], e.getMessageKey());
		} catch (Exception e) {
			throw new DataNotFoundException(this.messages[7], e.getMessage());
		}
		return remotePrincipalList;
	}

	private TrustedUserGroup[] findTrustedUserGroups(RemotePrincipal remotePrincipal, Agent agent)
			throws DataNotFoundException {
		TrustedUserGroup[] tugs = (TrustedUserGroup[]) null;
		try {
			tugs = SecurityContext.doAsSystem(new PrincipalResolutionImplClosure8(this,
					remotePrincipal, agent));
		} catch (InsufficientPrivilegeException e) {
			throw new DataNotFoundException(this.messages[2], e.getMessage());
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(this.messages[4], e.getMessageKey());
		} catch (Exception e) {
			throw new DataNotFoundException(this.messages[3], e.getMessage());
		}
		return tugs;
	}

	/**
	 * Reads every trust of the domain, then picks one by domain name; when none matches, the name
	 * is passed as the message argument.
	 */
	private Trust findTrust(GUID domainGUID, String trustDomainName) throws DataNotFoundException {
		Trust[] trusts = (Trust[]) null;
		try {
			trusts = SecurityContext.doAsSystem(new PrincipalResolutionImplClosure9(this,
					domainGUID));
		} catch (InsufficientPrivilegeException e) {
			throw new DataNotFoundException(this.messages[17], e.getMessage());
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(this.messages[19], e.getMessageKey());
		} catch (Exception e) {
			throw new DataNotFoundException(this.messages[18], e.getMessage());
		}

		Trust foundTrust = findTrustByDomain(trusts, trustDomainName);
		if (foundTrust == null) {
			throw new DataNotFoundException(

					this.messages[18],

					this.messages[16],

					new Object[] { trustDomainName });
		}
		return foundTrust;
	}

	/**
	 * Unboxes the Boolean returned by the closure; every failure is converted as in the other
	 * lookup helpers.
	 */
	private boolean isGroupAccessible(TrustedUserGroup trustedUserGroup) throws DataNotFoundException {
		boolean isGroupAccessible = false;
		try {
			Boolean isGroupAcces = SecurityContext.doAsSystem(new PrincipalResolutionImplClosure10(this,
					trustedUserGroup));
			isGroupAccessible = isGroupAcces.booleanValue();
		} catch (InsufficientPrivilegeException e) {
			throw new DataNotFoundException(this.messages[13], e.getMessage());
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(this.messages[12], e.getMessageKey());
		} catch (Exception e) {
			throw new DataNotFoundException(this.messages[11], e.getMessage());
		}
		return isGroupAccessible;
	}

	/**
	 * Returns the first trust, in array order, that has a domain of the given name, or null when
	 * none has.
	 */
	private Trust findTrustByDomain(Trust[] trusts, String domainName) {
		Trust foundTrust = null;
		for (Trust trust : trusts) {
			if (hasTrustDomain(trust, domainName)) {
				foundTrust = trust;
				break;
			}
		}
		return foundTrust;
	}

	/**
	 * Compares names ignoring case and stops at the first match; a trust with no domains returns
	 * false.
	 */
	private boolean hasTrustDomain(Trust trust, String name) {
		boolean hasDomain = false;
		TrustDomain[] trustDomains = trust.getTrustDomains();
		for (TrustDomain trustDomain : trustDomains) {
			hasDomain = trustDomain.getName().equalsIgnoreCase(name);
			if (hasDomain) {
				break;
			}
		}
		return hasDomain;
	}

	/**
	 * A lookup failure is fatal here, unlike in findRemotePrincipalInTrust.
	 */
	private RemotePrincipal findRemotePrincipal(String loginId, GUID realmId) throws PrincipalResolutionException {
		RemotePrincipal[] remotePrincipals = (RemotePrincipal[]) null;
		try {
			remotePrincipals = findRemotePrincipals(loginId, realmId);
		} catch (DataNotFoundException e) {
			throw new PrincipalResolutionException(this.messages[27],
					AMReasonKey.REMOTE_AUTH_RESOLUTION_FAILED_DATA_NOT_FOUND, e);
		}
		return selectSingleRemotePrincipal(remotePrincipals);
	}

	/**
	 * Callers must pass a name containing '@'. The split uses the first '@', so "u@d@e" searches
	 * the trust domain "d@e" for "u". A missing trust or any other lookup failure returns null, so
	 * resolveRemotePrincipal reports "not found" according to the agent's mode.
	 */
	private RemotePrincipal findRemotePrincipalInTrust(String loginId, GUID realmId) throws PrincipalResolutionException {
		RemotePrincipal[] remotePrincipals = (RemotePrincipal[]) null;
		try {
			String userId = loginId.substring(0, loginId.indexOf('@'));
			String domain = loginId.substring(loginId.indexOf('@') + 1, loginId.length());
			Trust foundTrust = findTrust(realmId, domain);
			remotePrincipals = findRemotePrincipalsInTrust(userId, foundTrust, realmId);
		} catch (DataNotFoundException e) {
			return null;
		}
		return selectSingleRemotePrincipal(remotePrincipals);
	}

	/**
	 * An empty group list fails with a message naming both the login and the agent. Finding no
	 * selectable group gives the time-restriction reason, and a lookup failure gives the
	 * data-not-found reason.
	 */
	private TrustedUserGroup selectAccessibleTrustedUserGroup(RemotePrincipal remotePrincipal, Agent agent)
			throws AgentAccessCheckException {
		TrustedUserGroup selectedGroup = null;
		try {
			TrustedUserGroup[] tugs = findTrustedUserGroups(remotePrincipal, agent);
			if (tugs.length == 0) {
				throw new AgentAccessCheckException(

						this.messages[36] + remotePrincipal.getLoginName() + this.messages[35] +

						agent.getName(), AMReasonKey.AGENT_ACCESS_CHECK_FAILED_NO_TRUSTED_USER_GROUP);
			}

			for (TrustedUserGroup tug : tugs) {
				if (!isGroupAccessible(tug)) {
					selectedGroup = tug;
					break;
				}
			}
			if (selectedGroup == null)
				throw new AgentAccessCheckException(

						this.messages[36] + remotePrincipal.getLoginName() + this.messages[37],

						AMReasonKey.AGENT_ACCESS_CHECK_FAILED_REMOTE_P_TIME_RESTR);
		} catch (DataNotFoundException e) {
			throw new AgentAccessCheckException(this.messages[27],

					AMReasonKey.REMOTE_AUTH_RESOLUTION_FAILED_DATA_NOT_FOUND, e);
		}

		return selectedGroup;
	}

	/**
	 * More than one match fails with the multiple-found reason; exactly one is returned, and an
	 * empty array yields null.
	 */
	private RemotePrincipal selectSingleRemotePrincipal(RemotePrincipal[] remotePrincipals)
			throws PrincipalResolutionException {
		RemotePrincipal first = null;
		if (remotePrincipals.length > 1) {
			throw new PrincipalResolutionException(this.messages[1],
					AMReasonKey.REMOTE_AUTH_RESOLUTION_FAILED_MULTIPLE_FOUND);
		}
		if ((remotePrincipals != null) && (remotePrincipals.length == 1)) {
			first = remotePrincipals[0];
		}
		return first;
	}

	/**
	 * The setters and getters below only store and return collaborators; nothing checks for null
	 * or for a value that was already set.
	 */
	public void setAgentAdministration(AgentAdministration agentAdmin) {
		this.agentAdministration = agentAdmin;
	}

	public void setPrincipalLocator(PrincipalLocator locator) {
		this.principalLocator = locator;
	}

	public void setAmPrincipalAdministration(AMPrincipalAdministration mpAdmin) {
		this.amPrincipalAdministration = mpAdmin;
	}

	public void setSecurityDomainAdministration(SecurityDomainAdministration sdAdmin) {
		this.securityDomainAdministration = sdAdmin;
	}

	public AMPrincipalAdministration getAmPrincipalAdministration() {
		return this.amPrincipalAdministration;
	}

	public void setAmGroupAdministration(AMGroupAdministration groupAdmin) {
		this.amGroupAdministration = groupAdmin;
	}

	public RemotePrincipalAdministration getRemotePrincipalAdministration() {
		return this.remotePrincipalAdministration;
	}

	public void setRemotePrincipalAdministration(RemotePrincipalAdministration admin) {
		this.remotePrincipalAdministration = admin;
	}

	public TrustAdministration getTrustAdministration() {
		return this.trustAdministration;
	}

	public void setTrustAdministration(TrustAdministration admin) {
		this.trustAdministration = admin;
	}

	public TrustedUserGroupAdministration getTrustedUserGroupAdministration() {
		return this.trustedUserGroupAdministration;
	}

	public void setTrustedUserGroupAdministration(TrustedUserGroupAdministration admin) {
		this.trustedUserGroupAdministration = admin;
	}

	/**
	 * Message prefixes indexed by position in the exception and trace calls above, so an entry
	 * must not be reordered or removed without updating those indices.
	 */
	private static final String[] messages = {decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars("")),
			decodeString(toScrambledChars(""))};

	/**
	 * A single-character input has its only char XORed with 7 before decodeString applies its own
	 * key; longer inputs pass through unchanged.
	 */
	private static char[] toScrambledChars(String target) {
		char[] targetChars = target.toCharArray();
		if (targetChars.length < 2) {
			targetChars[0] ^= 7;
		}
		return targetChars;
	}

	/**
	 * Decodes in place, because targetChars is the same array as seq, XORing each char with one of
	 * five fixed values chosen by its index modulo 5.
	 */
	private static String decodeString(char[] seq) {
		int length = seq.length;
		char[] targetChars = seq;
		for (int z = 0; length > z; z++) {
			char c = targetChars[z];
			int n;
			// For example, index 7 gives 7 % 5 = 2, so that char is XORed with the value for case
			// 2.
			switch (z % 5) {
				case 0:
					n = 51;
					break;
				case 1:
					n = 23;
					break;
				case 2:
					n = 118;
					break;
				case 3:
					n = 20;
					break;
				default:
					n = 7;
					break;
			}
			targetChars[z] = (char) (c ^ n);
		}
		// Interning makes equal decoded messages share a single String instance.
		return new String(targetChars).intern();
	}
}
