package com.vmware.vim.sso.admin.exception;

/**
 * Adding the group to the other group would make a group contain itself.
 */
public class GroupCyclicDependencyException extends ServiceException {
   private static final long serialVersionUID = 1L;

   private final String groupBeingAdded;
   private final String existingGroup;

   public GroupCyclicDependencyException(Throwable cause, String groupBeingAdded, String existingGroup) {
      // For example, adding "a" to "b" gives the message "Adding group 'a' to group 'b' creates a
      // cycle".
      super(String.format("Adding group '%s' to group '%s' creates a cycle", groupBeingAdded, existingGroup), cause);
      this.groupBeingAdded = groupBeingAdded;
      this.existingGroup = existingGroup;
   }

   public String getGroupBeingAdded() {
      return groupBeingAdded;
   }

   public String getExistingGroup() {
      return existingGroup;
   }
}
