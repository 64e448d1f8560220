/*
 * Exposes local person-user, solution-user and group administration as asynchronous VMODL
 * operations by adapting each request onto a PrincipalManagement delegate. Every public method
 * builds a VmodlMethod whose getAuditLog describes the action and whose call does the work. call
 * converts the binding arguments with VmodlTypeConversions or VmodlTypeConvertions, invokes the
 * delegate and converts any principal id back. The method object is then handed to
 * VmodlEnhancer.invokeVmodlMethod together with the caller's future and this class's log. The
 * self-service operations use the nested SelfAdministerVmodlMethod instead, which reads the
 * caller's authorization data from the future and checks the caller's domain against the system
 * domain name that the DomainManagement reports.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.admin.GroupDetails;
import com.vmware.vim.binding.sso.admin.PersonDetails;
import com.vmware.vim.binding.sso.admin.PrincipalManagementService;
import com.vmware.vim.binding.sso.admin.SolutionDetails;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.exception.DuplicateSolutionCertificateException;
import com.vmware.vim.sso.admin.exception.GroupCyclicDependencyException;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VlsiUtil;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer.VmodlMethod;
import com.vmware.vim.sso.admin.vlsi.util.VmodlTypeConvertions;
import com.vmware.vim.sso.vlsi.AuthorizationData;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Managed object registered under moId on the given AdapterServer; its own fields are final, and
 * the only mutable state lives in the per-call SelfAdministerVmodlMethod instances.
 */
public class PrincipalManagementServiceImpl extends ManagedObjectBase implements
    PrincipalManagementService {
   private static final Log    log = LogFactory.getLog(PrincipalManagementServiceImpl.class);

   /**
    * Receives every operation, including the self-service ones, which pass the authenticated
    * caller's own name in place of a name supplied by the request.
    */
   private final PrincipalManagement _delegate;
   /**
    * Only passed on to SelfAdministerVmodlMethod instances, which ask it for the system domain
    * name during their checks.
    */
   private final DomainManagement _dm;

   public PrincipalManagementServiceImpl(String moId, AdapterServer server,
         PrincipalManagement delegate, DomainManagement dm) {
      super(moId, server);
      // These asserts run only when the JVM has assertions enabled; otherwise a null delegate or
      // dm is stored here and fails only when it is first used inside an operation.
      assert delegate != null;
      assert dm != null;
      _delegate = delegate;
      _dm = dm;
   }

   @Override
   public void createLocalPersonUser(final String userName,
         final PersonDetails userDetails, final String password,
         Future<PrincipalId> future) {
      // The audit text shows the user name and the converted details, but never the password.
      VmodlEnhancer.invokeVmodlMethod(
            new VmodlEnhancer.VmodlMethod<PrincipalId>() {
               @Override
               public String getAuditLog() {
                  return String.format(
                        "Creating local person user '%s' with details {%s}",
                        userName,
                        VmodlTypeConversions.fromVmodl(userDetails));
               }

               @Override
               public PrincipalId call() throws InvalidPrincipalException,
                     PasswordPolicyViolationException,
                     NotAuthenticatedException {
                  // The password String becomes a char array only inside call, just before the
                  // delegate sees it; a null password therefore throws NullPointerException here
                  // rather than reaching the delegate.
                  return VmodlTypeConversions.toVmodl(
                        _delegate.createLocalPersonUser(userName,
                              VmodlTypeConversions.fromVmodl(userDetails),
                              password.toCharArray()));
               }
            }, future, log);
   }

    @Override
    public void createLocalSolutionUser(final String userName,
          final SolutionDetails userDetails, Future<PrincipalId> future) {
       // Solution details are converted with VmodlTypeConvertions both for the audit text and for
       // the delegate, while the returned principal id goes back through VmodlTypeConversions.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlMethod<PrincipalId>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Creating local solution user '%s' with details {%s}",
                         userName,
                         VmodlTypeConvertions.fromVmodl(userDetails));
                }

                @Override
                public PrincipalId call() throws InvalidPrincipalException,
                      DuplicateSolutionCertificateException,
                      NotAuthenticatedException {
                   return VmodlTypeConversions.toVmodl(
                         _delegate.createLocalSolutionUser(userName,
                               VmodlTypeConvertions.fromVmodl(userDetails)));
                }
             }, future, log);
    }

    @Override
    public void createLocalGroup(final String groupName, final GroupDetails groupDetails,
            Future<PrincipalId> future) {
       // Same shape as createLocalPersonUser, minus any password; GroupDetails go through
       // VmodlTypeConversions in both directions.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlEnhancer.VmodlMethod<PrincipalId>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Creating local group '%s' with details {%s}",
                         groupName,
                         VmodlTypeConversions.fromVmodl(groupDetails));
                }

                @Override
                public PrincipalId call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   return VmodlTypeConversions.toVmodl(
                         _delegate.createLocalGroup(groupName,
                               VmodlTypeConversions.fromVmodl(groupDetails)));
                }
             }, future, log);
    }

    @Override
    public void deleteLocalPrincipal(final String principalName,
            Future<Void> future) {
       // The principal is named by a plain string with no type, and the delegate receives it
       // unchanged.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlEnhancer.VmodlMethod<Void>() {
                @Override
                public String getAuditLog() {
                   return String.format("Deleting principal '%s'", principalName);
                }

                @Override
                public Void call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   _delegate.deleteLocalPrincipal(principalName);
                   // Returns null, the only value a Void result can have.
                   return null;
                }
             }, future, log);
    }

    @Override
    public void removeFromLocalGroup(final PrincipalId principal,
            final String localGroupName, Future<Boolean> future) {
       // The Boolean from the delegate becomes the result unchanged; the audit line shows the
       // principal in its converted admin-API form.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlEnhancer.VmodlMethod<Boolean>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Removing principal '%s' from local group '%s'",
                         VmodlTypeConversions.fromVmodl(principal),
                         localGroupName);
                }

                @Override
                public Boolean call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   return _delegate.removeFromLocalGroup(
                         VmodlTypeConversions.fromVmodl(principal),
                         localGroupName);
                }
             }, future, log);
    }

    @Override
    public void removePrincipalsFromLocalGroup(final PrincipalId [] principals,
            final String localGroupName, Future<boolean[]> future) {
       // The audit text names only the group, not the principals being removed, so a long batch
       // does not inflate the log line.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlEnhancer.VmodlMethod<boolean[]>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Removing principals from local group '%s'",
                         localGroupName);
                }

                @Override
                public boolean [] call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   // Uses the array overload of the delegate's removeFromLocalGroup; the boolean[]
                   // it returns becomes the result unchanged.
                   return _delegate.removeFromLocalGroup(
                         VmodlTypeConversions.fromVmodl(principals),
                         localGroupName);
                }
             }, future, log);
    }

    @Override
    public void addUserToLocalGroup(final PrincipalId user,
          final String groupName, Future<Boolean> future) {
       // Takes the user as a binding PrincipalId, converted before the call, while the group is
       // named by string.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlEnhancer.VmodlMethod<Boolean>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Adding user '%s' to local group '%s'",
                         VmodlTypeConversions.fromVmodl(user),
                         groupName);
                }

                @Override
                public Boolean call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   return _delegate.addUserToLocalGroup(
                         VmodlTypeConversions.fromVmodl(user),
                         groupName);
                }
             }, future, log);
    }

    @Override
    public void addUsersToLocalGroup(final PrincipalId [] users,
            final String groupName, Future<boolean[]> future) {
       // Batch form of addUserToLocalGroup; the audit text lists only the target group, and the
       // delegate's boolean[] is passed straight through.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlEnhancer.VmodlMethod<boolean[]>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Adding users to local group '%s'",
                         groupName);
                }

                @Override
                public boolean [] call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   return _delegate.addUsersToLocalGroup(
                         VmodlTypeConversions.fromVmodl(users),
                         groupName);
                }
             }, future, log);
    }

    @Override
    public void addGroupToLocalGroup(final PrincipalId group,
            final String groupName, Future<Boolean> future) {
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlEnhancer.VmodlMethod<Boolean>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Adding group '%s' to local group '%s'",
                         VmodlTypeConversions.fromVmodl(group),
                         groupName);
                }

                // Unlike addUserToLocalGroup, call also declares GroupCyclicDependencyException.
                @Override
                public Boolean call() throws InvalidPrincipalException,
                      GroupCyclicDependencyException,
                      NotAuthenticatedException {
                   return _delegate.addGroupToLocalGroup(
                         VmodlTypeConversions.fromVmodl(group),
                         groupName);
                }
             }, future, log);
    }

    @Override
    public void addGroupsToLocalGroup(final PrincipalId [] groups,
            final String groupName, Future<boolean[]> future) {
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlEnhancer.VmodlMethod<boolean[]>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Adding groups to local group '%s'",
                         groupName);
                }

               // Besides the exceptions of the single-group variant, this call declares
               // SystemException and NoPermissionException.
               @Override
               public boolean [] call() throws InvalidPrincipalException,
                     GroupCyclicDependencyException,
                     SystemException,
                     NoPermissionException,
                     NotAuthenticatedException {
                  return _delegate.addGroupsToLocalGroup(
                        VmodlTypeConversions.fromVmodl(groups),
                        groupName);
               }
             }, future, log);
   }

   @Override
   public void updateLocalPersonUserDetails(final String userName,
         final PersonDetails userDetails, Future<PrincipalId> future) {
      // Returns the principal id the delegate reports after the update, converted back to binding
      // form.
      VmodlEnhancer.invokeVmodlMethod(new VmodlMethod<PrincipalId>() {
         @Override
         public String getAuditLog() {
            return String.format(
                  "Updating local person user '%s' details {%s}",
                  userName,
                  VmodlTypeConversions.fromVmodl(userDetails));
         }

         @Override
         public PrincipalId call() throws InvalidPrincipalException,
               NotAuthenticatedException {
            return VmodlTypeConversions.toVmodl(
                  _delegate.updateLocalPersonUserDetails(userName,
                        VmodlTypeConversions.fromVmodl(userDetails)));
         }
      }, future, log);
   }

    @Override
    public void updateLocalSolutionUserDetails(final String userName,
          final SolutionDetails userDetails, Future<PrincipalId> future) {
       // As with creation, solution details use VmodlTypeConvertions, and the returned id uses
       // VmodlTypeConversions.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlMethod<PrincipalId>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Updating local solution user '%s' details to {%s}",
                         userName,
                         VmodlTypeConvertions.fromVmodl(userDetails));
                }

                @Override
                public PrincipalId call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   return VmodlTypeConversions.toVmodl(
                         _delegate.updateLocalSolutionUserDetails(userName,
                               VmodlTypeConvertions.fromVmodl(userDetails)));
                }
             }, future, log);
    }

    @Override
    public void updateLocalGroupDetails(final String groupName,
            final GroupDetails groupDetails, Future<PrincipalId> future) {
       // Group details are converted twice: once for the audit text and once for the delegate
       // call.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlMethod<PrincipalId>() {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Updating local group '%s' details {%s}.",
                         groupName,
                         VmodlTypeConversions.fromVmodl(groupDetails));
                }

                @Override
                public PrincipalId call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   return VmodlTypeConversions.toVmodl(
                         _delegate.updateLocalGroupDetails(groupName,
                               VmodlTypeConversions.fromVmodl(groupDetails)));
                }
             }, future, log);
    }

   @Override
   public void resetLocalPersonUserPassword(final String userName,
         final String newPassword, Future<Void> future) {
      // Sets a new password for the named user without a current password, unlike
      // resetLocalUserPassword, which passes both to the delegate's three-argument overload; the
      // audit text omits the password.
      VmodlEnhancer.invokeVmodlMethod(
            new SelfAdministerVmodlMethod<Void>(_dm) {
               @Override
               public String getAuditLog() {
                  return String.format(
                        "Resetting local person user '%s' password",
                        userName);
               }

               @Override
               public Void call() throws InvalidPrincipalException,
                     PasswordPolicyViolationException,
                     NotAuthenticatedException {
                  _delegate.resetLocalPersonUserPassword(userName, newPassword.toCharArray());
                  return null;
               }
            }, future, log);
   }

    @Override
    public void unlockUserAccount(final PrincipalId user, Future<Boolean> future) {
       // The delegate's Boolean is returned as is; call additionally declares SystemException and
       // NoPermissionException.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlMethod<Boolean>() {
                @Override
                public String getAuditLog() {
                   return String.format("Unlock user account '%s'",
                         VmodlTypeConversions.fromVmodl(user));
                }

                @Override
                public Boolean call() throws InvalidPrincipalException,
                      SystemException,
                      NotAuthenticatedException,
                      NoPermissionException {
                   return _delegate.unlockUserAccount(
                         VmodlTypeConversions.fromVmodl(user));
                }
             }, future, log);
    }

    @Override
    public void disableUserAccount(final PrincipalId user, Future<Boolean> future) {
       // Counterpart of enableUserAccount, with the same conversion of the binding PrincipalId and
       // pass-through of the delegate's Boolean.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlMethod<Boolean>() {
                @Override
                public String getAuditLog() {
                   return String.format("Disable user account '%s'",
                         VmodlTypeConversions.fromVmodl(user));
                }

                @Override
                public Boolean call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   return _delegate.disableUserAccount(
                         VmodlTypeConversions.fromVmodl(user));
                }
             }, future, log);
    }

    @Override
    public void enableUserAccount(final PrincipalId user, Future<Boolean> future) {
       // Counterpart of disableUserAccount; only the delegate method differs.
       VmodlEnhancer.invokeVmodlMethod(
             new VmodlMethod<Boolean>() {
                @Override
                public String getAuditLog() {
                   return String.format("Enable user account '%s'",
                         VmodlTypeConversions.fromVmodl(user));
                }

                @Override
                public Boolean call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   return _delegate.enableUserAccount(
                         VmodlTypeConversions.fromVmodl(user));
                }
             }, future, log);
    }

   @Override
   public void resetLocalUserPassword(final String username,
         final String currentPassword, final String newPassword,
         Future<Void> future) {
      // Uses a plain VmodlMethod, not the self-administer variant, so no domain check on the
      // caller runs here.
      VmodlEnhancer.invokeVmodlMethod(
            new VmodlEnhancer.VmodlMethod<Void>() {
               @Override
               public String getAuditLog() {
                  return String.format("Resetting password of local user '%s'.",
                        username);
               }

               // Declares only InvalidPrincipalException and PasswordPolicyViolationException, not
               // NotAuthenticatedException.
               @Override
               public Void call() throws InvalidPrincipalException,
                     PasswordPolicyViolationException {
                  // Both passwords are converted to char arrays; either being null throws
                  // NullPointerException before the delegate runs.
                  _delegate.resetLocalPersonUserPassword(username,
                        currentPassword.toCharArray(), newPassword.toCharArray());
                  return null;
               }
            }, future, log);
   }

    @Override
    public void resetSelfLocalPersonUserPassword(final String newPassword,
          Future<Void> future) {
       // The target account comes from the authenticated caller, not from a parameter, so no user
       // name is accepted or logged.
       VmodlEnhancer.invokeVmodlMethod(
             new SelfAdministerVmodlMethod<Void>(_dm) {
                @Override
                public String getAuditLog() {
                   return String.format("Self-resetting local user's password.");
                }

                @Override
                public Void call() throws InvalidPrincipalException,
                      PasswordPolicyViolationException,
                      NotAuthenticatedException {
                   // getSelfAdministerAuthData rejects unauthenticated callers and callers outside
                   // the system domain before the name is read; only the name, not the domain,
                   // reaches the delegate.
                   final String myself = getSelfAdministerAuthData(future)
                         .getUserId().getName();

                   _delegate.resetLocalPersonUserPassword(myself, newPassword.toCharArray());
                   return null;
                }
             }, future, log);
    }

    @Override
    public void updateSelfLocalPersonUserDetails(final PersonDetails userDetails, Future<PrincipalId> future) {
       VmodlEnhancer.invokeVmodlMethod(
             new SelfAdministerVmodlMethod<PrincipalId>(_dm) {
                @Override
                public String getAuditLog() {
                   return String.format("Self-updating local person user's details to {%s}",
                         VmodlTypeConversions.fromVmodl(userDetails));
                }

                @Override
                public PrincipalId call() throws InvalidPrincipalException,
                      NotAuthenticatedException {

                   // Same identity lookup as resetSelfLocalPersonUserPassword, so the details
                   // written are always the caller's own.
                   final String myself = getSelfAdministerAuthData(future)
                         .getUserId().getName();

                   return VmodlTypeConversions.toVmodl(
                         _delegate.updateLocalPersonUserDetails(myself,
                               VmodlTypeConversions.fromVmodl(userDetails)));
                }
             }, future, log);
    }

    @Override
    public void updateSelfLocalSolutionUserDetails(
          final SolutionDetails userDetails, Future<PrincipalId> future) {
       VmodlEnhancer.invokeVmodlMethod(
             new SelfAdministerVmodlMethod<PrincipalId>(_dm) {
                @Override
                public String getAuditLog() {
                   return String.format(
                         "Self-updating local solution user's details to {%s}.",
                         VmodlTypeConvertions.fromVmodl(userDetails));
                }

               @Override
               public PrincipalId call() throws InvalidPrincipalException,
                     NotAuthenticatedException {
                  // The caller's name is resolved the same way as for person users, then the
                  // solution-specific delegate method is used.
                  final String myself = getSelfAdministerAuthData(future)
                        .getUserId().getName();

                  return VmodlTypeConversions.toVmodl(
                        _delegate.updateLocalSolutionUserDetails(myself,
                              VmodlTypeConvertions.fromVmodl(userDetails)));
               }
             }, future, log);
    }

    @Override
    public void deleteSelfSolutionUser(Future<Void> future) {
       VmodlEnhancer.invokeVmodlMethod(
             new SelfAdministerVmodlMethod<Void>(_dm) {
                @Override
                public String getAuditLog() {
                   return "Self-deleting solution user";
                }

                @Override
                public Void call() throws InvalidPrincipalException,
                      NotAuthenticatedException {
                   // Two checks must pass before deletion: the system-domain check inside
                   // getSelfAdministerAuthData, then the isSolution test below.
                   AuthorizationData authData = getSelfAdministerAuthData(
                         future);

                   // A system-domain person user gets an InvalidPrincipalException whose message
                   // is its principal id as text; it is logged at debug level and then thrown.
                   if (!authData.isSolution()) {
                      final com.vmware.vim.sso.PrincipalId userId = authData
                            .getUserId();
                      InvalidPrincipalException exc = new InvalidPrincipalException(
                            userId + "");
                      log.debug(String
                            .format("Failed in self-deleting a non-solution user '%s'",
                                  userId), exc);

                      throw exc;
                   }

                   // Deletes by the caller's own name, so the account removed is the one making
                   // the request.
                   _delegate.deleteLocalPrincipal(authData.getUserId().getName());

                   return null;
                }
             }, future, log);
    }

   /**
    * Base for operations on the caller's own account; every use creates a fresh instance, so the
    * cached authorization data lives for a single invocation.
    */
   private static abstract class SelfAdministerVmodlMethod<T> implements VmodlMethod<T> {
      private final DomainManagement _dm;
      /**
       * Null until getSelfAdministerAuthData succeeds; it is set only after both the
       * authentication and domain checks pass, so a failed lookup leaves it null.
       */
      private AuthorizationData _userData;

      private SelfAdministerVmodlMethod(DomainManagement dm) {
         // Checked only with assertions enabled; a null dm otherwise fails later in
         // isSystemDomain.
         assert dm != null;
         _dm = dm;
      }

      // Resolves the caller once and caches it; only system domain users may self-administer.
      protected final AuthorizationData getSelfAdministerAuthData(Future<?> future) throws InvalidPrincipalException,
            NotAuthenticatedException {
         // The field is read and written without synchronization.
         if (_userData == null) {
            // Authorization data is taken from the request's future, which is why each
            // self-service call passes its own future in.
            final AuthorizationData authData = VlsiUtil.getAuthorizationData(future);

            // No authenticated user yields NotAuthenticatedException with a null cause.
            if (authData == null) {
               throw new NotAuthenticatedException("There is no authenticated user.", null);
            }

            final com.vmware.vim.sso.PrincipalId userId = authData.getUserId();

            // The domain check ignores case: a user in 'Example.Local' passes when the system
            // domain is 'example.local'. A user in any other domain gets
            // InvalidPrincipalException, logged at debug level.
            if (!isSystemDomain(userId.getDomain())) {
               InvalidPrincipalException exc = new InvalidPrincipalException(userId + "");
               log.debug("Users not is system domain have no self administer privilege. The rule applies for " + userId, exc);
               throw exc;
            }

            _userData = authData;
         }

         return _userData;
      }

      /**
       * Queries the DomainManagement on each call; a null user domain gives false, because
       * equalsIgnoreCase returns false for null.
       */
      private boolean isSystemDomain(String domain) throws NotAuthenticatedException, NoPermissionException {
         String systemDomain = _dm.getSystemDomainName();
         return systemDomain.equalsIgnoreCase(domain);
      }
   }
}
