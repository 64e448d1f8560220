package com.rsa.ims.security.lockbox;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.InvalidPasswordException;
import com.rsa.ims.security.keymanager.sys.PropertiesLoader;
import com.rsa.ims.security.keymanager.sys.PropertiesLoaderUtil;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * FieldsManager used when no passwords are given ("default mode"): the fields are kept in the
 * system fields properties file, encrypted with the system-tied key, by a
 * {@link PropertiesLoader}.
 */
class DefaultFieldsManager implements FieldsManager
{
   /**
    * Every FieldsManager call below is passed to this loader unchanged; the subclasses only choose
    * how the loader is built.
    */
   private final PropertiesLoader loader;

   /**
    * Creates the manager for default mode.
    * 
    * @param random the RAND to use
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   DefaultFieldsManager( final SecureRandom random ) throws SystemFingerprintException
   {
      // Both passwords null selects default mode, where the fields are encrypted with the
      // system-tied key.
      this( random, null, null );
   }

   /**
    * Creates the manager; a null password gives default mode.
    * 
    * @param random    the RAND to use
    * @param password0 the primary password, or the user whose copy of the system key is used
    *                  when password1 is given
    * @param password1 the secondary password, or null
    * @throws SystemFingerprintException problem with the system fingerprint
    */
   DefaultFieldsManager( final SecureRandom random, final char[] password0, final char[] password1 )
      throws SystemFingerprintException
   {
      try
      {
         // With password1 null, one loader is built from password0 alone, and password0 null as
         // well gives default mode. With password1 given, the two-password loader is built and
         // password0 names the user whose copy of the system key is used.
         loader = password1 == null
            ? PropertiesLoaderUtil.getPropertiesLoader( password0 )
            : PropertiesLoaderUtil.getPropertiesLoader( password0, password1 );
      }
      catch ( final CryptoException e )
      {
         // Cipher setup failures are reported as fingerprint errors, so callers handle one
         // exception type for both.
         throw new SystemFingerprintException( "Failed to set up the system fields cipher", e );
      }
      // A null random leaves the loader's random as it was.
      if ( random != null )
      {
         loader.setRandom( random );
      }
   }

   @Override
   public void loadFields() throws SystemFingerprintException, IOException
   {
      loader.loadFields();
   }

   @Override
   public void loadFields( final InputStream is ) throws SystemFingerprintException, IOException
   {
      loader.loadFields( is );
   }

   @Override
   public void saveFields( final OutputStream os ) throws SystemFingerprintException, IOException
   {
      loader.saveFields( os );
   }

   @Override
   public void saveFields() throws SystemFingerprintException, IOException
   {
      loader.saveFields();
   }

   @Override
   public String getPropertiesDir()
   {
      return loader.getPropertiesDir();
   }

   @Override
   public void setPropertiesDir( final String propertiesDir )
   {
      loader.setPropertiesDir( propertiesDir );
   }

   @Override
   public String getPropertiesFile()
   {
      return loader.getPropertiesFile();
   }

   @Override
   public void setPropertiesFile( final String propertiesFile )
   {
      loader.setPropertiesFile( propertiesFile );
   }

   @Override
   public char[] getTextField( final String fieldName ) throws FieldException
   {
      // SystemKeyLoader treats a null result from the getters as an absent field.
      return loader.getTextField( fieldName );
   }

   @Override
   public byte[] getBinaryField( final String fieldName ) throws FieldException
   {
      return loader.getBinaryField( fieldName );
   }

   @Override
   public byte[] getLongBinaryField( final String fieldName ) throws FieldException
   {
      return loader.getLongBinaryField( fieldName );
   }

   @Override
   public int getNumberOfFields()
   {
      // SystemKeyLoader takes a count of zero to mean the fields still need loading, so this must
      // report zero until fields are loaded or set.
      return loader.getNumberOfFields();
   }

   @Override
   public Set<String> getNamesOfFields()
   {
      return loader.getNamesOfFields();
   }

   @Override
   public Map<String, Object> getFields() throws FieldException
   {
      return loader.getFields();
   }

   @Override
   public void setTextField( final String fieldName, final char[] value ) throws FieldException
   {
      loader.setTextField( fieldName, value );
   }

   @Override
   public void setBinaryField( final String fieldName, final byte[] value ) throws FieldException
   {
      loader.setBinaryField( fieldName, value );
   }

   @Override
   public void setLongBinaryField( final String fieldName, final byte[] value ) throws FieldException
   {
      loader.setLongBinaryField( fieldName, value );
   }

   @Override
   public void removeField( final String fieldName ) throws FieldException
   {
      loader.removeField( fieldName );
   }

   @Override
   public void clearFields()
   {
      loader.clearFields();
   }

   @Override
   public void createOrUpdateUserCopyOfSystemKey( final char[] newPassword0, final char[] newPassword1 )
      throws InvalidPasswordException, SystemFingerprintException
   {
      // Password rules and their errors come from the loader; this class adds no checks of its
      // own.
      loader.createOrUpdateUserCopyOfSystemKey( newPassword0, newPassword1 );
   }

   @Override
   public void deleteUserCopyOfSystemKey( final char[] newPassword0 ) throws SystemFingerprintException
   {
      loader.deleteUserCopyOfSystemKey( newPassword0 );
   }

   @Override
   public void importFields( final InputStream is, final char[] password, final boolean doChecksum )
      throws IOException, SystemFingerprintException
   {
      // doChecksum is passed through unchanged; the loader decides whether the import is verified.
      loader.importFields( is, password, doChecksum );
   }

   @Override
   public void importFieldsAt( final InputStream is, final Date deletionDate )
      throws IOException, SystemFingerprintException
   {
      loader.importFieldsAt( is, deletionDate );
   }

   @Override
   public void importFieldsInMemory( final InputStream is ) throws IOException, SystemFingerprintException
   {
      loader.importFieldsInMemory( is );
   }

   @Override
   public void exportFields( final OutputStream os, final char[] password )
      throws IOException, SystemFingerprintException
   {
      loader.exportFields( os, password );
   }

   @Override
   public void exportFields( final OutputStream os, final char[] password, final boolean doChecksum )
      throws IOException, SystemFingerprintException
   {
      loader.exportFields( os, password, doChecksum );
   }

   @Override
   public void exportFields( final OutputStream os ) throws IOException, SystemFingerprintException
   {
      loader.exportFields( os );
   }

   @Override
   public void changeMasterPassword( final char[] newPassword0 ) throws SystemFingerprintException, IOException
   {
      // No password is kept in this class; the loader holds the only state that changes.
      loader.changeMasterPassword( newPassword0 );
   }

   @Override
   public void changePassword( final char[] newPassword0 ) throws SystemFingerprintException, IOException
   {
      loader.changePassword( newPassword0 );
   }

   @Override
   public void recoverSystemKey() throws SystemFingerprintException, IOException
   {
      loader.recoverSystemKey();
   }
}
