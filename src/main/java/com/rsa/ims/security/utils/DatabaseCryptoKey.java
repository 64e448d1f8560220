/*
 * Encrypts byte data with a fresh data key per call: the cleartext is encrypted under that key,
 * and the key is wrapped with the configured encryption key and optionally a recovery key.
 * Everything is recorded as attributes of one CipherText XML element, serialized and Base64
 * encoded. Decryption runs the other way: Base64 decode, parse the XML with DOCTYPE declarations
 * rejected, unwrap the data key with the decryption key, and rebuild it from its crypto definition
 * name through the CryptoFactory. Static helpers read key ids from a blob without any key, so a
 * caller can pick the right key before decrypting. The keyring constructor does this lookup itself
 * and keeps the parsed element for decrypt(). The factory sits in a static field shared by every
 * instance.
 */
package com.rsa.ims.security.utils;

import com.rsa.common.GUID;
import com.rsa.ims.common.Base64;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.Key;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

public class DatabaseCryptoKey
{
    /**
     * Attribute names of the XML envelope; encrypt writes them and decrypt and getKeyId read them,
     * so changing any value makes previously stored blobs unreadable.
     */
    private static final String ENC_HINT = "Ke.Id";
    private static final String DEC_HINT = "Kd.Id";
    private static final String REC_ENC_HINT = "Kre.Id";
    private static final String REC_DEC_HINT = "Krd.Id";
    private static final String ENC_DEF = "Ke.cryptoDefName";
    private static final String DEC_DEF = "Kd.cryptoDefName";
    private static final String Ki_DEF = "Ki.cryptoDefName";
    private static final String KiKcDATA = "encryptedKiKc";
    private static final String KiKrDATA = "encryptedKiKr";
    private static final String CIPHER_DATA = "encryptedData";
	
    private static TraceLog trace = TraceLog.getTraceLogger(DatabaseCryptoKey.class);
    /**
     * Shared across instances: set by a constructor that finds it null, and overwritten by the
     * constructor that takes a factory.
     */
    private static CryptoFactory keyFactory = null;

    private EncryptionKey encryptionKey = null;
    private DecryptionKey decryptionKey = null;
    /**
     * Optional; when set, encrypt stores a second copy of the data key wrapped with the recovery
     * key under KiKrDATA, which decrypt here never reads.
     */
    private EncryptionKey recoveryEncryptionKey;
    private DecryptionKey recoveryDecryptionKey;
    private String recoveryEncryptionKeyId;
    private String recoveryDecryptionKeyId;
    /**
     * Written into the envelope as Ke.Id and Kd.Id hints only when non-null.
     */
    private GUID encId = null;
    private GUID decId = null;

    private Element wrapped = null;	// unwrapped XML data for delayed decryption calls

    public DatabaseCryptoKey(EncryptionKey encKey, DecryptionKey decKey) throws CryptoException
    {
        encryptionKey = encKey;
        decryptionKey = decKey;

        if (keyFactory == null)
        {
            keyFactory = CryptoFactory.getInstance();
        }
    }

    /**
     * Replaces the static factory, which changes the factory used by every other instance too.
     */
    public DatabaseCryptoKey(CryptoFactory keyFactory, EncryptionKey encKey, DecryptionKey decKey)
    {
        DatabaseCryptoKey.keyFactory = keyFactory;
        encryptionKey = encKey;
        decryptionKey = decKey;
    }

    /**
     * Decoding constructor: parses the blob once and reads Kd.Id. It then takes that key from the
     * keyring as both encryption and decryption key, so the stored object must implement both
     * interfaces or the casts throw ClassCastException.
     */
    public DatabaseCryptoKey(Map<GUID, Key> keyring, byte[] wrap) throws CryptoException
    {
        GUID decryptionKeyId;

        try
        {
            final byte[] unwrap = Base64.decode(wrap, 0, wrap.length);
            wrapped = buildDocument(unwrap).getRootElement();

            decryptionKeyId = GUID.parse(wrapped.getAttributeValue(DEC_HINT));
        }
        catch (Exception e)
        {
            final String message = "failed to decode cipher data";
            trace.log(Level.VERBOSE, message, e);
            throw new CryptoException(message, e);
        }

        // An id absent from the keyring is a configuration error and the message names it.
        Key key = keyring.get(decryptionKeyId);
        if (key == null){
        	throw new CryptoException("Configuration error, cannot find decryption key with ID=" + decryptionKeyId);
        }
        encryptionKey = (EncryptionKey)key;
        decryptionKey = (DecryptionKey)key;

        // Both ids are set to the decryption key id, so encrypting with this instance writes that
        // id as both Ke.Id and Kd.Id.
        encId = decId = decryptionKeyId;

        if (keyFactory == null)
        {
            keyFactory = CryptoFactory.getInstance();
        }
    }

    public void setEncryptonRecoveryKey(EncryptionKey encryptionKey,String keyId){
    	this.recoveryEncryptionKey = encryptionKey;
    	this.recoveryEncryptionKeyId = keyId;
    }
    
    public void setDecryptionRecoveryKey(DecryptionKey decryptionKey,String keyId){
    	this.recoveryDecryptionKey = decryptionKey;
    	this.recoveryDecryptionKeyId = keyId;
    }
    
    public void setEncryptionKeyId(final GUID keyid)
    {
        encId = keyid;
    }

    public void setDecryptionKeyId(final GUID keyid)
    {
        decId = keyid;
    }

    // encrypt data into XML document which contains
    // the specified key id and encrypted data.
    public byte[] encrypt(final byte[] cleartext) throws CryptoException
    {
        byte[] cipherdata;
        final Document doc = new Document();

        try
        {
            final Element cipher = new Element("CipherText");
            doc.addContent(cipher);

            // A new data key is generated on every call, and its definition name is stored so
            // decrypt can rebuild the same kind of key.
            final DataEnciphermentKey dataEncryptionKey = keyFactory.generateDataEnciphermentKey();
            cipher.setAttribute(Ki_DEF, dataEncryptionKey.getCryptoDefName());
            cipher.setAttribute(CIPHER_DATA, Base64.encode(dataEncryptionKey.encrypt(cleartext)));
            final byte[] tmpDataEncryptionKey = dataEncryptionKey.getEncodedKey();
            // Only the encoded data key is encrypted with encryptionKey; the cleartext itself is
            // under the data key.
            cipher.setAttribute(KiKcDATA, Base64.encode(encryptionKey.encrypt(tmpDataEncryptionKey)));
            byte[] recoveryEncryptedKey = null;
            // The recovery copy is made only when a recovery key is set; the two recovery ids are
            // written independently, so an id can appear without KiKrDATA.
            if (this.recoveryEncryptionKey != null){
            	recoveryEncryptedKey = this.recoveryEncryptionKey.encrypt(tmpDataEncryptionKey);
            }
            if (this.recoveryEncryptionKeyId != null){
            	cipher.setAttribute(REC_ENC_HINT,this.recoveryEncryptionKeyId);
            }
            if (this.recoveryDecryptionKeyId != null){
            	cipher.setAttribute(REC_DEC_HINT,this.recoveryDecryptionKeyId);
            }
            if (recoveryEncryptedKey != null){
            	cipher.setAttribute(KiKrDATA, Base64.encode(recoveryEncryptedKey));
            }
            if (encId != null){
            	cipher.setAttribute(ENC_HINT, encId.getTypedGuid());
            }
            // The definition names are always written, even when the matching id hint is absent.
            cipher.setAttribute(ENC_DEF, encryptionKey.getCryptoDefName());

            if (decId != null){
            	cipher.setAttribute(DEC_HINT, decId.getTypedGuid());
            }
            cipher.setAttribute(DEC_DEF, decryptionKey.getCryptoDefName());

            XMLOutputter outputter = new XMLOutputter(Format.getCompactFormat());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
        
            outputter.output(doc, out);

            final byte[] output = out.toByteArray();

            // The compact XML is Base64 encoded and returned as the bytes of that ASCII string.
            cipherdata = Base64.encode(output).getBytes();
        }
        catch (CryptoException e)
        {
            // Rethrown unchanged so key failures keep their own exception instead of being wrapped
            // as an encoding failure.
            throw e;
        }
        catch (Exception e)
        {
            final String message = "failed to encode cipher data";
            trace.log(Level.VERBOSE, message, e);
            throw new CryptoException(message, e);
        }

        return cipherdata;
    }

    /**
     * Uses this instance's decryptionKey whatever Kd.Id the blob names, so the caller must match
     * them, for example via getDecryptionKeyId.
     */
    public byte[] decrypt(final byte[] wrap) throws CryptoException
    {
        byte[] cleartext;

        try
        {
            byte[] content = Base64.decode(wrap, 0, wrap.length);
            cleartext = decrypt(buildDocument(content).getRootElement());
        }
        catch (IOException e)
        {
            final String message = "failed to decode cipher data";
            trace.log(Level.VERBOSE, message, e);
            throw new CryptoException(message, e);
        }
        catch (ParserConfigurationException e)
        {
            final String message = "failed to create SAX parser";
            trace.log(Level.VERBOSE, message, e);
            throw new CryptoException(message, e);
        }
        catch (SAXException e)
        {
            final String message = "failed to parse encrypted data";
            trace.log(Level.VERBOSE, message, e);
            throw new CryptoException(message, e);
        }

        return cleartext;
    }

    public byte[] decrypt() throws CryptoException
    {
        byte[] cleartext = null;

        if (wrapped != null)
        {
            cleartext = decrypt(wrapped);
        }
        else
        {
            // Only the keyring constructor sets wrapped; instances built by the other constructors
            // reach this branch.
            throw new CryptoException("Invalid call, must use decryption constructor");
        }

        return cleartext;
    }

    /**
     * Decodes and unwraps KiKcDATA with decryptionKey, rebuilds the data key from the Ki_DEF name,
     * then decrypts encryptedData; recovery attributes are ignored.
     */
    private byte[] decrypt(final Element wrapped) throws CryptoException
    {
        byte[] cleartext;

        try
        {
            final byte[] key = Base64.decode(wrapped.getAttributeValue(KiKcDATA));
            final byte[] cipher = Base64.decode(wrapped.getAttributeValue(CIPHER_DATA));
            final byte[] tmpkey = decryptionKey.decrypt(key);
            final String defname = wrapped.getAttributeValue(Ki_DEF);
            final DataEnciphermentKey dataDecryptionKey = keyFactory.constructDataEnciphermentKey(defname, tmpkey);
            cleartext = dataDecryptionKey.decrypt(cipher);
        }
        catch (IOException e)
        {
            final String message = "failed to decode cipher data";
            trace.log(Level.VERBOSE, message, e);
            throw new CryptoException(message, e);
        }

        return cleartext;
    }

    public static GUID getEncryptionKeyId(final byte[] wrap) throws CryptoException
    {
        return getKeyId(ENC_HINT, wrap);
    }

    public static GUID getDecryptionKeyId(final byte[] wrap) throws CryptoException
    {
        return getKeyId(DEC_HINT, wrap);
    }
    
    public static GUID getDecryptionRecoveryKeyId(final byte[] wrap) throws CryptoException
    {
        return getKeyId(REC_DEC_HINT,wrap);
    }
    
    public static GUID getEncryptionRecoveryKeyId(final byte[] wrap) throws CryptoException
    {
        return getKeyId(REC_ENC_HINT,wrap);
    }

    /**
     * For example getKeyId(DEC_HINT, blob) Base64 decodes the blob, parses it and parses the Kd.Id
     * attribute; any failure becomes a CryptoException.
     */
    private static GUID getKeyId(final String name, final byte[] data) throws CryptoException
    {
        GUID keyid;

        try
        {
            final byte[] unwrap = Base64.decode(data, 0, data.length);
            final Element e = buildDocument(unwrap).getRootElement();

            keyid = GUID.parse(e.getAttributeValue(name));
        }
        catch (Exception e)
        {
            final String message = "failed to decode cipher data";
            trace.log(Level.VERBOSE, message, e);
            throw new CryptoException(message, e);
        }

        return keyid;
    }

    private static Document buildDocument(final byte[] data) throws ParserConfigurationException, SAXException, IOException
    {
        Document doc = null;
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Parsing is non-validating, with XInclude off and entity references left unexpanded; the
        // DOM result is converted to a JDOM document for the callers.
        dbf.setValidating(false);
        // reject DOCTYPE declarations so no external entities are resolved
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        final DocumentBuilder db = dbf.newDocumentBuilder();
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);

        final org.w3c.dom.Document w3dom = db.parse(bais);
        doc = new DOMBuilder().build(w3dom);

        return doc;
    }
}
