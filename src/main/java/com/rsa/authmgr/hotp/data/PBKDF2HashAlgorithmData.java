package com.rsa.authmgr.hotp.data;

import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

@XMLSerializerHiddenProperties(hiddenProperties={"hashAlgorithmString"})
public class PBKDF2HashAlgorithmData extends HashAlgorithmParameters {

	// required for serializable
	private static final long serialVersionUID = -6026440846622790182L;

	public static final String HASH_ID_STRING = "";

	private static final int DEFAULT_ITERATIONS = 4096;
	private static final int DEFAULT_HASH_RESULT_BYTES = 32;

	/**
	 * Default Constructor, uses an empty salt and the default iterations.
	 */
	public PBKDF2HashAlgorithmData() {
		super(HASH_ID_STRING, new String(""), DEFAULT_ITERATIONS, DEFAULT_HASH_RESULT_BYTES);
	}

	/**
	 * Creates the parameters with the given salt and iteration count.
	 */
	public PBKDF2HashAlgorithmData(byte[] salt, int iterations) {
		super(HASH_ID_STRING, salt, iterations, DEFAULT_HASH_RESULT_BYTES);
	}

	/**
	 * Creates the parameters with the given salt and the default iterations.
	 */
	public PBKDF2HashAlgorithmData(byte[] salt) {
		this(salt, DEFAULT_ITERATIONS);
	}

	/**
	 * Creates the parameters with the given salt text and the default iterations.
	 */
	public PBKDF2HashAlgorithmData(String salt) {
		this(salt.getBytes());
	}

	public String getHashAlgorithmString() {
		return HASH_ID_STRING;
	}
}
