/*
 * Queries attribute definitions through DataObjectAccessSql, which the constructor binds to
 * AttributeDefinition. One search overload narrows the results to a set of GUIDs by turning them
 * into criteria with the base helper buildInCriteriaGUIDs. lookupByCategoryId rejects null and
 * filters on the category GUID's raw id. The property name and the error text come from
 * lookupStrings, which is decoded once at class initialisation.
 */
package com.rsa.authmgr.internal.admin.attributemgt.dal.sql;

import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinitionAccess;
import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * The SQL implementation of the AttributeDefinitionAccess.
 */
public final class AttributeDefinitionAccessSQL extends DataObjectAccessSql<AttributeDefinition> implements
        AttributeDefinitionAccess {

    @Override
    public Collection<AttributeDefinition> search(Filter filter, int limit, Collection<GUID> guidCollection) {
        // Hands the GUIDs to buildInCriteriaGUIDs and passes its result, with the filter and
        // limit, to search.
        return search(filter, limit, buildInCriteriaGUIDs(guidCollection));
    }

    public AttributeDefinitionAccessSQL() {
        super(AttributeDefinition.class);
    }

    @Override
    public Collection<AttributeDefinition> lookupByCategoryId(final GUID categoryId) throws DataNotFoundException {

        // A null id fails with the unchecked IllegalArgumentException. A category with no
        // definitions throws nothing here: the method returns whatever search returns.
        if (categoryId == null) {
            throw new IllegalArgumentException(lookupStrings[1]);
        }

            // Compares the property named by lookupStrings[0] with categoryId.getId() rather than
            // with the GUID object.
            final Filter filter = Filter.equal(lookupStrings[0], categoryId.getId());
            return super.search(filter);
    }

    /* Auto-generated XOR Decode String Constants */
    private static char[] toXoredChars(String theString) {
        char[] xoredChars = theString.toCharArray();
        if (xoredChars.length < 2) {
            // A one-character string gets an extra XOR with 34 before the position keys are
            // applied.
            xoredChars[0] ^= 34;
        }
        return xoredChars;
    }
    private static String xorDecodeString(char[] xoredChars) {
        for (int i = 0, l = xoredChars.length; i < l; ++i) {
            // Keys cycle by i % 5 through 37, 83, 11, 60, 34; index 3 uses 60.
            xoredChars[i] ^= (i % 5 == 0 ? 37 : (i % 5 == 1 ? 83 : (i % 5 == 2 ? 11 : (i % 5 == 3 ? 60 : 34))));
        }
        return (new String(xoredChars)).intern();
    }
    /**
     * Entry 0 is the category property name and entry 1 is the null-argument message.
     */
    private static final String[] lookupStrings = {
        xorDecodeString(toXoredChars(
                "")), //$NON-NLS-1$
        xorDecodeString(toXoredChars(
                ""))}; //$NON-NLS-1$
}
