package com.rsa.authmgr.internal.admin.exportimport.security;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.EncryptionKey;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Data encryption for the export package.
 */
public interface ExportDataEncrypter {
	
	/**
	 * Constructs Encryption sub-system and wraps the user provided output stream.
	 * 
	 * @param encrypterOs 				The output stream to write the encrypted output to.
	 * @param exportKey					Key used to encrypt data
	 * @throws CryptoException			Cryptographic error
	 * @throws IOException				IO error
	 * @throws IllegalArgumentException Illegal argument to method
	 * @throws IllegalStateException	Illegal state of object
	 */
	OutputStream init(OutputStream encrypterOs, EncryptionKey exportKey) throws CryptoException, IOException, IllegalArgumentException, IllegalStateException;

	/**
	 * Close or clean up.
	 */
	void finish();

}
