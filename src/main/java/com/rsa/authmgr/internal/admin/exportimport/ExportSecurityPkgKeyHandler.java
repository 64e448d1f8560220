/*
 * Declares the key operations behind the export security package: getting encryption and
 * decryption keys, getting the encryption key as encoded bytes, and building an encryption key
 * from encoded bytes.
 */
package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.EncryptionKey;

public interface ExportSecurityPkgKeyHandler {
    public static final String BEAN_NAME = "ExportSecurityPkgKeyHandler";

    EncryptionKey getEncryptionKey() throws CryptoException;
    
    DecryptionKey getDecryptionKey() throws CryptoException;
    
    byte[] getEncodedEncryptionKey() throws CryptoException;
    
    /**
     * 
     * @param encodedBytes
     * @return
     * @throws CryptoException
     */
    EncryptionKey constructEncryptionKey(final byte[] encodedBytes) throws CryptoException;

}
