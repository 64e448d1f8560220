package com.rsa.ims.admin.metadata;

import com.rsa.ims.admin.DomainObject;

import javax.naming.directory.BasicAttributes;

/**
 * Extract attribute values from a <code>BasicAttributes</code> object into a <code>DomainObject</code>
 */
public interface BasicAttributesDomainObjectReader extends DomainObjectReader
{

	/**
	 * Read values from a <code>BasicAttributes</code> object into member values of a <code>DomainObject</code>
	 * @param attributes | Input. A non-null source for data for the <code>DomainObject</code> object
	 * @param domainObject | Input/output. A non-null domain object whose member values will be updated with data from attributes
	 * @throws DomainObjectReaderWriterException If an error occurs during the read
	 */
	public void read(BasicAttributes attributes, DomainObject domainObject) throws DomainObjectReaderWriterException;
	
}
