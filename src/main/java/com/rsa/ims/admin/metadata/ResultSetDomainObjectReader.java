package com.rsa.ims.admin.metadata;

import com.rsa.ims.admin.DomainObject;

import java.sql.ResultSet;

/**
 * Extract attribute values from a <code>ResultSet</code> object into a <code>DomainObject</code>
 */
public interface ResultSetDomainObjectReader extends DomainObjectReader
{
	/**
	 * Read values from a <code>ResultSet</code> object into member values of a <code>DomainObject</code>
	 * @param resultSet | Input. A non-null source for data for the <code>DomainObject</code> object
	 * @param domainObject | Input/output. A non-null domain object whose member values will be updated with data from <code>resultSet</code>
	 * @param index | Input. The index of <code>resultSet</code> on which to operate
	 * @throws DomainObjectReaderWriterException If an error occurs during the read
	 */
	public void read(ResultSet resultSet, DomainObject domainObject, int index) throws DomainObjectReaderWriterException;
}
