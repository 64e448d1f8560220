package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.ServiceException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.util.NoSecurityCommand;
import com.vmware.vim.sso.vlsi.RoleMapper;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class RoleManagerImpl implements RoleManager {

   private static final Log log = LogFactory.getLog(RoleManagerImpl.class);

   /**
    * Null until the first getRolePrincipals call, then reused for the life of this object.
    */
   private RolePrincipals _roles;

   private final PrincipalManagement _principalMgmt;

   private final DomainManagement _domainMgmt;

   private final PrincipalDiscovery _principalDiscovery;
   private final RolePrincipalsFactory _rolesFactory;

   private RoleManagerImpl(PrincipalManagement principalMgmt,
         DomainManagement domainMgmt, PrincipalDiscovery principalDiscovery) {
      assert principalMgmt != null;
      assert domainMgmt != null;
      assert principalDiscovery != null;
      _principalMgmt = principalMgmt;
      _domainMgmt = domainMgmt;
      _principalDiscovery = principalDiscovery;
      _rolesFactory = new RolePrincipalsFactory(domainMgmt);
   }

   @Override
   public Role getRole(final PrincipalId userId) throws InvalidPrincipalException {
      assert userId != null;
      return new NoSecurityCommand<Role>() {
         @Override
         protected Role actionCommand() throws ServiceException,
               NotAuthenticatedException, NoPermissionException {
            validateIsUser(userId);

            // The default admin is matched before any group lookup, so it stays Administrator even
            // when it is in neither role group.
            if (isTheDefaultAdminUser(userId)) {
               return Role.Administrator;
            }

            RolePrincipals roles = getRolePrincipals();
            // Only direct parent groups are read, so membership of a role group through a nested
            // group does not count.
            Set<Group> parentGroups = _principalDiscovery.findDirectParentGroups(userId);

            // The admin group is tested first, so a user in both role groups gets Administrator.
            if (parentGroups.contains(roles._adminGroup)) {
               return Role.Administrator;
            }
            if (parentGroups.contains(roles._regularGroup)) {
               return Role.RegularUser;
            }
            return Role.GuestUser;
         }

      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class);
   }

   @Override
   public boolean setRole(final PrincipalId userId, final Role role)
         throws InvalidPrincipalException {
      assert userId != null;
      assert role != null;
      return new NoSecurityCommand<Boolean>() {
         @Override
         protected Boolean actionCommand() throws ServiceException,
               NotAuthenticatedException, NoPermissionException {
            validateIsUser(userId);

            RolePrincipals roles = getRolePrincipals();
            boolean roleChanged;
            // Each case leaves the user in at most one role group. For Administrator and
            // RegularUser the result comes only from the add step, so dropping a leftover
            // membership in the other group does not make it true. For GuestUser it is true when
            // the user was removed from either group.
            switch (role) {
            case Administrator:
               roleChanged = addToRoleGroup(userId, roles._adminGroup);
               removeFromRoleGroups(userId, RolePrincipalsFactory.REGULAR_GROUP_NAME);
               break;
            case RegularUser:
               roleChanged = addToRoleGroup(userId, roles._regularGroup);
               removeFromRoleGroups(userId, RolePrincipalsFactory.ADMIN_GROUP_NAME);
               break;
            case GuestUser:
               roleChanged = removeFromRoleGroups(userId,
                     RolePrincipalsFactory.ADMIN_GROUP_NAME,
                     RolePrincipalsFactory.REGULAR_GROUP_NAME);
               break;
            default:
               throw new IllegalStateException("Unhandled role " + role);
            }
            return roleChanged;
         }
      }.executeEnsuringDomainErrorIs(InvalidPrincipalException.class);
   }

   private void validateIsUser(PrincipalId principalId)
         throws InvalidPrincipalException, NotAuthenticatedException,
         NoPermissionException, SystemException {
      // A principal passes when it is found as a person user or, failing that, as a solution user
      // of the system domain; otherwise InvalidPrincipalException is logged at debug level and
      // thrown.
      if ((_principalDiscovery.findPersonUser(principalId) == null)
            && !isSolutionUser(principalId)) {
         String msg = String.format("Principal %s is not a user", principalId);
         InvalidPrincipalException exc = new InvalidPrincipalException(msg);
         log.debug(msg, exc);
         throw exc;
      }
   }

   /**
    * A solution user is recognized only in the system domain.
    */
   private boolean isSolutionUser(PrincipalId principalId)
         throws SystemException, NotAuthenticatedException, NoPermissionException {
      // The domain is compared ignoring case, and only on a match is the solution user looked up,
      // by name alone.
      return _domainMgmt.getSystemDomainName()
            .equalsIgnoreCase(principalId.getDomain())
         && (_principalDiscovery.findSolutionUser(principalId.getName()) != null);
   }

   private boolean isTheDefaultAdminUser(PrincipalId subject)
         throws NotAuthenticatedException, NoPermissionException, SystemException {
      // Compared with the admin id built from the system domain name that was current when
      // RolePrincipals was created.
      return getRolePrincipals()._adminUserId.equals(subject);
   }

   private boolean addToRoleGroup(PrincipalId userId, Group group)
         throws InvalidPrincipalException, SystemException,
         NotAuthenticatedException, NoPermissionException {

      String groupName = group.getId().getName();
      boolean success = false;
      try {
         // The flag from addUserToLocalGroup is returned as is; under the setRole contract, false
         // means the user already had the role.
         success = _principalMgmt.addUserToLocalGroup(userId, groupName);
      } catch (InvalidPrincipalException e) {
         /* the role group does not exist yet; create it and retry */
         _principalMgmt.createLocalGroup(groupName, group.getDetails());
         log.info(String.format("Successfully created group '%s'", groupName));
         // An InvalidPrincipalException from this second attempt is not caught and reaches the
         // caller.
         success = _principalMgmt.addUserToLocalGroup(userId, groupName);
      }
      return success;
   }

   private boolean removeFromRoleGroups(PrincipalId principalId,
         String... groupNames) throws SystemException,
         NotAuthenticatedException, NoPermissionException {
      boolean anythingChanged = false;
      for (String group : groupNames) {
         try {
            // The removal runs for every group name, because |= still evaluates its right side.
            // The result is true if any removal reported a change; for example, false then true
            // gives true.
            anythingChanged |= _principalMgmt.removeFromLocalGroup(principalId,
                  group);
         } catch (InvalidPrincipalException e) {
            /* Group does not exist, nothing to remove */
         }
      }
      return anythingChanged;
   }

   private RolePrincipals getRolePrincipals() throws NotAuthenticatedException,
         NoPermissionException, SystemException {
      // Double-checked creation under the instance lock. The first caller builds RolePrincipals,
      // and later calls find it non-null and return it without entering the block.
      if (_roles == null) {
         synchronized (this) {
            if (_roles == null) {
               _roles = _rolesFactory.createRolePrincipals();
            }
         }
      }
      return _roles;
   }

   /**
    * In-memory descriptors only; the groups they describe need not exist in the domain yet.
    */
   private static final class RolePrincipals {
      private final PrincipalId _adminUserId;
      private final Group _adminGroup;
      private final Group _regularGroup;

      private RolePrincipals(PrincipalId adminUserId, Group adminGroup,
            Group regularGroup) {
         _adminUserId = adminUserId;
         _adminGroup = adminGroup;
         _regularGroup = regularGroup;
      }
   }

   /**
    * Builds RolePrincipals from fixed names in the system domain, reading the domain name from
    * DomainManagement once for each principal it builds.
    */
   private static final class RolePrincipalsFactory {

      private static final String ADMIN_USERNAME = "admin";
      static final String ADMIN_GROUP_NAME = "__Administrators__";
      private static final String ADMIN_GROUP_DESCRIPTION =
            "Group containing SSO users with Administrator role";
      static final String REGULAR_GROUP_NAME = "__Regular_Users__";
      private static final String REGULAR_GROUP_DESCRIPTION =
            "Group containing SSO users with RegularUser role";

      private final DomainManagement _dm;

      RolePrincipalsFactory(DomainManagement dm) {
         assert dm != null;
         _dm = dm;
      }

      RolePrincipals createRolePrincipals()
            throws NotAuthenticatedException, NoPermissionException,
            SystemException {

         return new RolePrincipals(createSystemDomainPrincipal(ADMIN_USERNAME),
               createRoleGroup(ADMIN_GROUP_NAME, ADMIN_GROUP_DESCRIPTION),
               createRoleGroup(REGULAR_GROUP_NAME, REGULAR_GROUP_DESCRIPTION));
      }

      private Group
      createRoleGroup(String groupName, String groupDesc)
            throws NotAuthenticatedException, NoPermissionException,
            SystemException {
         // The group id is the given name in the system domain, and the details carry the
         // description that addToRoleGroup uses if it has to create the group.
         PrincipalId groupId = createSystemDomainPrincipal(groupName);
         GroupDetails details = new GroupDetails(groupDesc);
         return new Group(groupId, details);
      }

      private PrincipalId createSystemDomainPrincipal(String name)
            throws NotAuthenticatedException, NoPermissionException,
            SystemException {
         return new PrincipalId(name, _dm.getSystemDomainName());
      }
   }
}
