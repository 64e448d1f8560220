package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

/**
 * A user or a group: its id and, if its domain has an alias, its id in the alias domain.
 */
public abstract class Principal {
   private final PrincipalId _id;
   private final PrincipalId _alias;

   protected Principal(PrincipalId id, PrincipalId alias) {
      _id = id;
      _alias = alias;
   }

   public PrincipalId getId() {
      return _id;
   }

   public PrincipalId getAlias() {
      return _alias;
   }

   @Override
   public boolean equals(Object obj) {
      // Compares exact classes, not instanceof, so a Group and a PersonUser with the same id are
      // never equal. The alias is ignored, and a null id throws NullPointerException.
      return obj != null && obj.getClass() == getClass() && _id.equals(((Principal) obj)._id);
   }

   @Override
   public int hashCode() {
      // Like equals, this throws NullPointerException when the id is null.
      return _id.hashCode();
   }
}
