package com.rsa.authmgr.common;

/**
 * Message Key: the operations that the authentication manager's callers use.
 */
public interface MessageKey {
    /**
     * The value spells out the constant's own name, letter for letter.
     */
    public static final String SMS_MAX_TOKENCODE_LIFETIME_INVALID = "SMS_MAX_TOKENCODE_LIFETIME_INVALID";

}
