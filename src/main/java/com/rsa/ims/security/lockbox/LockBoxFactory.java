package com.rsa.ims.security.lockbox;

import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.FieldsReader;
import com.rsa.ims.security.keymanager.sys.MissingPasswordException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;

import java.security.SecureRandom;

/**
 * Factory for providing instances of FieldsReader, FieldsManager and legacy
 * FieldsManager objects.
 * <p>A FieldsReader allows reading and using of the fields. A FieldsManager
 * allows reading, changing and storing of the fields. A legacy FieldsManager
 * allows the reading and storing of legacy files.
 * <p>
 * The FieldsManager instances generated differ based on whether or not passwords are being used.
 * <p>
 * If no passwords are being used then we have the "default mode" case, handled by
 * {@link DefaultFieldsManager}.
 * <p>
 * If a password has been supplied then {@link PasswordFieldsManager} is used.
 *
 */
public class LockBoxFactory
{
   /**
    * Creates a FieldsReader that can be used when "default mode" is required.
    * 
    * @param random         the RAND to use 
    * 
    * @return the FieldsReader instance
    * 
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   public static FieldsReader getFieldsReader( final SecureRandom random )
      throws SystemFingerprintException 
   {
      return new FieldsReaderAdapter( new DefaultFieldsManager(random) );
   }

   /**
    * Creates a FieldsReader that can be used when "password mode" is required.
    * 
    * @param random         the RAND to use 
    * @param password       the password to be used
    * 
    * @return the FieldsReader instance
    * 
    * @throws MissingPasswordException a password was required but was not given 
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   public static FieldsReader getFieldsReader( final SecureRandom random,
                                               final char[] password )
      throws MissingPasswordException, SystemFingerprintException 
   {
      return new FieldsReaderAdapter( new PasswordFieldsManager(random, password) );
   }
   
   
   /**
    * Creates a FieldsReader that can be used when "password mode" is required.
    * 
    * @param random         the RAND to use 
    * @param password0      the primary password to be used
    * @param password1      the secondary password to be used
    * 
    * @return the FieldsReader instance
    * 
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   public static FieldsReader getFieldsReader( final SecureRandom random,
                                               final char[] password0,
                                               final char[] password1 )
      throws SystemFingerprintException 
   {
      return new FieldsReaderAdapter( new PasswordFieldsManager(random, password0, password1) );
   }

   /**
    * Creates a FieldsManager that can be used when "default mode" is required.
    * 
    * @param random         the RAND to use 
    * 
    * @return the FieldsManager instance
    * 
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   public static FieldsManager getFieldsManager(
         final SecureRandom random )
      throws SystemFingerprintException 
   {
      return new DefaultFieldsManager( random );
   }

   /**
    * Creates a FieldsManager that can be used when "password mode" is required.
    * 
    * @param random         the RAND to use 
    * @param password       the password to be used
    * 
    * @return the FieldsManager instance
    * 
    * @throws MissingPasswordException a password was required but was not given 
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   public static FieldsManager getFieldsManager(
         final SecureRandom random,
         final char[] password )
      throws MissingPasswordException, SystemFingerprintException 
   {
      return new PasswordFieldsManager( random, password );
   }
   
   /**
    * Creates a FieldsManager that can be used when "password mode" is required.
    * 
    * @param random         the RAND to use 
    * @param password0      the primary password to be used
    * @param password1      the secondary password to be used
    * 
    * @return the FieldsManager instance
    * 
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   public static FieldsManager getFieldsManager(
         final SecureRandom random,
         final char[] password0,
         final char[] password1 )
      throws SystemFingerprintException 
   {
      return new PasswordFieldsManager( random, password0, password1 );
   }

   /**
    * Creates a legacy FieldsManager that can be used when "default mode" is required.
    * 
    * @param random         the RAND to use 
    * 
    * @return the LegacyFieldsManager instance
    * 
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   public static FieldsManager getLegacyFieldsManager(
         final SecureRandom random )
      throws SystemFingerprintException 
   {
      return new LegacyFieldsManager( random );
   }

   /**
    * Creates a legacy FieldsManager that can be used when "password mode" is required.
    * 
    * @param random         the RAND to use 
    * @param password       the password to be used
    * 
    * @return the LegacyFieldsManager instance
    * 
    * @throws MissingPasswordException a password was required but was not given 
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   public static FieldsManager getLegacyFieldsManager(
         final SecureRandom random,
         final char[] password )
      throws MissingPasswordException, SystemFingerprintException 
   {
      return new LegacyFieldsManager( random, password );
   }
   
   /**
    * Creates a legacy FieldsManager that can be used when "password mode" is required.
    * 
    * @param random         the RAND to use 
    * @param password0      the primary password to be used
    * @param password1      the secondary password to be used
    * 
    * @return the LegacyFieldsManager instance
    * 
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   public static FieldsManager getLegacyFieldsManager(
         final SecureRandom random,
         final char[] password0,
         final char[] password1 )
      throws SystemFingerprintException 
   {
      return new LegacyFieldsManager( random, password0, password1 );
   }
}
