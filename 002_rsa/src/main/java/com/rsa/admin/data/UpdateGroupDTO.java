package com.rsa.admin.data;

import com.rsa.ims.common.validation.CompositeValidator;

import java.io.Serializable;

/**
 * This is passed as a parameter IN/OUT to updateGroups
 * It represents an existing group to be updated
 *
 */
public class UpdateGroupDTO implements Serializable
{
   /**
    * Identifies the existing group that the modifications apply to.
    */
   private String guid;
   /**
    * Version of the group that the modifications were based on.
    */
   private long rowVersion;
   private ModificationDTO[] modifications;

   /**
    * Serialized form identifier; keep it unchanged while both ends of a call exchange this class.
    */
   private static final long serialVersionUID = 1503387424066131943L;

   /**
    * @return unique guid of this group.
    */
   public String getGuid()
   {
      return guid;
   }

   /**
    * To set the unique guid of this group
    * @param guid The group guid to set.
    */
   public void setGuid(String guid)
   {
      this.guid = guid;
   }

   /**
    * @return the version info of this group object.
    */
   public long getRowVersion()
   {
      return rowVersion;
   }

   /**
    * To set the version info of this group object.
    * @param rowVersion
    */
   public void setRowVersion(long rowVersion)
   {
      this.rowVersion = rowVersion;
   }

   /**
    * @return the Modifications to perform to this Group.
    */
   @CompositeValidator(excludeFields={""})
   public ModificationDTO[] getModifications()
   {
      return modifications;
   }

   /**
    * To set the Modifications to perform to this Group.
    * @param modifications
    */
   public void setModifications(ModificationDTO[] modifications)
   {
      this.modifications = modifications;
   }
}
