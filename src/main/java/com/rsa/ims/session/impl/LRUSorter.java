/*
 * Orders sessions by last access time, oldest first, so a sort puts least recently used sessions
 * ahead.
 */
package com.rsa.ims.session.impl;

import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.Session;

import java.util.Comparator;

/**
 * Used to compare two sessions while sorting in LRU order.
 *
 */
class LRUSorter implements Comparator<Session> {

    public int compare(Session lhs, Session rhs) {
        try {
            long lhsAccess = lhs.getLastAccessedTime();
            long rhsAccess = rhs.getLastAccessedTime();

            return (lhsAccess < rhsAccess ? -1 : (lhsAccess <= rhsAccess ? 0 : 1));
        }
        catch (InvalidSessionException e) {
            // A session whose access time can't be read ties with the other.
            return 0;
        }
    }

}
