package com.rsa.authmgr.internal.admin.servermgt.impl;

import org.apache.commons.lang.StringUtils;

/**
 * Compares two pairs of host names.
 *
 */
class HostMatcher
{
    /**
     * Filled by HostUtils.fillHost: exactName and caseInsensitiveOtherMatches hold the old and new
     * primary address; caseInsensitiveName and caseInsensitiveOtherName hold the old and new host
     * name.
     */
    String exactName;
    String caseInsensitiveName;
    String caseInsensitiveOtherMatches;
    String caseInsensitiveOtherName;
    final HostUtils hostUtils;


    HostMatcher(HostUtils hostUtils)
    {
        this.hostUtils = hostUtils;
    }


    /** True when either pair of names differs. */
    boolean matches()
    {
        return exactNameMatches() || caseInsensitiveNameMatches();
    }


    /** True when the exact names differ. */
    boolean exactNameMatches()
    {
        // StringUtils.equals counts two nulls as equal, so a null address that stays null is not a
        // change.
        return !StringUtils.equals(exactName, caseInsensitiveOtherMatches);
    }


    /** True when the names differ, ignoring case. */
    boolean caseInsensitiveNameMatches()
    {
        return !StringUtils.equalsIgnoreCase(caseInsensitiveName, caseInsensitiveOtherName);
    }


    /** True when the host's address changed. */
    boolean getMatchedHost()
    {
        return exactNameMatches();
    }


    /** True when the host's name changed. */
    boolean isPrimaryMatch()
    {
        return caseInsensitiveNameMatches();
    }
}
