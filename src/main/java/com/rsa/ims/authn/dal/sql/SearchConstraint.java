/*
 * Value holder pairing a column name with a value to match and a StringSearchType saying how to
 * match it; the three fields are set only by the constructor and have getters but no setters.
 */
package com.rsa.ims.authn.dal.sql;

import com.rsa.common.StringSearchType;

public final class SearchConstraint {
    private String columnName;
    private String matchValue;
    private StringSearchType matchType;

    public SearchConstraint(String columnName, String matchValue, StringSearchType matchType) {
        this.columnName = columnName;
        this.matchValue = matchValue;
        this.matchType = matchType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public StringSearchType getMatchType() {
        return matchType;
    }

}
