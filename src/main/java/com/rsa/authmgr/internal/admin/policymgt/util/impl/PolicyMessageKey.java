/*
 * Holds one table entry made of a pin key, a passcode key and a message. The two-argument
 * constructor leaves message null, and every enforcement entry in TokenPolicyMessageKeyMap is
 * built with it.
 */
package com.rsa.authmgr.internal.admin.policymgt.util.impl;

class PolicyMessageKey {

    private String pinKey;
    private String passcodeKey;
    private String message;

    PolicyMessageKey(String pinKey, String passcodeKey) {
        this.pinKey = pinKey;
        this.passcodeKey = passcodeKey;
    }

    PolicyMessageKey(String pinKey, String passcodeKey, String message) {
        this.pinKey = pinKey;
        this.passcodeKey = passcodeKey;
        this.message = message;
    }

    String getPinKey() {
        return pinKey;
    }

    String getPasscodeKey() {
        return passcodeKey;
    }

    String getMessage() {
        return message;
    }
}
