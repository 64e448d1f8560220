package com.rsa.ims.security.keymanager.sys;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Provides methods to read and write an encrypted set of field name-value pairs.
 *
 */
public interface FieldsManager extends FieldsReader
{

   /**
    * Property name for fields file version. 
    */
   String FIELDS_FILE_VERSION = "systemfields.file.version";

   /**
    * Value for fields file version. 
    */
   String FIELDS_FILE_VERSION_VALUE = "2.0";

   /**
    * Loads field values into memory from the specified input stream. 
    * <p>This method should be called when the object is first restored and before
    * any field values are obtained or modified.
    * 
    * @param is the input stream to load from
    * 
    * @throws SystemFingerprintException failure to open because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    * @throws IOException  problem reading the specified input stream
    */
   void loadFields( InputStream is ) throws SystemFingerprintException, IOException;
   
   /**
    * Saves the stored field values to the specified output stream.
    * 
    * @param os  the output stream to save to
    * 
    * @throws SystemFingerprintException failure to save because
    *          of a system fingerprint or JCE encryption strength issue
    * @throws IOException  problem writing to the specified output stream 
    */
   void saveFields( OutputStream os )
      throws SystemFingerprintException, IOException;

   /**
    * Saves the stored field values to the file with the specified properties 
    * directory and properties file name.
    * 
    * @throws SystemFingerprintException failure to save because
    *          of a system fingerprint or JCE encryption strength issue
    * @throws IOException  problem writing to the target file to write
    */
   void saveFields() throws SystemFingerprintException, IOException;

   /**
    * Sets a named text field to the specified value.
    * 
    * @param fieldName the name of the field to be set
    * @param value     the value to be set
    * 
    * @throws FieldException detected an attempt to modify a read-only field
    */
   void setTextField( String fieldName, char[] value ) throws FieldException;

   /**
    * Sets a named binary field to the specified value.
    * 
    * @param fieldName the name of the field to be set
    * @param value     the binary value to be set
    * 
    * @throws FieldException detected an attempt to modify a read-only field
    */
   void setBinaryField( String fieldName, byte[] value ) throws FieldException;
   
   /**
    * Sets a named binary field to the specified large value.
    * 
    * @param fieldName the name of the field to be set
    * @param value     the binary value to be set
    * 
    * @throws FieldException detected an attempt to modify a read-only field
    */
   void setLongBinaryField( String fieldName, byte[] value ) throws FieldException;

   /**
    * Removes the named field's name as well as its associated value. 
    * 
    * @param fieldName the field name to remove
    *
    * @throws FieldException trying to remove a read-only field
    */
   void removeField( String fieldName ) throws FieldException;

   /**
    * Removes all fields.
    */
   void clearFields();

   /**
    * Called to create a new, or update an existing, user copy of the system key.
    *  
    * @param newPassword0  the password to be used to encrypt the system key
    * @param newPassword1  the secondary password
    * 
    * @throws InvalidPasswordException the password could not be used to decrypt the system key
    * @throws SystemFingerprintException failure to save because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    */
   void createOrUpdateUserCopyOfSystemKey( char[] newPassword0, char[] newPassword1 )
      throws InvalidPasswordException, SystemFingerprintException;

   /**
    * Called to delete an existing user copy of the system key.
    * <p>Deleting the system key will make it impossible to recover data.
    * If you don't care about the data and just want to rekey then use
    * <code>changePassword</code> or <code>changeMasterPassword</code>.
    * 
    * @param newPassword0  the password of the user copy of the system key
    *  
    * @throws SystemFingerprintException failure to save because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    */
   void deleteUserCopyOfSystemKey( char[] newPassword0 )
      throws SystemFingerprintException;

   // import/export methods
   
   /**
    * Import field values from the specified input stream.
    *  
    * @param is              the input stream to import from
    * @param password        if non-null then is used to decrypt imported fields
    * @param doChecksum      <code>true</code> if a checksum value is contained
    *                        within the specified input stream following the fields
    *                        in the file; otherwise <code>false</code> 
    * 
    * @throws IOException               problem reading the specified input stream
    * @throws SystemFingerprintException failure to load because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    */
   void importFields( InputStream is, char[] password, boolean doChecksum )
      throws IOException, SystemFingerprintException;

   /**
    * Import field values from the specified input stream, given the time of
    * system key deletion.
    * 
    * @param is  the input stream to import from
    * @param deletionDate time of system key deletion
    * 
    * @throws IOException               problem reading the specified input stream
    * @throws SystemFingerprintException failure to load because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    */
   void importFieldsAt( InputStream is, Date deletionDate )
      throws IOException, SystemFingerprintException;
   
   /**
    * Import field values from the specified input stream into memory for looking
    * at later or for transferring to another instance of FieldsManager.
    * 
    * @param is              the input stream to import from
    * 
    * @throws IOException               problem reading the specified input stream
    * @throws SystemFingerprintException failure to load because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    */
   void importFieldsInMemory( InputStream is )
      throws IOException, SystemFingerprintException;

   /**
    * Exports the stored field values to the specified output stream.
    * 
    * @param os        the output stream to export to
    * @param password  export password
    * 
    * @throws IOException  problem writing to the specified output stream 
    * @throws SystemFingerprintException failure to store because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    */
   void exportFields( OutputStream os, char[] password )
      throws IOException, SystemFingerprintException;

   /**
    * Exports the stored field values to the specified output stream.
    * 
    * @param os         the output stream to export to
    * @param password   export password
    * @param doChecksum <code>true</code> if a simple checksum
    *                   of the stored field values is to be included; otherwise
    *                   <code>false</code>
    * 
    * @throws IOException  problem writing to the specified output stream 
    * @throws SystemFingerprintException failure to store because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    */
   void exportFields( OutputStream os, char[] password, boolean doChecksum )
      throws IOException, SystemFingerprintException;

   /**
    * Export field values to the specified output stream.
    * 
    * @param os  the output stream to export to
    * 
    * @throws IOException  problem writing to the specified output stream 
    * @throws SystemFingerprintException failure to store because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    */
   void exportFields( OutputStream os )
      throws IOException, SystemFingerprintException;

   // password methods
   
   /**
    * Called to change the master password.
    *  
    * @param newPassword0  the password to be used to encrypt the field data
    * 
    * @throws SystemFingerprintException failure to save because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    * @throws IOException  there was a problem saving the changed password
    */
   void changeMasterPassword( char[] newPassword0 )
      throws SystemFingerprintException, IOException;

   /**
    * Called to change the password.
    * 
    * @param newPassword0  the password to be used to encrypt the system key
    * 
    * @throws SystemFingerprintException failure to save because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    * @throws IOException  there was a problem saving the changed password
    */
   void changePassword( char[] newPassword0 )
      throws SystemFingerprintException, IOException;

   /**
    * Recovers the system key.
    * 
    * @throws SystemFingerprintException failure to recover the system key because
    *          of a system fingerprint or JCE encryption strength issue
    * @throws IOException  there was a problem recovering the system key
    */
   void recoverSystemKey() throws SystemFingerprintException, IOException;

   // constants
   
   /**
    * System key size. 
    */
   int SYSTEM_KEY_SIZE = 32;

   /**
    * Maximum byte size for fields. 
    */
   int MAX_BYTE_SIZE = 350;
}
