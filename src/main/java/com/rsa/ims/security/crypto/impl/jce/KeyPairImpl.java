/*
 * Holds an asymmetric key pair as two encoded byte arrays, the public key in X.509 form and the
 * private key in PKCS#8 form. The pair is either generated fresh with RSA key-generation
 * parameters from a key-pair definition, or unpacked from the length-prefixed bytes that
 * getEncodedKey produces. Each encryption, decryption, signing or verification getter builds a new
 * public or private key object from those bytes. It passes along the cipher and signature ids, the
 * salted flag, the FIPS choice and the definition name suffixed with the requested interface name.
 * The factory is transient and is looked up again by definition name after deserialization.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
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
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.spec.RSAKeyGenParameterSpec;

public class KeyPairImpl extends AbstractJceKey implements KeyPair
{

    private final static TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(KeyPairImpl.class);

    /**
     * Width of each length prefix in the encoded form; DataOutputStream.writeInt always writes
     * exactly 4 bytes, big-endian.
     */
    private static final int LEN_SIZE = 4;

    private static final long serialVersionUID = 20050222L;

    /**
     * Not serialized; readObject restores it, and the key getters pass it to every public or
     * private key they build.
     */
    private transient CryptoFactory myFactory = null;

    private final byte[] x509;

    private final byte[] pkcs8;

    private final String cipherId;

    private final String signatureId;

    private final boolean salted;
    
    private final boolean isNonFips;
    
    private final int keySize;

    protected KeyPairImpl(CryptoFactory factory, CryptoDef def)
            throws CryptoException
    {
        // The FIPS flag picks which provider name the superclass holds; the generator below uses
        // that provider and the inherited random source.
        super((def.isNonFips()) ? factory.getNonFipsProviderName()
                				: factory.getFipsProviderName());
        this.myFactory = factory;
        this.isNonFips = def.isNonFips();

        try
        {
            // A definition of another type fails here with ClassCastException, which the
            // GeneralSecurityException handler does not catch.
            KeyPairDef myDef = (KeyPairDef) def;
            cipherId = myDef.getCipher();
            signatureId = myDef.getSignature();
            salted = myDef.isSalted();
            keySize = myDef.getKeySize();

            KeyPairGenerator keyGen = KeyPairGenerator
                    .getInstance(cipherId, provider);
            // RSA parameters are used whatever cipherId names: the key size in bits and the public
            // exponent both come from the definition.
            RSAKeyGenParameterSpec rsaKeyGenParamSpec = new RSAKeyGenParameterSpec(
                    keySize, BigInteger.valueOf(myDef.getPublicExponent()));
            keyGen.initialize(rsaKeyGenParamSpec, this.random);
            java.security.KeyPair keyPair = keyGen.genKeyPair();

            x509 = keyPair.getPublic().getEncoded();
            pkcs8 = keyPair.getPrivate().getEncoded();

        }
        catch (GeneralSecurityException gse)
        {
            String msg = "failed to initialize";
            TRACE_LOG.log(Level.ERROR, msg, gse);
            throw new CryptoException(msg, gse);
        }

        // Only reached after generation succeeds, so a failed constructor never names a key.
        setCryptoDefName(def.getDefName());
    }

    protected KeyPairImpl(CryptoFactory factory, byte[] encodedKey,
            CryptoDef def) throws CryptoException
    {
        super((def.isNonFips()) ? factory.getNonFipsProviderName()
                				: factory.getFipsProviderName());
        this.myFactory = factory;
        this.isNonFips = def.isNonFips();

        ByteArrayInputStream bais = new ByteArrayInputStream(encodedKey);
        DataInputStream dis = new DataInputStream(bais);
        try
        {
            // Expected layout: 4-byte X.509 length, X.509 bytes, 4-byte PKCS#8 length, PKCS#8
            // bytes, mirroring getEncodedKey.
            int x509Len = dis.readInt();
            x509 = new byte[x509Len];
            dis.read(x509);

            int pkcs8Len = dis.readInt();
            pkcs8 = new byte[pkcs8Len];
            dis.read(pkcs8);
        }
        catch (IOException e)
        {
            String msg = "failed to unpack encoded key pair";
            TRACE_LOG.log(Level.ERROR, msg, e);
            throw new CryptoException(msg, e);
        }

        // The encoded bytes carry only key material, so cipher, signature, salting and key size
        // come from the definition passed in.
        KeyPairDef myDef = (KeyPairDef) def;
        cipherId = myDef.getCipher();
        signatureId = myDef.getSignature();
        salted = myDef.isSalted();
        keySize = myDef.getKeySize();
        
        setCryptoDefName(def.getDefName());
    }

    public DecryptionKey getDecryptionKey() throws CryptoException
    {
        return getPrivateKey(DecryptionKey.class);
    }

    public byte[] getEncodedKey()
    {
        // Sized exactly: with a 294-byte public key and a 1218-byte private key, the buffer holds
        // 4 + 294 + 4 + 1218 = 1520 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(LEN_SIZE
                + x509.length + LEN_SIZE + pkcs8.length);
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            dos.writeInt(x509.length);
            dos.write(x509);

            dos.writeInt(pkcs8.length);
            dos.write(pkcs8);

            dos.flush();
            return baos.toByteArray();
        }
        catch (IOException e)
        {
            TRACE_LOG.log(Level.ERROR, "failed to pack encoded key pair", e);
            // Writing to an in-memory stream should not fail, and the method declares no checked
            // exception, so a failure becomes an Error.
            throw new Error("failed to pack encoded key pair");
        }
        finally
        {
            try
            {
                dos.close();
            }
            catch (IOException e)
            {
                TRACE_LOG.log(Level.ERROR, "failed to close resources", e);
            }
        }
    }

    public EncryptionKey getEncryptionKey() throws CryptoException
    {
        return getPublicKey(EncryptionKey.class);
    }

    public Key getJceKey()
    {
        // A pair has two keys, so there is no single JCE key to return.
        throw new UnsupportedOperationException(
                "can not convert RSAKeyPair to java.security.Key");
    }

    public boolean isRotationCapable()
    {
        return true;
    }

    public SigningKey getSigningKey() throws CryptoException
    {
        return getPrivateKey(SigningKey.class);
    }

    public VerificationKey getVerificationKey() throws CryptoException
    {
        return getPublicKey(VerificationKey.class);
    }

    private PrivateKeyImpl getPrivateKey(Class<?> keyType)
            throws CryptoException
    {
        // Each call builds a new key object from the PKCS#8 bytes; nothing is cached. A definition
        // named "d" yields the name "d/com.rsa.ims.security.crypto.DecryptionKey".
        PrivateKeyImpl rsaPrivateKey = new PrivateKeyImpl(myFactory, pkcs8,
                cipherId, signatureId, salted, isNonFips, getCryptoDefName()
                        + "/" + keyType.getName());
        return rsaPrivateKey;
    }

    private PublicKeyImpl getPublicKey(Class<?> keyType) throws CryptoException
    {
        // Unlike the private key, the public key also receives the key size.
        PublicKeyImpl rsaPublicKey = new PublicKeyImpl(myFactory, x509,
                cipherId, signatureId, salted, keySize, isNonFips, getCryptoDefName()
                        + "/" + keyType.getName());
        return rsaPublicKey;
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException
    {
        // Restores the serialized fields first; the definition name used for the factory lookup
        // must already be available.
        in.defaultReadObject();

        try
        {
            // the factory is transient, so look it up again by definition name
            this.myFactory = (CryptoFactory) com.rsa.ims.security.crypto.CryptoFactory
                    .getInstance()
                    .getCryptoFactory(getCryptoDefName());
        }
        catch (CryptoException e)
        {
            // readObject may only throw IOException or ClassNotFoundException as checked
            // exceptions, so the lookup failure is wrapped as the cause.
            IOException ex = new IOException("Unexpected exception");
            ex.initCause(e);
            throw ex;
        }
    }

}
