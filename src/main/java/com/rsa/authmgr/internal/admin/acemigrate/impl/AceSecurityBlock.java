package com.rsa.authmgr.internal.admin.acemigrate.impl;

import com.rsa.authmgr.admin.acemigrate.AceMigrationException;
import com.rsa.authmgr.internal.coreapi.cipher.AceRC5Cipher;
import com.rsa.authmgr.internal.coreapi.cipher.NonFIPSModeUtil;
import com.rsa.jsafe.JSAFE_MessageDigest;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class AceSecurityBlock {

    public static int bypassFlag = 0;
    private String context = null;
    protected static final int SB_KEY_LENGTH = 16;
    protected byte[] securityBlock;
    protected ByteBuffer securityBlockBuf;
    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) //$NON-NLS-1$ //$NON-NLS-2$
    };

    public AceSecurityBlock(String context, String securityBlockB64, byte[] key) throws AceMigrationException {
        this.context = new String(context);
        int pad;
        byte[] checkDigest;
        try {
            // Decode the uuencoded text and decrypt it
            byte[] binarySBData = decodeUuencoded(securityBlockB64);
            AceRC5Cipher rc5 = new AceRC5Cipher(key);
            this.securityBlock = rc5.decrypt(binarySBData);
            // strip the decrypted security block checksum and compare with one created
            // out of the first part of that block
            pad = this.securityBlock.length - 4;
            JSAFE_MessageDigest md = NonFIPSModeUtil.getNonFipsJSAFE_MessageDigest(strings[1]);
            md.digestInit();
            md.digestUpdate(this.securityBlock, 0, pad);
            checkDigest = md.digestFinal();
        } catch (Exception e) {
            throw new AceMigrationException(new StringBuilder(this.context).append(strings[3]).append(e.getMessage()).toString(),
                    strings[0]);
        }
        for (int i = 0; i < 4; i++)
            if (this.securityBlock[pad + i] != checkDigest[i])
                throw new AceMigrationException(
                        new StringBuilder(this.context).append(strings[2]).toString(),
                        strings[0]);
        this.securityBlockBuf = ByteBuffer.wrap(this.securityBlock);
        this.securityBlockBuf.position(8); // start reading after the first 8 bytes
    }

    private byte[] decodeUuencoded(String uuencoded) throws UnsupportedEncodingException {
        byte[] uuencode = uuencoded.getBytes(strings[5]);
        byte[] decoded = new byte[(uuencode.length / 4) * 3];
        for (int i = 0, j = 0; j < decoded.length; i += 4, j += 3) {
            int p0 = uuencode[i] - 32 & 63;
            int p1 = uuencode[i + 1] - 32 & 63;
            int p2 = uuencode[i + 2] - 32 & 63;
            int p3 = uuencode[i + 3] - 32 & 63;
            int b0 = ((p0 << 2) & 252) | ((p1 >>> 4) & 3);
            int b1 = ((p1 << 4) & 240) | ((p2 >>> 2) & 15);
            int b2 = ((p2 << 6) & 192) | (p3 & 63);
            decoded[j] = (byte) (b0 & 255);
            decoded[j + 1] = (byte) (b1 & 255);
            decoded[j + 2] = (byte) (b2 & 255);
        }
        return decoded;
    }
    
    protected String getString(byte[] buf) throws AceMigrationException {
        int i = 0;
        if (buf == null)
            throw new AceMigrationException(new StringBuilder(this.context).append(strings[6]).toString(),
                    strings[0]);
        // scan to the terminating zero byte or the end of the buffer
        while (buf[i] != 0) {
            i++;
            if (i == buf.length)
                break;
        }
        try {
            return new String(buf, 0, i, strings[5]);
        } catch (UnsupportedEncodingException e) {
            throw new AceMigrationException(new StringBuilder(this.context).append(strings[4]).append(e.toString()).toString(),
                    strings[0]);
        }
    }

    protected static boolean getBool(byte b) {
        if (AceSecurityBlock.bypassFlag == 0) {
            if (b == 1) {
                return true;
            }
            b = 0;
        }
        return (b & 1) != 0;
    }

    protected static boolean getBool(int b) {
        if (AceSecurityBlock.bypassFlag == 0) {
            if (b != 0) {
                return true;
            }
            b = 0;
        }
        return (b & 1) != 0;
    }

    // Decoding of the obfuscated string constants

    private static String fromXorChars(char[] x) {
        for (int i = 0, limit = x.length; i < limit; i++) {
            char xorPad = (char) ((i % 5) == 0 ? 'V'
                    : ((i % 5) == 1 ? '\u000e'
                            : (((i % 5) == 2) ? '!'
                                    : (((i % 5) == 3) ? '6' : 'Z'))));
            x[i] ^= xorPad;
        }
        return new String(x).intern();
    }
    private static char[] toXorChars(String s) {
        char[] x = s.toCharArray();
        int len = x.length;
        if (len < 2)
            x[0] ^= 'Z';
        return x;
    }
}
