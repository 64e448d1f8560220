/*
 * Resolves a character-set string and caches it in a static field. While
 * SoftTokenDeviceInfo.controlFlag is zero, getCharset returns the cached value if it is non-empty
 * and otherwise runs resolveCharset, which tries an environment variable, then a property from a
 * file, then a fixed default. With any other flag value, getCharset returns the field as it
 * stands. Every variable name, path segment, key and the default come from the encodedStrings
 * table, which prepareChars and decodeString build when the class loads.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class TokenCharSet {
    private static String charset;
    public static int cacheState;
    private static final String[] encodedStrings = {decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars(""))};

    public static String getCharset() {
        // The field is read once so a nonzero flag returns that snapshot. On the zero path it is
        // read again afterwards, because resolveCharset writes the field.
        String cachedCharset = charset;
        if (SoftTokenDeviceInfo.controlFlag == 0) {
            if (StringUtils.isEmpty(cachedCharset)) {
                resolveCharset();
            }
            cachedCharset = charset;
        }
        return cachedCharset;
    }

    // Environment first, then the properties file, then the built-in default.
    private static String resolveCharset() {
        int localFlag = SoftTokenDeviceInfo.controlFlag;
        // Overwrites the field with the environment value even if it is already set, so each
        // resolveCharset call restarts the chain from the environment.
        charset = System.getenv(encodedStrings[8]);
        boolean empty = StringUtils.isEmpty(charset);
        String result;
        if (localFlag == 0) {
            if (empty) {
                charset = readCharsetFromFile();
            }
            result = charset;
            if (localFlag != 0) {
                return result;
            }
            empty = StringUtils.isEmpty(result);
        }
        // When controlFlag is nonzero, the block above is skipped and empty still reflects the
        // environment lookup. In that case the default replaces only a missing environment value,
        // and the file is never read.
        if (empty) {
            charset = getDefaultCharSet();
        }
        result = charset;
        return result;
    }

    private static String readCharsetFromFile() {
        String result = null;
        // While controlFlag is zero, a system property gives the base directory. If that property
        // is absent, the base is built from another system property plus a fixed folder. In both
        // cases three more fixed segments are appended with File.separator.
        String resourcePath = System.getProperty(encodedStrings[5]);
        if (SoftTokenDeviceInfo.controlFlag == 0) {
            if (resourcePath == null) {
                resourcePath = System.getProperty(encodedStrings[3]) + File.separator +
                        encodedStrings[2];
            }
            resourcePath = resourcePath + File.separator +
                    encodedStrings[1] + File.separator +
                    encodedStrings[4] +
                    File.separator +
                    encodedStrings[6];
        }
        // Any IOException, including a missing file, leaves result null, so resolveCharset moves
        // on to the default. The inner finally closes the stream whether or not load succeeds.
        try {
            FileInputStream inputStream = new FileInputStream(resourcePath);
            try {
                Properties properties = new Properties();

                properties.load(inputStream);

                // getProperty returns null for an absent key, and StringUtils.isEmpty treats null
                // as empty, so the caller falls through to the default.
                result = properties.getProperty(encodedStrings[0]);
            } finally {
                inputStream.close();
            }
        } catch (IOException ex) {
            // unreadable file: the caller falls back to the default
        }
        return result;
    }

    private static String getDefaultCharSet() {
        return encodedStrings[7];
    }

    /**
     * Only an input shorter than two characters is altered, by XORing its first character with 6.
     * Longer inputs are returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] arrayOfChar = s.toCharArray();
        if (arrayOfChar.length < 2) {
            arrayOfChar[0] = ((char) (arrayOfChar[0] ^ 6));
        }
        return arrayOfChar;
    }

    /**
     * Modifies the array in place, XORing each character with a key chosen by its index modulo 5.
     * The keys cycle 57, 43, 122, 122, 6; for example, index 7 gives 7 % 5 = 2 and uses 122. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int j = 0; j < length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[j] = ((char) (chars[j] ^ key));
        }
        return new String(chars).intern();
    }
}
