/*
 * Maps SQLExceptions to specific DataAccessException subclasses by their numeric error code,
 * before the inherited Spring translator applies its own rules. customTranslate tests the codes in
 * a fixed order and returns the first match. For code 20000 it also scans the message text for any
 * of the substrings held in DUMP_FILE_ERROR_CODES.
 */
package com.rsa.ims.common;

import com.rsa.common.DuplicateDatabaseLinkException;
import com.rsa.common.NoSpaceLeftOnDeviceException;
import com.rsa.common.NoSuchJobException;
import com.rsa.common.TableSpaceReadWriteAlreadyException;
import com.rsa.common.TableSpaceReadonlyAlreadyException;
import com.rsa.common.TableSpaceReadonlyException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;

/**
 * Overridded class of SQLErrorCodeSQLExceptionTranslator to convert specific
 * error code of one database to an exception.
 */

public class SQLErrorCodeTranslator extends SQLErrorCodeSQLExceptionTranslator {

    /**
     * Substrings looked for in the message of an error with code 20000; if any one is present, the
     * error becomes NoSpaceLeftOnDeviceException.
     */
    private final static Set<String> DUMP_FILE_ERROR_CODES = new HashSet<String>();

    static {
    	// typically "OS 112: There is no space left on the device\n"
        DUMP_FILE_ERROR_CODES.add("OS 112");

        // typically "ORA-19502: write error on file .... filetype"
        DUMP_FILE_ERROR_CODES.add("ORA-19502");

        // typically "ORA-27072: File I/O error"
        DUMP_FILE_ERROR_CODES.add("ORA-27072");

        // typically "ORA-31644"
        DUMP_FILE_ERROR_CODES.add("ORA-31644");

        // typically "ORA-19504"
        DUMP_FILE_ERROR_CODES.add("ORA-19504");

        // typically "ORA-02011: duplicate database link name"
        DUMP_FILE_ERROR_CODES.add("ORA-02011");
    }

    /**
     * Scans the set linearly and returns true on the first entry found anywhere in the message;
     * for example, a message containing "ORA-27072: File I/O error" returns true.
     */
    private boolean checkDumpFileErrorCode(String message) {
        Iterator<String> it = DUMP_FILE_ERROR_CODES.iterator();
        while (it.hasNext()) {
            String error = (String)it.next();
            if (message.contains(error)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Compared with SQLException.getErrorCode(); the strings in the set above are matched only
     * against message text.
     */
    private final static int DUPLICATE_DATALINK_ERROR_CODE = 2011;
    private final static int TABLESPACE_READONLY_ALREADY_ERROR_CODE = 1644;
    private final static int TABLESPACE_READWRITE_ALREADY_ERROR_CODE = 1646;
    private final static int TABLESPACE_READONLY_ERROR_CODE = 372;
    
    
    @Override
    protected DataAccessException customTranslate(String task, String sql,
            java.sql.SQLException ex) {
        // Tested first, so either of these two codes yields NoSuchJobException whatever the
        // message says.
        if ((ex.getErrorCode() == 31623) || (ex.getErrorCode() == 31626)) {
            return new NoSuchJobException(task, ex);
        }
        // Code 20000 without a listed substring falls through the checks below and ends with null;
        // a code 20000 message containing ORA-02011 ends here, not in the duplicate-link branch.
        if ((ex.getErrorCode() == 20000) && checkDumpFileErrorCode(ex.getMessage())) {
        	return new com.rsa.common.NoSpaceLeftOnDeviceException("Either there is no space left on device or can't access the file.");        
        }
        
        // This branch and the ones below pass the driver's message unchanged to the new exception.
        if (ex.getErrorCode() == DUPLICATE_DATALINK_ERROR_CODE) {
            String message = ex.getMessage();
            return new DuplicateDatabaseLinkException(message);
        }
        
        if (ex.getErrorCode() == TABLESPACE_READONLY_ALREADY_ERROR_CODE) {
            String message = ex.getMessage();
            return new TableSpaceReadonlyAlreadyException(message);
        }
        
        if (ex.getErrorCode() == TABLESPACE_READWRITE_ALREADY_ERROR_CODE) {
            String message = ex.getMessage();
            return new TableSpaceReadWriteAlreadyException(message);
        }
        
        if (ex.getErrorCode() == TABLESPACE_READONLY_ERROR_CODE) {
            String message = ex.getMessage();
            return new TableSpaceReadonlyException(message);
        }
                
        
        // Null hands the exception back to the inherited translation.
        return null;
    }

}
