package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.vlsi.RoleMapper;

/**
 * Queries and modifies the roles of {@link PrincipalId}s.
 */
interface RoleManager extends RoleMapper {

   /**
    * Sets the {@link Role} of the specified user. The specified user can
    * have one role at a time.
    * @return {@code false} if the user already has the corresponding role, {@code true} - otherwise
    * @throws InvalidPrincipalException if the input user does not exist
    * @throws SystemException
    */
   boolean setRole(PrincipalId userId, Role role) throws InvalidPrincipalException,
         SystemException;
}
