package com.rsa.ims.security.lockbox;

import com.rsa.ims.security.keymanager.sys.MissingPasswordException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;

import java.security.SecureRandom;

/**
 * FieldsManager that reads and stores system fields files of the earlier format, in default or
 * password mode.
 */
class LegacyFieldsManager extends DefaultFieldsManager
{
   LegacyFieldsManager( final SecureRandom random ) throws SystemFingerprintException
   {
      super( random );
   }

   LegacyFieldsManager( final SecureRandom random, final char[] password )
      throws MissingPasswordException, SystemFingerprintException
   {
      // The single password is checked first, so a null or empty one fails before any loader is
      // built.
      super( random, PasswordFieldsManager.checkPassword( password ), null );
   }

   LegacyFieldsManager( final SecureRandom random, final char[] password0, final char[] password1 )
      throws SystemFingerprintException
   {
      // Two passwords are passed through without the empty check.
      super( random, password0, password1 );
   }
}
