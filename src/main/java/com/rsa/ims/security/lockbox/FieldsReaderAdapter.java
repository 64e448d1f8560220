/*
 * Exposes the read-only FieldsReader view of a FieldsManager: each method forwards its call and
 * arguments to the wrapped manager and returns its result or rethrows its exception unchanged.
 * Write operations such as setTextField or saveFields have no path through this class, so holders
 * can read fields but not change or store them.
 */
package com.rsa.ims.security.lockbox;

import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.keymanager.sys.FieldsReader;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Child class that implements the read only interface but delegates
 * all calls to the FieldsManager instance.
 * <p>Based upon the Adapter GoF pattern.
 *
 */
class FieldsReaderAdapter implements FieldsReader
{
   /**
    * Typed as FieldsReader rather than FieldsManager so that only read operations can be invoked
    * on the wrapped manager.
    */
   private final FieldsReader delegate;
   
   /**
    * Construct using an implementation source for FieldsManager detail.
    * 
    * @param delegate   the actual implementation of the FieldsManager 
    */
   FieldsReaderAdapter( FieldsManager delegate )
   {
      // No null check is made here; a null delegate surfaces as a NullPointerException at the
      // first forwarded call.
      this.delegate = delegate;
   }

   @Override
   public void loadFields() throws SystemFingerprintException, IOException
   {
      delegate.loadFields();
   }
   
   @Override
   public String getPropertiesDir()
   {
      return delegate.getPropertiesDir();
   }

   @Override
   public void setPropertiesDir( String propertiesDir )
   {
      delegate.setPropertiesDir( propertiesDir );
   }

   @Override
   public String getPropertiesFile()
   {
      return delegate.getPropertiesFile();
   }

   @Override
   public void setPropertiesFile( String propertiesFile )
   {
      delegate.setPropertiesFile( propertiesFile );
   }   

   @Override
   public char[] getTextField( String fieldName )
      throws FieldException
   {
      // The array comes back exactly as the delegate returns it; this class makes no copy of its
      // own.
      return delegate.getTextField( fieldName );
   }

   @Override
   public byte[] getBinaryField( String fieldName )
      throws FieldException
   {
      return delegate.getBinaryField( fieldName );
   }

   @Override
   public byte[] getLongBinaryField( String fieldName )
      throws FieldException
   {
      return delegate.getLongBinaryField( fieldName );
   }

   @Override
   public int getNumberOfFields()
   {
      return delegate.getNumberOfFields();
   }

   @Override
   public Set<String> getNamesOfFields()
   {
      return delegate.getNamesOfFields();
   }

   @Override
   public Map<String, Object> getFields()
      throws FieldException
   {
      return delegate.getFields();
   }
}
