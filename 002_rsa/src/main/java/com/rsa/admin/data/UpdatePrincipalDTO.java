package com.rsa.admin.data;

import com.rsa.ims.common.validation.CompositeValidator;

import java.io.Serializable;

/**
 *
 * UpdatePrincipalDTO
 *
 *
 * This is the object passed into the updatePrincipal.
 */
public class UpdatePrincipalDTO implements Serializable
{
   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 6026760552404365776L;

   /**
    * the guid of the principal
    */
   private String guid;

   /**
    * Version of the principal
    */
   private long rowVersion;

   /**
    * Array of modifications
    */
   private ModificationDTO[] modifications;

   /**
    * Get principal guid
    */
   public String getGuid()
   {
      return guid;
   }

   /**
    * Set guid information
    * @param guid
    */
   public void setGuid(String guid)
   {
      this.guid = guid;
   }

   /**
    * Get the row version.
    */
   public long getRowVersion()
   {
      return rowVersion;
   }

   /**
    * Set the row version.
    * @param rowVersion
    */
   public void setRowVersion(long rowVersion)
   {
      this.rowVersion = rowVersion;
   }

   /**
    * get the array of modification DTOs
    */
   @CompositeValidator(excludeFields={""})
   public ModificationDTO[] getModifications()
   {
      return modifications;
   }

   /**
    * Set the array of modification DTOs
    * @param modifications
    */
   public void setModifications(ModificationDTO[] modifications)
   {
      this.modifications = modifications;
   }

}
