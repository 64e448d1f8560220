package com.rsa.authmgr.internal.admin.exportimport.security;

import com.rsa.authmgr.internal.admin.exportimport.DataPackageFormatException;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.EncryptionKey;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decryption of the import package.
 */
public interface ImportDataDecrypter {
	
	/**
	 * Initializes decryption of the given input stream.
	 * 
	 * @param is The input package stream.
	 * @param isEncrypted Whether the underlying stream is encrypted.
	 * 
	 * @return the decrypted input stream
	 * @throws IOException			IO error
	 * @throws CryptoException      Cryptographic error 
	 */
	InputStream init(InputStream is, boolean isEncrypted, DecryptionKey decryptionKey, EncryptionKey signVerificationKey) 
			throws IOException, CryptoException, DataPackageFormatException, IllegalStateException, IllegalArgumentException;
	
	/**
	 * End the decrypter and release its resources.
	 */
	void finish() throws IOException;

}
