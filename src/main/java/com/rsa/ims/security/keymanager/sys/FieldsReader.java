package com.rsa.ims.security.keymanager.sys;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Provides methods to read values from an encrypted set of 
 * field name-value pairs.
 *
 */
public interface FieldsReader
{
   /**
    * Default directory for properties. 
    */
   String DEFAULT_PROP_DIR = System.getProperty( "properties.directory" );

   /**
    * Default name of systemfields properties file.
    */
   String DEFAULT_PROPERTIES_FILE = "systemfields.properties";
   
   /**
    * Loads field values into memory from the field store. 
    * <p>This method should be called when the object is first restored and before
    * any field values are obtained or modified.
    * 
    * @throws SystemFingerprintException failure to open because
    *          of a missing password, system fingerprint or JCE encryption strength issue
    * @throws IOException  problem reading the file 
    */
   void loadFields() throws SystemFingerprintException, IOException;
   
   /**
    * Returns the current properties directory.
    * 
    * @return   current properties directory
    */
   String getPropertiesDir();

   /**
    * Sets the properties directory to use.
    * 
    * @param propertiesDir properties directory to use
    */
   void setPropertiesDir( String propertiesDir );

   /**
    * Returns the current properties file name.
    * 
    * @return   current properties filename
    */
   String getPropertiesFile();

   /**
    * Sets the properties file to use.
    * 
    * @param propertiesFile the properties file to use
    */
   void setPropertiesFile( String propertiesFile );

   /**
    * Returns the value of the specified text field.
    * 
    * @param fieldName the name of the field to be read
    * 
    * @return the text value of the specified field
    * 
    * @throws FieldException attempted to obtain a field
    *            value which hasn't been set.
    */
   char[] getTextField( String fieldName ) throws FieldException;

   /**
    * Returns the value of the specified binary field.
    * 
    * @param fieldName the name of the field to be read
    * 
    * @return the binary value of the specified field
    * 
    * @throws FieldException attempted to obtain a field
    *            value which hasn't been set.
    */
   byte[] getBinaryField( String fieldName ) throws FieldException;

   /**
    * Returns the value of the specified large binary field.
    * 
    * @param fieldName the name of the field to be read
    * 
    * @return the binary value of the specified field
    * 
    * @throws FieldException attempted to obtain a field
    *            value which hasn't been set.
    */
   byte[] getLongBinaryField( String fieldName ) throws FieldException;

   /**
    * Returns the number of fields that exist.
    * 
    * @return the number of fields that exist
    */
   int getNumberOfFields();

   /**
    * Returns a set containing the names of all the fields in the object.
    * <p>
    * The set returned is not part of the internal storage, but is a
    * reflection of the underlying structure at the time it is created.
    * Modifying the object after the set is created will not change the 
    * set instance, though it may result in an IllegalStateException
    * if the set is accessed after the underlying values are changed.
    * 
    * @return  the set of names of the field values in the object
    */
   Set<String> getNamesOfFields();

   /**
    * Returns a map containing the names and values of all the fields
    * in the object.
    * <p>
    * The map returned is not part of the internal storage, but is a
    * reflection of the underlying structure at the time it is created.
    * Modifying the object after the map is created will not change the 
    * map instance, though it may result in an IllegalStateException
    * if the map is accessed after the underlying values are changed. 
    *
    * @return the fields in this object
    * @throws FieldException if there is a problem getting values from the fields
    */
   Map<String, Object> getFields()
      throws FieldException;
}
