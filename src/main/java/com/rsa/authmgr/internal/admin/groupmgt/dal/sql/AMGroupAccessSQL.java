/*
 * Reads AMGroup records through the Hibernate template inherited from the SQL data-object access
 * base. It also gives that base the message keys it reports for duplicate, concurrent-update,
 * in-use and not-found errors. All keys come from one array built at class load by unmask.
 * restrictedAMGroupLookup turns a missing row or a retrieval failure into DataNotFoundException,
 * and other data access failures into UnexpectedDataStoreException. Each failure path logs first,
 * and the log level is checked before the message is built.
 */
package com.rsa.authmgr.internal.admin.groupmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.groupmgt.dal.AMGroup;
import com.rsa.authmgr.internal.admin.groupmgt.dal.AMGroupAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

public final class AMGroupAccessSQL extends DataObjectAccessSql<AMGroup> implements AMGroupAccess {
    /**
     * Traces under the AMGroup class rather than under this class.
     */
    protected static TraceLog logger = TraceLog.getTraceLogger(AMGroup.class);
    public static boolean debugBypass;

    /**
     * Indexes in use: 0 and 1 frame the lookup message; 2 to 5 are the in-use, concurrent-update,
     * duplicate and not-found keys; 6 and 7 are the first arguments of DataNotFoundException.
     */
    private static final String messageKeys[]={unmask(toMaskedChars("")),unmask(toMaskedChars("")),unmask(toMaskedChars("")),unmask(toMaskedChars("")),unmask(toMaskedChars("")),unmask(toMaskedChars("")),unmask(toMaskedChars("")),unmask(toMaskedChars(""))};
    
    public AMGroupAccessSQL(){
        super(AMGroup.class);
    }
    @Override
    protected String getDuplicateObjectMessageKey() {
       return messageKeys[4];
    }

    @Override
    protected String getConcurrentUpdateMessageKey() {
        return messageKeys[3];
    }

    @Override
    protected String getObjectInUseMessageKey() {
       return messageKeys[2];
    }

    @Override
    protected String getDataNotFoundMessageKey() {
       return messageKeys[5];
    }
    
    @Override
    public AMGroup restrictedAMGroupLookup(GUID guid) throws DataNotFoundException {
        AMGroup e;

        try {
            // The template's get returns null instead of throwing when no row has this GUID, so
            // the null case is handled just below; the cast only narrows the Object result.
            e=AMGroup.class.cast(this.getHibernateTemplate().get(AMGroup.class, guid));

            if (e==null) {
                // Checking the level first avoids building the message string when verbose tracing
                // is off.
                if(logger.isEnabled(Level.VERBOSE)){
                    logger.log(Level.VERBOSE, this.buildLookupMessage(guid));
                }
                Object[] ostren=new Object[]{AMGroup.class.getName(), guid.getId()};
                throw new DataNotFoundException(messageKeys[7],this.getDataNotFoundMessageKey(),ostren);
            }
        } catch (DataRetrievalFailureException dxx) {
            if (logger.isEnabled(Level.ERROR)) {
                logger.log(Level.ERROR, this.buildLookupMessage(guid),dxx);
            }
            throw new DataNotFoundException(messageKeys[6], this.getDataNotFoundMessageKey(), new Object[]{AMGroup.class, guid});
        } catch (DataAccessException dxx1) {
            if (logger.isEnabled(Level.ERROR)) {
                logger.log(Level.ERROR, this.buildLookupMessage(guid),dxx1);
            }
            // Any other data access failure keeps its cause inside the wrapping exception.
            throw new UnexpectedDataStoreException(this.buildLookupMessage(guid), dxx1);
        }

        return e;
    }
    
    
    /**
     * Appending a Class uses its toString, so the text holds "class " and the full name of
     * AMGroup, followed by key 1 and the GUID's own text.
     */
    private String buildLookupMessage(GUID id) {
        return new StringBuilder(messageKeys[0]).append(AMGroup.class).append(messageKeys[1]).append(id).toString();
    }

    // Converts a masked string to chars; a single char gets an extra XOR.
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Removes the rotating XOR mask from the given chars.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
  
}
