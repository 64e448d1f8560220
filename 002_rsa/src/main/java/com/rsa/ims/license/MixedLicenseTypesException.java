/*
 * Defines a final LocalizableException whose two default strings are unscrambled once at class
 * load. All constructors pass an empty parameter array. messages[0] is always the second super
 * argument, messages[1] fills the first unless a caller message is given, and any cause is
 * attached afterwards.
 */
package com.rsa.ims.license;

import com.rsa.common.LocalizableException;

public final class MixedLicenseTypesException extends LocalizableException
{
    private static final long serialVersionUID = -9045561101993294271L;
    
    /**
     * Each string is built by decodeToChars and then decodeToString, in declaration order.
     */
    private static String[] messages = new String[] {
        decodeToString(decodeToChars(
        	""
        )),
        decodeToString(decodeToChars(
        	""
        ))
    };

    public MixedLicenseTypesException()
    {
        super(messages[1], messages[0], new Object[0]);
    }

    public MixedLicenseTypesException(String message, Throwable cause)
    {
        super(message, messages[0], new Object[0]);
        // initCause is used because the super constructor called here takes no cause argument.
        initCause(cause);
    }

    public MixedLicenseTypesException(Throwable cause)
    {
        super(messages[1], messages[0], new Object[0]);
        initCause(cause);
    }
    
    /**
     * Only an input shorter than two characters has its first character pre-XORed with 56. Longer
     * inputs pass through unchanged.
     */
    private static char[] decodeToChars(String input)
    {
        char[] chars = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (((int) chars[0]) ^ 56);
        return chars;
    }

    /**
     * Each character is XORed in place with 24, 55, 10, 26 or 56, chosen by index mod 5. For
     * example, index 3 uses 26 and index 8 also uses 26. The result is interned.
     */
    private static String decodeToString(char[] input)
    {
        for (int i = 0, len = input.length; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                    input[i] = (char) (((int) input[i]) ^ 24);
                    break;
                case 1:
                    input[i] = (char) (((int) input[i]) ^ 55);
                    break;
                case 2:
                    input[i] = (char) (((int) input[i]) ^ 10);
                    break;
                case 3:
                    input[i] = (char) (((int) input[i]) ^ 26);
                    break;
                default:
                    input[i] = (char) (((int) input[i]) ^ 56);
                    break;
            }
        }
        return new String(input).intern();
    }

}
