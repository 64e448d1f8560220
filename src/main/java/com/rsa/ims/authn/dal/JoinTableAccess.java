package com.rsa.ims.authn.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;

import java.util.Collection;

/**
 * Access to the many to many join tables linking domain objects.
 */

public interface JoinTableAccess {


	/**
	 * Establish join table parent and child rows for all ids contained DomainObject
	 *
	 * @param o
	 *            the domainobject to link
	 * @throws DataNotFoundException failed to lookup the child row for the linkage
	 * @throws DuplicateDataException
	 *             linkage record with those ids already exists
	 */

	void link(DomainObject o) throws DuplicateDataException, DataNotFoundException;

	/**
	 * Remove all links for the given ids.
	 *
	 * @param ids  the ids to unlink. It is ok for the links to not exist.
	 */
	void unlinkAll(Collection ids);

	/**
	 * Delete join rows without update metadata.
	 *
	 * @param ids the values to match
	 * @param column the name of the fk column
	 */
	void deleteRows(Collection ids, String column);

}
