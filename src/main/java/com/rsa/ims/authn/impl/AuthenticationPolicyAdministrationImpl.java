/*
 * Manages authentication policies, which have no name and are ranked inside a realm by an integer
 * security level, using the internal lookup, add, update and delete of PolicyAdministrationBase.
 * Realm searches return policies sorted highest level first. A policy's place in that list is
 * given by a reference policy GUID plus a position: 1 means just above the reference, and any
 * other value, -1 as reported, means just below it. findPolicyPositionInRealm produces this pair,
 * and add and update consume it. Add, update and delete shift the levels of neighbouring policies,
 * saving them with the trusted flag before the target policy is written. The ordinary lookup,
 * update and delete refuse the console policy named in the LWA configuration, which is reached
 * only through the trusted methods.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.StringSearchType;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.dal.AuthenticationPolicy;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.policy.PolicyMetadata;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimePolicy;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AuthenticationPolicyAdministrationImpl extends PolicyAdministrationBase implements
		AuthenticationPolicyAdministration {
	/**
	 * Security-domain key passed to deleteInternal alongside the GUID on every delete.
	 */
	private static final String SEC_DOMAIN_AUTHN_POLICY = "IMS_SEC_DOMAIN_AUTHN_POLICY";

	/**
	 * The console policy is refused before the untrusted lookup, so callers get an
	 * InvalidArgumentException for it instead of the policy.
	 */
	public final RuntimeAuthenticationPolicy lookup(GUID guid) throws InsufficientPrivilegeException,
		DataNotFoundException, InvalidArgumentException {

		blockOperationForConsolePolicy(guid);
		return (RuntimeAuthenticationPolicy) lookupInternal(guid, false);
	}

	public final RuntimeAuthenticationPolicy lookupWithPosition(GUID guid) throws InsufficientPrivilegeException,
		DataNotFoundException, InvalidArgumentException, InvalidArgumentException {

		// we have no position.  we can't change the position
		blockOperationForConsolePolicy(guid);

		// The position fields are filled afterwards from the trusted realm search, so the returned
		// object carries a reference GUID and a position that add and update accept.
		RuntimeAuthenticationPolicy runtimePolicy = (RuntimeAuthenticationPolicy) lookupInternal(guid, false);
		findPolicyPositionInRealm(guid, runtimePolicy);
		return runtimePolicy;
	}
	
	/**
	 * Looks the console policy up with the trusted flag by the GUID from the LWA configuration,
	 * and turns every checked failure into an unchecked SystemException so callers need no
	 * handling.
	 */
	public final RuntimeAuthenticationPolicy trustedLookupConsolePolicy() {
		
		GUID lwaPolicyGuid = getAuthenticationConfigLocator().getLwaConfig().getAuthenticationPolicyGuid();
		
		RuntimeAuthenticationPolicy rval = null;
		try {
			rval = (RuntimeAuthenticationPolicy) lookupInternal(lwaPolicyGuid, true);
		} catch (InsufficientPrivilegeException e) {
			// should never happen.  we skip security checks
			throw new SystemException("Unexpected permission check failure during trusted lookup.", e);
		} catch (DataNotFoundException e) {
			throw new SystemException("Console authentication policy lookup failed.", e);
		} catch (InvalidArgumentException e) {
			throw new SystemException("Console authentication policy lookup failed.", e);
		}
		
		rval.setPosition(1); // no such concept for this guy.  return 1
		rval.setPolicyGuidForPosition(lwaPolicyGuid); // no such concept for this guy.  return the guid of the policy
		
		return rval;
	}
	
	public final RuntimeAuthenticationPolicy lookupBySecurityDomain(GUID guid)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException {

		return (RuntimeAuthenticationPolicy) lookupBySecurityDomainInternal(guid);
	}	

	/**
	 * Inserts the new policy beside the policy positionGuid: just above it for position 1,
	 * otherwise just below. Each policy ranked above the reference rises one level, and the loop
	 * stops at the reference, so lower policies keep their levels. Example with A5, B4, C3 and
	 * reference B: position 1 gives A6, new 5, B4, C3; position -1 gives A6, B5, new 4, C3.
	 */
	public final GUID add(RuntimeAuthenticationPolicy runtimePolicy, GUID positionGuid, int position)
		throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException,
		ConcurrentUpdateException {

		boolean foundPositionPolicy = false;
		Collection runtimePoliciesToUpdate = new ArrayList();

		// Sorted highest first, so the policies visited before the reference are exactly those
		// ranked above it.
		final Collection currentPolicies = searchRealm(runtimePolicy.getRealmGuid());
		for (RuntimeAuthenticationPolicy otherRuntimePolicy : (Collection<RuntimeAuthenticationPolicy>) currentPolicies) {
			final int otherPolicySecurityLevel = otherRuntimePolicy.getSecurityLevel();
			final int newPolicySecurityLevel = otherPolicySecurityLevel + 1;

			if (!otherRuntimePolicy.getGuid().equals(positionGuid)) {
				// ALL policies will have their security levels raised by 1
				// because we are going to be inserting the new policy earlier
				// in the security level than the policy identified by
				// 'positionGuid'
				otherRuntimePolicy.setSecurityLevel(newPolicySecurityLevel);
				runtimePoliciesToUpdate.add(otherRuntimePolicy);
			} else {
				foundPositionPolicy = true;

				if (position == 1) {
					// All policies are being raised by 1 so this new policy can
					// enter with the same security level as the current first
					// policy
					runtimePolicy.setSecurityLevel(newPolicySecurityLevel);
				} else {
					// This is NOT the first policy in the list. Setup this new
					// policy with the same security level as the identified
					// position. Put the old policy at the new level
					// identifying this second place.
					runtimePolicy.setSecurityLevel(otherPolicySecurityLevel);
					otherRuntimePolicy.setSecurityLevel(newPolicySecurityLevel);
					runtimePoliciesToUpdate.add(otherRuntimePolicy);
				}
				break;
			}
		}

		// An unknown reference aborts before anything is saved, though the in-memory levels of the
		// policies already visited have been changed.
		if (!foundPositionPolicy) {
			throw new InvalidArgumentException("Illegal state - the cache is not insync with the database",
				"AUTH_POLICY_ILLEGAL_STATE_FOR_REORDER");
		}

		// Shifted policies are saved first with the trusted flag and only then is the new policy
		// added; a DataNotFoundException while saving is rethrown as InvalidArgumentException with
		// the reorder key.
		if (!runtimePoliciesToUpdate.isEmpty()) {
			Iterator iter = runtimePoliciesToUpdate.iterator();

			while (iter.hasNext()) {
				try {
					updateInternal((RuntimeAuthenticationPolicy) iter.next(), true);
				} catch (DataNotFoundException e) {
					throw new InvalidArgumentException("Problem encoutered while trying to reorder policies",
						"AUTH_POLICY_ILLEGAL_STATE_FOR_REORDER");
				}
			}
		}

		return addInternal(runtimePolicy);
	}

	/**
	 * Moves the policy beside newPositionPolicyGuid (1 just above, otherwise just below) and saves
	 * its other changes. Only policies between the old and new places shift, each one level
	 * against the direction of the move. Example, P5, A4, B3, C2 moving P below B: A becomes 5, B
	 * 4, P 3, and C keeps 2. Moving C above A in A5, B4, C3 gives C5, A4, B3.
	 */
	public final void update(RuntimeAuthenticationPolicy runtimePolicy, GUID newPositionPolicyGuid,
		int newPosition) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException,
		DataNotFoundException, DuplicateDataException {

		// The console policy can be neither edited nor moved here; trustedUpdateConsolePolicy
		// changes its expression.
		blockOperationForConsolePolicy(runtimePolicy.getGuid());

		final Collection currentPolicies = searchRealm(runtimePolicy.getRealmGuid());

		boolean foundOldSecurityLevel = false;
		boolean foundNewSecurityLevel = false;
		boolean foundOldPolicyFirst = false;
		Collection runtimePoliciesToUpdate = new ArrayList();

		// handle the easiest case, no the policy has not changed positions.
		// just update the policy and return
		if (runtimePolicy.getGuid().equals(newPositionPolicyGuid)) {
			// findPolicyPositionInRealm reports this case for a realm holding a single policy,
			// where the policy is its own reference.
			updateInternal(runtimePolicy, false);
			return;
		}

		// A single pass over the descending list; foundOldPolicyFirst records whether the policy
		// sits above its new place, which decides whether the policies passed over rise or drop.
		for (RuntimeAuthenticationPolicy otherRuntimePolicy : (Collection<RuntimeAuthenticationPolicy>) currentPolicies) {
			if (otherRuntimePolicy.getGuid().equals(runtimePolicy.getGuid())) {
				foundOldSecurityLevel = true;

				if (!foundNewSecurityLevel) {
					// Hey, that old security level should change. Flip the bit
					// making note that the old security level has been found
					// 'first'
					foundOldPolicyFirst = true;
					// The moving policy is not itself a passed-over policy; its level is set once
					// the reference is reached.
					continue;
				}
			}

			if (otherRuntimePolicy.getGuid().equals(newPositionPolicyGuid)) {
				foundNewSecurityLevel = true;

				if (newPosition == 1) {
					// Everyone, including the 'positionTargetPolicy', will be
					// shifted ahead 1. Adjust the security level of this policy
					// such that it is immediately ahead (1 security level
					// boost).
					if (foundOldPolicyFirst) {
						// Moving down to just above the reference, which keeps its level while the
						// policy takes one more. In P5, A4, B3 with reference B, A rises to 5 and
						// P becomes 4.
						runtimePolicy.setSecurityLevel(otherRuntimePolicy.getSecurityLevel() + 1);
					} else {
						// Moving up to just above the reference: the policy takes the reference's
						// level and the reference drops one, as do the policies passed after it.
						final int positionLevel = otherRuntimePolicy.getSecurityLevel();
						otherRuntimePolicy.setSecurityLevel(positionLevel - 1);
						runtimePolicy.setSecurityLevel(positionLevel);

						runtimePoliciesToUpdate.add(otherRuntimePolicy);
					}

				} else {
					if (foundOldPolicyFirst) {
						// Moving down to just below the reference: the reference rises one level
						// and the policy takes the level it had.
						final int positionLevel = otherRuntimePolicy.getSecurityLevel();
						otherRuntimePolicy.setSecurityLevel(positionLevel + 1);

						runtimePoliciesToUpdate.add(otherRuntimePolicy);

						runtimePolicy.setSecurityLevel(positionLevel);
					} else {
						// Moving up to just below the reference: the policy takes one level less
						// than the reference, and the policies passed after it each drop one.
						runtimePolicy.setSecurityLevel(otherRuntimePolicy.getSecurityLevel() - 1);
					}
				}
			} else {
				// Short circut as soon as you can.
				if (foundOldSecurityLevel && foundNewSecurityLevel) {
					break;
				}

				// Exactly one flag is set only for policies strictly between the old and new
				// places.
				if (foundOldSecurityLevel || foundNewSecurityLevel) {
					if (foundOldPolicyFirst) {
						otherRuntimePolicy.setSecurityLevel(otherRuntimePolicy.getSecurityLevel() + 1);
						runtimePoliciesToUpdate.add(otherRuntimePolicy);
					} else {
						otherRuntimePolicy.setSecurityLevel(otherRuntimePolicy.getSecurityLevel() - 1);
						runtimePoliciesToUpdate.add(otherRuntimePolicy);
					}
				}
			}
		}

		// A GUID missing from either side aborts before any save.
		if (!foundOldSecurityLevel || !foundNewSecurityLevel) {
			throw new InvalidArgumentException("Illegal state - the cache is not insync with the database",
				"AUTH_POLICY_ILLEGAL_STATE_FOR_REORDER");
		}

		// Update the policies which are being shifted by 1
		// security level
		Iterator iter = runtimePoliciesToUpdate.iterator();

		while (iter.hasNext()) {
			updateInternal((RuntimePolicy) iter.next(), true);
		}
		// The moved policy is written last and with the flag false, after its shifted neighbours
		// were written with the flag true.
		updateInternal(runtimePolicy, false);
	}

	/**
	 * Replaces the console policy's expression through a trusted lookup and trusted update,
	 * converting checked failures to SystemException; a ConcurrentUpdateException is swallowed and
	 * the method returns normally.
	 */
	public final void trustedUpdateConsolePolicy(String policyText) throws InvalidArgumentException {
		RuntimeAuthenticationPolicy consolePolicy = trustedLookupConsolePolicy();
		consolePolicy.setPolicyExpression(policyText);
		
		try {
			updateInternal(consolePolicy, true);
		} catch (DuplicateDataException e) {
			throw new SystemException("Console authentication policy update failed.", e);
		} catch (DataNotFoundException e) {
			throw new SystemException("Console authentication policy not found.  Update failed.", e);
		} catch (InsufficientPrivilegeException e) {
			throw new SystemException("Unexpected permission check failure during trusted update.", e);
		} catch (ConcurrentUpdateException e) {
			// ignored
		}
	}
	
	/**
	 * Sorted highest level first and wrapped by Arrays.asList, so the list is fixed-size and
	 * adding or removing throws.
	 */
	public final List searchRealm(GUID realmGuid) throws InsufficientPrivilegeException, InvalidArgumentException {

		final RuntimeAuthenticationPolicy[] arrayOfRuntimePolicies = searchUnsorted(realmGuid, false);
		return Arrays.asList(sortDescending(arrayOfRuntimePolicies));
	}
	
	/**
	 * Same as searchRealm but with the trusted search flag.
	 */
	private final List searchRealmTrusted(GUID realmGuid) throws InsufficientPrivilegeException, InvalidArgumentException {

		final RuntimeAuthenticationPolicy[] arrayOfRuntimePolicies = searchUnsorted(realmGuid, true);
		return Arrays.asList(sortDescending(arrayOfRuntimePolicies));
	}

	/**
	 * Copied into a new modifiable ArrayList in whatever order the internal search returns; no
	 * sort is applied.
	 */
	public final List searchRealmForMetadata(GUID runtimeRealmGuid) throws InvalidArgumentException {
		final Collection searchResults = searchRealmForMetadataInternal(runtimeRealmGuid);

		return new ArrayList(searchResults);
	}

	/**
	 * Authentication policies have no name, so every name search throws.
	 */
	protected Collection searchByNameInternal(GUID realmGuid, StringSearchType type, String searchValue)
			throws InsufficientPrivilegeException, InvalidArgumentException {

		throw new UnsupportedOperationException("Lookup by name not posible for authentication policies, which have no name.");
	}

	/**
	 * Turns the realm search into an array for the in-place sorts; element order is whatever the
	 * internal search returns.
	 */
	private final RuntimeAuthenticationPolicy[] searchUnsorted(GUID realmGuid, boolean trusted)
		throws InsufficientPrivilegeException, InvalidArgumentException {

		final Collection searchResults = searchRealmInternal(realmGuid, trusted);
		// convert the set to an array
		return (RuntimeAuthenticationPolicy[]) searchResults.toArray(new RuntimeAuthenticationPolicy[searchResults
			.size()]);
	}

	/**
	 * Deletes the policy and lowers by one every policy ranked above it in its realm, closing the
	 * gap. Example, ascending levels 1, 2 (deleted), 3, 4: the last two become 2 and 3.
	 */
	public final void delete(GUID guid) throws InsufficientPrivilegeException,
		InvalidArgumentException, ConcurrentUpdateException, ObjectInUseException, DataNotFoundException {

		blockOperationForConsolePolicy(guid);

		// Find out if security level positions in this realm need to change
		final RuntimeAuthenticationPolicy managedPolicyDomainObject = (RuntimeAuthenticationPolicy) lookupInternal(guid, false);
		// Ascending order puts every policy that must drop after the deleted one.
		final RuntimeAuthenticationPolicy[] runtimeRealmPolicys = sortAscending(searchUnsorted(
			managedPolicyDomainObject.getRealmGuid(), false));

		boolean foundSecurityLevel = false;
		int startIndex = 0;

		final RuntimeAuthenticationPolicy[] runtimePoliciesToUpdate = new RuntimeAuthenticationPolicy[runtimeRealmPolicys.length];
		int index = 0;
		boolean shiftRequired = false;

		for (int i = 0; i < runtimeRealmPolicys.length; i++) {
			if (!foundSecurityLevel) {
				if (runtimeRealmPolicys[i].getGuid().equals(guid)) {
					foundSecurityLevel = true;
					startIndex = i + 1;
				}
			} else {
				if (i >= startIndex) {
					int securityLevel = runtimeRealmPolicys[i].getSecurityLevel();
					runtimeRealmPolicys[i].setSecurityLevel(securityLevel - 1);

					runtimePoliciesToUpdate[index++] = runtimeRealmPolicys[i];
					shiftRequired = true;
				}
			}
		}

		// The delete runs before the shifted policies are saved, so a DuplicateDataException while
		// saving them is logged and rethrown as SystemException after the policy is already gone.
		super.deleteInternal(guid, SEC_DOMAIN_AUTHN_POLICY);

		if (shiftRequired) {
			try {
				for (int i = 0; i < index; i++) {
					updateInternal(runtimePoliciesToUpdate[i], true);
				}
			} catch (DuplicateDataException e) {
				if (getTraceLog().isEnabled(Level.ERROR)) {
					getTraceLog().log(Level.ERROR, "Unexpected exception while deleting an auth policy", e);
				}

				throw new SystemException("Failed to delete policy.  "
					+ "Unable to update the other policies within the realm.");
			}
		}
	}

	@Override
	protected void convert(final ManagedPolicyDomainObject source, final PolicyMetadata target) {
		super.convert(source, target);
		AuthenticationPolicy policy = (AuthenticationPolicy) source;
		// The metadata name is the level, a space, then the expression; level 3 gives 3 followed
		// by the expression.
		target.setName(policy.getSecurityLevel()+ " " + policy.getPolicyExpression());
	}
	
	/**
	 * Left empty, so invalidation requests do nothing in this class.
	 */
	@Override
	void invalidateCachedSdPolicyLinkages(Collection domainsToBeInvalid) {
	}

	/**
	 * These overrides tie create, read, update and delete to the authentication-policy audit keys.
	 */
	@Override
	AdminActionKey getCreateEventKey() {
		return AdminActionKey.CREATE_AUTH_POLICY;
	}

	@Override
	AdminActionKey getReadEventKey() {
		return AdminActionKey.READ_AUTH_POLICY;
	}

	@Override
	AdminActionKey getUpdateEventKey() {
		return AdminActionKey.UPDATE_AUTH_POLICY;
	}

	@Override
	AdminActionKey getDeleteEventKey() {
		return AdminActionKey.DELETE_AUTH_POLICY;
	}

	@Override
	SystemActionKey getCreateSystemEventKey() {
		return SystemActionKey.CREATE_AUTH_POLICY;
	}

	SystemActionKey getReadSystemEventKey() {
		return SystemActionKey.READ_AUTH_POLICY;
	}

	@Override
	SystemActionKey getUpdateSystemEventKey() {
		return SystemActionKey.UPDATE_AUTH_POLICY;
	}

	@Override
	SystemActionKey getDeleteSystemEventKey() {
		return SystemActionKey.DELETE_AUTH_POLICY;
	}

	@Override
	String getReasonPolicyInvalid() {
		return "Invalid Authentication Policy Expression";
	}

	@Override
	String getAdminResource() {
		return "AUTHENTICATION_GRADE";
	}

	/**
	 * Sets the position reference used for reordering. The first policy in descending order
	 * reports 1 with the next policy as reference. Any other policy reports -1 with the policy
	 * just above it as reference.
	 */
	private void findPolicyPositionInRealm(GUID policyGuid, RuntimeAuthenticationPolicy runtimePolicy)
		throws InvalidArgumentException, InsufficientPrivilegeException {

		boolean isFirst = true;
		GUID currentPolicyGuid = null;
		GUID previousPolicyGuid = null;
		GUID policyGuidPositionReference = null;
		// Stays -1 until the first policy matches; it then becomes 1, and the next pass takes the
		// following policy as the reference.
		int positionRelative = -1;

		// need to use the trusted search to bypass the check that will prevent retrieval of the "admin console policy"
		final Collection runtimePolicies = searchRealmTrusted(runtimePolicy.getRealmGuid());

		// this is the simple case...when there's only one, who cares about the aboslute position since there's no other
		// policy to be more or less secure than
		if (runtimePolicies.size() == 1) {
			// A single policy is its own reference with position -1, which sends a later update
			// down its no-move path.
			RuntimeAuthenticationPolicy onlyPolicyInList = (RuntimeAuthenticationPolicy) runtimePolicies.iterator()
				.next();
			if (policyGuid.equals(onlyPolicyInList.getGuid())) {
				runtimePolicy.setPolicyGuidForPosition(onlyPolicyInList.getGuid());
				runtimePolicy.setPosition(positionRelative);

				return;
			} else {
				throw new InvalidArgumentException("Illegal state - Unable to find the policy",
					"AUTH_POLICY_ILLEGAL_STATE_FOR_REORDER");
			}
		}

		final Iterator iter = runtimePolicies.iterator();

		while (iter.hasNext()) {
			final RuntimeAuthenticationPolicy currentPolicyInList = (RuntimeAuthenticationPolicy) iter.next();
			currentPolicyGuid = currentPolicyInList.getGuid();

			// A match on the first policy was flagged on the previous pass, so the current policy,
			// the one just below it, is the reference.
			if (positionRelative == 1) {
				// found it
				policyGuidPositionReference = currentPolicyGuid;
				runtimePolicy.setPolicyGuidForPosition(policyGuidPositionReference);
				runtimePolicy.setPosition(positionRelative);
				return;
			}

			if (isFirst) {
				if (policyGuid.equals(currentPolicyGuid)) {
					// consider the end as the parent who you should be inserted after
					positionRelative = 1;
				}

				isFirst = false;
				previousPolicyGuid = currentPolicyGuid;
				continue;
			}

			// Any later match takes the policy just above as reference and keeps position -1.
			if (policyGuid.equals(currentPolicyGuid)) {
				policyGuidPositionReference = previousPolicyGuid;
				runtimePolicy.setPolicyGuidForPosition(policyGuidPositionReference);
				runtimePolicy.setPosition(positionRelative);
				return;
			} else {
				previousPolicyGuid = currentPolicyGuid;
			}
		}

		// This is reached when the guid is absent, and also when it is the last of several
		// policies, since 1 is checked only on the next pass.
		throw new InvalidArgumentException("Illegal state - Unable to find the policy",
			"AUTH_POLICY_ILLEGAL_STATE_FOR_REORDER");
	}

	/**
	 * Guards ordinary lookup, position lookup, update and delete against the console policy GUID.
	 */
	private void blockOperationForConsolePolicy(GUID policyGuid) throws InvalidArgumentException {
		if (isLwaPolicy(policyGuid)) {
			throw new InvalidArgumentException("You cannot directly perform this operation on the "
					+ "authentication policy which is protecting the console.", 
					"AUTHN_OPERATION_NOT_ALLOWED_FOR_LWA_POLICY");
		}
	}
	
	private boolean isLwaPolicy(GUID policyGuid) {
		// The console policy GUID is read from the LWA configuration on each call.
		return getAuthenticationConfigLocator().getLwaConfig().getAuthenticationPolicyGuid().equals(policyGuid);
	}
	
	/**
	 * Bubble sort in place by ascending level, returning the same array. Each pass moves the
	 * smallest remaining level down to index counter, and a pass that sets no swap flag ends
	 * early. Only strictly smaller levels swap, so equal levels keep their order.
	 */
	private RuntimeAuthenticationPolicy[] sortAscending(RuntimeAuthenticationPolicy[] runtimePolicies) {
		final int lengthOfArray = runtimePolicies.length;

		for (int counter = 0, tail = lengthOfArray - 1; counter < tail; counter++) {
			boolean sorted = false;

			for (int j = tail; j >= counter + 1; j--) {
				if (runtimePolicies[j].getSecurityLevel() < runtimePolicies[j - 1].getSecurityLevel()) {
					sorted = true;

					final RuntimeAuthenticationPolicy lowerRuntimePolicy = runtimePolicies[j];
					runtimePolicies[j] = runtimePolicies[j - 1];
					runtimePolicies[j - 1] = lowerRuntimePolicy;
				}
			}
			if (!sorted) {
				break;
			}
		}
		return runtimePolicies;
	}

	/**
	 * Mirror of sortAscending with the comparison reversed, so the highest level ends at index 0.
	 */
	private RuntimeAuthenticationPolicy[] sortDescending(RuntimeAuthenticationPolicy[] runtimePolicies) {
		int arrayLength = runtimePolicies.length;

		for (int counter = 0, tail = arrayLength - 1; counter < tail; counter++) {
			boolean sorted = false;

			for (int j = tail; j >= counter + 1; j--) {
				if (runtimePolicies[j].getSecurityLevel() > runtimePolicies[j - 1].getSecurityLevel()) {
					sorted = true;

					final RuntimeAuthenticationPolicy lowerRuntimePolicy = runtimePolicies[j];
					runtimePolicies[j] = runtimePolicies[j - 1];
					runtimePolicies[j - 1] = lowerRuntimePolicy;
				}
			}
			if (!sorted) {
				break;
			}
		}
		return runtimePolicies;
	}

	@Override
	DomainObjectType getDomainObjectType() {
		return DomainObjectType.AUTHN_POLICY;
	}


	/**
	 * Left empty, like invalidateCachedSdPolicyLinkages.
	 */
	@Override
	protected void invalidateDomainsPolicyLinkages(Collection domainsToBeInvalid) {
	}


	@Override
	protected SystemActionKey getUnlinkSystemActionKey() {
		return SystemActionKey.UNLINK_SECURITY_DOMAIN_AUTHN_POLICY;
	}
}
