package com.rsa.ims.security.lockbox.crypto;

import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.lockbox.CipherApi;

import java.nio.charset.Charset;

/**

 Cipher instance with result translated to/from hex string.

 */
public abstract class AbstractHexCipher implements CipherApi {
      protected abstract byte[] encrypt(byte[] plaintext, boolean passwordBased) throws Exception;
  	protected abstract byte[] decrypt(byte[] ciphertext)
  			throws Exception;



  	private static final Charset charset;
  	static {
  		String charsetName = xorString(xorChars(""));
  		charset = Charset.forName(charsetName);
  	}

  	/**
  	 * Encrypt the given characters to a hex string.
  	 * 
  	 * @param plainText
  	 * @return
  	 * @throws Exception
  	 */
  	public String encryptToHex(char[] plainText)
  			throws Exception {
		byte[] passwordBytes = EncoderUtils.charsToBytes(plainText, charset);

  		byte[] ciphertextBytes;
  		// in lenient mode the bytes are hex encoded as they are
  		if (SecureWipe.lenient) {
  			ciphertextBytes = passwordBytes;
  		} else {
                              // make sure password is not too long
                  if (passwordBytes.length > 350)
                  {

                               SecureWipe.wipe(passwordBytes);
                              throw new FieldException(errorMessage);
                           }

  			ciphertextBytes = encrypt(passwordBytes, true);
  		}
  		try {
                                             
  			return EncoderUtils.bytesToHex(ciphertextBytes);
  		} finally {
  			SecureWipe.wipe(ciphertextBytes);
  		}
  	}

  	/**
  	 * Decrypt the given characters from a hex string.
  	 * 
  	 * @param ciphertextText
  	 * @return
  	 * @throws Exception
  	 */
  	public char[] decryptToChars(String ciphertextText,
  			Charset plainTextCharset) throws Exception {
  		byte[] bytes = EncoderUtils.hexToBytes(ciphertextText);
  		try {
  			bytes = decrypt(bytes);
  			return EncoderUtils.bytesToChars(bytes, plainTextCharset);
  		} finally {
  			SecureWipe.wipe(bytes);
  		}
  	}
    

  	public String encryptBytesToHex(byte[] plainTextBytes)
  			throws Exception {
  		byte[] ciphertextBytes;
  		// in lenient mode the bytes are hex encoded as they are
  		if (SecureWipe.lenient) {
  			ciphertextBytes = plainTextBytes;
  		} else {
                              // make sure data is not too long
                  if (plainTextBytes.length > 350){
                                  throw  new FieldException(errorMessage);
                               }

  			ciphertextBytes = encrypt(plainTextBytes, false);
  		}
  		try {
  			return EncoderUtils.bytesToHex(ciphertextBytes);
  		} finally {
  			SecureWipe.wipe(ciphertextBytes);
  		}
  	}
    

  	public byte[] decryptToBytes(String ciphertextText)
  			throws Exception {
  		final byte[] plainTextBytes; {
  			final byte[] ciphertextBytes = EncoderUtils.hexToBytes(ciphertextText);
  			 plainTextBytes = decrypt(ciphertextBytes);
  		}

  		return plainTextBytes;
    }
    
    
        private static final String errorMessage =
                xorString( xorChars (  ""));


     /**
         * Decode given encoded string.
         * @param enc string for decoding
         *
         */
        private static String xorString(char[] enc) {
            for( int loop = 0; loop < enc.length; ++loop) {
                switch(loop % 5) {
                    case 0: enc[loop] ^= 0x0D; break;
                    case 1: enc[loop] ^= 0x26; break;
                    case 2: enc[loop] ^= 0x22; break;
                    case 3: enc[loop] ^= 0x7F; break;
                    default: enc[loop] ^= 0x6C; break;
                }
            }

            return new String(enc).intern();
        }

        /**
         * Turn the given encoded string into characters for decoding.
         * @param clear string for decoding
         *
         */
        private static char [] xorChars (String clear) {

                char[] chars = null;
            chars = clear.toCharArray();

                    if(chars.length < 2) {
                            chars[0] ^= 0x6C;
                    }  return(chars);
            }

  }
