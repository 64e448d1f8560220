/*
 * Turns a StringSearchType into the two parts of a prepared-statement string match:
 * whereConstraint gives the column test with a ? placeholder, and searchString gives the value to
 * bind, adding % wildcards where LIKE is used. Both must be called with the same type so that
 * operator and pattern agree.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.StringSearchType;

public final class SearchTypeSqlBuilder {

    private SearchTypeSqlBuilder() {}

    public static String whereConstraint(StringSearchType type, String column) {
        String constraint = null;
        if (type == StringSearchType.EQUALS) {
            constraint = column + "=?";
        }
        else if (type == StringSearchType.CONTAINS || type == StringSearchType.STARTS_WITH || type == StringSearchType.ENDS_WITH) {
            // These three types share LIKE and differ only in where searchString places the
            // wildcard.
            constraint = column + " LIKE ?";
        }
        else if (type == StringSearchType.DOES_NOT_CONTAIN) {
            constraint = column + " NOT LIKE ?";
        }
        else {
            // A null type also lands here, since it equals none of the constants.
            throw new RuntimeException("A new search type has been added without updating StringSearchTypeSqlBuilder");
        }
        return constraint;
    }

    public static String searchString(StringSearchType type, String string) {
        String value = null;
        if (type == StringSearchType.EQUALS) {
            value = string;
        }
        else if (type == StringSearchType.CONTAINS || type == StringSearchType.DOES_NOT_CONTAIN) {
            // Example: "ab" becomes "%ab%" for both types; DOES_NOT_CONTAIN puts that same pattern
            // under NOT LIKE.
            value = WILDCARD + string + WILDCARD;
        }
        else if (type == StringSearchType.STARTS_WITH) {
            value = string + WILDCARD;
        }
        else if (type == StringSearchType.ENDS_WITH) {
            // Example: ENDS_WITH with "ab" gives "%ab", while STARTS_WITH gives "ab%".
            value = WILDCARD + string;
        }
        else {
            throw new RuntimeException("A new search type has been added without updating SearchTypeSqlBuilder");
        }
        return value;
    }

    private static final String WILDCARD = "%";
}
