/*
 * Wraps a JCE public key for encryption and signature verification, with the provider picked by a
 * non-FIPS flag and the algorithm names, salting and key size coming from arguments or a key-pair
 * definition. Every constructor derives maxLength from the key size. Two constructors parse X.509
 * bytes through init, while one adopts a ready PublicKey. encrypt and the two-argument verify
 * methods each build their own Cipher or Signature, whereas update, reset and the signature-only
 * verify methods share the lazily created signer field. Serialization stores the encoded key after
 * the default fields, and readObject rebuilds it with init.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.VerificationKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.PublicKeyDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class PublicKeyImpl extends AbstractJceKey implements EncryptionKey,
    VerificationKey {

    private static final TraceLog TRACE_LOG = TraceLog
        .getTraceLogger(PublicKeyImpl.class);

    private static final long serialVersionUID = 20050222L;

    /**
     * Maximum buffer size to read from the input stream.
     */
    private static final int BUF_SIZE = 4096;

    /**
     * Transient because writeObject stores it as encoded bytes and readObject regenerates it; the
     * first constructor assigns it directly instead of going through init.
     */
    private transient PublicKey publicKey = null;
    /**
     * Incremental verifier shared by update, reset and the signature-only verify methods; null
     * until one of them needs it and after deserialization.
     */
    private transient Signature signer = null;

    /**
     * Serves both as the Cipher algorithm in encrypt and as the KeyFactory algorithm in init.
     */
    private final String cipherId;
    private final String signatureId;
    private final boolean salted;
    /**
     * Key size in bits; this class reads it only to derive maxLength.
     */
    private final int keySize;
    /**
     * Largest clear text length encrypt accepts, fixed at construction and saved with the default
     * fields.
     */
    private final int maxLength;

    /**
     * Creates a jce public key wrapping an existing JCE public key.
     */
    protected PublicKeyImpl(final CryptoFactory factory, final PublicKey publicKey, final String cipherId,
                            final String signatureId, final boolean salted, final int keySize, final boolean isNonFips,
                            final String defName)
        throws CryptoException {
        // The flag picks which of the factory's two provider names the superclass receives, and
        // every getInstance call below uses the provider held there.
        super(isNonFips ? factory.getNonFipsProviderName() :
            factory.getFipsProviderName());
        this.publicKey = publicKey;
        this.cipherId = cipherId;
        this.signatureId = signatureId;
        this.salted = salted;
        this.keySize = keySize;
        // Example: keySize 2048 gives 2048 / 8 - 11 = 245 bytes, or 245 - 16 = 229 when salted;
        // the 16 matches the amount encrypt adds to the input length when salted.
        if (salted) {
            maxLength = (keySize / 8) - 11 - 16;
        } else {
            maxLength = (keySize / 8) - 11;
        }
        setCryptoDefName(defName);
    }

    protected PublicKeyImpl(final CryptoFactory factory, final byte[] encodedKey,
                            final CryptoDef def)
        throws CryptoException {
        super(def.isNonFips() ? factory.getNonFipsProviderName() : factory
            .getFipsProviderName());
        // def must be a PublicKeyDef or this cast throws ClassCastException; cipher, signature,
        // salting and key size all come from its key-pair definition.
        KeyPairDef pair = ((PublicKeyDef) def).getKeyPairDef();
        cipherId = pair.getCipher();
        signatureId = pair.getSignature();
        salted = pair.isSalted();
        keySize = pair.getKeySize();
        if (salted) {
            maxLength = (keySize / 8) - 11 - 16;
        } else {
            maxLength = (keySize / 8) - 11;
        }
        // init runs only after cipherId is set, because it looks up the KeyFactory by that name.
        init(encodedKey);
        // Joins the key-pair definition name and this definition's name with a slash, so "kp" and
        // "pub" give "kp/pub".
        setCryptoDefName(pair.getDefName() +
            "/" + def.getDefName());
    }

    protected PublicKeyImpl(final CryptoFactory factory, final byte[] encodedKey,
                            final String cipherId, final String signatureId,
                            final boolean salted, final int keySize,
                            final boolean isNonFips, final String defName) throws CryptoException
    {
        super(isNonFips ? factory.getNonFipsProviderName() :
            factory.getFipsProviderName());
        this.cipherId = cipherId;
        this.signatureId = signatureId;
        this.salted = salted;
        this.keySize = keySize;
        if (salted) {
            maxLength = (keySize / 8) - 11 - 16;
        } else {
            maxLength = (keySize / 8) - 11;
        }
        init(encodedKey);
        setCryptoDefName(defName);
    }

    public byte[] getEncodedKey() {
        return publicKey.getEncoded();
    }

    public Key getJceKey() {
        return publicKey;
    }

    public boolean isRotationCapable() {
        return false;
    }

    public byte[] getX509EncodedKey() {
        return publicKey.getEncoded();
    }

    public byte[] encrypt(final byte[] clearText) throws CryptoException {
        // Rejects oversized input before any cipher work; with an unsalted 2048-bit key, 246 bytes
        // fail and 245 pass.
        if (clearText.length > maxLength) {
            throw new
                CryptoException("Cannot encrypt more than " + maxLength);
        }

        byte[] cipherText = null;

        try {
            Cipher cipher = Cipher.getInstance(cipherId, provider);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int clearTextLen = clearText.length;
            // Counting 16 extra bytes when salted sizes the output buffer for the prefix that
            // update feeds in below.
            if (salted)
                clearTextLen += 16;

            int cipherTextLen = cipher.getOutputSize(clearTextLen);
            cipherText = new byte[cipherTextLen];

            int outputLenUpdate = 0;
            // The prefix goes in first through update, and whatever it produces fills the start of
            // cipherText; doFinal then writes after it at outputLenUpdate.
            if (salted) {
                byte[] prefix = getRandomPrefix();
                outputLenUpdate =
                    cipher.update(prefix, 0, prefix.length, cipherText, 0);
            }

            cipher.doFinal(clearText, 0, clearText.length, cipherText,
                outputLenUpdate);
        } catch (GeneralSecurityException gse) {
            String msg = "exception while encrypting";
            TRACE_LOG.log(Level.WARN, msg, gse);
            throw new CryptoException(msg, gse);
        }
        // Returns the whole buffer sized by getOutputSize.
        return cipherText;
    }

    public boolean verify(final byte[] signature, final byte[] dataToSign)
        throws CryptoException {
        // Wrapping the array in a stream lets both overloads share one reading loop.
        ByteArrayInputStream is = new ByteArrayInputStream(dataToSign);

        boolean result = verify(signature, is);
        return result;
    }

    public boolean verify(final byte[] signature, final InputStream stream)
        throws CryptoException {
        try {
            // A new Signature per call keeps this one-shot path independent of the shared signer
            // used by update and verify(signature).
            Signature mySigner = Signature.getInstance(signatureId, provider);
            mySigner.initVerify(publicKey);

            byte[] dataToSign = new byte[BUF_SIZE];

            // Reads up to BUF_SIZE bytes at a time until read returns -1; an empty stream checks
            // the signature against no data.
            for (;;) {
                int numBytesRead = stream.read(dataToSign);
                if (numBytesRead == -1) {
                    break;
                }
                mySigner.update(dataToSign, 0, numBytesRead);
            }
            return mySigner.verify(signature);

        } catch (GeneralSecurityException gse) {
            String msg = "exception while verifying signature";
            TRACE_LOG.log(Level.WARN, msg, gse);
            throw new CryptoException(msg, gse);
        } catch (IOException ioe) {
            String msg = "exception reading from the stream";
            TRACE_LOG.log(Level.WARN, msg, ioe);
            throw new CryptoException(msg, ioe);
        }
    }

    @Override
    public void update(final byte input) throws CryptoException {
        // Creates the shared verifier on first use, so update needs no prior setup.
        if (signer == null) {
            initVerify();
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
            initVerify();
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
            initVerify();
        }

        try {
            signer.update(input, offset, length);
        } catch (SignatureException e) {
            throw new CryptoException("Update failed", e);
        }
    }

    @Override
    public void reset() throws CryptoException {
         // Re-initializing for verification discards the bytes fed so far; when no verifier exists
         // yet there is nothing to discard.
         try {
             if (signer != null) {
                 signer.initVerify(publicKey);
             }
         } catch (InvalidKeyException e) {
             throw new CryptoException("Failed to initialize verifier", e);
         }
    }

    /**
     * Will verify the signature with the data that has been fed into the
     * verifier due to calls to update().
     *
     */
    @Override
    public final boolean verify(final byte[] signature) throws CryptoException {
        if (signer == null) {
            initVerify();
        }

        try {
            return signer.verify(signature);
            // Note: the signer is NOT reinitialized here
        } catch (SignatureException e) {
            throw new CryptoException("Update failed", e);
        }
    }

    /**
     * Will verify the signature with the data that has been fed into the
     * verifier due to calls to update().
     *
     */
    @Override
    public final boolean verify(final byte[] signature, final int offset, final int length) throws CryptoException {
        // Checks only the length bytes of signature starting at offset against the data fed
        // through update.
        if (signer == null) {
            initVerify();
        }

        try {
            return signer.verify(signature, offset, length);
            // Note: the signer is NOT reinitialized here
        } catch (SignatureException e) {
            throw new CryptoException("Update failed", e);
        }
    }

    /**
     * Catches every Exception, so an unknown algorithm, a missing provider or an unusable key all
     * surface as CryptoException.
     */
    private void initVerify() throws CryptoException {
        try {
            signer = Signature.getInstance(signatureId, provider);
            signer.initVerify(publicKey);
        } catch (Exception e) {
            String msg = "exception while initializing verifier";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * Parses X.509-encoded bytes with the KeyFactory named by cipherId, so that name must be a key
     * algorithm the provider supports.
     */
    private void init(final byte[] encodedKey) throws CryptoException {
        try {
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance(cipherId, provider);
            publicKey = keyFactory.generatePublic(pubKeySpec);
        } catch (GeneralSecurityException gse) {
            String msg = "exception initializing";
            TRACE_LOG.log(Level.WARN, msg, gse);
            throw new CryptoException(msg, gse);
        }
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        // Default fields, including maxLength and keySize, come first, then the key as an int
        // length followed by that many encoded bytes.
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
