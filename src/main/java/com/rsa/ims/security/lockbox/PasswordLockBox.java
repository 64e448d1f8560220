package com.rsa.ims.security.lockbox;

import com.rsa.ims.security.keymanager.sys.InvalidPasswordException;
import com.rsa.ims.security.keymanager.sys.MissingPasswordException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ims.security.lockbox.crypto.EncoderUtils;
import com.rsa.ims.security.lockbox.crypto.PasswordKeyBase;
import com.rsa.ims.security.lockbox.crypto.SecureKeyHolderException;

import java.security.SecureRandom;

/**
 * Used to handle a password only lock box.
 * 
 */
class PasswordLockBox extends PasswordKeyBase
{
   /**
    * Creates lock box using password.
    * 
    * @param random          the secure RAND used
    * @param password        the lock box password
    * @throws MissingPasswordException password required for lock Box
    * @throws SecureKeyHolderException problem with secure key holder
    * @throws SystemFingerprintException problem with system fingerprint 
    */
   public PasswordLockBox( final SecureRandom random, final char[] password )
      throws MissingPasswordException, SecureKeyHolderException, SystemFingerprintException 
   {
      super( random, password );
   }

   /**
    * Creates lock box using password.
    * 
    * @param random          the secure RAND used
    * @param password_0      the lock box password
    * @param password_1      the secondary lock box password
    * @throws SystemFingerprintException problem with system fingerprint 
    */
   public PasswordLockBox(
      final SecureRandom random,
      final char[] password_0,
      final char[] password_1 )
      throws SystemFingerprintException
   {
      super( random, password_0, password_1 );
   }

   /**
    * Create a key store containing the cipher key.  
    * 
    * @return instance of CipherApi representing a key store 
    * @throws SystemFingerprintException problem with system fingerprint
    */
   public CipherApi createKeyStore() 
      throws SystemFingerprintException
   {
      checkInitialized();
   
      return new LockBoxKey( random, LegacyFieldsManager.getLockBoxParameters() );
   }

   @Override
   protected String encryptWithPassword(
      final char[] password,
      final byte[] data )
      throws InvalidPasswordException, MissingPasswordException
   {
      if ( null == password || 0 == password.length )
      {
         throw new MissingPasswordException();
      }
      
      try
      {
         return EncoderUtils.bytesToHex(
            new CipherHelper( random, password ).encrypt( data ) );
      }
      catch ( final Exception e )
      {
         // assume the failure is caused by an incorrect password
         throw new InvalidPasswordException( e );
      }
   }

   @Override
   protected byte[] decryptWithPassword(
      final char[] password,
      final String cipherData )
      throws InvalidPasswordException, MissingPasswordException
   {
      if ( null == password || 0 == password.length )
      {
         throw new MissingPasswordException();
      }

      try
      {
         return new CipherHelper( random, password ).decrypt( EncoderUtils.hexToBytes( cipherData ) );
      }
      catch ( final Exception e )
      {
         throw new InvalidPasswordException( e );
      }
   }
}
