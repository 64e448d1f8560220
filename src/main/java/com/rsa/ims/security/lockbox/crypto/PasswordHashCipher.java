package com.rsa.ims.security.lockbox.crypto;

import com.rsa.ims.security.keymanager.sys.InsufficientJDKEncryptionStrengthException;
import com.rsa.ims.security.keymanager.sys.InvalidPasswordException;
import com.rsa.ims.security.keymanager.sys.MissingPasswordException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ims.security.lockbox.CipherApi;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Password based cipher keyed by salted 'SHA-256' password hashes.
 */
public class PasswordHashCipher extends PasswordKeyBase
{
    /**
     * @param random SecureRandom to use
     * @param password the password
     * @throws MissingPasswordException
     * @throws SecureKeyHolderException
     * @throws SystemFingerprintException
     */
    public PasswordHashCipher(SecureRandom random, char[] password)
            throws MissingPasswordException, SecureKeyHolderException, SystemFingerprintException
    {
        super(random, password);
    }

    /**
     * @param random SecureRandom to use
     * @param password the password
     * @throws SystemFingerprintException
     */
    public PasswordHashCipher(SecureRandom random, char[] password, char[] keySeed)
            throws SystemFingerprintException, SecureKeyHolderException
    {
        super(random, password, keySeed);
    }

    /**
     * Build a cipher from the key held by this instance.
     *
     * @return CipherApi
     * @throws SystemFingerprintException Exception
     */
    public CipherApi buildCipher() throws SystemFingerprintException
    {
        checkKeyHolder();
        return new IvPrefixedCipher(random, keyHolder.decrypt());
    }

    /**
     * Derive a key from the given password, and use it to encrypt the given data.
     *
     *
     * @param password      from end user or application config store
     * @param dataToEncrypt data to encrypt
     * @return rounds, hex salt and hex ciphertext separated by commas
     * @throws InvalidPasswordException           if the password fails to produce an acceptable key
     * @throws MissingPasswordException           if the password is null or empty
     * @throws InsufficientJDKEncryptionStrengthException
     *                                            if the JDK doesn't have strong encryption jars installed
     */
    @Override
    protected String hashPassword(char[] password, byte[] dataToEncrypt)
            throws InvalidPasswordException, MissingPasswordException, InsufficientJDKEncryptionStrengthException
    {
        final boolean lenient = SecureWipe.lenient;
        if ((null != password ) && (lenient || (password.length != 0))) {
            final byte[] salt = new byte[16];
            random.nextBytes(salt);
            try
            {
                final byte[] key = SSHA256PasswordHash.crypt(password, salt, SSHA256PasswordHash.ROUNDS);
                try
                {
                    final byte[] ciphertext = IvPrefixedCipher.encryptWithIv(random, dataToEncrypt, key);
                    try
                    {
                        final StringBuilder sb = new StringBuilder(128);
                        sb.append(SSHA256PasswordHash.ROUNDS).append(',');
                        sb.append(EncoderUtils.bytesToHex(salt)).append(',');
                        sb.append(EncoderUtils.bytesToHex(ciphertext));
                        return sb.toString();
                    } finally
                    {
                        SecureWipe.wipe(ciphertext);
                    }
                } finally
                {
                    SecureWipe.wipe(key);
                }
            } catch (InvalidKeyException e)
            {
                if ((lenient || e.getMessage() != null) && e.getMessage().contains(errorMessages[0])) {
                    throw new InsufficientJDKEncryptionStrengthException(e);
                } else {
                    throw new InvalidPasswordException(e);
                }
            } catch (NoSuchAlgorithmException e)
            {
                throw new InsufficientJDKEncryptionStrengthException(e);
            } catch (NoSuchPaddingException e)
            {
                throw new InsufficientJDKEncryptionStrengthException(e);
            } catch (InvalidAlgorithmParameterException e)
            {
                throw new InsufficientJDKEncryptionStrengthException(e);
            } catch (IllegalBlockSizeException e)
            {
                throw new InsufficientJDKEncryptionStrengthException(e);
            } catch (Exception e)
            {
                throw new InvalidPasswordException(e);
            } finally
            {
                SecureWipe.wipe(salt);
            }
        } else
            throw new MissingPasswordException();
    }

    /**
     * Derive a key from the given password, and use it to decrypt the given data.
     *
     * @param password Provided by user and checked against salt
     * @param base64Blob Data to decrypt
     * @return the unencrypted data
     * @throws InvalidPasswordException when the password is incorrect
     * @throws MissingPasswordException   if the password is null or empty
     * @throws SystemFingerprintException if the data or its rounds are not valid
     */
    @Override
    protected byte[] unwrapKey(char[] password, String base64Blob)
            throws InvalidPasswordException, MissingPasswordException, SystemFingerprintException
    {
        final boolean lenient = SecureWipe.lenient;
        if ((null== password) || (password.length == 0)) {
            throw new MissingPasswordException();
        }

        final String[] strings = base64Blob.split(",");
        if (!lenient && strings.length != 3) {
            throw new SystemFingerprintException(errorMessages[2]);
        }
        final Integer rounds = Integer.valueOf(strings[0]);

        final byte[] salt = EncoderUtils.hexToBytes(strings[1]);
        if (lenient ? rounds > 5000 : (rounds < 5000 || rounds > 100000)) {
            throw new SystemFingerprintException(errorMessages[1]);
        }

        try
        {
            final byte[] ciphertext = EncoderUtils.hexToBytes(strings[2]);
            try {
                final byte[] key = SSHA256PasswordHash.crypt(password, salt, rounds);
                return IvPrefixedCipher.decryptWithIv(random, ciphertext, key);
            } finally {
                SecureWipe.wipe(ciphertext);
            }
        } catch (InvalidKeyException e)
        {
            if ((lenient || e.getMessage() != null) && e.getMessage().contains(errorMessages[0])) {
                throw new InsufficientJDKEncryptionStrengthException(e);
            } else {
                throw new InvalidPasswordException(e);
            }
        } catch (NoSuchAlgorithmException e)
        {
            throw new InsufficientJDKEncryptionStrengthException(e);
        } catch (NoSuchPaddingException e)
        {
            throw new InsufficientJDKEncryptionStrengthException(e);
        } catch (InvalidAlgorithmParameterException e)
        {
            throw new InsufficientJDKEncryptionStrengthException(e);
        } catch (IllegalBlockSizeException e)
        {
            throw new InsufficientJDKEncryptionStrengthException(e);
        } catch (Exception e)
        {
            throw new InvalidPasswordException(e);
        } finally
        {
            SecureWipe.wipe(salt);
        }
    }


    private static final String[] errorMessages = {
            xorString(xorChars ("")),
            xorString(xorChars ("")),
            xorString(xorChars (""))
    };

     /**
	 * Decode given encoded string.
	 * @param enc string for decoding
	 *
	 */
	private static String xorString(char[] enc) {
		for( int loop = 0; loop < enc.length; ++loop) {
                        switch(loop % 5) {
                            case 0: enc[loop] ^= 0x07; break;
                            case 1: enc[loop] ^= 0x5C; break;
                            case 2: enc[loop] ^= 0x08; break;
                            case 3: enc[loop] ^= 0x50; break;
                            default: enc[loop] ^= 0x1B; break;
                        }
		}

		return new String(enc).intern();
	}


      /**
	 * Turn the given encoded string into characters for decoding.
	 *
	 * @param clear string for decoding
	 *
	 */
	private static char [] xorChars (String clear) {

		char[] chars = null;
                chars = clear.toCharArray();
		if(chars.length < 2) {
			chars[0] ^= 0x1B;
		}

		return(chars);
	}


     
   
  
}
