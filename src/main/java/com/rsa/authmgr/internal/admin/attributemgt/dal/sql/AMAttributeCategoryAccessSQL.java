/*
 * Stores and finds attribute categories through the generic DataObjectAccessSql base, which the
 * constructor binds to AttributeCategory. add delegates to the base class, but when it gets a
 * duplicate it clears the Hibernate session before rethrowing. lookupByLabelKey runs an equality
 * search and returns the first match, or logs and throws DataNotFoundException. The property name
 * and message texts come from lookupStrings, which is decoded once at class initialisation.
 */
package com.rsa.authmgr.internal.admin.attributemgt.dal.sql;

import com.rsa.authmgr.internal.admin.attributemgt.dal.AMAttributeCategoryAccess;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;

/**
 * Implementation for {@link AMAttributeCategoryAccess}.
 */
public final class AMAttributeCategoryAccessSQL extends DataObjectAccessSql<AttributeCategory> implements
        AMAttributeCategoryAccess {

    @Override
    public GUID add(AttributeCategory newAttrCat) throws InvalidArgumentException, DuplicateDataException {
        try {
            return super.add(newAttrCat);
        } catch (DuplicateDataException rthrowDuplicateDataExc) {
            // Clearing the session evicts every object in it, including the rejected category, and
            // drops any other unflushed changes that share the session.
            super.getHibernateTemplate().clear();
            throw rthrowDuplicateDataExc;
        }
    }

    @Override
    public AttributeCategory lookupByLabelKey(String labelKey) throws DataNotFoundException {

        // lookupStrings[0] names the property compared with labelKey. When several categories
        // match, the one returned depends on the iteration order of the search result.
        Collection<AttributeCategory> results = super.search(Filter.equal(lookupStrings[0], labelKey));

        if (results.size() > 0) {
            return results.iterator().next();
        } else {
            // lookupStrings[2] followed by labelKey forms both the log line and the exception
            // message. lookupStrings[1] and the class name plus a copy of labelKey are passed to
            // the exception. A null labelKey that reaches this branch throws NullPointerException
            // from new String.
            traceLog.log(Level.INFO, lookupStrings[2] + labelKey);
            throw new DataNotFoundException(lookupStrings[2] + labelKey, lookupStrings[1], new Object[] {
                    AttributeCategory.class.getName(), new String(labelKey) });
        }
    }

    public AMAttributeCategoryAccessSQL() {
        // Tells the base class which entity type to query and persist.
        super(AttributeCategory.class);
    }

    /* Auto-generated XOR Decode String Constants */
    private static char[] toXoredChars(String theString) {
        char[] xoredChars = theString.toCharArray();
        // A one-character string gets an extra XOR with 38 before the position keys are applied.
        if (xoredChars.length < 2) {
            xoredChars[0] ^= 38;
        }
        return xoredChars;
    }
    private static String xorDecodeString(char[] xoredChars) {
        for (int i = 0, l = xoredChars.length; i < l; ++i) {
            // Keys cycle by i % 5 through 30, 71, 2, 91, 38; index 6 gives 1 and uses 71.
            xoredChars[i] ^= (i % 5 == 0 ? 30 : (i % 5 == 1 ? 71 : (i % 5 == 2 ? 2 : (i % 5 == 3 ? 91 : 38))));
        }
        return (new String(xoredChars)).intern();
    }
    /**
     * Holds three entries, used as the label property name, the exception's second argument and
     * the not-found message prefix.
     */
    private static final String[] lookupStrings = {
        xorDecodeString(toXoredChars(
                "")), //$NON-NLS-1$
        xorDecodeString(toXoredChars(
                "")), //$NON-NLS-1$
        xorDecodeString(toXoredChars(
                ""))}; //$NON-NLS-1$
    /**
     * Shared by all instances, and used only when a lookup finds nothing.
     */
    private static TraceLog traceLog = TraceLog.getTraceLogger(com.rsa.authmgr.internal.admin.attributemgt.dal.sql.AMAttributeCategoryAccessSQL.class);
}
