package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentAccess;
import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAccess;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAliasAccess;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileLinkAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.AMRadiusProfileAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusLicenseCheck;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This implementation allows a Radius Profile to be linked and unlinked with
 * Principals and Agents.
 * 
 */
public class RadiusProfileLinkAdministrationImpl extends AdministrationBase
		implements RadiusProfileLinkAdministration {

	/**
	 * Class-level variables
	 */
	private static TraceLog trace = TraceLog
			.getTraceLogger(RadiusProfileLinkAdministrationImpl.class);

	protected static AuditLog audit = AuditLogFactory
			.getLog(RadiusProfileAdministrationImpl.class);

	/**
	 * Data access objects and administration services
	 */
	protected AMRadiusProfileAccess profileAccess;

	protected PrincipalAdministration principalAdmin;

	protected AMPrincipalAdministration ampAdmin;

	protected AMPrincipalAccess ampAccess;

	protected AMPrincipalAliasAccess aliasAccess;

	protected AgentAccess agentAccess;

	/**
	 * This method will search Principals by RadiusProfile ID.
	 * 
	 * @param profileId
	 *            GUID of RadiusProfile to search by.
	 * @return List of Principals.
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	@Override
	public Collection<Principal> searchPrincipalsByProfileId(GUID profileId)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException {
		// The profile GUID is checked before any lookup, so a missing or empty GUID fails with an
		// argument error rather than an empty result.
		validateGuid("AM_PRINCIPALMGT_INVALID_ARGUMENT", "Profile", profileId);

		Collection<AMPrincipal> amps = ampAccess.searchByProfileId(profileId);
		ArrayList<Principal> principals = new ArrayList<Principal>(amps.size());
		Principal p;
		// Each AMPrincipal costs one more principal lookup in checkAuthz and one more in lookup,
		// so a profile with n links makes about 2n lookups.
		for (AMPrincipal amp : amps) {
			// The READ check and the lookup are both inside the try, so a privilege failure from
			// either one drops only this entry and the search goes on with the rest.
			try {
				// Skip Principals the Administrator may not read
				if (checkAuthz(amp, "READ")) {
					p = principalAdmin.lookup(amp.getId());
					principals.add(p);
				}
			} catch (InsufficientPrivilegeException e) {
				// Remove this result from the returned results (uneditable)
			}
		}

		// The list holds only Principals the Administrator may read, so its size can be smaller
		// than the number of linked records and may be empty.
		return principals;
	}

	/**
	 * This method will search Principal Aliases by RadiusProfile ID.
	 * 
	 * @param profileId
	 *            GUID of RadiusProfile to search by.
	 * @return List of Principal Aliases.
	 * @throws InvalidArgumentException
	 */
	@Override
	public Collection<AMPrincipalAlias> searchAliasesByProfileId(GUID profileId)
			throws InvalidArgumentException {
		validateGuid("AM_PRINCIPALMGT_INVALID_ARGUMENT", "Profile", profileId);

		Collection<AMPrincipalAlias> results = aliasAccess
				.searchAliasesByProfileId(profileId);
		ArrayList<AMPrincipalAlias> filteredResults = new ArrayList<AMPrincipalAlias>(
				results.size());

		// Filter out uneditable persisted AMPrincipalAliass
		for (AMPrincipalAlias alias : results) {
			// The alias is judged by its owning AMPrincipal's READ right; checkAuthz returns false
			// when that Principal cannot be found, so such aliases are left out.
			if (checkAuthz(alias.getAmPrincipal(), "READ")) {
				filteredResults.add(alias);
			}
		}

		return filteredResults;
	}

	/**
	 * This method will search Agents by RadiusProfile ID.
	 * 
	 * @param profileId
	 *            GUID of RadiusProfile to search by.
	 * @return List of Agents.
	 * @throws InvalidArgumentException
	 */
	@Override
	public Collection<Agent> searchAgentsByProfileId(GUID profileId)
			throws InvalidArgumentException {
		validateGuid("AGENTMGT_AGENT_INVALID_ARGUMENT", "Profile", profileId);

		Collection<Agent> results = agentAccess
				.searchAgentsByProfileId(profileId);
		ArrayList<Agent> filteredResults = new ArrayList<Agent>(results.size());

		// Filter out uneditable persisted Agents
		for (Agent agent : results) {
			// Agents are judged by the realm of the Agent, not by the realm of the profile.
			if (checkAuthz(agent, "READ")) {
				filteredResults.add(agent);
			}
		}

		return filteredResults;
	}

	/**
	 * This method links a Principal to a Radius Profile.
	 * 
	 * @param principalGuid
	 *            ID of Principal to link/unlink.
	 * @param profileGuid
	 *            ID of Radius Profile to link/unlink.
	 * @param realmId
	 *            Each Radius Profile and Principal has a Realm.
	 * @param isGuid
	 *            ID of the Identity Source of the Principal.
	 * @throws InsufficientPrivilegeException
	 * @throws ConcurrentUpdateException
	 * @throws DuplicateDataException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	@Override
	public void updatePrincipalProfile(GUID principalGuid, GUID profileGuid,
			GUID realmId, GUID isGuid) throws InsufficientPrivilegeException,
			DataNotFoundException, ConcurrentUpdateException,
			DuplicateDataException, InvalidArgumentException {
		// The license check comes first, so an unlicensed call fails before any lookup,
		// registration or record creation.
		RadiusLicenseCheck.checkRadiusLicense("Link Radius Profile With User");
		validateGuid("AM_PRINCIPALMGT_INVALID_ARGUMENT", "Principal",
				principalGuid);
		validateGuid("AM_PRINCIPALMGT_INVALID_ARGUMENT", "Realm", realmId);
		validateGuid("AM_PRINCIPALMGT_INVALID_ARGUMENT", "Identity Source", isGuid);

		// Find the external Principal record (the one from the Realm Identity
		// Source)
		Principal p = lookupAndRegisterPrincipal(principalGuid, realmId, isGuid);

		// Find the associated AMPrincipal record. If none exists, create one.
		AMPrincipal amp = lookupOrCreateAMPrincipal(p.getGuid());

		// Get RadiusProfile
		RadiusProfilesHBM profile = lookupProfileForLink(profileGuid, realmId);

		// Authorize Administrator to perform the permission change
		checkLinkAuthz(amp, realmId);

		amp.setProfile(profile);

		// The change is saved before the audit record is written; an audit failure does not undo
		// the saved link.
		ampAccess.update(amp);

		// A null profile here records an unlink event instead of a link event.
		auditLogProfileAssignment(profile, p);
	}

	/**
	 * This method removes a linked Radius Profile from a Principal.
	 * 
	 * @param principalGuid
	 *            ID of Principal to link/unlink.
	 * @param realmId
	 *            Each Radius Profile and Principal has a Realm.
	 * @throws InsufficientPrivilegeException
	 * @throws ConcurrentUpdateException
	 * @throws DuplicateDataException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	@Override
	public void unlinkPrincipalFromProfile(GUID principalGuid, GUID realmId)
			throws InsufficientPrivilegeException, DataNotFoundException,
			ConcurrentUpdateException, DuplicateDataException,
			InvalidArgumentException {
		RadiusLicenseCheck.checkRadiusLicense("Link Radius Profile With User");
		validateGuid("AM_PRINCIPALMGT_INVALID_ARGUMENT", "Principal",
				principalGuid);
		validateGuid("AM_PRINCIPALMGT_INVALID_ARGUMENT", "Realm", realmId);

		// Find the external Principal record (the one from the Realm Identity
		// Source)
		Principal p = this.principalAdmin.lookup(principalGuid);

		// Find the associated AMPrincipal record.
		AMPrincipal amp = ampAdmin.lookup(p.getGuid());

		// Authorize Administrator to perform the permission change
		checkLinkAuthz(amp, realmId);

		// Unassign profile
		amp.setProfile(null);

		// Save
		ampAccess.update(amp);

		// Passing null selects the unlink audit event for the Principal.
		auditLogProfileAssignment(null, p);
	}

	/**
	 * This method assigns a RadiusProfile to an Agent.
	 * 
	 * @param agentGuid
	 *            ID of Agent to link/unlink.
	 * @param profileGuid
	 *            ID of RadiusProfile to link/unlink.
	 * @param realmId
	 *            Each Radius Profile and Agent has a Realm.
	 * @throws InsufficientPrivilegeException
	 * @throws ConcurrentUpdateException
	 * @throws DuplicateDataException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	@Override
	public void updateAgentProfile(GUID agentGuid, GUID profileGuid, GUID realmId)
			throws InsufficientPrivilegeException, DataNotFoundException,
			ConcurrentUpdateException, DuplicateDataException,
			InvalidArgumentException {
		RadiusLicenseCheck.checkRadiusLicense("Link Radius Profile With Agent");
		validateGuid("AGENTMGT_AGENT_INVALID_ARGUMENT", "Agent", agentGuid);
		validateGuid("AGENTMGT_AGENT_INVALID_ARGUMENT", "Realm", realmId);

		// The Agent is looked up before the profile, so a missing Agent is reported even when the
		// profile is also missing.
		Agent agent = agentAccess.lookup(agentGuid);

		// Get RadiusProfile
		RadiusProfilesHBM profile = lookupProfileForLink(profileGuid, realmId);

		// Authorize Administrator to perform the permission change
		checkLinkAuthz(agent, realmId);

		// Set new profile
		agent.setProfile(profile);

		agentAccess.update(agent);

		auditLogProfileAssignment(profile, agent);
	}

	/**
	 * This method will audit log a profile assignment change for an Agent.
	 * 
	 * @param profile
	 *            Profile assigned.
	 * @param agent
	 *            Agent being configured.
	 */
	protected void auditLogProfileAssignment(RadiusProfilesHBM profile,
			Agent agent) {
		if (profile == null) {
			// The unlink event carries only the Agent details, with no profile details and no
			// explicit result.
			audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_UNLINK_PROFILE_AGENT,
					agent.getSimpleDomainObjectDetails());
		} else {
			audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_LINK_PROFILE_AGENT,
					Result.SUCCESS, null,
					profile.getSimpleDomainObjectDetails(),
					agent.getSimpleDomainObjectDetails());
		}
	}

	/**
	 * This method will audit log a profile assignment change for a Principal.
	 * 
	 * @param profile
	 *            Profile assigned to the Principal.
	 * @param p
	 *            Principal being assigned.
	 */
	protected void auditLogProfileAssignment(RadiusProfilesHBM profile,
			Principal p) {
		if (profile == null) {
			// The unlink event carries only the Principal details, with no profile details and no
			// explicit result.
			audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_UNLINK_PROFILE_PRINCIPAL,
					p.getDomainObjectDetails());
		} else {
			audit.logAdminEvent(
					AMAdminActionKey.AM_RADIUS_LINK_PROFILE_PRINCIPAL,
					Result.SUCCESS, null,
					profile.getSimpleDomainObjectDetails(),
					p.getDomainObjectDetails());
		}
	}

	/**
	 * This method will lookup and return an AMPrincipal. If one is not found,
	 * it will be created.
	 * 
	 * @param principalGuid
	 *            GUID of AMPrincipal to lookup.
	 * @return AMPrincipal matching GUID.
	 * @throws InvalidArgumentException
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 */
	protected AMPrincipal lookupOrCreateAMPrincipal(GUID principalGuid)
			throws InvalidArgumentException,
			InsufficientPrivilegeException, DataNotFoundException {
		AMPrincipal principal;

		try {
			// Only DataNotFoundException leads to creation; privilege and argument errors from the
			// lookup pass straight to the caller.
			principal = ampAdmin.lookup(principalGuid);
		} catch (DataNotFoundException e) {
			principal = createAMPrincipal(principalGuid);
		}

		return principal;
	}

	/**
	 * This method will lookup a Principal and register them if they are not
	 * yet registered.
	 * 
	 * @param principalGuid
	 * @param sdGuid
	 *            Realm guid.
	 * @param isGuid
	 *            IdentitySource guid.
	 * @return Registered Principal.
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	protected Principal lookupAndRegisterPrincipal(GUID principalGuid,
			GUID sdGuid, GUID isGuid) throws InsufficientPrivilegeException,
			InvalidArgumentException {
		Principal p;
		try {
			// A missing Principal is reported as an invalid argument, not as missing data, so
			// callers see the GUID as bad input.
			p = this.principalAdmin.lookup(isGuid, principalGuid);
		} catch (DataNotFoundException e) {
			trace.log(Level.ERROR,
					"No such Principal found! Can't assign profile.");
			throw new InvalidArgumentException(e);
		}

		// Register the Principal if it is not registered yet
		if (!p.isRegistrationFlag()) {
			try {
				trace.log(Level.ERROR,
						"Principal unregister! Registering... (guid "
								+ principalGuid + ")");
				// Registration returns a GUID that may differ from principalGuid, so the Principal
				// is looked up again by the returned GUID rather than reused.
				GUID regPrincipalGuid = this.principalAdmin
						.trustedRegister(sdGuid, isGuid, principalGuid);

				p = this.principalAdmin.trustedLookup(isGuid,
						regPrincipalGuid);
			} catch (DataNotFoundException e) {
				// Each registration failure is turned into InvalidArgumentException;
				// handlePrincipalRegistrationError always throws, so p is never returned
				// unregistered.
				handlePrincipalRegistrationError(principalGuid, e);
			} catch (ConcurrentUpdateException e) {
				handlePrincipalRegistrationError(principalGuid, e);
			} catch (DuplicateDataException e) {
				handlePrincipalRegistrationError(principalGuid, e);
			}
		}

		return p;
	}

	/**
	 * Always throws, wrapping the cause; it never returns normally.
	 */
	protected void handlePrincipalRegistrationError(GUID principalGuid,
			LocalizableException e) throws InvalidArgumentException {
		trace.log(Level.VERBOSE,
				"Error Registering unregister Principal (guid=" + principalGuid
						+ "): " + e);

		throw new InvalidArgumentException(e);
	}

	/**
	 * This method will create an association between an AMPrincipal and their
	 * external representation in the {@link PrincipalAdministration} API.
	 * 
	 * @param principalGuid
	 *            GUID of Principal to create.
	 * @return Newly created AMPrincipal.
	 * @throws InvalidArgumentException
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 */
	protected AMPrincipal createAMPrincipal(GUID principalGuid)
			throws InvalidArgumentException,
			InsufficientPrivilegeException, DataNotFoundException {
		AMPrincipal principal = new AMPrincipal();
		principal.setId(principalGuid);

		trace.log(Level.VERBOSE,
				"No AMPrincipal! Creating... (guid " + principalGuid + ")");

		try {
			// The record is looked up again after add so the caller gets the stored state rather
			// than the unsaved object.
			ampAdmin.add(principal);

			// Find our newly saved principal
			principal = ampAdmin.lookup(principalGuid);

			return principal;
		} catch (DuplicateDataException e) {
			// A duplicate on add, for example when another request created the same AMPrincipal
			// first, becomes an argument error instead of a retried lookup.
			throw new InvalidArgumentException("Unable to register AMPrincipal",
					"AM_PRINCIPALMGT_INVALID_ARGUMENT");
		}
	}

	/**
	 * This method will lookup the RadiusProfile used in a "link" operation.
	 * 
	 * @param profileGuid
	 *            GUID of RadiusProfile to find. Null means the link should be
	 *            removed (passed along in the next step).
	 * @param realmId
	 *            GUID of Realm to which profile must belong.
	 * @return RadiusProfileHBM
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	protected RadiusProfilesHBM lookupProfileForLink(GUID profileGuid,
			GUID realmId) throws InvalidArgumentException,
			DataNotFoundException {
		// Null is allowed only for profileGuid; the other GUIDs are checked by validateGuid in the
		// callers.
		if (profileGuid == null) {
			// We are unlinking, can just return with a null argument.
			return null;
		}

		try {
			RadiusProfilesHBM profile = this.profileAccess
					.load(profileGuid);

			// Realm membership is checked right after loading, so a profile from another realm is
			// rejected before any authorization check or update.
			checkProfileAgainstRealm(profile, realmId);

			return profile;
		} catch (DataNotFoundException e) {
			trace.log(Level.ERROR,
					"No such Profile found! (guid " + profileGuid + ")");
			// The same exception is rethrown after logging, so callers still get
			// DataNotFoundException.
			throw e;
		}
	}

	/**
	 * This method ensures the passed-in profile belongs to the passed-in
	 * realm.
	 * 
	 * @param profile
	 *            RadiusProfile to check.
	 * @param realmId
	 *            GUID of Realm to check against.
	 * @throws InvalidArgumentException
	 *             If Profile does not belong to the Realm.
	 */
	protected void checkProfileAgainstRealm(RadiusProfilesHBM profile,
			GUID realmId) throws InvalidArgumentException {
		// Realm equality goes through GUID.equals on the profile's domain, so a profile with no
		// security domain would fail here with a NullPointerException.
		if (!profile.getSecurityDomainId().equals(realmId)) {
			throw new InvalidArgumentException(
					"Profile is not in given Realm!",
					"RADIUS_PROFILE_INVALID_REALM");
		}
	}

	/**
	 * Validates whether a given GUID has data contained within it.
	 * 
	 * @param mKey
	 *            Message key to throw if validation fails.
	 * @param name
	 *            Name of GUID being validated.
	 * @param guid
	 *            To validate.
	 * @throws InvalidArgumentException
	 */
	protected void validateGuid(String mKey, String name, GUID guid)
			throws InvalidArgumentException {
		// The message shown on failure is built from the name, for example "Invalid Realm GUID"
		// for name "Realm".
		validateRequiredGuidParameter(guid, mKey, "Invalid " + name + " GUID");
	}

	// Underlying AuthZ methods for this class //

	/**
	 * This method will authorize linking a Profile to an Agent.
	 * 
	 * @param agent
	 *            Target of linking Profile.
	 * @param sdGuid
	 *            The Realm of the Profile.
	 * @throws InsufficientPrivilegeException
	 */
	protected void checkLinkAuthz(Agent agent, GUID sdGuid)
			throws InsufficientPrivilegeException {
		// The Agent's own realm is used for its resource; the profile's realm comes from sdGuid,
		// so both realms must allow linking.
		checkLinkAuthz(new ResourceData("AGENT",
				agent.getSecurityDomainId()), sdGuid);
	}

	/**
	 * This method will authorize linking a Profile to a Principal.
	 * 
	 * @param amp
	 *            AMPrincipal of Principal getting a new profile assigned.
	 * @param sdGuid
	 *            The Realm of the Profile linking the AMPrincipal.
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	protected void checkLinkAuthz(AMPrincipal amp, GUID sdGuid)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException {
		// The Principal is looked up again to get its security domain and Identity Source, which
		// AMPrincipal does not provide here.
		Principal p = this.principalAdmin.lookup(amp.getId());

		ResourceData pRD = new ResourceData("PRINCIPAL",
				p.getSecurityDomain());
		pRD.setIdentitySource(p.getIdentitySource());

		checkLinkAuthz(pRD, sdGuid);
	}

	/**
	 * This method will authorize linking a Profile to a resource denoted by the
	 * ResourceData.
	 * 
	 * @param linkRD
	 *            ResourceData of object being linked to.
	 * @param sdGuid
	 *            The Realm of the Profile.
	 * @throws InsufficientPrivilegeException
	 */
	protected void checkLinkAuthz(ResourceData linkRD, GUID sdGuid)
			throws InsufficientPrivilegeException {
		ResourceData profileRD = new ResourceData(
				"RADIUS_PROFILE", sdGuid);

		// LINK_UNLINK is checked against the profile and the target together, so rights over only
		// one of them are not enough.
		if (!authorization.checkAccess("LINK_UNLINK",
				new ResourceData[] { profileRD, linkRD })) {
			trace.log(Level.VERBOSE, "checkLinkAuthz - Link Profile to "
					+ linkRD.getAdminResource() + " Failed!");
			// The session principal is passed as the message argument for the privilege error.
			throw new InsufficientPrivilegeException(
					"Insufficient privilege exception.", "INSUFFICIENT_PRIVILEGE",
					new Object[] { getPrincipalInSession() });
		}
	}

	/**
	 * This method will authorize another operation on an Agent with this
	 * Administration service as the required privilege.
	 * 
	 * @param agent
	 *            Target resource.
	 * @param action
	 *            Authz operation being performed.
	 * @return True, Administrator is authorized.
	 */
	protected boolean checkAuthz(Agent agent, String action) {
		ResourceData rd = new ResourceData("AGENT",
				agent.getSecurityDomainId());
		boolean passesCheck = authorization.checkAccess(action, rd);

		if (!passesCheck) {
			trace.log(Level.VERBOSE,
					"checkAuthz - " + action + " on Agent Failed!");
		}

		return passesCheck;
	}

	/**
	 * This method will authorize another operation on a Principal with this
	 * Administration service as the required privilege.
	 * 
	 * @param amp
	 *            AMPrincipal, specifies the Principal's ID.
	 * @param action
	 *            Authz operation being performed.
	 * @return True, Administrator is authorized.
	 */
	protected boolean checkAuthz(AMPrincipal amp, String action) {
		// Any lookup failure is treated as no access, so search filters hide the entry instead of
		// failing.
		Principal p = null;
		try {
			p = this.principalAdmin.lookup(amp.getId());
		} catch (InsufficientPrivilegeException e) {
			return false;
		} catch (DataNotFoundException e) {
			return false;
		} catch (InvalidArgumentException e) {
			return false;
		}

		return checkAuthz(p, action);
	}

	/**
	 * This method will authorize another operation on a Principal with this
	 * Administration service as the required privilege.
	 * 
	 * @param p
	 *            Principal.
	 * @param action
	 *            Authz operation being performed.
	 * @return True, Administrator is authorized.
	 */
	protected boolean checkAuthz(Principal p, String action) {
		ResourceData rd = new ResourceData("PRINCIPAL",
				p.getSecurityDomain());
		rd.setIdentitySource(p.getIdentitySource());

		boolean passesCheck = authorization.checkAccess(action, rd);

		if (!passesCheck) {
			trace.log(Level.VERBOSE,
					"checkAuthz - " + action + " on Principal Failed!");
		}

		return passesCheck;
	}

	/**
	 * Getters and Setters
	 */

	public PrincipalAdministration getPrincipalAdmin() {
		return principalAdmin;
	}

	public void setPrincipalAdmin(
			PrincipalAdministration principalAdmin) {
		this.principalAdmin = principalAdmin;
	}

	public AMPrincipalAdministration getAmpAdmin() {
		return ampAdmin;
	}

	public void setAmpAdmin(
			AMPrincipalAdministration ampAdmin) {
		this.ampAdmin = ampAdmin;
	}

	public AMPrincipalAliasAccess getAliasAccess() {
		return aliasAccess;
	}

	public void setAliasAccess(
			AMPrincipalAliasAccess aliasAccess) {
		this.aliasAccess = aliasAccess;
	}

	public AMPrincipalAccess getAmpAccess() {
		return ampAccess;
	}

	public void setAmpAccess(AMPrincipalAccess ampAccess) {
		this.ampAccess = ampAccess;
	}

	public AgentAccess getAgentAccess() {
		return agentAccess;
	}

	public void setAgentAccess(AgentAccess agentAccess) {
		this.agentAccess = agentAccess;
	}

	public AMRadiusProfileAccess getProfileAccess() {
		return profileAccess;
	}

	public void setProfileAccess(
			AMRadiusProfileAccess profileAccess) {
		this.profileAccess = profileAccess;
	}

	@Override
	protected String getAdminResource() {
		// Names the admin resource used by the base class for this service's authorization.
		return "RADIUS_PROFILE";
	}

	@Override
	protected AuditLog getAuditLogger() {
		return audit;
	}
}
