package com.rsa.ims.authn.impl.policy;

/** CharTypeCounter is a utility class used for counting alpha/numeric/special/etc..
 *  in a character string.
 *
 */
public final class CharTypeCounter {

    /**
     * Counts overlap: a letter adds to alpha and to upper or lower case, and a letter with no case
     * adds to alpha only.
     */
    private int alphaCount;
    private int numericCount;
    private int upperCaseCount;
    private int lowerCaseCount;
    private int specialCharCount;

    /** Construct and dissect the specified character string.
     *  @param chars the characters.
     */
    public CharTypeCounter(String chars) {
        dissect(chars);
    }

    /** @return an int number of alpha characters. */
    public int getAlphaCount() {
        return alphaCount;
    }

    /** @return an int number of lower case characters. */
    public int getLowerCaseCount() {
        return lowerCaseCount;
    }

    /** @return the int number of numeric characters. */
    public int getNumericCount() {
        return numericCount;
    }

    /** @return the int number of special characters. */
    public int getSpecialCharCount() {
        return specialCharCount;
    }

    /** @return the int number of upper case characters. */
    public int getUpperCaseCount() {
        return upperCaseCount;
    }

    /** Calculate the number of alpha and special characters in the character
     *  string in a case sensitive manner.
     *  @param chars the characters.
     */
    private void dissect(String chars) {

        // A null string throws NullPointerException; an empty string leaves every count at zero.
        for (int i = 0; i < chars.length(); i++) {

            char ch = chars.charAt(i);

            if (Character.isLetter(ch)) {
                alphaCount++;
            }

            if (Character.isDigit(ch)) {
                numericCount++;
            }

            if (Character.isUpperCase(ch)) {
                upperCaseCount++;
            }

            if (Character.isLowerCase(ch)) {
                lowerCaseCount++;
            }

            // Anything neither letter nor digit counts as special, spaces included. For "aB3 !"
            // the counts are alpha 2, upper 1, lower 1, numeric 1, special 2.
            if (!Character.isLetterOrDigit(ch)) {
                specialCharCount++;
            }
        }
    }
}
