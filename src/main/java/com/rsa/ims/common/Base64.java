package com.rsa.ims.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding and decoding (RFC 2045 alphabet) of byte arrays.
 * Decoding skips line breaks and other characters outside the alphabet.
 */
public final class Base64 {

    /**
     * Line length used when encoded output is broken into lines.
     */
    private static final int MIME_LINE_LENGTH = 76;

    /**
     * A bare '\n' replaces the MIME encoder's default "\r\n" separator.
     */
    private static final byte[] LINE_SEPARATOR = { '\n' };

    private Base64() {
    }

    /**
     * Encodes the bytes on a single line.
     * @param data the bytes to encode
     * @return the Base64 text
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Encodes the bytes, breaking the text into lines of at most the given length.
     * @param data the bytes to encode
     * @param lineLength the maximum line length; 0 or less gives a single line
     * @return the Base64 text
     */
    public static String encode(byte[] data, int lineLength) {
        if (lineLength <= 0) {
            return encode(data);
        }
        // The MIME encoder rounds the line length down to a multiple of 4.
        return java.util.Base64.getMimeEncoder(lineLength, LINE_SEPARATOR).encodeToString(data);
    }

    /**
     * Encodes the bytes on a single line.
     * @param data the bytes to encode
     * @return the Base64 text
     */
    public static String encodeBytes(byte[] data) {
        return encode(data);
    }

    /**
     * Encodes the bytes.
     * @param data the bytes to encode
     * @param breakLines true to break the text into lines of 76 characters
     * @return the Base64 text
     */
    public static String encodeBytes(byte[] data, boolean breakLines) {
        // With breakLines, lines hold 76 characters and end in '\n', with no separator after the
        // last line.
        return breakLines ? encode(data, MIME_LINE_LENGTH) : encode(data);
    }

    /**
     * Decodes Base64 text.
     * @param text the Base64 text
     * @return the decoded bytes
     * @throws IOException if the text is not valid Base64
     */
    public static byte[] decode(String text) throws IOException {
        try {
            // The MIME decoder skips characters outside the alphabet, so "QUJD\nRA==" decodes to
            // "ABCD"; bad padding still throws.
            return java.util.Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            // The unchecked decoder error is wrapped so callers only have to handle IOException.
            throw new IOException("Invalid Base64 data: " + e.getMessage(), e);
        }
    }

    /**
     * Decodes Base64 text held as bytes.
     * @param data the bytes holding Base64 text
     * @param offset where the text starts
     * @param length the length of the text
     * @return the decoded bytes
     * @throws IOException if the text is not valid Base64
     */
    public static byte[] decode(byte[] data, int offset, int length) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so byte offset and length equal char
        // positions; an out-of-range offset or length throws IndexOutOfBoundsException.
        return decode(new String(data, offset, length, StandardCharsets.ISO_8859_1));
    }
}
