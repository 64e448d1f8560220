package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.DuplicateSolutionCertificateException;
import com.vmware.vim.sso.admin.exception.GroupCyclicDependencyException;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;

/**
 * Manages the principals of the local (system) domain and the accounts of all users.
 */
public interface PrincipalManagement {

   /**
    * The password is checked against the policy and can raise PasswordPolicyViolationException.
    */
   PrincipalId createLocalPersonUser(String userName, PersonDetails userDetails, char[] password)
      throws InvalidPrincipalException, PasswordPolicyViolationException;

   PrincipalId createLocalSolutionUser(String userName, SolutionDetails details)
      throws InvalidPrincipalException, DuplicateSolutionCertificateException;

   PrincipalId createLocalGroup(String groupName, GroupDetails groupDetails) throws InvalidPrincipalException;

   /**
    * Deletes by name alone, whatever kind of local principal it is.
    */
   void deleteLocalPrincipal(String principalName) throws InvalidPrincipalException;

   /**
    * Removal takes any principal, while adding is split into users and groups.
    */
   boolean removeFromLocalGroup(PrincipalId principalId, String localGroupName) throws InvalidPrincipalException;

   /**
    * The single forms return one boolean; the array forms return an array of them and also declare
    * NoPermissionException.
    */
   boolean[] removeFromLocalGroup(PrincipalId[] principalIds, String localGroupName)
      throws InvalidPrincipalException, NoPermissionException;

   boolean addUserToLocalGroup(PrincipalId userId, String localGroupName) throws InvalidPrincipalException;

   boolean[] addUsersToLocalGroup(PrincipalId[] userIds, String localGroupName)
      throws InvalidPrincipalException, NoPermissionException;

   /**
    * Only the group forms declare GroupCyclicDependencyException, because adding a group can close
    * a membership cycle and adding a user cannot.
    */
   boolean addGroupToLocalGroup(PrincipalId groupId, String localGroupName)
      throws InvalidPrincipalException, GroupCyclicDependencyException;

   boolean[] addGroupsToLocalGroup(PrincipalId[] groupIds, String localGroupName)
      throws InvalidPrincipalException, GroupCyclicDependencyException, NoPermissionException;

   /**
    * The update methods return a PrincipalId for the updated principal.
    */
   PrincipalId updateLocalPersonUserDetails(String userName, PersonDetails userDetails)
      throws InvalidPrincipalException;

   PrincipalId updateLocalSolutionUserDetails(String userName, SolutionDetails userDetails)
      throws InvalidPrincipalException;

   PrincipalId updateLocalGroupDetails(String groupName, GroupDetails groupDetails) throws InvalidPrincipalException;

   void resetLocalPersonUserPassword(String userName, char[] newPassword)
      throws InvalidPrincipalException, PasswordPolicyViolationException;

   /**
    * This form also takes the old password; the two-argument form sets a new one without it. Both
    * can fail on the password policy.
    */
   void resetLocalPersonUserPassword(String userName, char[] oldPassword, char[] newPassword)
      throws InvalidPrincipalException, PasswordPolicyViolationException;

   /**
    * The account calls take a full PrincipalId rather than a local name, unlike the other changes
    * here.
    */
   boolean unlockUserAccount(PrincipalId userId) throws InvalidPrincipalException;

   boolean disableUserAccount(PrincipalId userId) throws InvalidPrincipalException;

   boolean enableUserAccount(PrincipalId userId) throws InvalidPrincipalException;
}
