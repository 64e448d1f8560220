package com.rsa.authmgr.internal.admin.agentmgt.crypto;

import com.rsa.authmgr.admin.agentmgt.data.ExportNodeSecretRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.util.DataHelper;
import com.rsa.authmgr.internal.coreapi.cipher.AceDESCipherException;
import com.rsa.authmgr.internal.coreapi.cipher.AceF2;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.security.crypto.CryptoException;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * <pre>
 * This class implements the agent export of a node secret.
 * </pre>
 */
public class ExportNodeSecret {

  /** Required. The output stream is the file that is to be exported. */
  private OutputStream outputStream;
  
  /** Required. The key for the hash. */
  private final int hashSeed = 56789;
  
  /** The node secret length, number of bytes. */
  private final int nodeSecretLength = 16;

  /** The length of the encrypted node secret and additional data, number of bytes. */
  private final int packetLength = 512;
  
  /** The default block size. */
  private int blockSize = 255;
  
  private byte[] unProtectedAgentNodeSecret;
  
  /**
   * Constructor accepting the output stream.
   * 
   * @param outputStream The file to be exported.
   */
  public ExportNodeSecret(OutputStream outputStream) {
    
    this.outputStream = outputStream;
  }
  /**
   * Sets the outputStream file.
   * 
   * @param outputStream The file to be exported.
   */
  public void setOutputStream(OutputStream outputStream) {
    this.outputStream = outputStream;
  }
  
  /**
   * Gets the outputStream file.
   * 
   * @return outputStream The outputStream file to get.
   */
  public OutputStream getOutputStream() {
    return outputStream;
  }
  
  /**
   * This method implements the node secret export. It generates a new
   * node secret and writes it to the output stream.
   * 
   * @param exportNodeSecretRequest object containing the obfuscation password.
   * @throws InvalidArgumentException A standard exception.
   * @return nodeSecret.
   */
  public byte[] writeNodeSecret(ExportNodeSecretRequest exportNodeSecretRequest)
    throws InvalidArgumentException {
    
    byte[] nodeSecret = null;
    
    try {
      nodeSecret = NodeSecretGenerator.generateNodeSecret();
      byte[] encryptedNodeSecret = NodeSecretGenerator.encryptNodeSecret(nodeSecret);
      
      // Keep a copy of the encrypted node secret.
      unProtectedAgentNodeSecret = new byte [encryptedNodeSecret.length];
      System.arraycopy(encryptedNodeSecret, 0, unProtectedAgentNodeSecret, 0, encryptedNodeSecret.length);
      
      // Create a hash of the encrypted node secret.
      byte[] nodeSecretHash = new byte[8];
      AceF2.hash(nodeSecretHash, encryptedNodeSecret, hashSeed);
      
      // Expand the obfuscation password to 16 bytes, right-padding if necessary.
      String obfuscationPassword = exportNodeSecretRequest.getPassword();
      char blankChar[] = new char[nodeSecretLength];
      DataHelper.setArray(blankChar, 0, blankChar.length, (char)0x20);  //ascii space
      String rightPad = new String(blankChar);
      rightPad = rightPad.substring(obfuscationPassword.length());
      obfuscationPassword += rightPad;
      byte[] obfuscationPasswordBytes = obfuscationPassword.getBytes();
      
      // Expand the key.
      byte[] expandedKey = expandKey(obfuscationPasswordBytes, nodeSecretLength);
      
      // Xor the encrypted node secret with the expanded key.
      byte[] protectedNodeSecret = xorBytes(expandedKey, encryptedNodeSecret);
      
      // Construct data to be written. This will consist of:
      //   the constant "121"
      //   the hash of the encrypted node secret
      //   the node secret xor'ed with the expanded key
      byte[] data = buildPacket(protectedNodeSecret, nodeSecretHash);
      
      // Write the file.
      outputStream.write(data);

    } catch (CryptoException cE) {
      throw new InvalidArgumentException(cE.getMessage(), cE.toString());
    } catch (IOException ioE) {
      throw new InvalidArgumentException(ioE.getMessage(), ioE.toString());
    } catch (AceDESCipherException aceE) {
      throw new InvalidArgumentException(aceE.getMessage(), aceE.toString());
    } catch (GeneralSecurityException gsE) {
      throw new InvalidArgumentException(gsE.getMessage(), gsE.toString());
    }
      
    return nodeSecret;
  }
  
  /**
   * This method builds the data to be written as part of the node secret file.
   * It consists of a constant string, the node secret hash and the node secret xor'd
   * with the key.
   * 
   * @param nodeSecret The node secret xor'd with the key.
   * @param nodeSecretHash The node secret hash.
   * @return the data to be written as part of the node secret file.
   */
  private byte[] buildPacket(byte[] nodeSecret, byte[] nodeSecretHash) {
    
    // Set a length.
    byte[] data = new byte[16 + this.packetLength];
    
    // Constant.
    data[0] = (byte)'1';
    data[1] = (byte)'2';
    data[2] = (byte)'1';
    
    // Node secret hash.
    System.arraycopy(nodeSecretHash, 0, data, 4, nodeSecretHash.length);
    
    // Node secret xor'd with the key.
    System.arraycopy(nodeSecret, 0, data, nodeSecretLength, data.length-nodeSecretLength);
    
    return data;
  }
  
  /**
   * This method expands the user provided key to be the same length as the packet.
   * 
   * @param key the user provided expansion key.
   * @param len The length of the key.
   * @return the expanded key, or null if len exceeds the block size.
   * @throws GeneralSecurityException.
   */
  private byte[] expandKey(byte[] key, int len) throws GeneralSecurityException {
    
    // Create and pad the initial array.
    byte[] tmpKey = new byte[blockSize];
    byte[] tmpKey2 = new byte[blockSize];
    byte[] retKey = new byte[packetLength];
    byte[] hashInput = new byte[blockSize];

    // Keys longer than one block are not supported.
    if ( len > blockSize ) {
      retKey = null;
    } else {

      // Hash the key, then hash that result again to get a second block.
      AceF2.hash(tmpKey, key, hashSeed);
      System.arraycopy(tmpKey, 0, hashInput, 0, blockSize);
      AceF2.hash(tmpKey2, hashInput, hashSeed);

      System.arraycopy(tmpKey, 0, retKey, 0, blockSize);
      System.arraycopy(tmpKey2, 0, retKey, blockSize, blockSize);

      // The two blocks fill only 510 bytes; copy earlier bytes into the last two.
      retKey[packetLength-2] = retKey[489];
      retKey[packetLength-1] = retKey[340];
    }
    
    return retKey;
  }
  /**
   * This method exclusively ors two given inputs. Lengths are assumed to be the same.
   * 
   * @param b1 the first input
   * @param b2 the second input
   * @return byte[] the results of the exclusive or.
   */
  private byte[] xorBytes(byte[] b1, byte[] b2) {
    
    byte[] ret = new byte[packetLength];
    int i=0;
    
    while ( i < packetLength ) {
      ret[i] = (byte)(b1[i] ^ b2[i]);
      i++;
    }
    return ret;
  }
  
  /**
   * <pre>
   * This method gets the unprotected agent node secret.
   * </pre>
   *
   * @return the unprotected agent node secret
   */
  public byte[] getUnProtectedAgentNodeSecret() {
    return unProtectedAgentNodeSecret;
  }
  
  /**
   * <pre>
   * This method sets the unprotected agent node secret.
   * </pre>
   *
   * @param unProtectedAgentNodeSecret the unprotected agent node secret
   */
  public void setUnProtectedAgentNodeSecret(byte[] unProtectedAgentNodeSecret) {
    this.unProtectedAgentNodeSecret = unProtectedAgentNodeSecret;
  }

}
