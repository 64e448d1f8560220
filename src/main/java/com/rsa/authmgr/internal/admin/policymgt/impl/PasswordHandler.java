package com.rsa.authmgr.internal.admin.policymgt.impl;

/**
 * Password Handler: the operations that the authentication manager's callers use.
 */
public interface PasswordHandler {
    /**
     * Builds an encoded string from two string arguments and an int.
     */
    String encode(String arg0, String arg1, int arg2);
}
