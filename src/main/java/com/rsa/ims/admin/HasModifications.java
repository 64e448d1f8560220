/*
 * Exposes a collection of Modification objects from the implementing object.
 */
package com.rsa.ims.admin;

import java.util.Collection;

public interface HasModifications {

	Collection<Modification> getModifications();
}
