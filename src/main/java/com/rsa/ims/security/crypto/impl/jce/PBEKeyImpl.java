/*
 * Provides password-based symmetric encryption. A password is turned into a JCE SecretKey by
 * SecretKeyFactory for the configured algorithm and provider, and a Cipher is run with a
 * PBEParameterSpec of salt and iteration count. Ciphertext is the 8-byte salt followed by the
 * cipher output for a random prefix plus the clear text. Decryption reads the salt back from the
 * front and passes the decrypted bytes to stripRandomPrefix. A salt drawn at construction is
 * reused by every encryption until setSalt replaces it; setSalt(null) makes each encryption draw
 * its own. The encoded key is the password itself as UTF-8, recovered from the secret key.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.PBEKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.PBEKeyDef;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PBEKeyImpl extends AbstractJceKey implements PBEKey
{

    private static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(PBEKeyImpl.class);

    private static final long serialVersionUID = 20050222L;

    /**
     * Salt size in bytes, both in the PBE parameters and as the ciphertext header.
     */
    private static final int SALT_LEN = 8;

    /**
     * Holds the password-derived key; getPassword extracts the password back out of it.
     */
    private SecretKey pbeKey = null;

    private final int iterationCount;

    private String algId = null;

    /**
     * When null, encrypt draws a fresh salt for each call.
     */
    private byte[] salt = null;

    protected PBEKeyImpl(CryptoFactory factory, char[] password, CryptoDef def)
            throws CryptoException
    {

        // Delegates to the main constructor, then records the definition name.
        this(factory, password, ((PBEKeyDef) def).getNumIterations(),
                ((PBEKeyDef) def).getAlgorithm(), def.isNonFips());

        setCryptoDefName(def.getDefName());
    }

    protected PBEKeyImpl(CryptoFactory factory, byte[] encodedKey, CryptoDef def)
            throws CryptoException
    {

        // The encoded key is the UTF-8 password from getEncodedKey; decodePassword is static
        // because it runs before the superclass constructor.
        this(factory, decodePassword(encodedKey), ((PBEKeyDef) def)
                .getNumIterations(), ((PBEKeyDef) def).getAlgorithm(), 
                def.isNonFips());

        setCryptoDefName(def.getDefName());
    }

    protected PBEKeyImpl(CryptoFactory factory, char[] password,
            int numHashIterations, String algorithmId, boolean isNonFips)
            throws CryptoException
    {
        super((isNonFips) ? factory.getNonFipsProviderName()
                					: factory.getFipsProviderName());
        this.algId = algorithmId;
        this.iterationCount = numHashIterations;

        // Rejected with an unchecked exception; a zero-length encoded key ends up here too.
        if ((password == null) || (password.length == 0))
        {
            throw new IllegalArgumentException(
                    "password can not be null or zero length");
        }

        try
        {
            // The key spec carries only the password; salt and iteration count are supplied at
            // each cipher init, so one key serves any salt.
            KeySpec keySpec = new PBEKeySpec(password);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(
                    this.algId, this.provider);
            this.pbeKey = secretKeyFactory.generateSecret(keySpec);
            // Default salt, drawn once here and reused by every encrypt until setSalt changes it.
            this.salt = new byte[SALT_LEN];
            this.random.nextBytes(this.salt);
        }
        catch (GeneralSecurityException gse)
        {
            String msg = "exception initializing PBEKeyImpl";
            TRACE_LOG.log(Level.WARN, msg, gse);
            throw new CryptoException(msg, gse);
        }
    }

    private static char[] decodePassword(byte[] encodedKey)
    {
        try
        {
            // Every Java platform must support UTF-8, so the handler below should not run.
            return new String(encodedKey, "UTF-8").toCharArray();
        }
        catch (UnsupportedEncodingException e)
        {
            throw new Error("UTF-8 encoding should always be supported");
        }
    }

    public byte[] getEncodedKey()
    {
        try
        {
            // Round-trips with decodePassword in the encoded-key constructor.
            return new String(getPassword()).getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new Error("UTF-8 encoding should always be supported");
        }
    }

    public Key getJceKey()
    {
        return this.pbeKey;
    }

    public char[] getPassword()
    {
        try
        {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(
                    this.algId, this.provider);
            // Reverses generateSecret to recover the password characters; the method declares no
            // checked exception, so failures become an Error.
            PBEKeySpec keySpec = (PBEKeySpec) secretKeyFactory.getKeySpec(
                    this.pbeKey, PBEKeySpec.class);
            return keySpec.getPassword();
        }
        catch (GeneralSecurityException gse)
        {
            TRACE_LOG.log(Level.ERROR, "unexpected exception", gse);
            throw new Error("unexpected exception", gse);
        }
    }

    public boolean isRotationCapable()
    {
        return false;
    }

    public void setSalt(byte[] salt)
    {
        // Null is accepted and switches encrypt to per-call salts; a non-null salt must be exactly
        // 8 bytes and is stored without copying.
        if ((salt != null) && (salt.length != SALT_LEN))
        {
            throw new IllegalArgumentException("salt length must be "
                    + SALT_LEN);
        }

        this.salt = salt;
    }

    public byte[] getSalt(byte[] cipherText) throws CryptoException
    {
        validateCipherText(cipherText);
        byte[] mySalt = new byte[SALT_LEN];
        // The salt is the first 8 bytes of the ciphertext.
        System.arraycopy(cipherText, 0, mySalt, 0, SALT_LEN);
        return mySalt;

    }

    public byte[] decrypt(byte[] cipherText) throws CryptoException
    {
        validateCipherText(cipherText);

        try
        {
            Cipher cipher = Cipher.getInstance(this.algId, this.provider);
            AlgorithmParameterSpec algParamSpec = new PBEParameterSpec(
                    getSalt(cipherText), this.iterationCount);
            cipher.init(Cipher.DECRYPT_MODE, this.pbeKey, algParamSpec,
                    this.random);
            // getOutputSize gives an upper bound; the length actually written comes back from
            // doFinal and is passed on, so unused bytes are not treated as data.
            int recoveredTextLen = cipher.getOutputSize(cipherText.length
                    - SALT_LEN);
            byte[] recoveredText = new byte[recoveredTextLen];
            recoveredTextLen = cipher.doFinal(cipherText, SALT_LEN,
                    cipherText.length - SALT_LEN, recoveredText, 0);
            recoveredText = stripRandomPrefix(recoveredText, recoveredTextLen);
            return recoveredText;
        }
        catch (GeneralSecurityException gse)
        {
            String msg = "exception while decrypting";

            TRACE_LOG.log(Level.WARN, msg, gse);

            throw new CryptoException(msg, gse);
        }
    }

    public byte[] encrypt(byte[] clearText) throws CryptoException
    {
        if (clearText == null)
        {
            throw new CryptoException(
                    "clear text is invalid; it can not be null");
        }

        try
        {
            byte[] mySalt;
            // When a fixed salt is set, every encryption uses it; otherwise a fresh 8 bytes are
            // drawn for this call.
            if (this.salt != null)
            {
                mySalt = this.salt;
            }
            else
            {
                mySalt = new byte[SALT_LEN];
                this.random.nextBytes(mySalt);
            }
            AlgorithmParameterSpec algParamSpec = new PBEParameterSpec(mySalt,
                    this.iterationCount);
            Cipher cipher = Cipher.getInstance(this.algId, this.provider);
            cipher.init(Cipher.ENCRYPT_MODE, this.pbeKey, algParamSpec,
                    this.random);
            byte[] prefix = getRandomPrefix();

            // Sized for the prefix plus the clear text, plus 8 salt bytes. If the prefix were 16
            // bytes, the text 5 bytes and the cipher padded to 8-byte blocks, getOutputSize(21)
            // gives 24 and the array 32.
            int cipherTextLen = cipher.getOutputSize(clearText.length
                    + prefix.length);
            byte[] cipherText = new byte[cipherTextLen + SALT_LEN];

            // The salt goes in the header so decrypt can rebuild the same parameters.
            System.arraycopy(mySalt, 0, cipherText, 0, SALT_LEN);

            // update may hold back a partial block, so doFinal continues at the offset that update
            // actually reached.
            int outputLenUpdate = cipher.update(prefix, 0, prefix.length,
                    cipherText, SALT_LEN);

            cipher.doFinal(clearText, 0, clearText.length,
                    cipherText, SALT_LEN + outputLenUpdate);

            return cipherText;
        }
        catch (GeneralSecurityException gse)
        {
            String msg = "exception while encrypting";

            TRACE_LOG.log(Level.WARN, msg, gse);

            throw new CryptoException(msg, gse);
        }
    }

    private void validateCipherText(byte[] cipherText) throws CryptoException
    {
        // Needs more than 8 bytes, the salt plus at least one byte of cipher output; null fails
        // the same way.
        if ((cipherText == null) || (cipherText.length <= SALT_LEN))
        {
            throw new CryptoException(
                    "cipher text is invalid; it is expected to be "
                            + "at least "
                            + SALT_LEN + " bytes");
        }
    }

}
