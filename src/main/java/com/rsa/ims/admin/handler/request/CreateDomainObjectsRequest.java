package com.rsa.ims.admin.handler.request;

import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.HasDomainObjects;
import com.rsa.ims.admin.handler.ActionRequest;

import java.util.Collection;
import java.util.Collections;

/**
 * Used to create domain objects.
 * Implements {@code HasDomainObjects} to make the objects to add
 * available via {@code getDomainObjects()}.
 *
 */
public class CreateDomainObjectsRequest implements ActionRequest, HasDomainObjects {

	/** A collection of DomainObjects to add */
	private final Collection<? extends DomainObject> objectsToAdd;

	/**
	 * Constructor.
	 * @param objectsToAdd a collection of {@code DomainObject} objects
	 */
	public CreateDomainObjectsRequest(Collection<? extends DomainObject> objectsToAdd) {
		this.objectsToAdd = objectsToAdd;
	}

	/**
	 * Returns the caller's collection as given, so unlike getDomainObjects() it can be modified
	 * through this reference.
	 */
	public final Collection<? extends DomainObject> getObjectsToAdd() {
		return objectsToAdd;
	}

	/**
	 * Return the {@code DomainObjects} for the request.
	 * @return the {@code DomainObjects} for the request.
	 */
	@Override
	public final Collection<? extends DomainObject> getDomainObjects() {
		// The view wraps the constructor argument, not a copy, so changes the creator makes to
		// that collection are seen here; a null argument fails at this call.
		return Collections.unmodifiableCollection(objectsToAdd);
	}
}
