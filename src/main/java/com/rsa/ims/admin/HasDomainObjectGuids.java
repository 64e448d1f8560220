/*
 * Exposes a collection of GUIDs and the DomainObject class they identify.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;

import java.util.Collection;

public interface HasDomainObjectGuids {

	Collection<GUID> getGuids();

	Class<? extends DomainObject> getDomainObjectClass();
}
