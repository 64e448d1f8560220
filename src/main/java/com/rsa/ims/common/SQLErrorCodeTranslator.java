/*
 * Extends Spring's SQLErrorCodeSQLExceptionTranslator, which calls customTranslate before its own
 * code-based translation. Selected vendor error codes map to specific exceptions from
 * com.rsa.common. A null return leaves the SQLException to the parent's standard translation.
 */
package com.rsa.ims.common;

import com.rsa.common.DuplicateDatabaseLinkException;
import com.rsa.common.NoSpaceLeftOnDeviceException;
import com.rsa.common.NoSuchJobException;
import com.rsa.common.ResourceIsBusyException;
import com.rsa.common.TableSpaceReadWriteAlreadyException;
import com.rsa.common.TableSpaceReadonlyAlreadyException;
import com.rsa.common.TableSpaceReadonlyException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;

public class SQLErrorCodeTranslator extends SQLErrorCodeSQLExceptionTranslator {
	
	private static final Set<String> DUMP_FILE_ERROR_CODES = new HashSet<String>();
	
	 private static final int DUPLICATE_DATALINK_ERROR_CODE = 2011;
	 private static final int TABLESPACE_READONLY_ALREADY_ERROR_CODE = 1644;
	 private static final int TABLESPACE_READWRITE_ALREADY_ERROR_CODE = 1646;
	 private static final int TABLESPACE_READONLY_ERROR_CODE = 372;
	 private static final int RESOURCE_IS_BUSY_ERROR_CODE = 54;
	
	/**
	 * The entries are message fragments matched as substrings, not numeric error codes, so the
	 * prefix text must match what appears in the message.
	 */
	static
	{
		DUMP_FILE_ERROR_CODES.add("OS 112");
        DUMP_FILE_ERROR_CODES.add("ORA-19502");
        DUMP_FILE_ERROR_CODES.add("ORA-27072");
        DUMP_FILE_ERROR_CODES.add("ORA-31644");
        DUMP_FILE_ERROR_CODES.add("ORA-19504");
        DUMP_FILE_ERROR_CODES.add("ORA-02011");
	}
	
    /**
     * Returns true at the first fragment found anywhere in the message, so set order does not
     * matter; messageContent must be non-null for contains to run.
     */
    private boolean checkDumpFileErrorCode(String messageContent)
    {
    	Iterator iterator = DUMP_FILE_ERROR_CODES.iterator();
    	while (iterator.hasNext())
    	{
    		String code = (String)iterator.next();
    		if (messageContent.contains(code))
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
	protected DataAccessException customTranslate(String task, String sql, SQLException sqlex) {

		// Both codes map to NoSuchJobException, the only result here that keeps the task and the
		// original exception as its cause.
		if (sqlex.getErrorCode() == 31623 || sqlex.getErrorCode() == 31626)
		{
			return new NoSuchJobException(task, sqlex);
		}
		
		// Code 20000 is translated only when its message carries a listed fragment; otherwise it
		// passes the later checks, none of which match 20000, and ends at null.
		if (sqlex.getErrorCode() == 20000)
		{
			String msg = sqlex.getMessage();
			if (checkDumpFileErrorCode(msg))
			{
				// The fixed text replaces the database message, so the original wording and code
				// are not carried into the new exception.
				msg = "Either there is no space left on device or can't access the file.";
				return new NoSpaceLeftOnDeviceException(msg);
			}
		}
		
		if (sqlex.getErrorCode() == DUPLICATE_DATALINK_ERROR_CODE)
		{
			String msg = sqlex.getMessage();
			return new DuplicateDatabaseLinkException(msg);
		}
		
		if (sqlex.getErrorCode() == TABLESPACE_READONLY_ALREADY_ERROR_CODE)
		{
			String msg = sqlex.getMessage();
			return new TableSpaceReadonlyAlreadyException(msg);
		}
		
		if (sqlex.getErrorCode() == TABLESPACE_READWRITE_ALREADY_ERROR_CODE)
		{
			String msg = sqlex.getMessage();
			return new TableSpaceReadWriteAlreadyException(msg);
		}
		
		if (sqlex.getErrorCode() == TABLESPACE_READONLY_ERROR_CODE)
		{
			String msg = sqlex.getMessage();
			return new TableSpaceReadonlyException(msg);
		}
		
		if (sqlex.getErrorCode() == RESOURCE_IS_BUSY_ERROR_CODE)
		{
			String msg = sqlex.getMessage();
			return new ResourceIsBusyException(msg);
		}
		
		return null;
	}
}
