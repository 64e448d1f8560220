/*
 * Answers group-membership questions for a user by asking the PrincipalDiscovery in _pd for all of
 * the user's nested parent groups and then comparing them with the requested groups. Each public
 * method builds an anonymous VmodlEnhancer.VmodlMethod. Its call() does the lookup and its
 * getAuditLog() describes the request. The method is then passed, with the caller's future and the
 * class logger, to VmodlEnhancer.invokeVmodlMethod. Ids move between the binding PrincipalId type
 * and com.vmware.vim.sso.PrincipalId through VmodlTypeConversions. findParentGroups hands off to
 * findAllParentGroups when no group list is given.
 */
package com.vmware.vim.sso.groupcheck.vlsi;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.groupcheck.GroupCheckService;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupCheckServiceImpl extends ManagedObjectBase implements GroupCheckService {

   private static final Log log = LogFactory.getLog(GroupCheckServiceImpl.class);
   /**
    * Discovery backend shared by all three queries. The constructor's non-null check is an assert,
    * so it only runs when assertions are enabled.
    */
   private final PrincipalDiscovery _pd;


   public GroupCheckServiceImpl(String moId, AdapterServer server, PrincipalDiscovery pd) {
      super(moId, server);
      assert pd != null;
      _pd = pd;
   }


   @Override
   public void isMemberOfGroup(final PrincipalId userId, final PrincipalId groupId,
      Future<Boolean> future) {

      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Boolean>() {
         @Override
         public String getAuditLog() {
            return String.format("User '%s' membership checked against group '%s'.",
               VmodlTypeConversions.fromVmodl(userId), VmodlTypeConversions.fromVmodl(groupId));
         }


         @Override
         public Boolean call() throws InvalidPrincipalException, NotAuthenticatedException {
            com.vmware.vim.sso.PrincipalId _groupId = VmodlTypeConversions
               .fromVmodl(groupId);
            // The user's nested parent groups are fetched before the target group is looked up, so
            // a failure about the user surfaces before a missing group is reported.
            Set<Group> parentGroups = _pd.findNestedParentGroups(VmodlTypeConversions
               .fromVmodl(userId));
            Group searchGroup = _pd.findGroup(_groupId);

            // A missing group is an error, not a false answer. The thrown exception carries only
            // the group id's string form, while the name/domain message goes to the debug log.
            if (searchGroup == null) {
               String msg = String.format("There is no group %s in domain %s",
                  _groupId.getName(), _groupId.getDomain());
               InvalidPrincipalException exc = new InvalidPrincipalException(
                  _groupId.toString());
               log.debug(msg, exc);
               throw exc;
            }

            // The answer comes from the set's contains, so a match depends on how Group defines
            // equality and hashing.
            return parentGroups.contains(searchGroup);
         }
      }, future, log);

   }


   @Override
   public void findAllParentGroups(final PrincipalId userId, Future<PrincipalId[]> future) {
      VmodlEnhancer.invokeVmodlMethod(
         new VmodlEnhancer.VmodlMethod<PrincipalId[]>() {

            @Override
            public String getAuditLog() {
               return String.format("Finding all parent groups for user '%s'",
                  VmodlTypeConversions.fromVmodl(userId));
            }


            @Override
            public PrincipalId[] call() throws InvalidPrincipalException,
               NotAuthenticatedException {

               log.trace("Finding nested parent groups of " + userId + " ... ");
               Set<Group> parentGroups = _pd.findNestedParentGroups(VmodlTypeConversions
                  .fromVmodl(userId));
               log.trace("Finding nested parent groups DONE. Found " + parentGroups);

               log.trace("Extracting IDs of groups...");
               ArrayList<PrincipalId> result = new ArrayList<PrincipalId>();
               // Each parent contributes its own id and, when it has one, its alias too. For
               // example, two parents where only one has an alias yield three ids. Array order
               // follows the set's iteration order.
               for (Group parent : parentGroups) {
                  result.add(VmodlTypeConversions.toVmodl((parent.getId())));
                  com.vmware.vim.sso.PrincipalId alias;
                  alias = parent.getAlias();
                  if (alias != null) {
                     result.add(VmodlTypeConversions.toVmodl(alias));
                  }
               }
               log.trace("Extracting IDs of groups DONE");

               return result.toArray(new PrincipalId[result.size()]);
            }
         }, future, log);
   }


   @Override
   public void findParentGroups(
      final PrincipalId userId,
      final PrincipalId[] groupList,
      Future<PrincipalId[]> future) {

      // A null list means "all parent groups", so the result then also includes aliases, and the
      // audit text is the one from findAllParentGroups.
      if (groupList == null) {
         findAllParentGroups(userId, future);
         return;
      }
      VmodlEnhancer.invokeVmodlMethod(
         new VmodlEnhancer.VmodlMethod<PrincipalId[]>() {

            @Override
            public String getAuditLog() {
               return String.format(
                  "User '%s' membership checked against a given group list.",
                  VmodlTypeConversions.fromVmodl(userId));
            }


            @Override
            public PrincipalId[] call() throws InvalidPrincipalException,
               NotAuthenticatedException {

               // Checked inside call() and before any discovery lookup. The exception names the
               // first null index found.
               for (int i = 0; i < groupList.length; i++) {
                  if (groupList[i] == null) {
                     throw new IllegalArgumentException("Group list"
                        + " has null value element at index " + i);
                  }
               }

               // A set, so a requested id that is matched by more than one parent is returned only
               // once.
               Set<PrincipalId> result = new HashSet<PrincipalId>();

               Set<Group> parentGroups = _pd.findNestedParentGroups(VmodlTypeConversions
                  .fromVmodl(userId));

               for (Group parent : parentGroups) {
                  for (PrincipalId groupId : groupList) {
                     com.vmware.vim.sso.PrincipalId _groupId = VmodlTypeConversions
                        .fromVmodl(groupId);
                     // A requested id matches a parent through either its id or its alias. equals
                     // is called on the requested id, so a parent without an alias simply fails
                     // that half. The caller's own PrincipalId objects are returned, so the result
                     // is a subset of groupList in no guaranteed order.
                     if (_groupId.equals(parent.getId())
                        || _groupId.equals(parent.getAlias())) {
                        result.add(groupId);
                     }
                  }
               }

               return result.toArray(new PrincipalId[result.size()]);
            }
         }, future, log);
   }
}
