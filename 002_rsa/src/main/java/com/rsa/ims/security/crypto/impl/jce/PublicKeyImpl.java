/*
 * Wraps a JCE public key for encryption and signature verification, mirroring the private key
 * class. Each constructor fixes the cipher and signature names, the salted flag and the key size,
 * and derives from them maxLength, the largest plaintext that encrypt accepts. Encryption builds a
 * new Cipher on every call and, when salted, feeds a prefix from getRandomPrefix ahead of the
 * data. Verification has a one-shot form that uses a fresh Signature over a byte array or stream.
 * It also has an incremental form in which the update overloads feed a lazily created shared
 * Signature that a later verify(sig) checks.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.VerificationKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.PublicKeyDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class PublicKeyImpl extends AbstractJceKey
implements EncryptionKey, VerificationKey {
    
    private static final long serialVersionUID = 20050222L;
    
    /**
     * Chunk size used when reading the stream passed to verify(buf, in).
     */
    private static final int BUF_SIZE = 4096;

    private PublicKey publicKey = null;
    /**
     * Despite its name, this field holds a verifier. initVerify creates it on first use by the
     * update overloads or verify(sig), and the stream-based verify never uses it.
     */
    private Signature signer = null;
    
    private String cipherId;
    private String signatureId;
    private boolean salted;
    private int keySize;
    /**
     * Largest input, in bytes, that encrypt accepts; each constructor sets it from keySize and the
     * salted flag.
     */
    private int maxLength;
    
    protected PublicKeyImpl(CryptoFactory fac,
	    PublicKey key,
	    String cipher,
	    String signature,
	    boolean salted,
	    int keySize,
	    String defName )
    throws CryptoException {
	super(fac);
	publicKey = key;
	
	cipherId = cipher;
	signatureId = signature;
	this.salted = salted;
	this.keySize = keySize;
	// keySize is in bits. For a 1024-bit key the unsalted limit is 1024/8 - 11 = 117 bytes and the
	// salted limit is 117 - 16 = 101, which leaves room for the 16 bytes that encrypt adds.
	// Integer division truncates, so a key size that is not a multiple of 8 rounds down.
	if( salted ) maxLength = keySize/8 - 11 - 16;
	else maxLength = keySize/8 - 11;
	
	setCryptoDefName( defName );
    }
    
    protected PublicKeyImpl(CryptoFactory fac,
	    byte[] enc,
	    CryptoDef def )
    throws CryptoException {
	super(fac);
	// Throws ClassCastException unless def is a PublicKeyDef. All settings, including keySize, are
	// read before init, so maxLength is known before the key is parsed.
	KeyPairDef keyPairDef = ((PublicKeyDef) def).getKeyPairDef();
	
	cipherId = keyPairDef.getCipher();
	signatureId = keyPairDef.getSignature();
	salted = keyPairDef.isSalted(); 
	keySize = keyPairDef.getKeySize();
	if( salted ) maxLength = keySize/8 - 11 - 16;
	else maxLength = keySize/8 - 11;
	
	init( enc );
	
	// Joins the two definition names with a slash, as in "pair/pub".
	setCryptoDefName( keyPairDef.getDefName() + "/" + def.getDefName() );
    }
    
    protected PublicKeyImpl(CryptoFactory fac,
	    byte[] enc,
	    String cipher,
	    String signature,
	    boolean salted,
	    int keySize,
	    String defName)
    throws CryptoException {
	super(fac);
	cipherId = cipher;
	signatureId = signature;
	this.salted = salted;
	this.keySize = keySize;
	if( salted ) maxLength = keySize/8 - 11 - 16;
	else maxLength = keySize/8 - 11;
	
	init( enc );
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

    public byte[] encrypt( byte[] in )
    throws CryptoException {
	// Rejects oversized input before any JCE work; with a 1024-bit unsalted key, 117 bytes pass
	// and 118 throw.
	if( in.length > maxLength )
	    throw new CryptoException( "Cannot encrypt more than " +
		    maxLength );
	
	try {
	   
	    Cipher cipher = Cipher.getInstance(cipherId, provider);
	    
	    cipher.init(Cipher.ENCRYPT_MODE, publicKey);

	    int inLength = in.length;
	    if( salted ) inLength += 16; // account for random
	    
	    // The buffer is sized for prefix plus data, so in the salted case the output size comes
	    // from the enlarged length rather than from in.length.
	    byte[] enc = new byte[cipher.getOutputSize( inLength )];
	    int written = 0;
	    
	    // prepend a random prefix
	    if( salted ) {
	    	
	    	byte[] random = getRandomPrefix();
	    	
	    	// The prefix goes through update so that it precedes the data when doFinal completes
	    	// the operation. written tells doFinal where in enc to continue.
	    	written = cipher.update( random, 0, random.length, enc, 0 );
	    }
	    
	    written = cipher.doFinal( in, 0, in.length, enc, written );
	    return enc;
	}
	catch( GeneralSecurityException e ) {
	    String msg = "exception while encrypting";
	    debug.log( Level.WARN, msg, e );
	    throw new CryptoException( msg, e );
	}
    }

    /**
     * The first argument is the signature and the second is the signed data, which is wrapped in a
     * stream and checked like any other input.
     */
    public boolean verify(byte[] buf, byte[] inStream)
    throws CryptoException {
	return verify(buf, new ByteArrayInputStream(inStream));
    }
    
    /**
     * Reads the stream to its end in BUF_SIZE chunks and leaves it open. A signature that does not
     * match returns false, while read errors and JCE errors become CryptoException.
     */
    public boolean verify(byte[] buf, InputStream in)
    throws CryptoException {
	try {
	    Signature verifier = Signature.getInstance(
		    signatureId, provider);
	    verifier.initVerify(publicKey);

	    int num;
	    byte[] tmp = new byte[BUF_SIZE];
	    while((num = in.read(tmp)) != -1) {
		verifier.update(tmp, 0, num);
	    }

	    return verifier.verify(buf);
	} catch(GeneralSecurityException e) {
	    String msg = "exception while verifying signature";
	    debug.log(Level.WARN, msg, e);
	    throw new CryptoException(msg, e);
	} catch(IOException e) {
	    String msg = "exception reading from the stream";
	    debug.log(Level.WARN, msg, e);
	    throw new CryptoException(msg, e);
	}
    }

    /**
     * Creates the shared verifier on first use, so updates can begin without a setup call.
     */
    public void update(byte in) throws CryptoException {
        if (signer == null) {
	    initVerify();
	}
	try {
	    signer.update(in);
	} catch (SignatureException e) {
	    throw new CryptoException("Update failed", e);
	}
    }

    public void update(byte[] in) throws CryptoException {
        if (signer == null) {
	    initVerify();
	}
	try {
	    signer.update(in);
	} catch (SignatureException e) {
	    throw new CryptoException("Update failed", e);
	}
    }
    
    public void update(byte[] in, int offset, int len) throws CryptoException {
        if (signer == null) {
            initVerify();
        }
        try {
            signer.update(in, offset, len);
        } catch (SignatureException e) {
            throw new CryptoException("Update failed", e);
        }
    }

    /**
     * Discards the data fed so far by re-initializing the verifier with the same key, and does
     * nothing before first use.
     */
    public void reset() throws CryptoException {
        try {
            if (signer != null) {
                signer.initVerify(publicKey);
            }
        } catch (InvalidKeyException e) {
            throw new CryptoException("Failed to initialize verifier", e);
        }
    }

    public final boolean verify(byte[] sig) throws CryptoException {
        if (signer == null) {
            initVerify();
        }
        try {
            // A JCE Signature returns to its freshly initialized state after verify, so the next
            // update starts a new message without calling reset.
            return signer.verify(sig);
        } catch (SignatureException e) {
            throw new CryptoException("Update failed", e);
        }        
    }

    /**
     * Checks len bytes of sig starting at offset, creating the verifier lazily in the same way as
     * verify(sig).
     */
    public final boolean verify(byte[] sig, int offset, int len)
	    throws CryptoException {
	if (signer == null) {
            initVerify();
        }
        try {
            return signer.verify(sig, offset, len);
        } catch (SignatureException e) {
            throw new CryptoException("Update failed", e);
        }
    }
    
    private void initVerify() throws CryptoException {
        try {
            signer = Signature.getInstance(
            signatureId, provider);
            signer.initVerify(publicKey);
        } catch (Exception e) {
            // Any failure, including an unknown signature name, is logged and rethrown as
            // CryptoException.
            String msg = "exception while initializing verifier";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    private void init( byte[] encoded )
    throws CryptoException {
	try {
	    X509EncodedKeySpec keySpec =
		new X509EncodedKeySpec(encoded);
	    // As in the private key class, cipherId serves both as the KeyFactory algorithm here and
	    // as the Cipher transformation in encrypt, so it must be a name that both accept.
	    KeyFactory factory = KeyFactory.getInstance(cipherId, provider);
	    publicKey = factory.generatePublic(keySpec);

	}
	catch( GeneralSecurityException e ) {
	    String msg = "exception initializing";
	    debug.log( Level.WARN, msg, e );
	    throw new CryptoException( msg, e );
	}
    }
}
