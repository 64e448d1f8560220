package com.rsa.ims.admin.metadata;

import com.rsa.ims.admin.DomainObject;

import javax.naming.directory.BasicAttributes;

/**
 * Write member values of a <code>DomainObject</code> and save them to a <code>BasicAttributes</code> object
 */
public interface BasicAttributesDomainObjectWriter extends DomainObjectWriter
{

	/**
	 * Write member values of a <code>DomainObject</code> and save them to a <code>BasicAttributes</code> object
	 *
	 * @param domainObject | Input. An identity-less domain object containing data to be saved
	 * @param attributes | Input/output. A non-null <code>BasicAttributes</code> destination with which the domain object data will be updated
	 * @throws DomainObjectReaderWriterException If an error occurs during writing
	 */
	public void write(DomainObject domainObject, BasicAttributes attributes) throws DomainObjectReaderWriterException;

}
