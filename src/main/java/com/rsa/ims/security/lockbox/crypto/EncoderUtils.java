package com.rsa.ims.security.lockbox.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Conversions between secrets held as characters, bytes and hexadecimal text. Secrets are kept
 * out of Strings: the working buffers of the charset conversions are wiped before returning.
 */
public final class EncoderUtils {

    private static final Charset UTF_8_CHARSET = Charset.forName("UTF-8");

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private EncoderUtils() {
    }

    /**
     * Encodes the characters in UTF-8.
     */
    public static byte[] charsToBytes(char[] chars) {
        return charsToBytes(chars, UTF_8_CHARSET);
    }

    /**
     * Encodes the characters in the given charset.
     */
    public static byte[] charsToBytes(char[] chars, Charset charset) {
        ByteBuffer buffer = charset.encode(CharBuffer.wrap(chars));
        // The encoder's backing array can be longer than its output, so only position to limit is
        // copied; the whole array is then zeroed.
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    /**
     * Decodes the bytes in the given charset.
     */
    public static char[] bytesToChars(byte[] bytes, Charset charset) {
        CharBuffer buffer = charset.decode(ByteBuffer.wrap(bytes));
        // Same as for encoding: copy only the decoded range, then wipe the whole buffer.
        char[] chars = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), '\0');
        return chars;
    }

    /**
     * Two lower case hexadecimal digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The right shift keeps the sign, so the mask is needed: byte -1 (0xFF) gives "ff",
            // not a negative index.
            hex[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    /**
     * The reverse of {@link #bytesToHex(byte[])}; either case is read.
     *
     * @throws IllegalArgumentException
     *             If the text has an odd length or a character that is not a hexadecimal digit.
     */
    public static byte[] hexToBytes(String hex) {
        // Checked before the loop so charAt(2*i+1) never runs past the end; "abc" fails here.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hexadecimal digits"); //$NON-NLS-1$
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for anything that is not a hexadecimal digit and reads
            // both cases. The reported position is that of the pair's first digit.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hexadecimal digit at " + (2 * i)); //$NON-NLS-1$
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
