package com.rsa.ims.security.utils;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;

import java.security.SecureRandom;

/**
 * Provides random string generation using simple character sets (alphabetic, alphanumeric, special and full)
 */
public class RandomStringGenerator {
    /**
     * The prefix is 7 characters, so generated table names are 17 characters long.
     */
    private static final String LLR_TABLE_NAME_PREFIX = "WL_LLR_";

    private static final int LLR_TABLE_NAME_LENGTH = 10;

    /**
     * Shared by every instance. If the factory throws, class initialization fails, and every later
     * use of the class fails as well.
     */
    private static final SecureRandom RANDOM;


    static {
        try {
            RANDOM = CryptoFactory.getInstance().getSecureRandom();
        } catch (CryptoException e) {
            throw new RuntimeException("Failed to initialize Crypto Factory", e);
        }
    }

    /**
     * Specify restrictions on the character of the resulting generated string
     */
    public enum FirstChar {
        /**
         * Ensures that the generated set can start with a character of any sort, even a digit
         */
        ANY,
        /**
         * Ensures that the generated string does not contain first characters which are digits
         */
        NOT_A_DIGIT
    }

    /**
     * An enumerator of the character sets are available; for specific details, look at each level
     */
    public enum CharSet {
        /**
         * Only alphabetical characters - 'a' - 'z' - 'A' - 'Z' - 'a' being sequentially zero-valued
         */
        ALPHA,

        /**
         * Alphabetical characters and Numbers
         *
         * $charset.getChar(element) follows a similar convention as ALPHA for element < 52. For an element of value
         * x >= 52 and <62, it returns ('0' + (x - 52))
         */
        ALPHA_NUMERIC,

        /**
         * Special characters: the eleven consecutive ASCII characters from '#' to '-'
         */
        SPECIAL,

        /**
         * Union of ALPHA_NUMERIC and SPECIAL character sets
         */
        FULL;


        /**
         * Retrieve the number of characters within this set
         *
         * @return
         *         The number of characters within this charset
         */
        protected int getSize() {
            // These sizes must match the offset ranges in getChar: ALPHA 52, ALPHA_NUMERIC 62,
            // SPECIAL 11, FULL 73.
            switch (this) {
                case ALPHA:
                    return 26 * 2; // 'a' - 'z' + 'A' - 'Z'

                case ALPHA_NUMERIC:
                    return ALPHA.getSize() + 10; // ALPHA + '0' - '9'

                case SPECIAL:
                    return 11; // '#' through '-'

                case FULL:
                    return ALPHA_NUMERIC.getSize() + SPECIAL.getSize();

                default:
                    throw new RuntimeException("Unknown CharSet type" + this.toString());
            }
        }


        /**
         * Retrieve the corresponding character at the specified offset
         *
         * @param   offset
         *          The offset in which to retrieve the character from within this set
         *
         * @return
         *          The character within this set corresponding to the provided offset
         *
         * @throws RuntimeException
         *          If an invalid offset is provided and is not supported
         */
        protected char getChar(int offset) {
            // Valid offsets run from 0 to getSize() - 1. Anything outside that range throws rather
            // than wrapping.
            if (offset < 0) {
                throw buildInvalidOffset(offset, this);
            }

            switch (this) {
                case ALPHA:
                    if (offset < 26) {
                        // 0 is 'a', 25 is 'z', 26 is 'A' and 51 is 'Z'.
                        return (char) ('a' + offset);

                    } else if (offset < 52) {
                        return (char) ('A' + (offset - 26));

                    } else {
                        throw buildInvalidOffset(offset, this);
                    }


                case ALPHA_NUMERIC:
                    if (offset < 52) {
                        return ALPHA.getChar(offset); // maintain same ordering normal

                    } else if (offset < 62) { // catch '0' - '9'
                        return (char) ('0' + (offset - 52)); // 52 = '0', 53 = '1', etc

                    } else {
                        throw buildInvalidOffset(offset, this);
                    }


                case SPECIAL:
                    if (offset < SPECIAL.getSize()) {
                        // Offsets 0 to 10 map to ASCII 35 ('#') through 45 ('-').
                        return (char) ('#' + offset);
                    }
                    throw buildInvalidOffset(offset, this);


                // FULL places the special characters after the alphanumerics. Offset 62 gives '#'
                // and offset 72 gives '-'.
                case FULL:
                    if (offset < ALPHA_NUMERIC.getSize()) {
                        return ALPHA_NUMERIC.getChar(offset); // correctly orders alphanumeric

                    } else if (offset < FULL.getSize()) { // catches from alphanumeric + special
                        return SPECIAL.getChar(offset - ALPHA_NUMERIC.getSize());

                    } else {
                        throw buildInvalidOffset(offset, this);
                    }


                default:
                    throw new RuntimeException("Error, Invalid char set " + this);
            }
        }


        /**
         * Constructs runtime exception for invalid offsets
         *
         * @param offset
         * @param charSet
         * @return RuntimeException containing appropriate message
         */
        protected RuntimeException buildInvalidOffset(int offset, CharSet charSet) {
            return new RuntimeException("Error, Invalid offset '" + offset + "' for char set "
                    + charSet);
        }
    }


    /**
     * Generates a random string of a given length and of how to constrict the first character of the generated string
     *
     * @param length
     *        The desired length that the generated string will be set to
     * @param firstChar
     *        Set on whether the first character needs to be a digit or not
     *
     * @return
     *         The newly generated string which adheres to its given constraints
     */
    public String generate(int length, FirstChar firstChar) {
        // length must be at least 1. With 0, the array below gets a negative size and throws
        // NegativeArraySizeException. With 1, only the first character is returned.
        byte[] firstBytes = new byte[1]; // allocate one byte for the first character
        RANDOM.nextBytes(firstBytes); // generate random byte for first character

        String first;
        // NOT_A_DIGIT draws the first character from the 52 letters. ANY draws it from the 62
        // alphanumerics, so only ANY can start with a digit.
        if (firstChar == FirstChar.NOT_A_DIGIT) {
            // only letters are allowed for the first character
            first = transformBytesCharset(firstBytes, CharSet.ALPHA);

        } else {
            // proceed with default alphanumeric
            first = transformBytesCharset(firstBytes, CharSet.ALPHA_NUMERIC);
        }


        byte[] bytes = new byte[length - 1]; // allocate remaining set and subtract 1 for the purpose of first
        RANDOM.nextBytes(bytes); // generate random bytes for remainder of string

        // The remaining characters are always alphanumeric, whatever firstChar says.
        String rest = transformBytesCharset(bytes, CharSet.ALPHA_NUMERIC);

        return first + rest;
    }


    /**
     * Generates a random string over a full character set of a given length
     *
     * @param length
     *        The desired length of the newly generated string
     *
     * @return
     *         A newly generated string of the desired length
     */
    public String generateFullCharset(int length) {
        // Draws from 73 possible characters: letters, digits and the special range.
        return generate(length, CharSet.FULL);
    }


    /**
     * Generates a random string over a special character set (see comments in CharSet.SPECIAL) of a given length
     *
     * @param length
     *        The desired length of the newly generated string
     *
     * @return
     *         A newly generated string of the desired length
     */
    public String generateSpecialCharset(int length) {
        return generate(length, CharSet.SPECIAL);
    }


    /**
     * Generates $length$ random bytes from $RANDOM$ and transforms this array into a string using a $charSet$ of
     * characters to be included in the resulting string. The four available charsets are alphabetic, alphanumeric,
     * a special character set, or full character set
     *
     * @param   length
     *          Length of bytes to allocate for later generation
     * @param   charSet
     *          The CharSet by which to include/exclude characters from the returned string
     *
     * @return
     *          A string containing the desired length consisting of only those characters represented in the $charSet$
     */
    public String generate(int length, CharSet charSet) {
        // A length of zero gives an empty string. A negative length throws
        // NegativeArraySizeException.
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes); // Generates length-number of bytes

        return transformBytesCharset(bytes, charSet);
    }


    /**
     * Transforms each byte within $bytes$ to a corresponding character in $charSet$.
     *
     * A RuntimeException will be thrown if the provided byte cannot be associated with a character within that set.
     *
     * @param   bytes
     *          The array of bytes to generate a string of, where each byte in the set is associated to a representing
     *          character
     * @param   charSet
     *          The character set which is being transformed from bytes to characters (based on the value a byte
     *          represents)
     *
     * @return
     *          String transformation of the bytes represented within $charSet$
     */
    protected static String transformBytesCharset(byte[] bytes, CharSet charSet) {
        StringBuilder sb = new StringBuilder();

        // Each byte gives exactly one character, so the output length equals bytes.length. With
        // ALPHA_NUMERIC, byte 0 becomes 128 % 62 = 4, which is 'e'. Byte -128 becomes 0, which is
        // 'a'. Byte 127 becomes 255 % 62 = 7, which is 'h'.
        for (byte b: bytes) {
            // Shift the signed byte (-128..127) into 0..255, then reduce it modulo the size of $charSet$
            int offset = (b + 127 + 1) % charSet.getSize();
            sb.append(charSet.getChar(offset));
        }

        return sb.toString();
    }



    /**
     * Generates a randomized table name matching those currently used within LLR database schema.
     * The name is WL_LLR_ followed by 10 random uppercase characters, the first of which is alphabetic.
     *
     * @return
     *         A newly generated table name
     */
    public String generateLlrTableName() {
        // Upper-casing leaves digits unchanged. The first generated character is always a letter,
        // so the part after the prefix always starts with an uppercase letter.
        return LLR_TABLE_NAME_PREFIX + generate(LLR_TABLE_NAME_LENGTH, FirstChar.NOT_A_DIGIT).toUpperCase();
    }
}
