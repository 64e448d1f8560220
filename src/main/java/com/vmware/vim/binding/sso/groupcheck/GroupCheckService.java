package com.vmware.vim.binding.sso.groupcheck;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * <p>
 * The GroupCheckService lets you check if a user is a member of a group
 * and get parent groups for the given user.
 * </p>
 */
@versionClass(version1.class)
@managed
@wsdlName("SsoGroupcheckGroupCheckService")
public interface GroupCheckService extends ManagedObject {
   /**
    * <p>
    * Check for direct membership of user into given group.
    * </p>
    *
    * @param userId [in] - userId
    * @param groupId [in] - parent groupId
    * @return boolean - true if direct member, else false
    */
   @versionClass(version1.class)
   @privilege("System.Read")
   @faults({
      "SsoFaultInvalidPrincipalFault",
      "SsoFaultNotAuthenticated",
      "SsoFaultNoPermission",
      "SsoFaultInvalidCredentials",
   })
   @wsdlName("IsMemberOfGroup")
   void isMemberOfGroup(
      @versionClass(version1.class)
      @name("userId")
      PrincipalId userId,
      @versionClass(version1.class)
      @name("groupId")
      PrincipalId groupId,
      Future<Boolean> _result);

   /**
    * <p>
    * Find parent groups for user
    * </p><p>
    * A user can be a direct member of groups (either local or external). This function returns
    * all the groups that the user is a member of.
    * </p>
    *
    * @param userId The requested user identified by {@link PrincipalId}.
    * @param groupList (optional) could be null.
    * @return
    * an array of parent groups identified by {@link PrincipalId} for the principal.
    */
   @versionClass(version1.class)
   @privilege("System.Read")
   @faults({
      "SsoFaultInvalidPrincipalFault",
      "SsoFaultNotAuthenticated",
      "SsoFaultNoPermission",
      "SsoFaultInvalidCredentials",
   })
   @wsdlName("FindParentGroups")
   @list
   void findParentGroups(
      @versionClass(version1.class)
      @name("userId")
      PrincipalId userId,
      @versionClass(version1.class)
      @name("groupList")
      @optional
      @list
      PrincipalId[] groupList,
      @optional
      @list
      Future<PrincipalId[]> _result);

   /**
    * <p>
    * Find all parent groups for user
    * </p><p>
    * Analogous to the previous but returns transitive parents too (group that is a sub-group of another group).
    * </p>
    *
    * @param userId The requested user identified by {@link PrincipalId}.
    * @return
    * an array of all parent groups identified by {@link PrincipalId} for the principal.
    */
   @versionClass(version1.class)
   @privilege("System.Read")
   @faults({
      "SsoFaultInvalidPrincipalFault",
      "SsoFaultNotAuthenticated",
      "SsoFaultNoPermission",
      "SsoFaultInvalidCredentials",
   })
   @wsdlName("FindAllParentGroups")
   @list
   void findAllParentGroups(
      @versionClass(version1.class)
      @name("userId")
      PrincipalId userId,
      @optional
      @list
      Future<PrincipalId[]> _result);
}
