package com.rsa.ims.admin.metadata.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.metadata.DomainObjectReaderWriterException;
import com.rsa.ims.admin.metadata.ResultSetDomainObjectReader;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads DomainObjects from relational databases
 */
class SQLDomainObjectReader implements ResultSetDomainObjectReader
{
	// The list of reader objects
	private List<ResultSetFieldReader> readers = new LinkedList<ResultSetFieldReader>();

    /**
     * Creates the SQLDomainObjectReader
     */
    public SQLDomainObjectReader()
    {        
        // No-Op
    }
    
	/**
	 * Reads from the ResultSet into the DomainObject, starting at the specified index
	 * 
	 * @param rs 
	 * 			The ResultSet being read from 
	 * @param o 
	 * 			The object being populated
	 * @param offset
	 * 			The index where we should start reading
	 * @throws DomainObjectReaderWriterException
	 */
	public void read(ResultSet rs, DomainObject o, int offset) 
	throws DomainObjectReaderWriterException
	{
		try {
			// Readers consume consecutive columns starting at offset in the order they were
			// appended, so that order must match the column order of the query.
			int ii = offset;
			for (ResultSetFieldReader reader : readers) {
				// The first failing reader stops the loop, leaving the object partly populated.
				reader.read(o, rs, ii++);
			}
		} catch (SQLException se) {
			// Every checked and reflection failure is wrapped in
			// DomainObjectReaderWriterException, so callers handle a single exception type.
			throw new DomainObjectReaderWriterException(se);
		} catch (IllegalArgumentException iae) { 
			throw new DomainObjectReaderWriterException(iae);
		} catch (IllegalAccessException iae) {
			throw new DomainObjectReaderWriterException(iae);
		} catch (InvocationTargetException ite) {
			throw new DomainObjectReaderWriterException(ite);
		} catch (InvalidArgumentException iae) {
			throw new DomainObjectReaderWriterException(iae);
		}
	}
	
	/**
	 * Appends a reader to the list of readers for this object 
	 * 
	 * @param reader 
	 * 			Reader to be added to the list of readers for this reader
	 */
	public void appendReader(ResultSetFieldReader reader)
	{
		readers.add(reader);
	}

	/**
	 * To String
	 * 
	 * @return String
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
        
		for (ResultSetFieldReader r : readers)
		{
			// The cast assumes every appended reader extends AbstractResultSetFieldReader; any
			// other implementation causes a ClassCastException.
			sb.append(((AbstractResultSetFieldReader)r).toString());
            sb.append(" ");
		}
        
		return sb.toString();
	}

}
