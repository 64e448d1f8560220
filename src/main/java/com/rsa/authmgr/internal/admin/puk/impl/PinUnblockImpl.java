/*
 * Computes a PIN-unblock response for a smart chip record. calculateResponse looks up the record
 * through the injected PUKAdministration, and checkArguments checks the stored chip serial number
 * and default PUK plus the caller's pin, converting each from 16 hex characters to 8 bytes.
 * fillKeyData and deriveKeyData turn the pin and serial bytes into 24 bytes of key data, and
 * encryptPuk encrypts the default PUK bytes and returns 8 ciphertext bytes as hex. The bytes pass
 * between steps through instance fields, so the steps run in that order under the synchronized
 * calculateResponse. Success and each handled failure are audited.
 */
package com.rsa.authmgr.internal.admin.puk.impl;

import com.rsa.authmgr.internal.admin.puk.PUKAdministration;
import com.rsa.authmgr.internal.admin.puk.PinUnblock;
import com.rsa.authmgr.internal.admin.puk.dal.PUK;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.util.AceDebug;
import com.rsa.authmgr.internal.common.util.HexString;
import com.rsa.authmgr.internal.coreapi.cipher.NonFIPSModeUtil;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.jsafe.JSAFE_IVException;
import com.rsa.jsafe.JSAFE_InputException;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_MessageDigest;
import com.rsa.jsafe.JSAFE_PaddingException;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.nio.ByteBuffer;

import org.apache.commons.lang.StringUtils;

public class PinUnblockImpl implements PinUnblock {
    private static final TraceLog traceLog = TraceLog.getTraceLogger(PinUnblockImpl.class);
    private static final AuditLog auditLog = AuditLogFactory.getLog(PinUnblockImpl.class);
    // Empty byte array used as the iv
    private static final byte[] iv = new byte[] {};
    /**
     * Injected through setPukAdministration and used by calculateResponse for the lookup, so it
     * must be set before the first request.
     */
    private PUKAdministration pukAdministration;
    // These members hold the byte array versions of the smart chip serial number, pin and default puk
    // of the request in progress, so calculateResponse is synchronized on this shared instance
    private byte[] smartChipBytes = null;
    private byte[] pinBytes = null;
    private byte[] defaultPukBytes = null;
    
    /**
     * Encoded names of cryptographic algorithms and strings for log messages.
     */
    private static final String[] strings = new String[] {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    @Override
	public synchronized String calculateResponse(String identifier, String pin) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {
        String response = null;
        PUK puk = null;
        try {
            puk = pukAdministration.lookup(identifier);
            checkArguments(identifier, pin, puk);
            // The cipher comes through NonFIPSModeUtil using table entry 9, and its blank key has
            // no data until fillKeyData runs.
            JSAFE_SymmetricCipher jSAFE_SymmetricCipher = NonFIPSModeUtil.getNonFipsJSAFE_SymmetricCipher(strings[9]);
            JSAFE_SecretKey jSAFE_SecretKey = jSAFE_SymmetricCipher.getBlankKey();

            // The finally block clears sensitive data in both cipher and key whether encryption
            // returns or throws.
            try {
                fillKeyData(jSAFE_SecretKey);
                response = encryptPuk(jSAFE_SymmetricCipher, jSAFE_SecretKey);
            } finally {
                jSAFE_SymmetricCipher.clearSensitiveData();
                jSAFE_SecretKey.clearSensitiveData();
            }
            // Only the identifier goes to the trace log here; pin, serial and PUK values are left
            // out.
            traceLog.log(Level.INFO, strings[8] + identifier + "");
            // Audit here to ensure that it is only done on success
            auditLog.logAdminEvent(AMAdminActionKey.PIN_UNBLOCK, puk.getSimpleDomainObjectDetails());
        } catch (JSAFE_UnimplementedException e) {
            // Each JSAFE failure below follows one pattern: its own trace text, a failed audit
            // with PIN_UNBLOCK_JSAFE_EXCEPTION, then an InvalidArgumentException built from table
            // entries 11 and 6, so the caller gets the same exception whichever crypto step
            // failed.
            traceLog.log(Level.ERROR, strings[2]);
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_JSAFE_EXCEPTION);
            throw new InvalidArgumentException(strings[11], strings[6]);
        } catch (JSAFE_InvalidParameterException e) {
            traceLog.log(Level.ERROR, strings[3]);
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_JSAFE_EXCEPTION);
            throw new InvalidArgumentException(strings[11], strings[6]);
        } catch (JSAFE_InvalidKeyException e) {
            traceLog.log(Level.ERROR, strings[10]);
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_JSAFE_EXCEPTION);
            throw new InvalidArgumentException(strings[11], strings[6]);
        } catch (JSAFE_InvalidUseException e) {
            traceLog.log(Level.ERROR, strings[7]);
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_JSAFE_EXCEPTION);
            throw new InvalidArgumentException(strings[11], strings[6]);
        } catch (JSAFE_IVException e) {
            traceLog.log(Level.ERROR, strings[12]);
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_JSAFE_EXCEPTION);
            throw new InvalidArgumentException(strings[11], strings[6]);
        } catch (JSAFE_InputException e) {
            traceLog.log(Level.ERROR, strings[5]);
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_JSAFE_EXCEPTION);
            throw new InvalidArgumentException(strings[11], strings[6]);
        } catch (JSAFE_PaddingException e) {
            traceLog.log(Level.ERROR, strings[4]);
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_JSAFE_EXCEPTION);
            throw new InvalidArgumentException(strings[11], strings[6]);
        } 
        // Reached only when encryption completed, so the returned hex string is never null here.
        return response;
    }
    
    /**
     * Validates inputs and, as a side effect, fills smartChipBytes, pinBytes and defaultPukBytes
     * for the later key and encryption steps; each rejection audits a failure with
     * PIN_UNBLOCK_INVALID_ARGUMENT before throwing.
     */
    private void checkArguments(String identifier, String pin, PUK puk) throws InvalidArgumentException {
        String smartChipSN = puk.getSmartChipSN();
        String defaultPUK = puk.getDefaultPUK();
        String chipSN = null;
        // A missing stored serial, missing stored PUK or null pin fails before any trimming or
        // conversion.
        if (smartChipSN == null || pin == null || defaultPUK == null) {
            traceLog.log(Level.ERROR, strings[17] + describeRequest(identifier, smartChipSN, pin, defaultPUK));
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_INVALID_ARGUMENT);
            throw new InvalidArgumentException(strings[18], strings[6]);
        }
        // Only the pin copy is stripped of whitespace, so "0123 4567 89AB CDEF" (19 characters)
        // becomes 16 and passes, while whitespace in the stored serial or PUK makes the length
        // check fail.
        chipSN = pin;
        // Remove any whitespace and insure that the remaining arguments are the correct length
        // and that they only contain hex characters
        chipSN = StringUtils.deleteWhitespace(chipSN);
        // All three must be exactly 16 hex characters, which the conversions below turn into 8
        // bytes each.
        if (!(smartChipSN.length() == 16 && chipSN.length() == 16 && defaultPUK.length() == 16)) {
            traceLog.log(Level.ERROR, strings[13] + describeRequest(identifier, smartChipSN, chipSN, defaultPUK));
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_INVALID_ARGUMENT);
            throw new InvalidArgumentException(strings[15], strings[6]);
        }
        
        // Convert the arguments to byte arrays
        smartChipBytes = HexString.convertToByteArray(smartChipSN, smartChipSN.length() / 2);
        pinBytes = HexString.convertToByteArray(chipSN, chipSN.length() / 2);
        defaultPukBytes = HexString.convertToByteArray(defaultPUK, defaultPUK.length() / 2);
        // A null from any of the three conversions rejects the request.
        if (smartChipBytes == null || pinBytes == null || defaultPukBytes == null) {
            traceLog.log(Level.ERROR, strings[16] + describeRequest(identifier, smartChipSN, chipSN, defaultPUK));
            logFailure(puk, AMReasonKey.PIN_UNBLOCK_INVALID_ARGUMENT);
            throw new InvalidArgumentException(strings[14], strings[6]);
        }
    }
    
    /**
     * Builds the diagnostic suffix for error traces; identifier and serial number appear in clear,
     * pin and PUK only as "****" or null.
     */
    private String describeRequest(String identifier, String smartChipSN, String pin, String puk) {
        StringBuffer toReturn = new StringBuffer();
        toReturn.append(strings[21] + identifier);
        toReturn.append(strings[20] + smartChipSN);
        // The pin and puk are secrets, so only their presence is logged
        toReturn.append(strings[19] + (pin == null ? null : "****"));
        toReturn.append(strings[22] + (puk == null ? null : "****") + "");
        return toReturn.toString();
    }
    
    /**
     * Fills a secret key with data derived from the smart chip serial number and PIN.
     * 
     * @param jsafeSecretKey JSafe key object
     */
    private void fillKeyData(JSAFE_SecretKey jsafeSecretKey) throws JSAFE_InvalidKeyException, JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_InvalidUseException {
        // Generate the secret key from the available information and fill the key with its data
        ByteBuffer byteBufferA = ByteBuffer.allocate(smartChipBytes.length + pinBytes.length);
        // Pin bytes go first, then serial bytes, giving 16 bytes of pin followed by serial;
        // swapping the order would give a different key.
        byteBufferA.put(pinBytes);
        byteBufferA.put(smartChipBytes);
        byte[] keyKekBytes = byteBufferA.array();
        // The 16-byte concatenation is replaced by the 24 bytes from deriveKeyData before being
        // loaded into the key.
        keyKekBytes = deriveKeyData(keyKekBytes);        
        jsafeSecretKey.setSecretKeyData(keyKekBytes, 0, keyKekBytes.length);
    }
    
    /**
     * Hashes the input, hashes that digest again, and returns the first four bytes of the first
     * digest followed by the whole second digest in a 24-byte array.
     */
    private byte[] deriveKeyData(byte[] keyBytes) throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_InvalidUseException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(24);

        // Create a new message digest
        JSAFE_MessageDigest jSAFE_MessageDigest = JSAFE_MessageDigest.getInstance(strings[1], strings[0]);

        // Create the first hash
        jSAFE_MessageDigest.digestInit();
        // A fresh digestInit before each pass keeps the two hashes independent; the first covers
        // the full pin and serial input.
        jSAFE_MessageDigest.digestUpdate(keyBytes, 0, keyBytes.length);
        byte[] firstHash = jSAFE_MessageDigest.digestFinal();

        // Create the second hash
        jSAFE_MessageDigest.digestInit();
        // The second pass hashes only the first digest, not the original input.
        jSAFE_MessageDigest.digestUpdate(firstHash, 0, firstHash.length);
        byte[] secondHash = jSAFE_MessageDigest.digestFinal();

        // Concate the first four bytes of the first hash with the second hash and return
        byteBuffer.put(firstHash, 0, 4);
        // The buffer holds 24 bytes, so a digest of 20 bytes fills it exactly, a longer one makes
        // put throw BufferOverflowException, and a shorter one leaves trailing zero bytes.
        byteBuffer.put(secondHash, 0, secondHash.length);
        return byteBuffer.array();
    }
    
    /**
     * Encrypts the default puk using the secret key passed in and the empty IV.
     * 
     * @param jSAFE_SymmetricCipher JSafe cipher.
     * @param jSAFE_SecretKey JSafe secret key.
     * 
     * @return encrypted block of text in a string.
     */
    private String encryptPuk(JSAFE_SymmetricCipher jSAFE_SymmetricCipher, final JSAFE_SecretKey jSAFE_SecretKey) throws JSAFE_IVException,
            JSAFE_InvalidUseException,
            JSAFE_InvalidKeyException,
            JSAFE_InputException,
            JSAFE_PaddingException {
        int offset = 0;
        // The IV is set from the zero-length iv array, with offset 0 and length 0.
        jSAFE_SymmetricCipher.setIV(iv, offset, iv.length);
        jSAFE_SymmetricCipher.encryptInit(jSAFE_SecretKey);
        // The output size comes from the cipher for the 8 input bytes and may exceed 8 if the
        // cipher pads.
        byte[] pukCipherText = new byte[jSAFE_SymmetricCipher.getOutputBufferSize(defaultPukBytes.length)];
        offset = 0;
        // offset carries the count written by encryptUpdate so encryptFinal appends after it.
        offset = jSAFE_SymmetricCipher.encryptUpdate(defaultPukBytes, 0, defaultPukBytes.length, pukCipherText, offset);
        offset = jSAFE_SymmetricCipher.encryptFinal(pukCipherText, offset);
        
        // Only the first defaultPukBytes.length bytes (8) of the ciphertext are kept; anything
        // past them, such as bytes from encryptFinal, is dropped.
        ByteBuffer byteBuffer = ByteBuffer.allocate(defaultPukBytes.length);
        byteBuffer.put(pukCipherText, 0, defaultPukBytes.length);
        byte[] cipherText = byteBuffer.array();
        
        // The 8 kept ciphertext bytes are rendered through AceDebug.hexCompactString to form the
        // response.
        return AceDebug.hexCompactString(cipherText);
    }
    
    /**
     * Writes a failed PIN_UNBLOCK admin event with the given reason and the record's domain
     * details.
     */
    private void logFailure(PUK puk, ReasonKey reason) {
        auditLog.logAdminEvent(AMAdminActionKey.PIN_UNBLOCK, Result.FAIL, reason, puk.getSimpleDomainObjectDetails(), null);
    }

    /**
     * Injection point for the lookup service used by calculateResponse.
     */
    public void setPukAdministration(PUKAdministration pukAdministration) {
        this.pukAdministration = pukAdministration;
    }

    /**
     * Returns the string's characters; a one-character string has that character XORed with 6
     * before return.
     */
    private static char[] stringToChars( String string ) {
        char[] local = string.toCharArray();
        if ( local.length < 2 ) {
            local[0] ^= 6;
        }
        return local;
    }

    /**
     * XORs each character in place with a key that cycles every five positions: 96, 10, 15, 90,
     * then 6; for example index 7 gives 7 % 5 = 2 and is XORed with 15.
     */
    private static String decodeString( char[] local ) {
        int i = 0;
        for ( int length = local.length ; i < length ; i++ ) {
            char c = local[i];
            switch ( i % 5 ) {
                case 3: {
                    c ^= 90;
                    break;
                }
                case 2: {
                    c ^= 15;
                    break;
                }
                case 1: {
                    c ^= 10;
                    break;
                }
                case 0: {
                    c ^= 96;
                    break;
                }
                default: {
                    c ^= 6;
                    break;
                }
            }
            local[i] = c;
        }
        // The decoded text is interned, so equal table entries share one String instance.
        return (new String(local)).intern();
    }
}
