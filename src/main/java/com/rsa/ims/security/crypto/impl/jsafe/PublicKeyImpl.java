/*
 * Wraps a public key supplied as RSAPublicKeyBER data in a JSAFE key object. It uses that key to
 * encrypt short messages and to check signatures, either in one call over an array or stream, or
 * piecewise through update and verify. Both constructors copy the cipher, signature, salt,
 * non-FIPS and key-size settings, derive the plaintext limit, then call init to load the key. Each
 * JSAFE object is built in the FIPS140 context when CryptoFactory reports FIPS mode, and with the
 * plain Java provider otherwise. The piecewise verifier is created on the first update and kept in
 * a transient field, so a deserialized key starts without one. Serialization writes the encoded
 * key after the default fields and rebuilds the JSAFE key on read.
 */
package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.VerificationKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.PublicKeyDef;
import com.rsa.jsafe.JSAFE_AsymmetricCipher;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_Signature;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;

/**
 * Piecewise verification keeps its progress in signer, so interleaved update calls from two users
 * of one instance feed the same running verification.
 */
public final class PublicKeyImpl extends AbstractJsafeKey implements
                EncryptionKey, VerificationKey {

        private static final TraceLog TRACE_LOG = TraceLog
                        .getTraceLogger(PublicKeyImpl.class);

        /**
         * Changing this value stops earlier serialized keys from being read back, as usual for
         * Java serialization.
         */
        private static final long serialVersionUID = 20050222L;

        /**
         * Chunk size for reading the stream in verify(byte[], InputStream); it only sets how many
         * bytes each verifyUpdate call receives, not what is verified.
         */
        private static final int BUF_SIZE = 4096;

        // RSA instance parts
        private transient JSAFE_PublicKey  publicKey = null;

        // verification part
        private transient JSAFE_Signature  signer   = null;

        /**
         * Reused one-element buffer so update(byte) does not allocate per byte; created lazily,
         * and again after deserialization because it is transient.
         */
        private transient byte[]           oneByte = null;

        // encryption parts
        private final String               cipherId;

        /**
         * Algorithm name passed to JSAFE_Signature.getInstance in getSigner.
         */
        private final String               signatureId;

        /**
         * When true, encrypt puts a random prefix before the plaintext and the limit in maxLength
         * shrinks by 16 bytes.
         */
        private final boolean              salted;

        /**
         * Passed to CryptoFactory.getFIPSContext to choose the context whenever FIPS mode is on.
         */
        private final boolean              isNonFips;

        /**
         * Key size in bits; used here only to derive maxLength.
         */
        private final int                  keySize;

        /**
         * Largest clearText length encrypt accepts: keySize/8 - 11, less 16 more when salted; for
         * 2048 bits that is 245, or 229 salted. A small key size can make it zero or negative, and
         * encrypt then refuses every non-empty input.
         */
        private final int                  maxLength;

        public boolean isRotationCapable() {
                return true;
        }

        /**
         * Reads every setting from the key pair definition behind the PublicKeyDef, so def must be
         * a PublicKeyDef or the cast throws ClassCastException. The definition name becomes the
         * pair name and the def name joined by a slash, for example pairName/keyName.
         */
        protected PublicKeyImpl(byte[] encodedKey, CryptoDef def)
                        throws CryptoException {
                super();
                KeyPairDef pair = ((PublicKeyDef) def).getKeyPairDef();
                this.cipherId = pair.getCipher();
                this.signatureId = pair.getSignature();
                this.salted = pair.isSalted();
                this.isNonFips = pair.isNonFips();
                this.keySize = pair.getKeySize();
                if (salted)
                        this.maxLength = keySize / 8 - 11 - 16;
                else
                        this.maxLength = keySize / 8 - 11;
                // init reads cipherId and isNonFips, so it must run after they are assigned; a bad
                // encoding surfaces here as CryptoException.
                init(encodedKey);
                setCryptoDefName(pair.getDefName() + "/" + def.getDefName());
        }

        /**
         * Takes each setting directly instead of from a definition; the limit and the key loading
         * match the definition-based constructor.
         */
        protected PublicKeyImpl(byte[] encodedKey, String cipherId,
                        String signatureId, boolean salted, int keySize, boolean isNonFips,
                        String defName) throws CryptoException {
                super();
                this.cipherId = cipherId;
                this.signatureId = signatureId;
                this.salted = salted;
                this.isNonFips = isNonFips;
                this.keySize = keySize;
                if (salted)
                        this.maxLength = keySize / 8 - 11 - 16;
                else
                        this.maxLength = keySize / 8 - 11;
                init(encodedKey);
                setCryptoDefName(defName);
        }

        /**
         * Creates a key from its encoding and the key pair's parameters; the key pair carries no
         * non-FIPS flag, so the key uses the FIPS140 context when FIPS140 mode is on.
         */
        protected PublicKeyImpl(byte[] encodedKey, String cipherId,
                        String signatureId, boolean salted, int keySize,
                        String defName) throws CryptoException {
                this(encodedKey, cipherId, signatureId, salted, keySize, false, defName);
        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.Key#getEncodedKey()
         */
        public byte[] getEncodedKey() {
                // Same bytes as getX509EncodedKey; writeObject relies on this to persist the key.
                return getX509EncodedKey();
        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.Key#getJceKey()
         */
        public Key getJceKey() {
                throw new UnsupportedOperationException(
                                "conversion of Jsafe Key to java.security.Key is not implemented");
        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.PublicKey#getX509EncodedKey()
         */
        public byte[] getX509EncodedKey() {
                try {
                        // Returns the first array of the RSAPublicKeyBER key data, the same format
                        // init loads, so the bytes can be handed back to a constructor.
                        return publicKey.getKeyData("RSAPublicKeyBER")[0];
                } catch (JSAFE_UnimplementedException e) {
                        TRACE_LOG.log(Level.WARN, "error getting encoded key data", e);
                        // Rethrown as an Error because the method declares no checked exception.
                        throw new Error("error getting encoded key data", e);
                }
        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.EncryptionKey#encrypt(byte[])
         */
        public byte[] encrypt(byte[] clearText) throws CryptoException {
                // The length check runs before any cipher is built, so oversized input fails with
                // a plain message; for an unsalted 1024-bit key the limit is 117 bytes.
                if (clearText.length > maxLength)
                        throw new CryptoException("Cannot encrypt more than " + maxLength);

                try {
                        JSAFE_AsymmetricCipher cipher;
                        // A fresh cipher is built per call, so no cipher state is shared between
                        // encryptions; the FIPS choice matches init.
                        if (CryptoFactory.isFIPS())
                                cipher = JSAFE_AsymmetricCipher.getInstance(cipherId, "Java",
                                                CryptoFactory.getFIPSContext(isNonFips));
                        else
                                cipher = JSAFE_AsymmetricCipher.getInstance(cipherId, "Java");
                        // random is not declared here and comes from the superclass; encryptInit
                        // must precede any encryptUpdate.
                        cipher.encryptInit(publicKey, random);

                        int cipherTextLen = clearText.length;
                        // The buffer is sized for the plaintext plus the 16 salt bytes, and the
                        // cipher then reports the full size it will write.
                        if (salted)
                                cipherTextLen += 16;
                        cipherTextLen = cipher.getOutputBufferSize(cipherTextLen);
                        byte[] cipherText = new byte[cipherTextLen];

                        // Running offset into cipherText: each encryptUpdate writes at this offset
                        // and returns how many bytes it added, so the prefix lands first and the
                        // message after it.
                        int outputLenUpdate = 0;
                        if (salted) {
                                byte[] prefix = getRandomPrefix();
                                outputLenUpdate = cipher.encryptUpdate(prefix, 0, prefix.length,
                                                cipherText, outputLenUpdate);
                        }
                        outputLenUpdate += cipher.encryptUpdate(clearText, 0,
                                        clearText.length, cipherText, outputLenUpdate);
                        // encryptFinal writes the remaining output after the bytes already
                        // produced; the returned array keeps the length from getOutputBufferSize.
                        cipher.encryptFinal(cipherText, outputLenUpdate);
                        return cipherText;
                } catch (Exception e) {
                        final String msg = "exception while encrypting";
                        TRACE_LOG.log(Level.WARN, msg, e);
                        throw new CryptoException(msg, e);
                }
        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.VerificationKey#reset()
         */
        public void reset() throws CryptoException {
                try {
                        // Before the first update there is no verifier, so reset does nothing;
                        // otherwise it discards the data fed so far and keeps the key.
                        if (signer != null)
                                signer.verifyReInit();
                } catch (Exception e) {
                        throw new CryptoException("Failed to initialize signer", e);
                }
        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.VerificationKey#update(byte)
         */
        public void update(byte input) throws CryptoException {
                if (oneByte == null)
                        oneByte = new byte[1];
                oneByte[0] = input;
                // Routes through the array overload, so a single byte gets the same lazy verifier
                // setup.
                update(oneByte, 0, 1);
        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.VerificationKey#update(byte[])
         */
        public void update(byte[] input) throws CryptoException {
                // A null array throws NullPointerException here, outside the try of the
                // three-argument overload.
                update(input, 0, input.length);
        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.VerificationKey#update(byte[], int, int)
         */
        public void update(byte[] input, int offset, int length)
                        throws CryptoException {
                try {
                        // The first update of a run creates and initializes the shared verifier;
                        // later calls keep adding to it until verify or reset.
                        if (signer == null)
                                initVerify();
                        signer.verifyUpdate(input, offset, length);
                } catch (Exception e) {
                        throw new CryptoException("Update failed", e);
                }
        }

        /**
         * @throws CryptoException
         * @see com.rsa.ims.security.crypto.VerificationKey#verify(byte[],
         *          byte[])
         */
        public boolean verify(byte[] signature, byte[] dataToSign)
                        throws CryptoException {

                // Wraps the array so both one-shot forms share the stream loop and never touch the
                // piecewise verifier.
                ByteArrayInputStream is = new ByteArrayInputStream(dataToSign);
                boolean result = verify(signature, is);
                return result;
        }

        /**
         * @throws CryptoException
         * @see com.rsa.ims.security.crypto.VerificationKey#verify(byte[],
         *          java.io.InputStream)
         */
        public boolean verify(byte[] signature, InputStream stream) throws CryptoException {
                try {
                        // need to get a new instance of the signature engine so that
                        // verification is not affected by current usage
                        JSAFE_Signature mySigner = getSigner();
                        mySigner.verifyInit(publicKey, null);

                        /** Used to hold the read buffer */
                        byte[] dataToSign = new byte[BUF_SIZE];

                        /**
                         * Used to hold the number of bytes read from the stream.
                         */
                        int numBytesRead;
                        // Reads until end of stream; read may return fewer than BUF_SIZE bytes, so
                        // only numBytesRead bytes are passed on. The stream is not closed here.
                        while ((numBytesRead = stream.read(dataToSign)) != -1) {
                                mySigner.verifyUpdate(dataToSign, 0, numBytesRead);
                        }
                        // The whole signature array is checked against only the bytes read from
                        // the stream, not anything fed through update.
                        return mySigner.verifyFinal(signature, 0, signature.length);
                } catch (IOException ioe) {
                        final String msg = "exception reading from the stream";
                        TRACE_LOG.log(Level.WARN, msg, ioe);
                        throw new CryptoException(msg, ioe);
                } catch (Exception e) {
                        final String msg = "exception while verifying signature";
                        TRACE_LOG.log(Level.WARN, msg, e);
                        throw new CryptoException(msg, e);
                }
        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.VerificationKey#verify(byte[])
         */
        public boolean verify(byte[] signature) throws CryptoException {
                try {
                        // With no prior update there is no data to check; the
                        // IllegalStateException is caught below and rethrown inside a
                        // CryptoException.
                        if (signer == null)
                                throw new IllegalStateException(
                                                "Cannot call verify without update.");
                        boolean verified = signer.verifyFinal(signature, 0, signature.length);
                        // Re-initializing after each check lets the same verifier start a new run
                        // at the next update without being rebuilt.
                        signer.verifyReInit();
                        return verified;
                } catch (Exception e) {
                        throw new CryptoException("Update failed", e);
                }

        }

        /**
         * 
         * @see com.rsa.ims.security.crypto.VerificationKey#verify(byte[], int, int)
         */
        public boolean verify(byte[] signature, int offset, int length)
                        throws CryptoException {
                try {
                        if (signer == null)
                                throw new IllegalStateException(
                                                "Cannot call verify without update.");
                        // Only the bytes from offset to offset plus length of signature are
                        // checked.
                        boolean verified = signer.verifyFinal(signature, offset, length);
                        // finaly reinit for next usage
                        signer.verifyReInit();
                        return verified;
                } catch (Exception e) {
                        throw new CryptoException("Update failed", e);
                }
        }

        /**
         * Builds the key object for the algorithm before the first slash of cipherId, then loads
         * the BER data; for a cipherId such as A/B/C the key algorithm is A.
         */
        private void init(byte[] encodedKey) throws CryptoException {
                try {
                        if (CryptoFactory.isFIPS()) {
                                publicKey = JSAFE_PublicKey.getInstance(cipherId.split("/")[0],
                                                "Java", CryptoFactory.getFIPSContext(isNonFips));
                        } else {
                                publicKey = JSAFE_PublicKey
                                                .getInstance(cipherId.split("/")[0], "Java");
                        }
                        publicKey.setKeyData("RSAPublicKeyBER", new byte[][] { encodedKey });
                } catch (Exception e) {
                        final String msg = "exception initializing";
                        TRACE_LOG.log(Level.WARN, msg, e);
                        throw new CryptoException(msg, e);
                }
        }

        /**
         * Stores the new verifier in signer, so later update calls reuse it.
         */
        private void initVerify() throws CryptoException {
                try {
                        signer = getSigner();
                        signer.verifyInit(publicKey, null);
                } catch (Exception e) {
                        final String msg = "exception while initializing verifier";
                        TRACE_LOG.log(Level.WARN, msg, e);
                        throw new CryptoException(msg, e);
                }
        }

        /**
         * Reads the object from the stream.
         * 
         * @param s
         *            the stream to read from
         * @throws IOException
         *             if the stream read failed.
         */
        private void readObject(java.io.ObjectInputStream s) throws IOException {
                // Default fields are read first, because init needs cipherId and isNonFips
                // restored.
                try {
                        s.defaultReadObject();
                } catch (ClassNotFoundException cnfe) {
                        TRACE_LOG.log(Level.WARN, "failed to deserialize", cnfe);
                        // Wrapped in Error because readObject declares only IOException.
                        throw new Error("failed to deserialize", cnfe);
                }
                try {
                        // Reads the length-prefixed key that writeObject wrote; a negative length
                        // makes the allocation throw, and that failure also ends as an Error.
                        int len = s.readInt();
                        byte[] encodedKey = new byte[len];
                        s.readFully(encodedKey);
                        init(encodedKey);
                } catch (Exception e) {
                        TRACE_LOG.log(Level.WARN, "failed to deserialize", e);
                        throw new Error("failed to deserialize", e);
                }
        }

        /**
         * Writes the default fields, then the key length as an int and the key bytes, the exact
         * order readObject expects.
         */
        private void writeObject(java.io.ObjectOutputStream s) throws IOException {
                s.defaultWriteObject();
                byte[] encodedKey = getEncodedKey();
                s.writeInt(encodedKey.length);
                s.write(encodedKey);
        }

        /**
         * Builds a new, uninitialized signature engine on each call, so callers must call
         * verifyInit before feeding data.
         */
        private JSAFE_Signature getSigner() throws CryptoException,
                        JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
                JSAFE_Signature mySigner;
                if (CryptoFactory.isFIPS())
                        mySigner = JSAFE_Signature.getInstance(signatureId, "Java",
                                        CryptoFactory.getFIPSContext(isNonFips));
                else
                        mySigner = JSAFE_Signature.getInstance(signatureId, "Java");
                return mySigner;
        }
}
