package com.rsa.ims.admin.metadata;

import com.rsa.ims.admin.DomainObject;

import java.util.Map;

/**
 * Write member values of a <code>DomainObject</code> and save them to a key/value <code>Map</code>
 */
public interface KeyValueMapDomainObjectWriter extends DomainObjectWriter
{

	/**
	 * Write member values of a <code>DomainObject</code> and save them to a key/value <code>Map</code>
	 *
	 * @param domainObject | Input. An identity-less domain object containing data to be saved
	 * @param keyValueMap | Input/output. A non-null <code>Map</code> destination with which the domain object data will be updated
	 * @throws DomainObjectReaderWriterException If an error occurs during writing
	 */
	public void write(DomainObject domainObject, Map<String, Object> keyValueMap) throws DomainObjectReaderWriterException;

}
