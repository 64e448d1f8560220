/*
 * Reports whether the database is read-only by running one query through Spring's JdbcTemplate and
 * comparing the single string it returns, ignoring case, with a stored constant. The query, the
 * comparison value and the error message come from a static table decoded once at class load with
 * the toXorChars and xorDecode pair. A Spring DataAccessException from the query is logged and
 * then rethrown as UnexpectedDataStoreException, so callers never see Spring's exception types.
 */
package com.rsa.authmgr.internal.admin.servermgt.dal.sql;

import com.rsa.authmgr.internal.admin.servermgt.dal.DatabaseStatusAccess;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class OracleDatabaseStatusAccessSQL extends JdbcDaoSupport implements
        DatabaseStatusAccess {
    /**
     * 
     * TraceLog.
     */
    private static final TraceLog log = TraceLog.getTraceLogger(OracleDatabaseStatusAccessSQL.class);

    private static final String[] messageKeys = { xorDecode(toXorChars("")),
    											  xorDecode(toXorChars("")),
    											  xorDecode(toXorChars(""))
    };
    
    @Override
    public boolean isDatabaseReadOnly() {
    	try {
            // queryForObject expects exactly one row with one column; zero or several rows raise a
            // DataAccessException subtype, which the catch below also handles.
            return this.getJdbcTemplate().queryForObject(messageKeys[1], 
                            			String.class).equalsIgnoreCase(messageKeys[0]); 
        } catch(DataAccessException ex) {
            log.log(Level.ERROR, messageKeys[2], ex);
            // Callers get only this data-store exception, and the failure has already been logged
            // with the original exception.
            throw new UnexpectedDataStoreException(ex);
        }
    }
     

    /**
     * Converts the encoded string to characters; a single character is XORed with its own key.
     */
    private static char[] toXorChars(String enc) {

        char[] encChars = enc.toCharArray();
        if (encChars.length < 2) {
            encChars[0] = (char) (encChars[0] ^ '{');
        }
        return encChars;
    }

    /**
     * Decodes the characters with a repeating five-character XOR key.
     */
    private static String xorDecode(char[] encChars) {

        char[] decChars = new char[encChars.length];
        int keyCount = 5;

        for (int i = 0, length = encChars.length; i < length; i++) {

            // The cycle matches the other access classes, but its five keys belong to this class
            // alone.
            switch (i % keyCount) {
            case 0:
                decChars[i] = (char) (encChars[i] ^ 'x');
                break;
            case 1:
                decChars[i] = (char) (encChars[i] ^ '+');
                break;
            case 2:
                decChars[i] = (char) (encChars[i] ^ 'F');
                break;
            case 3:
                decChars[i] = (char) (encChars[i] ^ 'Z');
                break;
            default:
                decChars[i] = (char) (encChars[i] ^ '{');
            }
        }

        // Interning shares each decoded constant across all uses.
        return new String(decChars).intern();
    }
    
    public static int counter;

}
