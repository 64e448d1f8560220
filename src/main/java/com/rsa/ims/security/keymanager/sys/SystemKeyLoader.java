package com.rsa.ims.security.keymanager.sys;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.ManagedKeyFactory;

/**
 * Loads the system key (SYSTEM.SCK) from the system fields, and generates it there at
 * install time. The key is kept as a binary field and its GUID as a text field, so that the
 * key record bound under that GUID is found again on every start.
 */
public class SystemKeyLoader
{
   /**
    * Field holding the encoded system key.
    */
   static final String SYSTEM_KEY_FIELD = "system.encryption.key";

   /**
    * Field holding the typed GUID of the system key.
    */
   static final String SYSTEM_KEY_GUID_FIELD = "system.encryption.key.guid";

   private static final String SYSTEM_KEY_NAME = "SYSTEM.SCK";

   private final FieldsManager fieldsManager;

   private final CryptoFactory factory;

   public SystemKeyLoader( final FieldsManager fieldsManager, final CryptoFactory factory )
   {
      this.fieldsManager = fieldsManager;
      this.factory = factory;
   }

   /**
    * Returns the system key held by the system fields.
    * 
    * @return the system key, named SYSTEM.SCK
    * @throws SystemFingerprintException the fields cannot be read or hold no system key
    */
   public ManagedKey getSystemKey() throws SystemFingerprintException
   {
      try
      {
         // Fields are loaded only when none are held. A manager that already holds fields is used
         // as is, so fields set but not yet saved, such as a freshly generated key, are read back.
         if ( fieldsManager.getNumberOfFields() == 0 )
         {
            fieldsManager.loadFields();
         }
         final byte[] key = fieldsManager.getBinaryField( SYSTEM_KEY_FIELD );
         final char[] guid = fieldsManager.getTextField( SYSTEM_KEY_GUID_FIELD );
         // Both fields are required: a key without its GUID cannot be bound to the same key
         // record, so either one missing is reported as missing system keys.
         if ( key == null || guid == null )
         {
            throw new MissingSystemKeysException( "System key not found in the system fields" );
         }
         return ManagedKeyFactory.create( key, DataEnciphermentKey.class.getName(),
            GUID.parse( new String( guid ) ), SYSTEM_KEY_NAME );
      }
      catch ( final SystemFingerprintException e )
      {
         // Fingerprint errors from the fields manager pass through unwrapped; any other exception,
         // including one from parsing the GUID, is wrapped below.
         throw e;
      }
      catch ( final Exception e )
      {
         throw new SystemFingerprintException( "Failed to load the system key", e );
      }
   }

   /**
    * Generates a new system key with a new GUID and sets it in the system fields; the caller
    * saves the fields.
    * 
    * @throws SystemFingerprintException the key could not be generated or set
    */
   public void generateSystemKey() throws SystemFingerprintException
   {
      try
      {
         // Each call makes a new key and a new GUID, so any key record bound under the old GUID is
         // no longer found.
         final byte[] key = factory.generateKey( DataEnciphermentKey.class.getName() ).getEncodedKey();
         fieldsManager.setBinaryField( SYSTEM_KEY_FIELD, key );
         fieldsManager.setTextField( SYSTEM_KEY_GUID_FIELD, new IMSGUID().getTypedGuid().toCharArray() );
      }
      catch ( final Exception e )
      {
         throw new SystemFingerprintException( "Failed to generate the system key", e );
      }
   }
}
