package com.rsa.ims.common.policy;

/**
 * The policy for passwords the system itself asks for, such as the password
 * that protects a deployment package: 8 to 255 printable ASCII characters
 * without spaces, with at least one upper case letter, one lower case letter,
 * one digit and one special character.
 */
public class SystemPasswordPolicy {

    private static final int MIN_LENGTH = 8;

    private static final int MAX_LENGTH = 255;

    /**
     * Determine whether the given password satisfies the system password policy.
     *
     * @param password the value to be tested
     * @return <code>true</code> iff the password is valid, <code>false</code> otherwise.
     */
    public static boolean isValid(String password) {
        // Length counts UTF-16 chars. Since only ASCII passes the loop below, this equals the
        // character count.
        if (password == null || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            return false;
        }

        boolean upper = false;
        boolean lower = false;
        boolean digit = false;
        boolean special = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // The range 33 to 126 is printable ASCII without the space, so a space, a tab or any
            // non-ASCII character rejects the whole password.
            if (c < 33 || c > 126) {
                return false;
            }
            if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                // Anything else left in 33 to 126 is punctuation or a symbol.
                special = true;
            }
        }
        return upper && lower && digit && special;
    }
}
