package com.rsa.admin.data;

import com.rsa.ims.common.validation.CompositeValidator;

import java.io.Serializable;

/**
 * This data transfer object is used to update multiple attributes of a principal with a single method call.
 * It contains modifications for a principal attribute and its associated attribute values.
 */
public class UpdatePrincipalDTO implements Serializable
{
   /**
    * Fixed serialization id; keep it unchanged for serialized principal updates.
    */
   private static final long serialVersionUID = 6026760552404365776L;

   private String guid;
   /**
    * Version of the principal this update is based on, carried with the modifications.
    */
   private long rowVersion;
   private ModificationDTO[] modifications;

   /**
    * @return Returns the guid.
    */
   public String getGuid()
   {
      return guid;
   }

   /**
    * @param aGuid The guid to set.
    */
   public void setGuid(final String aGuid)
   {
      this.guid = aGuid;
   }

   /**
    * @return Returns the rowVersion.
    */
   public long getRowVersion()
   {
      return rowVersion;
   }

   /**
    * @param version The rowVersion to set.
    */
   public void setRowVersion(final long version)
   {
      this.rowVersion = version;
   }

   /**
    * @return Returns the Modification array.
    * The modifications can be used to update a principal's attributes and its associated attribute values as well.
    */
   @CompositeValidator(excludeFields = "")
   public ModificationDTO[] getModifications()
   {
      return modifications;
   }

   /**
    * @param aMods The modification array to set
    */
   public void setModifications(final ModificationDTO[] aMods)
   {
      this.modifications = aMods;
   }

}
