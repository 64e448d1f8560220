/*
 * Converts an AuthenticatorBitSet to and from a string of '0' and '1' characters, where position i
 * stands for bit i.
 */
package com.rsa.ims.admin.dal;

import com.rsa.ims.common.AuthenticatorBitSet;

public final class AuthenticatorBitSetHelper
{

    private AuthenticatorBitSetHelper()
    {
    }


    private static final int MAX_BIT_SET_LENGTH = 10;


    public static String formatBitSet(AuthenticatorBitSet p_bitset)
    {
        // The result is at most ten characters long. If getMaxBitIndex returns 3, the string has
        // four characters, and with bits 0 and 2 set it reads "1010".
        int bitLength = Math.min(MAX_BIT_SET_LENGTH, AuthenticatorBitSet.getMaxBitIndex() + 1);
        char[] chars = new char[bitLength];
        for (int i = 0; i < bitLength; i++)
        {
            chars[i] = p_bitset.isSet(i) ? '1' : '0';
        }
        return new String(chars);
    }


    public static AuthenticatorBitSet parseBitSet(String p_maskStr)
    {
        AuthenticatorBitSet bitset = new AuthenticatorBitSet();
        int strlen = p_maskStr.length();
        for (int i = 0; i < strlen; i++)
        {
            // Any character other than '1' leaves its bit clear, so an empty string sets no bits.
            if (p_maskStr.charAt(i) == '1')
            {
                bitset.set(i);
            }
        }
        return bitset;
    }

}
