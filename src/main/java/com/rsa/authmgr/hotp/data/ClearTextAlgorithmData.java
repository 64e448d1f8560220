package com.rsa.authmgr.hotp.data;

import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

import java.io.Serializable;

@XMLSerializerHiddenProperties(hiddenProperties={"hashAlgorithmString"})
public class ClearTextAlgorithmData extends HashAlgorithmParameters implements Serializable{

	// required for serializable
	private static final long serialVersionUID = -6026440846622790182L;
	
	public static final String HASH_ID_STRING = "ClearText";
	
	/** Default values passed to the base parameters; clear text does no hashing of its own. */
	private static final int DEFAULT_ITERATIONS = 1;
	private static final int DEFAULT_HASH_RESULT_BYTES = 32;

	/**
	 * Default Constructor.
	 */
	public ClearTextAlgorithmData() {
		super(HASH_ID_STRING, "", DEFAULT_ITERATIONS, DEFAULT_HASH_RESULT_BYTES);
	}

	public String getHashAlgorithmString() {
		return HASH_ID_STRING;
	}
}
