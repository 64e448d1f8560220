package com.rsa.ims.admin.handler.request;

import com.rsa.common.GUID;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.HasDomainObjectGuids;
import com.rsa.ims.admin.HasModifications;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.handler.ActionRequest;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Used to update domain objects. Implements {@code HasDomainObjectGuids}
 * interface to make GUIDs available via {@code getGuids()} in
 * <strong>HasDomainObjectGuids</strong> interface. Implements {@code HasModifications}
 * interface to make a Collection of modifications available via
 * {@code getModifications()} in the <strong>HasModifications</strong> interface.
 *
 */
public class UpdateDomainObjectsRequest implements ActionRequest, HasDomainObjectGuids, HasModifications {

	/** The GUIDs of the objects to be modified.*/
	private Collection<GUID> guids = new LinkedList<GUID>();
	/** All modifications to be performed on the guid(s) passed. */
	private Collection<Modification> modifications = new LinkedList<Modification>();
	/** The class of object to modify. */
	private Class<? extends DomainObject> domainObjectClass;

	/**
	 * Constructor.
	 *
	 * @param guids the guids of objects to modify.
	 * @param modifications a collection of modifications to perform on <strong>ALL</strong> guids passed in
	 * @param type the class of the object to modify
	 */
	public UpdateDomainObjectsRequest(Collection<GUID> guids, Collection<Modification> modifications, Class<? extends DomainObject> type) {
		// Both inputs are copied into private lists here, so the request is unaffected by later
		// changes to the caller's collections; null for either throws.
		this.guids.addAll(guids);
		this.modifications.addAll(modifications);
		// Every modification in the list applies to every GUID, e.g. 3 GUIDs and 2 modifications
		// means 2 changes on each of the 3 objects.
		domainObjectClass = type;
	}

	/**
	 * Return the guids for the request.
	 * @return an unmodifiable collection of GUIDs for the request.
	 */
	@Override
	public Collection<GUID> getGuids() {
		// Read-only view; since no method adds to the list, the GUIDs stay fixed after
		// construction.
		return Collections.unmodifiableCollection(guids);
	}

	/**
	 * Return the class of the object to modify.
	 * @return the class of the object to modify.
	 */
	@Override
	public Class<? extends DomainObject> getDomainObjectClass() {
		return domainObjectClass;
	}

	/**
	 * Return the collection of Modifications for the request.
	 * @return the collection of Modifications for the request.
	 */
	@Override
	public Collection<Modification> getModifications() {
		// Read-only view of the copied modifications, in the order they were passed in.
		return Collections.unmodifiableCollection(modifications);
	}
}
