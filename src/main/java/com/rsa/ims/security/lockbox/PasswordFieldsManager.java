package com.rsa.ims.security.lockbox;

import com.rsa.ims.security.keymanager.sys.MissingPasswordException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;

import java.security.SecureRandom;

/**
 * FieldsManager used when a password is given ("password mode"): the system key is
 * taken from the user copy that the password decrypts.
 */
class PasswordFieldsManager extends DefaultFieldsManager
{
   /**
    * @param random   the RAND to use
    * @param password the password
    * @throws MissingPasswordException no password was given
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   PasswordFieldsManager( final SecureRandom random, final char[] password )
      throws MissingPasswordException, SystemFingerprintException
   {
      // checkPassword runs inside the super call, so a null or empty password never reaches the
      // loader and cannot fall into default mode.
      super( random, checkPassword( password ), null );
   }

   /**
    * @param random    the RAND to use
    * @param password0 the primary password
    * @param password1 the secondary password
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   PasswordFieldsManager( final SecureRandom random, final char[] password0, final char[] password1 )
      throws SystemFingerprintException
   {
      // Neither password is checked here; a null password1 gives the single-password loader.
      super( random, password0, password1 );
   }

   static char[] checkPassword( final char[] password ) throws MissingPasswordException
   {
      if ( password == null || password.length == 0 )
      {
         throw new MissingPasswordException();
      }
      return password;
   }
}
