/*
 * Describes one soft-token device type. The initializeDeviceInfo hook, which overrides
 * DefaultSoftTokenDeviceAdapter, fills a SoftTokenDeviceInfo with fixed settings. toString renders
 * a prefix string, then getDeviceInfo(), then a closing brace.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceInfo;

public class LegacySoftTokenDeviceAdapter extends DefaultSoftTokenDeviceAdapter
{
    /**
     * Two strings computed at class load: index 1 becomes the device name and index 0 the toString
     * prefix.
     */
    private static final String[] encodedStrings = { decryptToString(xorToChars("")),
            decryptToString(xorToChars("")) };

    @Override
    protected void initializeDeviceInfo(SoftTokenDeviceInfo deviceInfo)
    {
        deviceInfo.setName(encodedStrings[1]);
        deviceInfo.setMaxTokensPerFile(0);
        deviceInfo.setNicknameSupported(false);
        deviceInfo.setBindToDeviceSupported(false);

        deviceInfo.setFileFormat(1);
        deviceInfo.setAlgorithm(0);
    }

    @Override
    public String toString() {
        // The closing '}' is appended here, so the prefix at index 0 supplies any opening text.
        return new StringBuilder(encodedStrings[0]).append(getDeviceInfo()).append('}').toString();
    }

    /**
     * For arrays shorter than two chars, XORs the first char with 0x77 in place. Longer arrays are
     * returned as is.
     */
    private static char[] xorToChars(String encryptedString)
    {
        char[] encryptedArray = encryptedString.toCharArray();
        if (encryptedArray.length < 2) {
            encryptedArray[0] = (char)(encryptedArray[0] ^ 0x77);
        }
        return encryptedArray;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 ('R', 'y', 'r', 'A', 'w'). For
     * example, index 6 gives 6 % 5 = 1, so 'y'. The result is interned.
     */
    private static String decryptToString(char[] encryptedArray)
    {
        for (int i = 0; i < encryptedArray.length; i++) {
            switch (i % 5)
            {

                case 0:
                    encryptedArray[i] = (char)(encryptedArray[i] ^ 'R');
                    break;
                case 1:
                    encryptedArray[i] = (char)(encryptedArray[i] ^ 'y');
                    break;
                case 2:
                    encryptedArray[i] = (char)(encryptedArray[i] ^ 'r');

                    break;

                case 3:
                    encryptedArray[i] = (char)(encryptedArray[i] ^ 'A');
                    break;

                default:
                    encryptedArray[i] = (char)(encryptedArray[i] ^ 'w');
            }
        }
        String encryptedString = new String(encryptedArray);
        return encryptedString.intern();
    }
}
