package com.rsa.ims.admin.handler.request;

import com.rsa.common.GUID;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.HasDomainObjectGuids;

import java.util.Collection;

/**
 * Used to delete domain objects.
 * Extends {@code CollectionRequest<GUID>} to make GUIDs available via {@code getCollection()}
 * collection request methods. Implements {@code HasDomainObjectGuids} interface
 * to make GUIDs available via {@code getGuids()} in <strong>HasDomainObjectGuids</strong>
 * interface.
 */
public class DeleteDomainObjectsRequest extends CollectionRequest<GUID> implements HasDomainObjectGuids {

	/** The class of object to delete. */
	private Class<? extends DomainObject> domainObjectClass;

	/**
	 * Leaves domainObjectClass null and the GUID list empty until setDomainObjectClass and add or
	 * addAll are called.
	 */
	public DeleteDomainObjectsRequest() {
	}
	/**
	 * Constructor.
	 * @param guids guids of the objects to delete
	 * @param type the class of the objects to delete
	 */
	public DeleteDomainObjectsRequest(Collection<GUID> guids, Class<? extends DomainObject> type) {
		// The GUIDs are copied into the inherited list, so later changes to the caller's
		// collection do not reach this request; a null collection throws here.
		addAll(guids);
		domainObjectClass = type;
	}

	/**
	 * Return the guids accessor method for HasDomainObjectGuids interface
	 * mapped to the GUIDs in the collection.
	 *
	 * @return the guids accessor method for HasDomainObjectGuids interface
	 *			mapped to the GUIDs in the collection.
	 */
	@Override
	public Collection<GUID> getGuids(){
		// Same read-only live view as getCollection(), so add and remove on this request still
		// change what getGuids() returns.
		return super.getCollection();
	}

	/**
	 * Return the class of the object to delete.
	 * @return the class of the object to delete.
	 */
	@Override
	public Class<? extends DomainObject> getDomainObjectClass() {
		return domainObjectClass;
	}

	/**
	 * The only way to set the class after the no-argument constructor; without it
	 * getDomainObjectClass() returns null.
	 */
	public void setDomainObjectClass(Class<? extends DomainObject> domainObjectClass) {
		this.domainObjectClass = domainObjectClass;
	}
}
