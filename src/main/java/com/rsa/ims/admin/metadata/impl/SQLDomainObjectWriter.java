package com.rsa.ims.admin.metadata.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.metadata.DomainObjectReaderWriterException;
import com.rsa.ims.admin.metadata.ResultSetDomainObjectWriter;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Writes DomainObjects to relational databases
 */
class SQLDomainObjectWriter implements ResultSetDomainObjectWriter
{
	// The list of writers
	private List<ResultSetFieldWriter> writers = new LinkedList<ResultSetFieldWriter>();
    
    /**
     * Creates the SQLDomainObjectWriter
     */
    public SQLDomainObjectWriter()
    {        
        // No-Op
    }    

	/**
	 * Writes the DomainObject to the PreparedStatement starting at the specified index
	 * 
	 * @param o
	 *            The object being written to the PreparedStatement
	 * @param stmt
	 *            The PreparedStatement being written to
	 * @param offset
	 *            The index where we should start writing
	 * @throws DomainObjectReaderWriterException
	 */
	public void write(DomainObject o, PreparedStatement stmt, int offset)
			throws DomainObjectReaderWriterException
	{
	    try
		{
			// Writers fill consecutive parameters from offset in append order, so that order must
			// match the placeholders of the statement; with offset 1 and three writers, parameters
			// 1 to 3 are set.
			int ii = offset;
	        
			for (ResultSetFieldWriter writer : writers)
			{
				// A failure partway leaves the earlier parameters already set on the statement.
				writer.write(o, stmt, ii++);
			}
		}
	    catch (SQLException se)
		{
			// Every failure is wrapped in DomainObjectReaderWriterException, keeping the cause.
			throw new DomainObjectReaderWriterException(se);
		}
	    catch (IllegalArgumentException iae)
		{
			throw new DomainObjectReaderWriterException(iae);
		}
	    catch (IllegalAccessException iae) {
			throw new DomainObjectReaderWriterException(iae);
		}
	    catch (InvocationTargetException ite)
		{
			throw new DomainObjectReaderWriterException(ite);
		}
	    catch (InvalidArgumentException iae)
		{
			throw new DomainObjectReaderWriterException(iae);
		}
	}

	/**
	 * Appends a writer to the list of writers for this object
	 * 
	 * @param writer
	 *            Writer to be appended to the list of writers for this object
	 */
	public void appendWriter(ResultSetFieldWriter writer)
	{
		writers.add(writer);
	}

	/**
	 * To String
	 * 
	 * @return String
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
        
		for (ResultSetFieldWriter w : writers)
		{
			// The cast assumes every appended writer extends AbstractResultSetFieldWriter.
			sb.append(((AbstractResultSetFieldWriter) w).toString());
            sb.append(" ");
		}
        
        return sb.toString();
	}

}
