/*
 * Wraps a JSAFE public key for three jobs: checking that plaintext fits, salting and encrypting
 * it, and verifying signatures. Each constructor derives maxLength from the key size and the
 * salted flag, then rebuilds or adopts the JSAFE key. Verification works in two ways. The one-shot
 * verify(signature, stream) uses its own short-lived signer. The incremental path (update calls,
 * then verify(signature)) shares the lazily created signer field, which is re-initialised after
 * each final check. Serialization writes the non-transient parameters and then the length-prefixed
 * encoded key, and readObject reverses that order to rebuild pubKey.
 */
package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.VerificationKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.PublicKeyDef;
import com.rsa.jsafe.JSAFE_AsymmetricCipher;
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
 *
 * This class extends {@link AbstractJsafeKey} and implements {@link EncryptionKey}   
 * and {@link VerificationKey} to provide Jsafe specific implementation.
 *         
 */
public final class PublicKeyImpl extends AbstractJsafeKey implements
EncryptionKey, VerificationKey {

private static final long serialVersionUID = 20050222L;

private static final int BUF_SIZE = 4096;

/**
 * Transient, so after deserialization it is rebuilt by init from the encoded key that writeObject
 * appended.
 */
private transient JSAFE_PublicKey pubKey = null;

/**
 * Holds the running state of incremental verification; it stays null until the first update call.
 */
private transient JSAFE_Signature signer = null;

/**
 * Scratch buffer reused by update(byte), so one instance must not receive overlapping update
 * calls.
 */
private transient byte[] oneByte = null;

private String cipherId;

private String signatureId;

private boolean salted;

private int keySize;

/**
 * Largest plaintext encrypt accepts: the key size in bytes minus 11, minus a further 16 when
 * salted.
 */
private int maxLength;

/**
 * Creates a key wrapping an existing JSAFE public key, using the given
 * parameters and crypto definition name.
 */
protected PublicKeyImpl(JSAFE_PublicKey pubKey, String cipherId,
                        String signatureId, boolean salted, int keySize,
                        String keyPairDefName) throws CryptoException {
    // Adopts the given key object directly, so init is not called and no encoded bytes are parsed.
    this.pubKey = pubKey;
    this.cipherId = cipherId;
    this.signatureId = signatureId;
    this.salted = salted;
    this.keySize = keySize;
    
    if (salted) {
        // For a 2048-bit key, 2048/8 - 11 - 16 = 229 bytes; the 16 matches the salt bytes that
        // encrypt adds to the output size.
        this.maxLength = keySize/8 - 11 - 16;
    }
    else {
        this.maxLength = keySize/8 - 11;
    }
    
    setCryptoDefName(keyPairDefName);
}

/**
 * Creates a new key based on a {@link PublicKeyDef}.
 */
protected PublicKeyImpl(byte[] key, CryptoDef def) throws CryptoException {
    // Throws ClassCastException if the definition passed in is not a PublicKeyDef.
    PublicKeyDef pubKeyDef = (PublicKeyDef) def;
    KeyPairDef keyPairDef = pubKeyDef.getKeyPairDef();
    this.cipherId = keyPairDef.getCipher();
    this.signatureId = keyPairDef.getSignature();
    this.salted = keyPairDef.isSalted();
    this.keySize = keyPairDef.getKeySize();
    
    if (salted) {
        this.maxLength = keySize/8 - 11 - 16;
    }
    else {
        this.maxLength = keySize/8 - 11;
    }
    init(key);
    // The name joins both definitions, for example "pairDef/pubDef".
    setCryptoDefName(keyPairDef.getDefName() + "/" + def.getDefName());
}

/* (non-Javadoc)
 * @see com.rsa.ims.security.crypto.EncryptionKey#getEncodedKey()
 */
public byte[] getEncodedKey() {
    return getX509EncodedKey();
}

/**
 * This method is unsupported by this implementation.  After all, JSAFE is 
 * not JCA.
 * 
 * @throws java.lang.UnsupportedOperationException 
 *         if this method is unsupported.
 */
public Key getJceKey() {
    // Throws unconditionally.
    throw new UnsupportedOperationException("conversion of Jsafe Key to " + 
    		"java.security.Key is not implemented");
}

/**
 * Creates a new key based on a set of parameters and previously exported 
 * as a serialized byte array.
 */
protected PublicKeyImpl(byte[] key, String cipherId, String signatureId, 
                        boolean salted, int keySize, String keyPairDefName) 
throws CryptoException {
    this.cipherId = cipherId;
    this.signatureId = signatureId;
    this.salted = salted;
    this.keySize = keySize;
    
    if (salted) {
        this.maxLength = keySize/8 - 11 - 16;
    }
    else {
        this.maxLength = keySize/8 - 11;
    }
    init(key);
    setCryptoDefName(keyPairDefName);
}

/**
 * This key supports rotation, so rotation capability is always true.
 */
public boolean isRotationCapable() {
    return true;
}

/**
 * @return the key
 */
public byte[] getX509EncodedKey() {
    try {
        // Only the first element of the returned key-data array is used.
        byte[][] key = pubKey.getKeyData("RSAPublicKeyBER");
        
        return key[0];
    }
    catch (JSAFE_UnimplementedException jue) {
        String message = "error getting encoded key data";
        debug.log(Level.WARN, message, jue);
        // Wrapped in an unchecked Error because this method, and getEncodedKey and writeObject
        // which call it, declare no CryptoException.
        throw new Error(message, jue);
    }
}

/* (non-Javadoc)
 *
 * Public key encryption always uses random data, so the user doesn't have
 * to worry about any IV.
 * 
 * @see com.rsa.ims.security.crypto.EncryptionKey#encrypt(byte[])
 */
public byte[] encrypt(byte[] ptxt) throws CryptoException {
    // Checked before any cipher work, and this CryptoException is thrown without being logged.
    if (ptxt.length > this.maxLength) {
        throw new CryptoException(
                "Cannot encrypt more than " + this.maxLength);
    }
    try {
        JSAFE_AsymmetricCipher cipher;
        
        cipher = JSAFE_AsymmetricCipher.getInstance(this.cipherId,
                                                    "Java");
        cipher.encryptInit(pubKey, random);

        int totalBytes = ptxt.length;
        int bytesRan = 0;

        if (this.salted) {
            // The output buffer is sized for the plaintext plus 16 salt bytes, which maxLength
            // reserved.
            totalBytes += 16;
        }

        byte[] ctxt = new byte[cipher.getOutputBufferSize(totalBytes)];
        int ctxtOffset = 0;

        if (this.salted) {
            byte[] salt = getRandomPrefix();
            bytesRan = salt.length;

            // The salt goes through the same cipher first, so it precedes the plaintext in one
            // encrypted block; ctxtOffset records how many bytes it produced.
            ctxtOffset = cipher.encryptUpdate(salt, 0, bytesRan, ctxt, 0);
        }

        // Writes after the salt output and adds its byte count to the offset that encryptFinal
        // continues from.
        ctxtOffset += cipher.encryptUpdate(ptxt, 0, ptxt.length, ctxt,
                                           ctxtOffset);

        cipher.encryptFinal(ctxt, ctxtOffset);
        return ctxt;
    }
    catch (Exception ce) {
        String message = "exception while encrypting";
        debug.log(Level.WARN, message, ce);
        throw new CryptoException(message, ce);
    }
}

/* (non-Javadoc)
 * @see com.rsa.ims.security.crypto.VerificationKey#reset()
 */
public void reset() throws CryptoException {
    try {
        // If no update has happened yet there is no signer, and reset does nothing.
        if (signer != null) {
            signer.verifyReInit();
        }
    } catch (Exception e) {
        throw new CryptoException("Failed to initialize signer", e);
    }
}

/* (non-Javadoc)
 * @see com.rsa.ims.security.crypto.VerificationKey#update(byte)
 */
public void update(byte b) throws CryptoException {
    if (this.oneByte == null) {
        // Allocated on first use and kept for later single-byte updates.
        this.oneByte = new byte[1];
    }

    this.oneByte[0] = b;

    update(this.oneByte, 0, 1);
}

/* (non-Javadoc)
 * @see com.rsa.ims.security.crypto.VerificationKey#update(byte[])
 */
public void update(byte[] buf) throws CryptoException {
    update(buf, 0, buf.length);
}

/* (non-Javadoc)
 * @see com.rsa.ims.security.crypto.VerificationKey#update(byte[], int, int)
 */
public void update(byte[] buf, int offset, int count) throws CryptoException {
    try {
        if ( signer == null ) {
            // The first update creates and initialises the shared signer; later updates add to its
            // running state.
            initVerify();
        }

        signer.verifyUpdate(buf, offset, count);
    }
    catch (Exception e) {
        throw new CryptoException("Update failed", e);
    }
}

/* (non-Javadoc)
 * @see com.rsa.ims.security.crypto.VerificationKey#verify(byte[], byte[])
 */
public boolean verify(byte[] sig,
                      byte[] ptext) throws CryptoException {
    // Verifies through the streaming path, so it never touches the incremental signer.
    InputStream stream = new ByteArrayInputStream(ptext);
    
    return verify(sig, stream);
}

/* (non-Javadoc)
 * @see com.rsa.ims.security.crypto.VerificationKey#verify(byte[], java.io.InputStream)
 */
public boolean verify(byte[] signature,
                      InputStream content) throws CryptoException {
    try {
        // A fresh signer per call keeps this one-shot verification independent of any incremental
        // state.
        JSAFE_Signature tempSigner = JSAFE_Signature.getInstance(this.signatureId,
        		"Java");
        
        tempSigner.verifyInit(pubKey, null);
        
        byte inBuf[] = new byte[BUF_SIZE];
        
        do {
            // Reads in chunks of up to BUF_SIZE bytes until end of stream; the stream is not
            // closed here.
            int readLen = content.read(inBuf);
            
            if (readLen == -1) {
                break;
            }
            
            tempSigner.verifyUpdate(inBuf, 0, readLen);            
        } while (true);
        
        return tempSigner.verifyFinal(signature, 0, signature.length);
    }
    catch (IOException ie) {
        String message = "exception reading from the stream"; 
        debug.log(Level.WARN, message, ie);
        throw new CryptoException(message, ie);
    }
    catch (Exception e) {
        String message = "exception while verifying signature"; 
        debug.log(Level.WARN, message, e);
        throw new CryptoException(message, e);
    }
}

/* (non-Javadoc)
 * @see com.rsa.ims.security.crypto.VerificationKey#verify(byte[])
 */
public boolean verify(byte[] signature) throws CryptoException {
    try {
        if (this.signer == null) {
            // Calling this before any update throws, and the IllegalStateException reaches the
            // caller wrapped in a CryptoException.
            throw new IllegalStateException("Cannot call verify without update.");
        }

        boolean verify = this.signer.verifyFinal(signature, 0, signature.length);
        // Re-initialising after the final check lets the next update start a new message with the
        // same signer.
        signer.verifyReInit();

        return verify;
    } catch (Exception e) {
        throw new CryptoException("Update failed", e);
    }
}

/* (non-Javadoc)
 * @see com.rsa.ims.security.crypto.VerificationKey#verify(byte[], int, int)
 */
public boolean verify(byte[] signature, int offset,
                      int len) throws CryptoException {
    try {
        if (this.signer == null) {
            throw new IllegalStateException("Cannot call verify without update.");
        }

        // Same as verify(byte[]), but only len bytes starting at offset are taken as the
        // signature.
        boolean verify = this.signer.verifyFinal(signature, offset, len);
        this.signer.verifyReInit();

        return verify;
    } catch (Exception e) {
        throw new CryptoException("Update failed", e);
    }
}

    private void init(byte[] key) throws CryptoException {
        try {
            // The key algorithm is the part of cipherId before the first "/", for example "A" from
            // "A/B/C".
            this.pubKey = JSAFE_PublicKey.getInstance(
            		this.cipherId.split("/")[0], "Java");
            this.pubKey.setKeyData(
            		"RSAPublicKeyBER", new byte[][] {key});
        }
        catch (Exception ce) {
            String message = "exception initializing"; 
            debug.log(Level.WARN, message, ce);
            throw new CryptoException(message, ce);
        }
    }


/**
 * Uses signatureId for the algorithm.
 */
private void initVerify() throws CryptoException {
    try {
        this.signer = JSAFE_Signature.getInstance(this.signatureId,
        		"Java");
        this.signer.verifyInit(pubKey, null);
    }
    catch (Exception e) {
        String message = "exception while initializing verifier"; 
        debug.log(Level.WARN, message, e);
        throw new CryptoException(message, e);
    }
}

/**
 * Restores the key material written by {@link #writeObject(ObjectOutputStream)}
 * and rebuilds the JSAFE public key from it.
 */
private void readObject(ObjectInputStream in) throws IOException {
    try {
        // Restores cipherId, signatureId, salted, keySize and maxLength before the key bytes are
        // read, in the order writeObject wrote them.
        in.defaultReadObject();
    } catch (ClassNotFoundException e) {
        String message = "failed to deserialize"; 
        debug.log(Level.WARN, message, e);
        throw new Error(message, e);
    }

    try {
        // The length prefix written by writeObject sizes the buffer for the encoded key.
        int len = in.readInt();
        byte[] key = new byte[len];
        // Blocks until all len bytes have been read.
        in.readFully(key);

        init(key);
    } catch (Exception e) {
        String message = "failed to deserialize"; 
        debug.log(Level.WARN, message, e);
        // Any failure while rebuilding the key is turned into an Error after logging.
        throw new Error(message, e);
    }
}

private void writeObject(ObjectOutputStream out) throws IOException {
    // The default fields must come before the key bytes, because readObject reads them in that
    // order.
    out.defaultWriteObject();

    byte[] key = this.getEncodedKey();
    out.writeInt(key.length);
    out.write(key);
}
}
