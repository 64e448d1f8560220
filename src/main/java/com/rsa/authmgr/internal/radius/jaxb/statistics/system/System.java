package com.rsa.authmgr.internal.radius.jaxb.statistics.system;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the RADIUS server's system statistics (its accounting and
 * authentication counters) as it is carried between the commands and the services.
 */
public class System {
    /**
     * Created on first access, so both getters never return null and return the same list each
     * time. Callers add counters straight to that list.
     */
    private List<Accounting> accounting;
    private List<Authentication> authentication;

    public List<Accounting> getAccounting() {
        if (accounting == null) {
            accounting = new ArrayList<Accounting>();
        }
        return accounting;
    }

    /**
     * Same lazy rule as getAccounting. The two lists are independent.
     */
    public List<Authentication> getAuthentication() {
        if (authentication == null) {
            authentication = new ArrayList<Authentication>();
        }
        return authentication;
    }
}
