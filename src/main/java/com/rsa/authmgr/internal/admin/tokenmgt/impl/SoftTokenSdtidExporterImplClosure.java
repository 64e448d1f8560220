/*
 * Reads the server private key through the key store administration held by the given exporter,
 * packaged as a PrivilegedAction so it can be handed to doPrivileged. A KeyStoreException from the
 * read is rethrown as an unchecked SystemException that carries a fixed message and the original
 * cause.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.common.keystoremgt.KeyStoreException;
import com.rsa.common.SystemException;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.security.PrivilegedAction;

class SoftTokenSdtidExporterImplClosure implements PrivilegedAction<JSAFE_PrivateKey> {

    final SoftTokenSdtidExporterImpl exporter;

    /**
     * Built once at class load by passing a literal through toKeyChars and then decodeString.
     */
    private static final String message = decodeString(toKeyChars(""));

    SoftTokenSdtidExporterImplClosure(SoftTokenSdtidExporterImpl exporter) {
        this.exporter = exporter;
    }

    @Override
    public JSAFE_PrivateKey run() {
        try {
            // Goes through the exporter's keyStoreAdministration field, so that field must be set
            // before run is called.
            return this.exporter.keyStoreAdministration.getServerPrivateKey();
        } catch (KeyStoreException e) {
            throw new SystemException(message, e);
        }
    }

    /**
     * Returns the characters of text, XORing the first one with 44 only when text has fewer than
     * two characters.
     */
    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 44;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index mod 5 and returns the interned
     * result; for example, index 7 gives 7 % 5 = 2 and so key 38.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 69;
                break;
            case 1:
                key = 54;
                break;
            case 2:
                key = 38;
                break;
            case 3:
                key = 72;
                break;
            default:
                key = 44;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
