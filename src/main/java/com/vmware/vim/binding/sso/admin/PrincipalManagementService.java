package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Managed binding of the SsoAdminPrincipalManagementService; every call completes through its Future.
 */
@managed
@versionClass(version1.class)
@wsdlName("SsoAdminPrincipalManagementService")
public interface PrincipalManagementService extends ManagedObject {

   /**
    * Each call returns nothing directly; the result or failure arrives through the Future. Here
    * the new user's PrincipalId is the result, and the password is sent as a plain String
    * parameter.
    */
   @versionClass(version1.class)
   @wsdlName("CreateLocalPersonUser")
   @privilege("Sso.AdminServer.Administer")
   void createLocalPersonUser(@name("userName") @versionClass(version1.class) String userName,
         @name("userDetails") @versionClass(version1.class) PersonDetails userDetails,
         @name("password") @versionClass(version1.class) String password,
         Future<PrincipalId> future);

   /**
    * Unlike createLocalPersonUser, a solution user is created without a password argument.
    */
   @versionClass(version1.class)
   @wsdlName("CreateLocalSolutionUser")
   @privilege("Sso.AdminServer.Administer")
   void createLocalSolutionUser(@name("userName") @versionClass(version1.class) String userName,
         @name("userDetails") @versionClass(version1.class) SolutionDetails userDetails,
         Future<PrincipalId> future);

   /**
    * Also completes with the PrincipalId of the created principal.
    */
   @versionClass(version1.class)
   @wsdlName("CreateLocalGroup")
   @privilege("Sso.AdminServer.Administer")
   void createLocalGroup(@name("groupName") @versionClass(version1.class) String groupName,
         @name("groupDetails") @versionClass(version1.class) GroupDetails groupDetails,
         Future<PrincipalId> future);

   /**
    * Targets the principal by name string, not by PrincipalId. The Future<Void> carries only
    * completion or failure.
    */
   @versionClass(version1.class)
   @wsdlName("DeleteLocalPrincipal")
   @privilege("Sso.AdminServer.Administer")
   void deleteLocalPrincipal(@name("principalName") @versionClass(version1.class) String principalName,
         Future<Void> future);

   /**
    * The single forms report one Boolean. The batch forms at 173, 187 and 201 take an array and
    * report a boolean array.
    */
   @versionClass(version1.class)
   @wsdlName("RemoveFromLocalGroup")
   @privilege("Sso.AdminServer.Administer")
   void removeFromLocalGroup(@name("principal") @versionClass(version1.class) PrincipalId principal,
         @name("localGroupName") @versionClass(version1.class) String localGroupName,
         Future<Boolean> future);

   @versionClass(version1.class)
   @wsdlName("RemovePrincipalsFromLocalGroup")
   @privilege("Sso.AdminServer.Administer")
   void removePrincipalsFromLocalGroup(@name("principals") @versionClass(version1.class) PrincipalId[] principals,
         @name("localGroupName") @versionClass(version1.class) String localGroupName,
         Future<boolean[]> future);

   /**
    * Users and groups are added through separate calls, though both take a PrincipalId and a group
    * name.
    */
   @versionClass(version1.class)
   @wsdlName("AddUserToLocalGroup")
   @privilege("Sso.AdminServer.Administer")
   void addUserToLocalGroup(@name("user") @versionClass(version1.class) PrincipalId user,
         @name("groupName") @versionClass(version1.class) String groupName,
         Future<Boolean> future);

   @versionClass(version1.class)
   @wsdlName("AddUsersToLocalGroup")
   @privilege("Sso.AdminServer.Administer")
   void addUsersToLocalGroup(@name("users") @versionClass(version1.class) PrincipalId[] users,
         @name("groupName") @versionClass(version1.class) String groupName,
         Future<boolean[]> future);

   @versionClass(version1.class)
   @wsdlName("AddGroupToLocalGroup")
   @privilege("Sso.AdminServer.Administer")
   void addGroupToLocalGroup(@name("group") @versionClass(version1.class) PrincipalId group,
         @name("groupName") @versionClass(version1.class) String groupName,
         Future<Boolean> future);

   @versionClass(version1.class)
   @wsdlName("AddGroupsToLocalGroup")
   @privilege("Sso.AdminServer.Administer")
   void addGroupsToLocalGroup(@name("groups") @versionClass(version1.class) PrincipalId[] groups,
         @name("groupName") @versionClass(version1.class) String groupName,
         Future<boolean[]> future);

   /**
    * The update calls identify the target by name and report its PrincipalId through the Future.
    */
   @versionClass(version1.class)
   @wsdlName("UpdateLocalPersonUserDetails")
   @privilege("Sso.AdminServer.Administer")
   void updateLocalPersonUserDetails(@name("userName") @versionClass(version1.class) String userName,
         @name("userDetails") @versionClass(version1.class) PersonDetails userDetails,
         Future<PrincipalId> future);

   @versionClass(version1.class)
   @wsdlName("UpdateLocalSolutionUserDetails")
   @privilege("Sso.AdminServer.Administer")
   void updateLocalSolutionUserDetails(@name("userName") @versionClass(version1.class) String userName,
         @name("userDetails") @versionClass(version1.class) SolutionDetails userDetails,
         Future<PrincipalId> future);

   @versionClass(version1.class)
   @wsdlName("UpdateLocalGroupDetails")
   @privilege("Sso.AdminServer.Administer")
   void updateLocalGroupDetails(@name("groupName") @versionClass(version1.class) String groupName,
         @name("groupDetails") @versionClass(version1.class) GroupDetails groupDetails,
         Future<PrincipalId> future);

   /**
    * Needs no current password. resetLocalUserPassword further down requires one.
    */
   @versionClass(version1.class)
   @wsdlName("ResetLocalPersonUserPassword")
   @privilege("Sso.AdminServer.Administer")
   void resetLocalPersonUserPassword(@name("userName") @versionClass(version1.class) String userName,
         @name("newPassword") @versionClass(version1.class) String newPassword,
         Future<Void> future);

   /**
    * Unlock, disable and enable take a PrincipalId rather than a name, and each reports a Boolean.
    */
   @versionClass(version1.class)
   @wsdlName("UnlockUserAccount")
   @privilege("Sso.AdminServer.Administer")
   void unlockUserAccount(@name("user") @versionClass(version1.class) PrincipalId user,
         Future<Boolean> future);

   @versionClass(version1.class)
   @wsdlName("DisableUserAccount")
   @privilege("Sso.AdminServer.Administer")
   void disableUserAccount(@name("user") @versionClass(version1.class) PrincipalId user,
         Future<Boolean> future);

   @versionClass(version1.class)
   @wsdlName("EnableUserAccount")
   @privilege("Sso.AdminServer.Administer")
   void enableUserAccount(@name("user") @versionClass(version1.class) PrincipalId user,
         Future<Boolean> future);

   /**
    * The only reset that takes the current password alongside the new one.
    */
   @versionClass(version1.class)
   @wsdlName("ResetLocalUserPassword")
   @privilege("Sso.AdminServer.Administer")
   void resetLocalUserPassword(@name("username") @versionClass(version1.class) String username,
         @name("currentPassword") @versionClass(version1.class) String currentPassword,
         @name("newPassword") @versionClass(version1.class) String newPassword,
         Future<Void> future);

   /**
    * The self operations declare Sso.Self.Administer rather than Sso.AdminServer.Administer. None
    * of them takes a user or name argument.
    */
   @versionClass(version1.class)
   @wsdlName("ResetSelfLocalPersonUserPassword")
   @privilege("Sso.Self.Administer")
   void resetSelfLocalPersonUserPassword(@name("newPassword") @versionClass(version1.class) String newPassword,
         Future<Void> future);

   @versionClass(version1.class)
   @wsdlName("UpdateSelfLocalPersonUserDetails")
   @privilege("Sso.Self.Administer")
   void updateSelfLocalPersonUserDetails(@name("userDetails") @versionClass(version1.class) PersonDetails userDetails,
         Future<PrincipalId> future);

   @versionClass(version1.class)
   @wsdlName("UpdateSelfLocalSolutionUserDetails")
   @privilege("Sso.Self.Administer")
   void updateSelfLocalSolutionUserDetails(@name("userDetails") @versionClass(version1.class) SolutionDetails userDetails,
         Future<PrincipalId> future);

   /**
    * Takes no argument besides the Future, so there is nothing to name the solution user being
    * deleted.
    */
   @versionClass(version1.class)
   @wsdlName("DeleteSelfSolutionUser")
   @privilege("Sso.Self.Administer")
   void deleteSelfSolutionUser(Future<Void> future);
}
