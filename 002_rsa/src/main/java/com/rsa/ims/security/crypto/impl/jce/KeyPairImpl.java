/*
 * Holds an RSA key pair for the crypto factory, either newly generated by a JCE KeyPairGenerator
 * or rebuilt from a packed byte form. The packed form is a 4-byte length and the X.509 public-key
 * bytes, then a 4-byte length and the PKCS#8 private-key bytes. getEncodedKey writes this form and
 * the byte-array constructor reads it back. The key getters wrap one half of the pair in a
 * PublicKeyImpl or PrivateKeyImpl, using the live keyPair when one exists and the stored encodings
 * otherwise. They pass on the cipher, signature, salt flag and key size taken from the definition.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.crypto.SigningKey;
import com.rsa.ims.security.crypto.VerificationKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.spec.RSAKeyGenParameterSpec;

public class KeyPairImpl extends AbstractJceKey implements KeyPair
{
    /**
     * Bytes taken by each writeInt length prefix; used only to size the output buffer in
     * getEncodedKey.
     */
    private static final int LEN_SIZE = 4;

    private static final long serialVersionUID = 20050222L;

    private CryptoFactory myFactory = null;
    /**
     * Set only by the generating constructor; when it is null, the x509 and pkcs8 encodings are
     * the only source of key material.
     */
    private java.security.KeyPair keyPair =null;
    private byte[] x509 = null;
    private byte[] pkcs8 = null;

    private String cipherId;
    private String signatureId;
    private boolean salted;
    private int keySize;

    /** Constructor.
     * @param cryptoFactory the reference to the JCEProvider
     * @param def the key pair definition
     * @throws CryptoException thrown in case of failure
     */
    protected KeyPairImpl(CryptoFactory cryptoFactory, CryptoDef def)
    throws CryptoException
    {
        super(cryptoFactory);

        this.myFactory = cryptoFactory;

        try
        {
            KeyPairDef defObj = (KeyPairDef)def;

            cipherId = defObj.getCipher();
            signatureId = defObj.getSignature();
            salted = defObj.isSalted();
            keySize = defObj.getKeySize();

            // The generator is looked up by the definition's cipher identifier and the factory's
            // provider, so that provider must support it as a key pair algorithm.
            KeyPairGenerator keygen = KeyPairGenerator.getInstance(cipherId, provider);

            // keySize is the modulus length in bits, and the public exponent comes from the
            // definition.
            RSAKeyGenParameterSpec spec
                = new RSAKeyGenParameterSpec(keySize, 
                                             BigInteger.valueOf(defObj.getPublicExponent()));

            // Uses the random source inherited from AbstractJceKey, so generated pairs draw on the
            // same generator as the other keys.
            keygen.initialize(spec, this.random);
            this.keyPair = keygen.genKeyPair();
        }
        catch (GeneralSecurityException e)
        {
            String msg = "failed to initialize";
            debug.log(Level.ERROR, msg, e);
            throw new CryptoException(msg, e);
        }

        // Reached only if generation succeeded, because any GeneralSecurityException is rethrown
        // above.
        setCryptoDefName(def.getDefName());
    }

    /**
     *
     * @param cryptoFactory the reference to the JCEProvider
     * @param key the byte array containing the raw key octets
     * @param def the key pair definition
     * @throws CryptoException thrown when the key pair cannot be unpacked
     */
    protected KeyPairImpl(CryptoFactory cryptoFactory, byte[] key, CryptoDef def)
    throws CryptoException
    {
        super (cryptoFactory);

        this.myFactory = cryptoFactory;

        // Expects the layout written by getEncodedKey; each length prefix is a big-endian int read
        // before its bytes.
        ByteArrayInputStream bais = new ByteArrayInputStream(key);
        DataInputStream dis = new DataInputStream(bais);

        try
        {
            // A prefix of 00 00 01 26, for example, allocates a 294-byte array for the public key.
            this.x509 = new byte[dis.readInt()];
            dis.read(this.x509);
            this.pkcs8 = new byte[dis.readInt()];
            dis.read(this.pkcs8);
        }
        catch (IOException e)
        {
            String msg = "failed to unpack encoded key pair";
            debug.log(Level.ERROR, msg, e);
            throw new CryptoException(msg, e);
        }

        // keyPair stays null on this path, so every later getter builds its key from the unpacked
        // encodings.
        KeyPairDef defObj = (KeyPairDef)def;

        cipherId = defObj.getCipher();
        signatureId = defObj.getSignature();
        salted = defObj.isSalted();
        keySize = defObj.getKeySize();

        setCryptoDefName(def.getDefName());
    }

    /**
     *
     * @return the private key as a decryption key
     */
    public DecryptionKey getDecryptionKey() throws CryptoException
    {
        return ((DecryptionKey)getPrivateKey(DecryptionKey.class));
    }

    /**
     *
     * @return a read-only buffer that contains the encoded key octets.
     */
    public byte[] getEncodedKey()
    {
        // Refreshes the encodings from the live pair so the output matches the generated keys.
        if (keyPair != null)
        {
            this.x509 = this.keyPair.getPublic().getEncoded();
            this.pkcs8 = this.keyPair.getPrivate().getEncoded();
        }

        // Presized exactly, for example a 294-byte public and a 1218-byte private encoding give 4
        // + 294 + 4 + 1218 = 1520 bytes.
        ByteArrayOutputStream baos
            = new ByteArrayOutputStream(
                LEN_SIZE + this.x509.length + LEN_SIZE + this.pkcs8.length
            );
        DataOutputStream dos = new DataOutputStream(baos);

        try
        {
            dos.writeInt(this.x509.length);
            dos.write(this.x509);
            dos.writeInt(this.pkcs8.length);
            dos.write(this.pkcs8);
            dos.flush();
            return(baos.toByteArray());
        }
        catch (IOException e)
        {
            String msg = "failed to pack encoded key pair";
            debug.log(Level.ERROR, msg, e);
            // The method declares no checked exception, so a write failure surfaces as an Error.
            throw new Error(msg);
        }
        finally
        {
            try
            {
                dos.close();
            }
            catch (IOException e)
            {
                debug.log(Level.ERROR, "failed to close resources", e);
            }
        }
    }

    /**
     *
     * @return the public key as an encryption key
     */
    public EncryptionKey getEncryptionKey() throws CryptoException
    {
        return ((EncryptionKey)getPublicKey(EncryptionKey.class));
    }

    /**
     * Always throws, a key pair has no single JCE key.
     */
    public java.security.Key getJceKey()
    {
        // A pair holds two keys, so callers must use one of the typed getters instead.
        throw new UnsupportedOperationException("can not convert "
            + "RSAKeyPair to java.security.Key");
    }

    /**
     *
     * @return <code>true</code> always
     */
    public boolean isRotationCapable()
    {
        return (true);
    }

    /**
     *
     * @return the private key as a signing key
     */
    public SigningKey getSigningKey() throws CryptoException
    {
        return ((SigningKey)getPrivateKey(SigningKey.class));
    }

    /**
     *
     * @return the public key as a verification key
     */
    public VerificationKey getVerificationKey() throws CryptoException
    {
        return ((VerificationKey)getPublicKey(VerificationKey.class));
    }

    /**
     *
     * @param c the key interface, used in the crypto element name
     * @return the private key of this pair
     */
    private PrivateKeyImpl getPrivateKey(Class c) throws CryptoException
    {
        // The element name appends the interface class name to the definition name, e.g. "rsa"
        // with DecryptionKey gives "rsa/com.rsa.ims.security.crypto.DecryptionKey", so the signing
        // and decryption views of one pair get distinct names.
        PrivateKeyImpl jceKey;

        if (this.keyPair != null)
        {
            jceKey = new PrivateKeyImpl (
                this.myFactory,
                this.keyPair.getPrivate(),
                this.cipherId,
                this.signatureId,
                this.salted,
                this.getCryptoDefName() + "/" + c.getName()
            );
        }
        else
        {
            // Rebuilt from the PKCS#8 bytes on each call, so each call returns a new wrapper.
            jceKey = new PrivateKeyImpl (
                this.myFactory,
                this.pkcs8,
                this.cipherId,
                this.signatureId,
                this.salted,
                this.getCryptoDefName() + "/" + c.getName()
            );
        }

        return (jceKey);
    }

    /**
     *
     * @param c the key interface, used in the crypto element name
     * @return the public key of this pair
     */
    private PublicKeyImpl getPublicKey(Class c) throws CryptoException
    {
        PublicKeyImpl jceKey;

        if (this.keyPair != null)
        {
            // Unlike the private key, the public key wrapper also receives keySize.
            jceKey = new PublicKeyImpl (
                this.myFactory,
                this.keyPair.getPublic(),
                this.cipherId,
                this.signatureId,
                this.salted,
		this.keySize,
                this.getCryptoDefName() + "/" + c.getName()
            );
        }
        else
        {
            // Built from the X.509 encoding when the pair was unpacked rather than generated.
            jceKey = new PublicKeyImpl (
                this.myFactory,
                this.x509,
                this.cipherId,
                this.signatureId,
                this.salted,
		this.keySize,
                this.getCryptoDefName() + "/" + c.getName()
            );
        }

        return (jceKey);
    }
}
