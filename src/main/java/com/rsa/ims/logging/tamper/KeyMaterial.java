package com.rsa.ims.logging.tamper;

import javax.crypto.Mac;

/**
 * Container to provide all the key material for a specific signing key.
 *
 */
public class KeyMaterial
{
	/**
	 * The MAC provider and raw key together produce the signature for one serial number.
	 */
	public Mac hmac;		// Message authentication code provider.
	public byte[] key;		// Key material.
	public long serial;		// Serial number.
}
