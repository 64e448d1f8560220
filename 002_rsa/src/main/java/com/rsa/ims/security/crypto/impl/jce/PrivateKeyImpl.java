/*
 * Wraps a JCE private key for decryption and signing, configured with a cipher name, a signature
 * name and a salted flag. The key comes either from PKCS#8 bytes parsed by init, which uses the
 * cipher name as the KeyFactory algorithm, or from a ready PrivateKey. Signing works in two ways.
 * sign(byte[]) and sign(InputStream) each build a fresh Signature. The update overloads instead
 * feed a cached Signature that is created lazily and consumed by sign() or sign(buf, offset, len).
 * Decryption builds a new Cipher on every call and, when salted, hands the result to
 * stripRandomPrefix.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.SigningKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.PrivateKeyDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class PrivateKeyImpl extends AbstractJceKey
implements DecryptionKey, SigningKey {
    
    private static final long serialVersionUID = 20050222L;
    
    /**
     * Chunk size used when reading the stream passed to sign(InputStream).
     */
    private static final int BUF_SIZE = 4096;
 
    private PrivateKey privateKey = null;
    /**
     * Shared by the update overloads, reset and the no-argument sign methods, and null until one
     * of them calls initSign. It is separate from the per-call Signature in sign(InputStream), so
     * the two signing styles do not disturb each other.
     */
    private Signature signer = null;
    private String cipherId;
    private String signatureId;
    private boolean salted;
    
    protected PrivateKeyImpl(CryptoFactory fac,
	    byte[] enc,
	    CryptoDef def )
    throws CryptoException {
	super(fac);
	// Throws ClassCastException if def is not a PrivateKeyDef. The three settings must be read
	// before init, because init uses cipherId to pick the KeyFactory.
	KeyPairDef keyPairDef = ((PrivateKeyDef) def).getKeyPairDef();
	
	cipherId = keyPairDef.getCipher();
	signatureId = keyPairDef.getSignature();
	salted = keyPairDef.isSalted(); 
	
	init( enc );
	
	// The name joins both definitions with a slash; for example, key pair "pair" and key "priv"
	// give "pair/priv".
	setCryptoDefName(
		((PrivateKeyDef) def).getKeyPairDef().getDefName() + "/" + def.getDefName() );
    }
    
    protected PrivateKeyImpl(CryptoFactory fac,
	    byte[] enc,
	    String cipher,
	    String signature,
	    boolean salted,
	    String defName)
    throws CryptoException {
	super(fac);
	cipherId = cipher;
	signatureId = signature;
	this.salted = salted;
	
	init( enc );
	setCryptoDefName(defName);
    }
    
    protected PrivateKeyImpl(CryptoFactory fac,
	    PrivateKey key,
	    String cipher,
	    String signature,
	    boolean salted,
	    String defName)
    throws CryptoException {
	super(fac);
	// The key is taken as given, so no PKCS#8 parsing happens and cipherId is not checked against
	// the key here.
	privateKey = key;
	cipherId = cipher;
	signatureId = signature;
	this.salted = salted;
	
	setCryptoDefName(defName);
    }
    
    public byte[] getEncodedKey() {
	return privateKey.getEncoded();
    }
    
    public Key getJceKey() {
	return privateKey;
    }
    
    /**
     * Returns the same bytes as getEncodedKey.
     */
    public byte[] getPKCS8EncodedKey() {
	return privateKey.getEncoded();
    }
    
    public boolean isRotationCapable() {
	return false;
    }
    
    public byte[] decrypt( byte[] in )
    throws CryptoException {
	try {
	    Cipher cipher = Cipher.getInstance(cipherId, provider);

	    cipher.init(Cipher.DECRYPT_MODE, privateKey);

	    // getOutputSize may exceed the true plaintext length, so the buffer can be oversized and
	    // the count that doFinal actually writes decides how much is kept.
	    byte[] decrypted = new byte[cipher.getOutputSize(in.length)];
	   
	    int written = cipher.doFinal(in, 0, in.length, decrypted, 0);
	    
	    // strip leading random
	    if( salted ) decrypted = stripRandomPrefix( decrypted, written );
	    else if( written < decrypted.length ) {
		byte[] trimmed = new byte[written];
		System.arraycopy( decrypted, 0, trimmed, 0, written );
		decrypted = trimmed;
	    }
	    
	    return decrypted;
	}
	catch( GeneralSecurityException e ) {
	    String msg = "exception while encrypting";
	    debug.log( Level.WARN, msg, e );
	    throw new CryptoException( msg, e );
	}	
    }
    
    public byte[] sign(byte[] data) 
    throws CryptoException {
	return sign(new ByteArrayInputStream(data));
    }
    
    /**
     * Reads the stream to its end in chunks of BUF_SIZE and signs everything read, without closing
     * the stream. Read failures and JCE failures are both logged and rethrown as CryptoException.
     */
    public byte[] sign(InputStream in)
    throws CryptoException {
	try {
	    Signature signer = Signature.getInstance(
		    signatureId, provider);
	    signer.initSign(privateKey);

	    byte[] buf = new byte[BUF_SIZE];
	    int num;
	    while((num = in.read(buf)) != -1) {
		signer.update(buf, 0, num);
	    }

	    return signer.sign();
	} catch(GeneralSecurityException e) {
	    String msg = "exception while signing";
	    debug.log(Level.WARN, msg, e);
	    throw new CryptoException(msg, e);
	} catch(IOException e) {
	    String msg = "exception reading from the stream";
	    debug.log(Level.WARN, msg, e);
	    throw new CryptoException(msg, e);
	}
    }

    /**
     * Creates the shared signer on first use, so a caller may start feeding data without any setup
     * call.
     */
    public void update(byte in) throws CryptoException {
	if (signer == null) {
	    initSign();
	}
	try {
	    signer.update(in);
	} catch (SignatureException e) {
	    throw new CryptoException("Update failed", e);
	}
    }

    public void update(byte[] in) throws CryptoException {
        if (signer == null) {
	    initSign();
	}
	try {
	    signer.update(in);
	} catch (SignatureException e) {
	    throw new CryptoException("Update failed", e);
	}
    }
    
    public void update(byte[] in, int offset, int len) throws CryptoException {
        if (signer == null) {
            initSign();
        }
        try {
            signer.update(in, offset, len);
        } catch (SignatureException e) {
            throw new CryptoException("Update failed", e);
        }
    }
    
    /**
     * Discards the data fed so far by re-initializing the shared signer with the same key, and
     * does nothing if no update or sign call has created it yet.
     */
    public void reset() throws CryptoException {
        try {
            if (signer != null) {
                signer.initSign(privateKey);
            }
        } catch (InvalidKeyException e) {
            throw new CryptoException("Failed to initialize signer", e);
        }
    }
    
    public byte[] sign() throws CryptoException {
        if (signer == null) {
            initSign();
        }
        try {
            // Re-initializing right after signing leaves the shared signer ready for a new
            // message, so the next update starts from empty data.
            byte[] sig = signer.sign();
            signer.initSign(privateKey);
            return sig;
        } catch (InvalidKeyException e) {
            throw new CryptoException("Failed to initialize signer", e);
        } catch (SignatureException e) {
            throw new CryptoException("Sign failed", e);
        }
    }

    public int sign(byte[] buf, int offset, int len) throws CryptoException {
        if (signer == null) {
            initSign();
        }
        try {
            // Writes the signature into buf starting at offset and returns its length, then
            // re-initializes in the same way as sign().
            int l = signer.sign(buf, offset, len);
            signer.initSign(privateKey);
            return l;
        } catch (InvalidKeyException e) {
            throw new CryptoException("Failed to initialize signer", e);
        } catch (SignatureException e) {
            throw new CryptoException("Sign failed", e);
        }
    }
    
    private void initSign() throws CryptoException {
        try {
            signer = Signature.getInstance(
            signatureId, provider);
            signer.initSign(privateKey);
        } catch (Exception e) {
            String msg = "exception initializing";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }
    
    private void init( byte[] encoded )
    throws CryptoException {
	try {
	    PKCS8EncodedKeySpec keySpec =
		new PKCS8EncodedKeySpec(encoded);
	    // cipherId serves as the KeyFactory algorithm here and as the Cipher transformation in
	    // decrypt, so it must be a name that both accept.
	    KeyFactory factory = KeyFactory.getInstance(cipherId, provider);
	    privateKey = factory.generatePrivate(keySpec);
	}
	catch( GeneralSecurityException e ) {
	    String msg = "exception initializing";
	    debug.log( Level.WARN, msg, e );
	    throw new CryptoException( msg, e );
	}	
    }
}
