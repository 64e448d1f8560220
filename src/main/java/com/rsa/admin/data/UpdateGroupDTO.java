package com.rsa.admin.data;

import com.rsa.ims.common.validation.CompositeValidator;

import java.io.Serializable;

/**
 * This data transfer object is used to update multiple attributes of a group with a single method call.
 * It contains modifications for a group attribute and its associated attribute values.
 */
public class UpdateGroupDTO implements Serializable
{
   /**
    * Fixed serialization id; keep it unchanged for serialized group updates.
    */
   private static final long serialVersionUID = 1503387424066131943L;

   private String guid;
   /**
    * Version of the group this update is based on, carried with the modifications.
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
    * The modifications can be used to update the group's attributes and attribute values as well.
    */
   @CompositeValidator(excludeFields = "")
   public ModificationDTO[] getModifications()
   {
      return modifications;
   }

   /**
    * @param aMods The modifications to set.
    */
   public void setModifications(final ModificationDTO[] aMods)
   {
      this.modifications = aMods;
   }

}
