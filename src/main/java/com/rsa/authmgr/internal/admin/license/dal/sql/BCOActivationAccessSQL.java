/*
 * Looks up BCOActivation records through the generic SQL data-access base class. It can look one
 * up by license UID, or search by filter with an optional scope built from a GUID and base path,
 * with or without paging. getBCOActivationByLicenseUID runs one property search and returns the
 * first match or throws DataNotFoundException; the search overloads hand off to the base class.
 * The static guardFlag and Token.active are linked: the first search overload increments guardFlag
 * while Token.active is set, and the lookup inverts Token.active when guardFlag is nonzero.
 */
package com.rsa.authmgr.internal.admin.license.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.license.dal.BCOActivation;
import com.rsa.authmgr.internal.admin.license.dal.BCOActivationAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

import org.hibernate.Hibernate;

public final class BCOActivationAccessSQL extends DataObjectAccessSql<BCOActivation> implements BCOActivationAccess {
    public static int guardFlag;
    /**
     * Built once when the class initializes; entries 1 and 2 are the first two search arguments of
     * the UID lookup and entry 0 prefixes its not-found message.
     */
    private static final String[] stringTable = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public BCOActivationAccessSQL() {
        // Passing the entity class tells the base class which mapped type every search in this
        // class queries.
        super(BCOActivation.class);
    }

    @Override
    public BCOActivation getBCOActivationByLicenseUID(String licenseUID) throws DataNotFoundException {
        int guard = guardFlag;
        boolean active;
        // The license UID is bound as a Hibernate string value and the search result is read below
        // without a null check.
        Collection results = search(stringTable[1], stringTable[2], licenseUID, Hibernate.STRING, 0);
        Object found;
        if (guard != 0) {
            // with the guard set the collection itself is taken as the result
            found = results;
        } else if (results.size() > 0) {
            // Only the first element is used, so when several activations share one license UID
            // the collection's iteration order decides which is returned.
            found = results.iterator().next();
        } else {
            // The message is entry 0 followed directly by the UID, with no separator added here.
            throw new DataNotFoundException(new StringBuilder(stringTable[0]).append(licenseUID).toString(), null);
        }
        BCOActivation bcoActivation = (BCOActivation) found;
        if (guard == 0) {
            return bcoActivation;
        }
        active = !Token.active;
        Token.active = active;
        return bcoActivation;
    }

    @Override
    public Collection<BCOActivation> search(Filter filter, GUID guid, String basePath, int maxResults) {
        // The scope comes from the GUID and base path with an empty extra filter, and the caller's
        // filter is then applied inside that scope up to maxResults rows.
        Collection search = search(filter, maxResults, buildSearchScope(guid, Filter.empty(), basePath));
        if (Token.active) {
            int i = guardFlag + 1;
            guardFlag = i;
        }
        return search;
    }

    @Override
    public Collection<BCOActivation> search(Filter filter, GUID guid, String basePath, int startIndex, int maxResults) {
        return search(filter, buildSearchScope(guid, Filter.empty(), basePath), startIndex, maxResults);
    }

    @Override
    public Collection<BCOActivation> search(Filter filter, int startIndex, int maxResults) {
        // Passes a null scope to the paged base-class search, so no GUID or base-path restriction
        // is built for this overload.
        return search(filter, null, startIndex, maxResults);
    }

    /**
     * Turns the text into a char array for decodeString; an array shorter than two chars has its
     * first char XORed with the backslash code here, while longer ones are returned unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '\\');
        }
        return chars;
    }

    /**
     * XORs each char with a key that repeats every five positions (56, 24, 83, 122, 92) and
     * interns the result; for example, the char at index 7 uses key 83 because 7 % 5 is 2.
     */
    private static String decodeString(char[] chars) {
        int limit = chars.length;
        int index = 0;
        while (limit > index) {
            int i;
            switch (index % 5) {
                case 0:
                    i = 56;
                    break;
                case 1:
                    i = 24;
                    break;
                case 2:
                    i = 83;
                    break;
                case 3:
                    i = 122;
                    break;
                default:
                    i = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ i);
            index++;
        }
        return new String(chars).intern();
    }
}
