package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.PBEKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.PBEKeyDef;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based key; ciphertext layout is the 8-byte salt followed by the cipher output, whose
 * plaintext starts with a random prefix that decrypt strips.
 */
public class PBEKeyImpl extends AbstractJceKey implements PBEKey
{
    private static final long serialVersionUID = 20050222L;

    private static final int SALT_LEN = 8;

    /**
     * The secret key generated from the password.
     */
    private SecretKey pbeKey = null;
    
    /**
     * The iteration count to use in the PBE operations.
     */
    private int iterationCount;

    /**
     * The symmetric cipher to use.
     */
    private String algId = null;
    
    /**
     * The salt to use.
     */
    private byte[] salt = null;

    /**
     * Constructor.
     * @param cryptoFactory the reference to the JCEProvider
     * @param password the password
     * @param def the PBE key definition
     * @throws CryptoException thrown in case of failure
     */
    protected PBEKeyImpl( CryptoFactory cryptoFactory, char[] password, CryptoDef def)
    throws CryptoException
    {
        this( cryptoFactory, password, ((PBEKeyDef)def).getNumIterations(),
            ((PBEKeyDef)def).getAlgorithm());

        setCryptoDefName(def.getDefName());
    }

    /**
     * Constructor.
     * @param cryptoFactory the reference to the JCEProvider
     * @param key the byte array containing the raw key octets
     * @param def the PBE key definition
     * @throws CryptoException thrown in case of failure
     */
    protected PBEKeyImpl( CryptoFactory cryptoFactory, byte[] key, CryptoDef def)
    throws CryptoException
    {
        // The bytes are decoded with the platform default charset, matching getEncodedKey, which
        // also uses it; data moved between platforms with other defaults may not round-trip.
        this(cryptoFactory,(new String(key)).toCharArray(),
            ((PBEKeyDef)def).getNumIterations(),((PBEKeyDef)def).getAlgorithm());

        setCryptoDefName(def.getDefName());
    }

    /**
     * Constructor.
     * @param cryptoFactory the reference to the JCEProvider
     * @param password the password
     * @param numIterations the iteration count
     * @param algorithm the PBE algorithm identifier
     * @throws CryptoException thrown in case of failure
     */
    protected PBEKeyImpl(CryptoFactory cryptoFactory, char[] password, int numIterations,
                         String algorithm)
    throws CryptoException
    {
        super(cryptoFactory);
        
        this.algId                  = algorithm;
        this.iterationCount = numIterations;
        
        // Checked after the fields are set but before any key derivation; an empty password is
        // refused as an argument error, not a CryptoException.
        if ( password == null || password.length == 0)
        {
            throw new IllegalArgumentException("password can not be null or zero"
                + " length");
        }

        try
        {
            PBEKeySpec spec = new PBEKeySpec(password);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(this.algId, provider);
            pbeKey = skf.generateSecret(spec);
            // Generate the salt
            salt = new byte[SALT_LEN];
            // One salt per key object, reused by every encrypt until setSalt replaces it.
            this.random.nextBytes(salt);
        }
        catch (GeneralSecurityException e)
        {
            String msg = "exception initializing PBEKeyImpl";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     *
     * @return a read-only buffer containing the encoded password octets.
     */
    public byte[] getEncodedKey()
    {
        return (new String(getPassword()).getBytes());
    }

    /**
     *
     * @return this PBEKey as a java.security.Key
     */
    public java.security.Key getJceKey()
    {
        return (pbeKey);
    }

    /**
     *
     * @return the password.
     */
    public char[] getPassword()
    {
        char[] password = null;

        try
        {
            SecretKeyFactory skf = SecretKeyFactory.getInstance(this.algId, provider);
            // The password is recovered from the key through the factory rather than kept as a
            // field.
            PBEKeySpec spec = (PBEKeySpec)skf.getKeySpec(pbeKey, PBEKeySpec.class);
            password = spec.getPassword();
        }
        catch (GeneralSecurityException e)
        {
            debug.log(Level.ERROR, "unexpected exception", e);
            throw new Error("unexpected exception", e);
        }
        return (password);
    }

    /**
     *
     * @return <code>false</code> always
     */
    public boolean isRotationCapable()
    {
        return (false);
    }

    /**
     *
     * @param salt the input salt to use in the encrypt operation.
     */
    public void setSalt(byte[] salt)
    {
        // encrypt copies SALT_LEN bytes from this array, so a salt shorter than 8 bytes makes
        // encryption fail there.
        this.salt = salt;
    }


    /**
     *
     * @param data data from which the salt is to be extracted.
     * @return the extracted salt.
     * @throws CryptoException thrown when the data is not valid cipher text
     */
    public byte[] getSalt(byte[] data) throws CryptoException
    {
        validateCipherText(data);

        byte[] localSalt = new byte[SALT_LEN];
        // The salt is the first 8 bytes of the ciphertext, as written by encrypt.
        System.arraycopy(data, 0, localSalt, 0, SALT_LEN);

        return localSalt;
    }

    /**
     *
     * @param data read-only buffer that contains encrypted data
     * @return a read-only buffer containing decrypted data.
     * @throws CryptoException thrown when decryption fails
     */
    public byte[] decrypt(byte[] data) throws CryptoException
    {
        validateCipherText(data);

        try
        {
            // Get the salt from cipher text input.
            Cipher cipher = Cipher.getInstance(this.algId, provider);
            PBEParameterSpec spec = new PBEParameterSpec(getSalt(data),
                this.iterationCount);

            // do the actual decryption
            cipher.init(Cipher.DECRYPT_MODE, pbeKey, spec, this.random);
            // Output is sized for everything after the salt; outLen gives the part actually
            // filled, e.g. 40 bytes of ciphertext after the salt decrypt to at most 40 bytes.
            byte[] output = new byte[cipher.getOutputSize(data.length
                        - SALT_LEN)];
            int outLen = cipher.doFinal(data, SALT_LEN, data.length - SALT_LEN,
                    output, 0);
            // Removes the random prefix that encrypt placed ahead of the clear text.
            return (stripRandomPrefix(output, outLen));
        }
        catch (GeneralSecurityException e)
        {
            String msg = "exception while decrypting";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     *
     * @param clearText read-only buffer that contains the clear text
     * @return a read-only buffer containing encrypted data.
     * @throws CryptoException thrown when encryption fails
     */
    public byte[] encrypt(byte[] clearText) throws CryptoException
    {
        if (clearText == null)
            throw new CryptoException("clear text is invalid; it can not be null");

        try
        {
            // The salt is stored in clear ahead of the ciphertext so decrypt can rebuild the same
            // parameters.
            PBEParameterSpec spec = new PBEParameterSpec(salt, this.iterationCount);
            Cipher cipher = Cipher.getInstance(this.algId, provider);
            cipher.init(Cipher.ENCRYPT_MODE, pbeKey, spec, this.random);

            byte[] randomPrefix = this.getRandomPrefix();
            // SALT_LEN places for the salt
            byte[] output = new byte[cipher.getOutputSize(clearText.length
                        + randomPrefix.length) + SALT_LEN];

            // copy the salt to be used into the output array
            System.arraycopy(salt, 0, output, 0, SALT_LEN);
            // The random prefix is fed first so it precedes the clear text inside one cipher
            // stream; doFinal writes after whatever update produced.
            int outLen = cipher.update(randomPrefix, 0, randomPrefix.length,
                    output, SALT_LEN);
            cipher.doFinal(clearText, 0, clearText.length, output,
                    (outLen + SALT_LEN));

            return (output);
        }
        catch (GeneralSecurityException e)
        {
            String msg = "exception while encrypting";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     *
     * @param data the input data to validate
     * @throws CryptoException thrown when the data is null or not longer than the salt
     */
    private  void validateCipherText(byte[] data)
    throws CryptoException
    {
        // check for null
        // check that the data is longer than the salt

        if ((data == null) || (data.length <= 8))
        {
            throw new CryptoException("cipher text is invalid; it is expected to "
                + "be at least 8 bytes");
        }
    }
}
