package com.rsa.ims.admin.metadata;

import com.rsa.ims.admin.DomainObject;

import java.sql.PreparedStatement;

/**
 * Write member values of a <code>DomainObject</code> and save them to a <code>PreparedStatement</code> object
 */
public interface ResultSetDomainObjectWriter extends DomainObjectWriter
{
	/**
	 * Write member values of a <code>DomainObject</code> and save them to a <code>PreparedStatement</code> object
	 *
	 * @param domainObject | Input. An identity-less domain object containing data to be saved
	 * @param preparedStatement | Input/output. A non-null <code>PreparedStatement</code> destination with which the domain object data will be updated
	 * @param index | Input. The index of <code>preparedStatement</code> on which to operate
	 * @throws DomainObjectReaderWriterException If an error occurs during writing
	 */
	public void write(DomainObject domainObject, PreparedStatement preparedStatement, int index) throws DomainObjectReaderWriterException;

}
