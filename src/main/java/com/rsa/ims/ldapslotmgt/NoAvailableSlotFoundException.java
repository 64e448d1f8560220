package com.rsa.ims.ldapslotmgt;

import com.rsa.common.LocalizableException;

/**
 * Thrown when no LDAP slot is free to hand out.
 */
public class NoAvailableSlotFoundException extends LocalizableException {

    private static final long serialVersionUID = -2797716829393545340L;

    /**
     * Thrown when every slot is locked and none is on hold to hand out again.
     */
    public NoAvailableSlotFoundException(String msg) {
        super(msg, "LDAP_SLOT_NONE_AVAILABLE");
    }
}
