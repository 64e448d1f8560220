package com.rsa.ims.security.crypto.spi;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.crypto.Key;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.crypto.MessageDigest;
import com.rsa.ims.security.crypto.PBEKey;
import com.rsa.ims.security.crypto.PrivateKey;
import com.rsa.ims.security.crypto.PublicKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.CryptoProviderDef;
import com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef;
import com.rsa.ims.security.crypto.config.HMACKeyDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.MessageDigestDef;
import com.rsa.ims.security.crypto.config.PBEKeyDef;
import com.rsa.ims.security.crypto.config.PrivateKeyDef;
import com.rsa.ims.security.crypto.config.PublicKeyDef;
import com.rsa.ims.security.crypto.config.SecureRandomDef;

import java.security.SecureRandom;

/**
 * a service provider interface to construct cryptography classes.
 * 
 */
public interface CryptoFactorySpi {

	/**
	 * size of seed used for SecureRandom
	 */
	public static final int SEED_LENGTH = 256;

	/**
	 * constructs a DataEnciphermentKey object using the raw key data from the
	 * provided byte array and any additional data from
	 * DataEnciphermentKeyDef.
	 * 
	 * @param encodedKey byte array containing the encoded key data
	 * @param def a DataEnciphermentKeyDef describing parameters for the Data
	 *            Encipherment Key including the DefName.
	 * @return a DataEnciphermentKey object
	 * @exception CryptoException
	 * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructKey(byte[],
	 *      com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public DataEnciphermentKey constructDataEnciphermentKey(byte[] encodedKey,
			DataEnciphermentKeyDef def) throws CryptoException;

	/**
	 * constructs a HMACKey object using the raw key data from the provided byte
	 * array and any additional metadata from HMACKeyDef.
	 * 
	 * @param encodedKey byte array containing the encoded key data
	 * @param def a HMACKeyDef describing parameters for the HMAC Key including
	 *            the DefName.
	 * @return a HMACKey object
	 * @exception CryptoException
	 * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructKey(byte[],
	 *      com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public HMACKey constructHMACKey(byte[] encodedKey, HMACKeyDef def)
			throws CryptoException;

	/**
	 * constructs a Key object using an encoded key and CryptoDef. This method
	 * will return an Object of type com.rsa.ims.security.crypto.PublicKey or
	 * com.rsa.ims.security.crypto.PrivateKey depending on the type of key.
	 * 
	 * @param encodedKey byte array containing the encoded key data.
	 * @param def the CryptoDef associated with this key
	 * @return a Key object. It will be either type PublicKey or PrivateKey.
	 * @exception CryptoException
	 */
	public Key constructKey(byte[] encodedKey, CryptoDef def)
			throws CryptoException;

	/**
	 * constructs a PBEKey object using the raw key data from the provided byte
	 * array and any additional data from PBEKeyDef.
	 * 
	 * @param encodedKey byte array containing the encoded key data
	 * @param def a PBEKeyDef describing parameters for the PBE Key including
	 *            the DefName.
	 * @return a PBEKey object
	 * @exception CryptoException
	 * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructKey(byte[],
	 *      com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public PBEKey constructPbeKey(byte[] encodedKey, PBEKeyDef def)
			throws CryptoException;

	/**
	 * constructs a PrivateKey object using the raw key data from the provided
	 * byte array and any additional data from PrivateKeyDef.
	 * 
	 * @param encodedKey byte array containing the encoded key data
	 * @param def a PrivateKeyDef describing parameters for the Private Key
	 *            including the DefName.
	 * @return a PrivateKey object
	 * @exception CryptoException
	 * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructKey(byte[],
	 *      com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public PrivateKey constructPrivateKey(byte[] encodedKey, PrivateKeyDef def)
			throws CryptoException;

	/**
	 * constructs a PublicKey object using the raw key data from the provided
	 * byte array and any additional data from PublicKeyDef.
	 * 
	 * @param encodedKey byte array containing the encoded key data
	 * @param def a PublicKeyDef describing parameters for the Public Key
	 *            including the DefName.
	 * @return a PublicKey object
	 * @exception CryptoException
	 * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructKey(byte[],
	 *      com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public PublicKey constructPublicKey(byte[] encodedKey, PublicKeyDef def)
			throws CryptoException;

	/**
	 * destroy any cyrpto related resources in use by this class.
	 */
	public void destroy();

	/**
	 * generates a DataEnciphermentKey object.
	 * 
	 * @param def a DataEnciphermentKeyDef describing parameters for the Data
	 *            Encipherment Key including the DefName.
	 * @return a DataEnciphermentKey object
	 * @exception CryptoException
	 * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#generateKey(com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public DataEnciphermentKey generateDataEnciphermentKey(
			DataEnciphermentKeyDef def) throws CryptoException;

	/**
	 * generates a HMACKey object.
	 * 
	 * @param def a HMACKeyDef describing parameters for the HMAC Key including
	 *            the DefName.
	 * @return a HMACKey object
	 * @exception CryptoException
	 * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#generateKey(com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public HMACKey generateHmacKey(HMACKeyDef def) throws CryptoException;

	/**
	 * generates a Key object using the CryptoDef. This method will return an
	 * Object of type com.rsa.ims.security.crypto.Key.
	 * 
	 * @param def the CryptoDef associated with this key
	 * @return a Key.
	 * @exception CryptoException
	 */
	public Key generateKey(CryptoDef def) throws CryptoException;

	/**
	 * generates a KeyPair object and returns the associated PublicKey and
	 * PrivateKey.
	 * 
	 * @param def a KeyPairDef describing parameters for the KeyPair including
	 *            the DefName.
	 * @return a KeyPair object
	 * @exception CryptoException
	 */
	public KeyPair generateKeyPair(KeyPairDef def) throws CryptoException;

	/**
	 * generates a PBEKey object based on the given password.
	 * 
	 * @param password the input password to be used to generate the PBE Key.
	 * @param def a PBEKeyDef describing parameters for the PBE Key including
	 *            the DefName.
	 * @return a PBEKey object
	 * @exception CryptoException
	 * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#generateKey(com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public PBEKey generatePbeKey(char[] password, PBEKeyDef def)
			throws CryptoException;

	/**
	 * constructs a MessageDigest object using the MessageDigestDef.
	 * 
	 * @param def a MessageDigestDef containing any parameters needed to
	 *            construct a MessageDigest.
	 * @return a MessageDigest object.
	 * @throws CryptoException if a MessageDigest cannot be constructed.
	 */
	public MessageDigest getMessageDigest(MessageDigestDef def)
			throws CryptoException;

	/**
	 * sets the provider definition. This method provides a CryptoFactorySpi
	 * implementation a reference to its configuration.
	 * 
	 * @param pDef CryptoProviderDef
	 */
	public void setProviderDef(CryptoProviderDef pDef);

	/**
	 * Returns a SecureRandom number generator that will be used throughout the
	 * CryptoProvider.
	 * 
	 * @param def a SecureRandomDef describing the configuration of the
	 *            SecureRandom object.
	 * @return a SecureRandom
	 * @throws CryptoException
	 */
	public SecureRandom getSecureRandom(SecureRandomDef def)
			throws CryptoException;
}
