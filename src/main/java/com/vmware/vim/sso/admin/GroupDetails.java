package com.vmware.vim.sso.admin;

/**
 * Details of a group: an optional description.
 */
public final class GroupDetails {
   private final String _description;

   /**
    * No description: getDescription returns null and toString prints "description=null".
    */
   public GroupDetails() {
      this(null);
   }

   public GroupDetails(String description) {
      _description = description;
   }

   public String getDescription() {
      return _description;
   }

   @Override
   public String toString() {
      return "description=" + _description;
   }
}
