package com.rsa.ims.logging.tamper;

/**
 * Interface to supply key material for log entries.
 *
 */
public interface KeySupplier
{
	/**
	 * This is the key definition name for the data enciphering key.
	 */
	final static String DATA_ENCIPHERMENT_KEY_DEF = "com.rsa.ims.security.crypto.DataEnciphermentKey";
	final static String CONFIG_KEY = "com.ims.configuration";

	/**
	 * Digest and HMAC share the SHA-256 family, so changing one alone gives mismatched key sizes.
	 */
	final static String MD_ALGO = "SHA-256";
	final static String HMAC_ALGO = "HmacSHA256";

	/**
	 * Retrieve all of the key material from an entry to perform digital signature.
	 *
	 * @param seed Seed data for the signing key
	 * @param serial Serial number of the entry
	 * @return Key material used to sign the entry.
	 */
	KeyMaterial get(byte[] seed, long serial);
}
