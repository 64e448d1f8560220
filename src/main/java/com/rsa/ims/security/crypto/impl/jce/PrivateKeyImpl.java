/*
 * Wraps a JCE private key for decryption and signing, using a provider picked by a non-FIPS flag
 * and algorithm names taken either from arguments or from a key-pair definition. Two constructors
 * rebuild the key from PKCS#8 bytes through init, while the third adopts a ready PrivateKey. The
 * one-shot decrypt and sign calls each obtain a fresh Cipher or Signature. The update, reset and
 * no-argument sign methods instead share the lazily created signer field, so they form a sequence
 * of updates followed by a sign. Serialization writes the encoded key after the default fields,
 * and readObject rebuilds it with init.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.SigningKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.PrivateKeyDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class PrivateKeyImpl extends AbstractJceKey implements DecryptionKey,
    SigningKey {
    private static final TraceLog TRACE_LOG = TraceLog
        .getTraceLogger(PrivateKeyImpl.class);

    private static final long serialVersionUID = 20050222L;

    /**
     * Maximum buffer size to read from the input stream.
     */
    private static final int BUF_SIZE = 4096;

    /**
     * Transient because writeObject stores it as encoded bytes and readObject regenerates it; the
     * third constructor sets it directly instead of going through init.
     */
    private transient PrivateKey privateKey = null;
    /**
     * Incremental signer shared by update, reset and the buffer-less sign methods; it is null
     * until one of them needs it, and null again after deserialization since it is transient.
     */
    private transient Signature signer = null;

    /**
     * Serves both as the Cipher algorithm in decrypt and as the KeyFactory algorithm init uses to
     * parse the encoded key.
     */
    private final String cipherId;
    private final String signatureId;
    /**
     * When true, decrypt hands the recovered bytes to stripRandomPrefix instead of only trimming
     * them.
     */
    private final boolean salted;

    /**
     * Creates a jce private key from a PKCS#8 encoded key.
     */
    protected PrivateKeyImpl(final CryptoFactory factory, final byte[] encodedKey,
                             final String cipherId, final String signatureId,
                             final boolean salted, final boolean isNonFips, final String defName)
        throws CryptoException {
        // The flag picks which of the factory's two provider names the superclass receives, and
        // every getInstance call below uses the provider held there.
        super(isNonFips ? factory.getNonFipsProviderName() :
            factory.getFipsProviderName());
        this.cipherId = cipherId;
        this.signatureId = signatureId;
        this.salted = salted;
        // init must run after cipherId is assigned, because it looks up the KeyFactory by that
        // name.
        init(encodedKey);
        setCryptoDefName(defName);
    }

    protected PrivateKeyImpl(final CryptoFactory factory, final byte[] encodedKey,
                             final CryptoDef def)
        throws CryptoException {
    	
    	super(def.isNonFips() ? factory.getNonFipsProviderName() : factory
            .getFipsProviderName());
        // def must be a PrivateKeyDef or this cast throws ClassCastException; cipher, signature
        // and salting all come from its key-pair definition.
        KeyPairDef pair = ((PrivateKeyDef) def).getKeyPairDef();
        cipherId = pair.getCipher();
        signatureId = pair.getSignature();
        salted = pair.isSalted();
        init(encodedKey);
        // Joins the key-pair definition name and this definition's name with a slash, so names
        // "kp" and "priv" give "kp/priv".
        setCryptoDefName(((PrivateKeyDef) def).getKeyPairDef().getDefName() +
            "/" + def.getDefName());
    }

    /**
     * Creates a jce private key wrapping an existing JCE private key.
     */
    protected PrivateKeyImpl(final CryptoFactory factory, final PrivateKey privateKey, final String cipherId,
                             final String signatureId, final boolean salted, final boolean isNonFips,
                             final String defName)
        throws CryptoException {

        super(isNonFips ? factory.getNonFipsProviderName() :
            factory.getFipsProviderName());
        // No init call here, so the given key is used as is and its encoding is only fetched when
        // getEncodedKey or serialization asks for it.
        this.privateKey = privateKey;
        this.cipherId = cipherId;
        this.signatureId = signatureId;
        this.salted = salted;
        setCryptoDefName(defName);
    }

    public byte[] getEncodedKey() {
        return privateKey.getEncoded();
    }

    public Key getJceKey() {
        return privateKey;
    }

    public byte[] getPKCS8EncodedKey() {
        return privateKey.getEncoded();
    }

    public boolean isRotationCapable() {
        return false;
    }

    public byte[] decrypt(final byte[] cipherText) throws CryptoException {
        byte[] recoveredText = null;

        try {
            Cipher cipher = Cipher.getInstance(cipherId, provider);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // getOutputSize gives an upper bound, so the buffer may be longer than the plaintext;
            // doFinal returns the real length.
            recoveredText = new byte[cipher.getOutputSize(cipherText.length)];
            int recoveredLen = cipher.doFinal(cipherText, 0, cipherText.length,
                recoveredText, 0);
            // Both branches cut the result down to recoveredLen, e.g. a 256-byte buffer holding 40
            // recovered bytes becomes 40 bytes; the salted branch passes buffer and length to
            // stripRandomPrefix instead of copying.
            if (salted) {
                recoveredText = stripRandomPrefix(recoveredText, recoveredLen);
            } else {
                recoveredText = java.util.Arrays.copyOf(recoveredText, recoveredLen);
            }
        } catch (GeneralSecurityException gse) {
            String msg = "exception while encrypting";
            TRACE_LOG.log(Level.WARN, msg, gse);
            throw new CryptoException(msg, gse);
        }

        return recoveredText;
    }

    public byte[] sign(final byte[] dataToSign) throws CryptoException {
        // Wrapping the array in a stream lets both overloads share one reading loop.
        ByteArrayInputStream is = new ByteArrayInputStream(dataToSign);

        byte[] signature = sign(is);
        return signature;
    }

    public byte[] sign(final InputStream stream) throws CryptoException {
        byte[] signature = null;
        try {
            // A new Signature per call keeps this one-shot path independent of the shared signer
            // used by update and sign().
            Signature mySigner = Signature.getInstance(signatureId, provider);
            mySigner.initSign(privateKey);

            byte[] dataToSign = new byte[BUF_SIZE];

            // Reads up to BUF_SIZE bytes at a time until read returns -1; an empty stream yields a
            // signature over no data.
            for (;;) {
                int numBytesRead = stream.read(dataToSign);
                if (numBytesRead == -1) {
                    break;
                }
                mySigner.update(dataToSign, 0, numBytesRead);
            }
            signature = mySigner.sign();

        } catch (GeneralSecurityException gse) {
            String msg = "exception while signing";
            TRACE_LOG.log(Level.WARN, msg, gse);
            throw new CryptoException(msg, gse);
        } catch (IOException ioe) {
            String msg = "exception reading from the stream";
            TRACE_LOG.log(Level.WARN, msg, ioe);
            throw new CryptoException(msg, ioe);
        }
        return signature;
    }

    @Override
    public void update(final byte input) throws CryptoException {
         // Creates the shared signer on first use, so update needs no prior setup.
         if (signer == null) {
             initSign();
         }

         try {
             signer.update(input);
         } catch (SignatureException e) {
             throw new CryptoException("Update failed", e);
         }
    }

    @Override
    public void update(final byte[] input) throws CryptoException {
         if (signer == null) {
             initSign();
         }

         try {
             signer.update(input);
         } catch (SignatureException e) {
             throw new CryptoException("Update failed", e);
         }
    }

    @Override
    public void update(final byte[] input, final int offset, final int length) throws CryptoException {
         if (signer == null) {
             initSign();
         }

         try {
             signer.update(input, offset, length);
         } catch (SignatureException e) {
             throw new CryptoException("Update failed", e);
         }
    }

    @Override
    public void reset() throws CryptoException {
         // Re-initializing discards the bytes fed so far; when no signer exists yet there is
         // nothing to discard.
         try {
             if (signer != null) {
               signer.initSign(privateKey);
             }
         } catch (InvalidKeyException e) {
             throw new CryptoException("Failed to initialize signer", e);
         }
    }

    @Override
    public byte[] sign() throws CryptoException {
        if (signer == null) {
             initSign();
         }

         try {
             byte[] res = signer.sign();
             // Re-arms the signer with the key so the next update starts a new message.
             signer.initSign(privateKey);
             return res;
         } catch (InvalidKeyException e) {
             throw new CryptoException("Failed to initialize signer", e);
         } catch (SignatureException e) {
             throw new CryptoException("Sign failed",  e);
         }
    }

    @Override
    public int sign(byte[] outbuf, int offset, int len) throws CryptoException {
        if (signer == null) {
             initSign();
         }

         try {
             // Writes the signature into outbuf starting at offset and returns its length, then
             // re-arms the signer as sign() does.
             int res = signer.sign(outbuf, offset, len);
             signer.initSign(privateKey);
             return res;
         } catch (InvalidKeyException e) {
             throw new CryptoException("Failed to initialize signer", e);
         } catch (SignatureException e) {
             throw new CryptoException("Sign failed",  e);
         }

    }
    /**
     * Catches every Exception, so an unknown algorithm, a missing provider or an unusable key all
     * surface as CryptoException.
     */
    private void initSign() throws CryptoException {
        try {
            signer = Signature.getInstance(signatureId, provider);
            signer.initSign(privateKey);
        } catch (Exception e) {
            String msg = "exception initializing";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }        
    }

    /**
     * Parses PKCS#8 bytes with the KeyFactory named by cipherId, so that name must be a key
     * algorithm the provider supports.
     */
    private void init(final byte[] encodedKey) throws CryptoException {
        try {
            PKCS8EncodedKeySpec privateKeySpec =
                new PKCS8EncodedKeySpec(encodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance(cipherId, provider);
            privateKey = keyFactory.generatePrivate(privateKeySpec);
        } catch (GeneralSecurityException gse) {
            String msg = "exception initializing";
            TRACE_LOG.log(Level.WARN, msg, gse);
            throw new CryptoException(msg, gse);
        }
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        // Default fields come first, then the key as an int length followed by that many encoded
        // bytes.
        out.defaultWriteObject();
        byte[] encodedKey = getEncodedKey();
        out.writeInt(encodedKey.length);
        out.write(encodedKey);
    }

    private void readObject(final ObjectInputStream in) throws IOException,
        ClassNotFoundException {
        // Reads in the same order writeObject wrote; defaultReadObject must restore cipherId
        // before init uses it.
        in.defaultReadObject();

        int size = in.readInt();
        byte[] encodedKey = new byte[size];
        in.readFully(encodedKey);

        try {
            init(encodedKey);
        } catch (CryptoException e) {
            // readObject may only throw IOException, so the CryptoException is attached as its
            // cause.
            IOException ex = new IOException("Unexpected exception");
            ex.initCause(e);
            throw ex;
        }
    }
}
