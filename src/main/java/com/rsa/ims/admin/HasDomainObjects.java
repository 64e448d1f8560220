package com.rsa.ims.admin;

import java.util.Collection;

/**
 * For command inputs or responses that may contain more than one domain
 * object, the domain objects can be retrieved with this interface. Used by the
 * IMS command validation chain.
 */
public interface HasDomainObjects {

	/**
	 * Get the stored domain objects
	 * 
	 * @return Collection<? extends DomainObject> the stored objects
	 */
	Collection<? extends DomainObject> getDomainObjects();

}
