/*
 * Signs a file with the private half of a key pair looked up from the key manager and writes the
 * Base64 signature to a ".sig" file next to it; verify reads that file back and compares. Call
 * setKeyManager and then init, or call setKeyPair, before signing or verifying.
 */
package com.rsa.ims.archive;

import com.rsa.ims.common.Base64;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.utils.KeyUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Arrays;

/**
 * Helper class used to sign a log file.
 * 
 */
public class LogFileSignature {

	/** The signing key bind name */
	public static final String	KEY_BIND_NAME			= "ims:archive:signing:key";

	/** The spring id for this class */
	public static final String	SPRING_ID				= "LogFileSignature";

	/** The suffix to add to newly generated signatures */
	public static final String	SIGNATURE_SUFFIX		= ".sig";

	private KeyManager			keyManager;
	private KeyPair				keyPair;

	/**
	 * Sets the key manager.
	 */
	public void setKeyManager(KeyManager keyManager) {
		this.keyManager = keyManager;
	}

	/** Post construct once properties are set */
	public void init() throws CryptoException {
		// Loads the key pair bound under KEY_BIND_NAME through the injected key manager, so
		// setKeyManager must come first.
		keyPair = (KeyPair) KeyUtils.cast2CryptoKey(KeyManagerUtils.getKey(KEY_BIND_NAME, null,
				keyManager, KeyPair.class.getName()));
	}

	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}

	/**
	 * Signs the whole file content as a stream; any old signature file is deleted and replaced.
	 */
	public void sign(final File file) throws IOException, CryptoException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));

		try {
			String signature = Base64.encode(keyPair.getSigningKey().sign(in));
			File sigFile = new File(file.getCanonicalPath() + SIGNATURE_SUFFIX);
			if (sigFile.exists()) {
				sigFile.delete();
			}
			Writer writer = new FileWriter(sigFile);

			try {
				writer.write(signature);
			} finally {
				writer.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Returns false when no signature file exists. Otherwise it decodes the first line of that
	 * file and compares it byte for byte with a signature computed again over the current file
	 * content.
	 */
	public boolean verify(final File file) throws IOException, CryptoException {
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(file.getCanonicalPath() + SIGNATURE_SUFFIX));
		} catch (FileNotFoundException e) {
			// Promote to a boolean return for verification
			return false;
		}

		try {
			byte[] signature = Base64.decode(reader.readLine());

			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				byte[] checksum = keyPair.getSigningKey().sign(in);
				return Arrays.equals(signature, checksum);
			} finally {
				in.close();
			}
		} finally {
			reader.close();
		}
	}
}
