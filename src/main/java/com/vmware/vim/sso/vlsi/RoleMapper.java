package com.vmware.vim.sso.vlsi;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * This interface serves as an abstraction of the complex calculation how roles
 * are assigned to users.
 */
public interface RoleMapper {
   /**
    * The role a user has. Each role derives the rights of lower rights. I.e if
    * a user has Administrator role means it has all rights that a
    * RegularUser(and GuestUser) has.
    */
   public enum Role {
      /** The user that has the lowest rights. */
      GuestUser, /** The user that has medium rights. */
      RegularUser, /** The user that has the highest rights. */
      Administrator;

      /**
       * This relies on declaration order, GuestUser < RegularUser < Administrator, so reordering
       * or inserting constants changes the result. For example,
       * Administrator.isHigherOrEqualTo(RegularUser) is true.
       */
      public boolean isHigherOrEqualTo(Role role) {
         return this.compareTo(role) >= 0;
      }
   }


   Role getRole(PrincipalId userId) throws InvalidPrincipalException, SystemException;
}
