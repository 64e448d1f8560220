package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

/**
 * A group of principals.
 */
public final class Group extends Principal {
   /**
    * Details take no part in equality, which Principal decides by class and id alone.
    */
   private final GroupDetails _details;

   /**
    * For a group with no alias id; getAlias then returns null.
    */
   public Group(PrincipalId id, GroupDetails details) {
      this(id, null, details);
   }

   public Group(PrincipalId id, PrincipalId alias, GroupDetails details) {
      super(id, alias);
      _details = details;
   }

   public GroupDetails getDetails() {
      return _details;
   }

   @Override
   public String toString() {
      return String.format("Group [id=%s, alias=%s, details={%s}]", getId(), getAlias(), _details);
   }
}
