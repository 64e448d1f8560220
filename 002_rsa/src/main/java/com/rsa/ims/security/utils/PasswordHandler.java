/*
 * Builds and checks password hashes of the form "{alg}" followed by the Base64 of the digest, with
 * any salt bytes appended after the digest. hashPassword looks up a crypto template for the
 * algorithm, gets a digest from CryptoFactory and, for SSHA256, feeds the salt in before the
 * password. hashAndCompare takes the stored value apart, rehashes the candidate with the stored
 * algorithm and salt, and compares the two encoded strings. setRandomNumberGenerator must be
 * called before an SSHA256 hash is made without a salt.
 */
package com.rsa.ims.security.utils;

import com.rsa.common.SystemException;
import com.rsa.ims.common.Base64;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.MessageDigest;
import com.rsa.ims.security.keymanager.KeyManager;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * PasswordHandler is a utility to hash passwords.
 * The hashed value has the form &quot;{alg}encodedpassword&quot;
 * where alg is the algorithm used to hash the password, and
 * encodedpassword is the digest contents as a base64 string. If the algorithm
 * is SSHA256, a 5 byte salt (randomly generated when none is given) is fed
 * into the digest before the password and appended to the digest contents
 * before encoding.
 */
public class PasswordHandler  {
	public static final String KEY_NAME = "IMSPasswordAuthenticationMethod.hashkey";
	public static final String SHA1_DIGEST = "SHA1";
	public static final String SHA256_DIGEST = "SHA256";
	public static final String SALTED_SHA256_DIGEST = "SSHA256";
	public static final String MD5_DIGEST = "MD5";
	public static final String AES_ENCRYPTION = "AES";
	public static final String SHA1_HMAC = "SHA1_HMAC";
	public static final String MD5_HMAC = "MD5_HMAC";

	/**
	 * Maps an algorithm name to a crypto template class name. Only SHA1, SHA256 and SSHA256 are
	 * entered, so isAlgorithmSupported is false for the other constants. SSHA256 shares the SHA256
	 * template.
	 */
	private static HashMap<String, String> algorithmTemplateMap = new HashMap<String, String>();

	private static final int SALT_SIZE = 5;
	
	private SecureRandom randomNumberGenerator;
	
	static {
		algorithmTemplateMap.put(SHA1_DIGEST, "com.rsa.ims.security.crypto.PasswordMessageDigest");
		algorithmTemplateMap.put(SHA256_DIGEST, "com.rsa.ims.security.crypto.PasswordMessageDigest1");
		algorithmTemplateMap.put(SALTED_SHA256_DIGEST, "com.rsa.ims.security.crypto.PasswordMessageDigest1");
	}
	
	
	
	public HashedPassword getAlgorithmAndPassword(final String hashedPassword) {
		return HashedPassword.strip(hashedPassword);
	}
	
	public boolean isAlgorithmSupported(String algorithm) {
		return algorithmTemplateMap.containsKey(algorithm);
	}
	
	public String getCryptoTemplate(String algorithm) {
		return algorithmTemplateMap.get(algorithm);
	}
	
	public void setRandomNumberGenerator(SecureRandom randomNumberGenerator) {
		this.randomNumberGenerator = randomNumberGenerator;
	}
	
	public String decryptPassword(String password) {
		throw new UnsupportedOperationException("Decrypt not yet implemented");
	}
	public String encryptPassword(String password) {
		throw new UnsupportedOperationException("Encrypt not yet implemented");
	}
	
	/**
	 * The whole string is compared, including the prefix and the appended salt, so a match needs
	 * the algorithm name, the digest and the salt to agree.
	 */
	public boolean hashAndCompare(String password, String encodedSignature, KeyManager manager) {
		HashedPassword pwd = getAlgorithmAndPassword(encodedSignature);
		String newHashedPwd = hashPassword(password, pwd.getSalt(), pwd.getAlgorithm(), manager);
		Charset utf8 = Charset.forName("UTF-8");
		return java.security.MessageDigest.isEqual(newHashedPwd.getBytes(utf8), encodedSignature.getBytes(utf8));
	}
	 
	public String hashPassword(String password, byte[] salt, String algorithm, KeyManager manager) {

		String useAlgorithm = algorithm;
		// The table lookup uses the unsalted name, while algorithm keeps "SSHA256" for the salt
		// step and the output prefix.
		if (algorithm.equals(SALTED_SHA256_DIGEST)) {
			useAlgorithm = SHA256_DIGEST;
		}
	
		byte[] digestByteArray = null;
		try {
			String cryptoTemplate = getCryptoTemplate(useAlgorithm);
			MessageDigest messageDigest = CryptoFactory.getInstance().getMessageDigest(cryptoTemplate);

			// The salt goes into the digest only for SSHA256. For other algorithms, a non-null
			// salt is still appended to the output below but does not change the digest.
			if (algorithm.equals(SALTED_SHA256_DIGEST)) {
				if (salt == null) {
					// If no generator has been set, this fails with a null dereference, which the
					// catch below turns into a SystemException.
					salt = generateSalt();
				}
				
				messageDigest.update(salt);
			}
			// The password bytes use the platform default charset.
			digestByteArray = messageDigest.digest(password.getBytes());

		} catch (Exception e) {
			throw new SystemException("Problem occurred while attempting to hash password", e);
		}
		StringBuffer buf = new StringBuffer("{").append(algorithm).append("}");
		// A null salt encodes the digest alone. Otherwise the bytes are digest then salt, for
		// example 32 + 5 = 37 bytes for SSHA256.
		if (salt == null) {
			buf.append(Base64.encode(digestByteArray));
		}  else {
			byte[] saltedDigestByteArray = new byte[digestByteArray.length + salt.length];
			System.arraycopy(digestByteArray, 0, saltedDigestByteArray, 0, digestByteArray.length);
			System.arraycopy(salt, 0, saltedDigestByteArray,	digestByteArray.length,	salt.length);
			buf.append(Base64.encode(saltedDigestByteArray));
		}
		return buf.toString();
	}
	
	private byte[] generateSalt() {
		byte[] saltBytes = new byte[SALT_SIZE];
		randomNumberGenerator.nextBytes(saltBytes);
		return saltBytes;
	}
	
}
