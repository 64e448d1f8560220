/*
 * Defines a final LocalizableException built from two strings unscrambled once at class load.
 * Every constructor passes the given productId as the only element of the parameter array.
 * messages[0] is always the second super argument and messages[1] is the default first one. The
 * two cause-taking constructors attach the cause with initCause after construction.
 */
package com.rsa.ims.license;

import com.rsa.common.LocalizableException;

public final class MultipleInstalledLicensesException  extends LocalizableException
{
    private static final long serialVersionUID = -7811533746804173489L;
    
    private static String[] messages = new String[] {
        decodeToString(decodeToChars(
        	""
        )),
        decodeToString(decodeToChars(
        	""
        ))
    };

    public MultipleInstalledLicensesException(String productId)
    {
        // productId is wrapped in a new one-element array on each construction, so instances do
        // not share parameters.
        super(messages[1], messages[0], new Object[] { productId } );
    }
    
    public MultipleInstalledLicensesException(String productId, String message, Throwable cause)
    {
        super(message, messages[0], new Object[] { productId } );
        // The cause is attached separately because the super constructor used has no Throwable
        // parameter.
        initCause(cause);
    }
    
    public MultipleInstalledLicensesException(String productId, Throwable cause)
    {
        super(messages[1], messages[0], new Object[] { productId } );
        initCause(cause);
    }
    
    /**
     * Only a one-character input gets the extra XOR with 34, the same value the per-position pass
     * uses for index mod 5 == 4.
     */
    private static char[] decodeToChars(String input)
    {
        char[] chars = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (((int) chars[0]) ^ 34);
        return chars;
    }

    /**
     * The XOR value for each index cycles through 97, 28, 113, 3 and 34. For example, index 6
     * gives 6 % 5 = 1, so the value is 28. Characters are changed in the given array and the
     * interned result is returned.
     */
    private static String decodeToString(char[] input)
    {
        for (int i = 0, len = input.length; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                    input[i] = (char) (((int) input[i]) ^ 97);
                    break;
                case 1:
                    input[i] = (char) (((int) input[i]) ^ 28);
                    break;
                case 2:
                    input[i] = (char) (((int) input[i]) ^ 113);
                    break;
                case 3:
                    input[i] = (char) (((int) input[i]) ^ 3);
                    break;
                default:
                    input[i] = (char) (((int) input[i]) ^ 34);
                    break;
            }
        }
        return new String(input).intern();
    }

}
