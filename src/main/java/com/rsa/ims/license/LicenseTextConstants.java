/*
 * Holds eleven public String constants, keyA through keyK, each unscrambled once during class
 * initialisation from an encoded literal. Every constant passes through decodeToChars and then
 * decodeToString. Both helpers are static and keep no shared state, so the order in which the
 * constants are initialised does not affect their values.
 */
package com.rsa.ims.license;

public final class LicenseTextConstants
{
    /**
     * Each constant is interned, so comparing it with == matches other interned strings of the
     * same text.
     */
    public static final String keyA = decodeToString(decodeToChars(
    	""
    ));

    public static final String keyB = decodeToString(decodeToChars(
    	""
    ));

    public static final String keyC = decodeToString(decodeToChars(
    	""
    ));

    public static final String keyD = decodeToString(decodeToChars(
    	""
    ));

    public static final String keyE = decodeToString(decodeToChars(
        ""
    ));

    public static final String keyF = decodeToString(decodeToChars(
    	""
    ));

    public static final String keyG = decodeToString(decodeToChars(
    	""
    ));

    public static final String keyH = decodeToString(decodeToChars(
    	""
    ));

    public static final String keyI = decodeToString(decodeToChars(
    	""
    ));

    public static final String keyJ = decodeToString(decodeToChars(
    	""
    ));

    public static final String keyK = decodeToString(decodeToChars(
    	""
    ));

    /**
     * An input of fewer than two characters gets its first character XORed with 22 before the
     * per-position pass. Longer inputs are returned unchanged.
     */
    private static char[] decodeToChars(String input)
    {
        char[] chars = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (((int) chars[0]) ^ 22);
        return chars;
    }

    /**
     * The XOR value for each character is chosen by index mod 5 from 77, 83, 21, 113 and 22. For
     * example, index 12 gives 12 % 5 = 2, so the value is 21. The array is changed in place.
     */
    private static String decodeToString(char[] input)
    {
        for (int i = 0, len = input.length; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                    input[i] = (char) (((int) input[i]) ^ 77);
                    break;
                case 1:
                    input[i] = (char) (((int) input[i]) ^ 83);
                    break;
                case 2:
                    input[i] = (char) (((int) input[i]) ^ 21);
                    break;
                case 3:
                    input[i] = (char) (((int) input[i]) ^ 113);
                    break;
                default:
                    input[i] = (char) (((int) input[i]) ^ 22);
                    break;
            }
        }
        // Interning lets all equal constants share one instance.
        return new String(input).intern();
    }

}
