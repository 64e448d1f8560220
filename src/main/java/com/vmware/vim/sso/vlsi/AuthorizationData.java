/*
 * Immutable value holding a user id, the user's RoleMapper role and a solution flag. The
 * constructor asserts that id and role are non-null.
 */
package com.vmware.vim.sso.vlsi;

import com.vmware.vim.sso.PrincipalId;

import java.util.Arrays;

/**
 * This class represents security related view on a user.
 */
public final class AuthorizationData {
   private final PrincipalId _userId;
   private final boolean _solution;
   private final RoleMapper.Role _role;


   public AuthorizationData(
      PrincipalId userId,
      boolean isSolution,
      RoleMapper.Role role) {

      assert userId != null;
      assert role != null;
      _userId = userId;
      _solution = isSolution;
      _role = role;
   }


   public PrincipalId getUserId() {
      return _userId;
   }


   public boolean isSolution() {
      return _solution;
   }


   public RoleMapper.Role getRole() {
      return _role;
   }


   /**
    * Hashes only the user id and role, to match equals.
    */
   @Override
   public int hashCode() {
      return Arrays.hashCode(new Object[] { _userId, _role });
   }


   /**
    * Equality ignores _solution, so two instances that differ only in the solution flag compare
    * equal. The exact-class check keeps it symmetric.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null || AuthorizationData.class != obj.getClass())
         return false;
      AuthorizationData other = (AuthorizationData) obj;
      return _role == other._role && _userId.equals(other._userId);
   }


   @Override
   public String toString() {
      return String.format("User %s with role %s", _userId, _role);
   }
}
