package com.rsa.ims.admin.iscleanup.data;

import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Collection;
import java.util.Collections;

/**
 * This class implements the result of a IMS identity source cleanup operation.
 * Both the group and principal cleanup routines return the same result object, but
 * some fields may be appropriate or empty.
 * 
 * All collections held by the result are unmodifiable; a collection that was passed
 * as null is exposed as an empty set.
 */
public class IdentitySourceCleanupResult {
	
	/**
	 * FAIL means the other fields of the result may not be useful; SUCCESS means the unresolvable
	 * collections are expected to be empty.
	 */
	public enum CleanupState{ FAIL, PARTIAL_SUCCESS, SUCCESS }

	/**
	 * The state of the cleanup operation. 
	 */
	private final CleanupState state;
	/**
	 * If the state does not indicate success, then these principals could not 
	 * be resolved by any identity source.
	 */
	private final Collection<Principal> unresolvablePrincipals;
	
	/**
	 * If the state does not indicate success, then these groups could not
	 * be resolved by any identity source.
	 */
	private final Collection<Group> unresolvableGroups;
	
	/**
	 * If an identity source was unreachable or the associated resolver was
	 * of the null resolver (unknown or download)
	 */
	private final Collection<IdentitySource> unreachableIdentitySources;



	/**
	 * Allocates a new instance of the result.
	 * 
	 * Each non-null collection is wrapped in an unmodifiable view; a null collection
	 * is replaced by an empty set.
	 * 
	 * @param state The state of the cleanup operation.
	 * @param unresolvablePrincipals The principals could not be resolved.
	 * @param unresolvableGroups The groups that could not be resolved.
	 * @param unreachableIdentitySources The identity sources that could not be contacted.
	 */
	public IdentitySourceCleanupResult(CleanupState state, Collection<Principal> unresolvablePrincipals, Collection<Group> unresolvableGroups,
			Collection<IdentitySource> unreachableIdentitySources) {
		
		// State is stored as given, so it may be null if the caller passes null.
		this.state = state;
		// The view is not a copy: later changes to the caller's collection still show through it,
		// while callers of the getter cannot modify it. Null becomes an empty set, so getters
		// never return null.
		this.unresolvablePrincipals = ((unresolvablePrincipals != null) ? Collections.unmodifiableCollection(unresolvablePrincipals) : Collections.EMPTY_SET);
		// Same rule as for principals: an unmodifiable view of the caller's collection, or an
		// empty set when null.
		this.unresolvableGroups = ((unresolvableGroups != null) ? Collections.unmodifiableCollection(unresolvableGroups) : Collections.EMPTY_SET);
		// Same rule again: an unmodifiable view of the caller's collection, or an empty set when
		// null.
		this.unreachableIdentitySources = ((unreachableIdentitySources != null) ? Collections.unmodifiableCollection(unreachableIdentitySources) : Collections.EMPTY_SET);

	}
	/**
	 * Retrieves the state of the overall cleanup process.  If this operation was not a success,
	 * then the other attributes may not contain useful information.  If the processing was a success,
	 * then the other attributes contain any modifications that occurred.
	 * 
	 * @return The state of the operation.
	 */
	public CleanupState getState() {
		// Check this first; when it is not SUCCESS the collections may hold entities that were
		// only partly cleaned up.
		return state;
	}
	/**
	 * Retrieves the list of Principal objects that could not be resolved against their identity source.  If the
	 * processing for the cleanup was not successful, this collection contains any entities that may or may
	 * not have been cleaned up.  If the processing was a success, then the collection will be empty.
	 * 
	 * @return The list of Principal objects that could not be resolved
	 */
	public Collection<Principal> getUnresolvablePrincipals() {
		// Never null; this is an empty set when the constructor was given null.
		return unresolvablePrincipals;
	}
	/**
	 * Retrieves the list of Group objects that could not be resolved against their identity source.  If the
	 * processing for the cleanup was not successful, this collection contains any entities that may or may
	 * not have been cleaned up.  If the processing was a success, then the collection will be empty.
	 * 
	 * @return The list of Group objects that could not be resolved
	 */
	public Collection<Group> getUnresolvableGroups() {
		// Never null; this is an empty set when the constructor was given null.
		return unresolvableGroups;
	}

	/**
	 * The list of remote identity sources that could not be contacted.
	 */
	public Collection<IdentitySource> getUnreachableIdentitySources() {
		// Never null; an empty set means no identity source was reported as unreachable.
		return unreachableIdentitySources;
	}
	

	
}
