/*
 * Accepts an initial admin name only if it has 1 to 255 characters and every character is
 * printable ASCII other than '@' and '~'. The length check runs before the character check.
 */
package com.rsa.ims.common.policy;

public class InitialAdminNamePolicy {
    /**
     * Characters rejected even though they fall inside the printable range.
     */
    private static final String DISALLOWED_CHARACTERS = "@~";

    /**
     * Determine whether the given initial admin name is valid.
     *
     * @param initialAdminName the value to be tested
     * @return <code>true</code> iff the initial admin name is valid, <code>false</code> otherwise.
     */
    public static boolean isValid(String initialAdminName) {

        // A null name throws NullPointerException here rather than returning false.
        if(!checkLength(initialAdminName))
            return false;
        if(!validateSpecialChars(initialAdminName))
            return false;

        return true;
    }

    private static boolean validateSpecialChars(String name)
    {
        boolean invalid = false;

        int length = name.length();

        // The loop scans the whole name without stopping at the first bad character, and any one
        // bad character makes the result false.
        for( int i = 0; i < length ; i++)
        {
            char c = name.charAt(i);

            if(DISALLOWED_CHARACTERS.indexOf(c) > -1)
            {
                invalid = true;
            }

            if(!isInPrintableAsciiRange(c)) {
                invalid = true;
            }
        }

        if( invalid )
            return false;


        return true;
    }

    private static boolean isInPrintableAsciiRange(char character) {
        // The range 33..126 excludes space (32), DEL (127) and every non-ASCII character, so "ad
        // min" fails on its space.
        if (character >= 33 && character <= 126) {
            return true;
        }
        return false;
    }

    private static boolean checkLength(String name) {
        int nameLength = name.length();

        // An empty name fails (length 0), and so does a 256-character name.
        if(nameLength < 1 || nameLength > 255)
            return false;

        return true;
    }
}
