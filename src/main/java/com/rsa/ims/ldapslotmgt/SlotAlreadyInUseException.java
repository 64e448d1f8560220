package com.rsa.ims.ldapslotmgt;

import com.rsa.common.LocalizableException;

/**
 * Thrown when a slot to be locked is already locked by an identity source.
 */
public class SlotAlreadyInUseException extends LocalizableException {

    private static final long serialVersionUID = 5036470936312407188L;

    /**
     * Thrown by markLocked when the slot is already in the locked set.
     */
    public SlotAlreadyInUseException(String msg) {
        super(msg, "LDAP_SLOT_ALREADY_IN_USE");
    }
}
