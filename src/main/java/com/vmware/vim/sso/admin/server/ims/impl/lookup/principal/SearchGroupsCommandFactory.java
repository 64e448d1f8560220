/*
 * Builds group search commands for the identity-source loop in CommandFactory, which calls back
 * here for the filters and for each command. An exact match is an equality on NAME. A partial
 * match uses two filter sets, name contains and description contains, so each identity source gets
 * two commands whose overlapping results the parser later dedupes by GUID. Group searches never
 * use a system filter, so isSystemIdSource is ignored.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import com.rsa.admin.SearchGroupsCommand;
import com.rsa.common.search.Filter;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

final class SearchGroupsCommandFactory extends CommandFactory<SearchGroupsCommand> {
   public SearchGroupsCommandFactory(ServerConstants serverConst) {
      super(serverConst);
   }

   /**
    * Every group command carries the default security domain and searches sub-domains. The group
    * GUID, filter and system filter are set only when non-empty, so an empty filter leaves that
    * part of the command unset.
    */
   @Override
   protected SearchGroupsCommand createCommand(String isGuid, Filter coreFilter, Filter systemFilter, int limit,
         String parentGroupGuid) {
      assert !ValidateUtil.isEmpty(isGuid);
      assert coreFilter != null;
      assert systemFilter != null;
      assert limit > 0 : limit;

      SearchGroupsCommand command = new SearchGroupsCommand();
      command.setIdentitySourceGuid(isGuid);
      command.setSecurityDomainGuid(_serverConst.getDefaultSecurityDomain());
      command.setLimit(limit);
      command.setSearchSubDomains(true);

      if (!ValidateUtil.isEmpty(parentGroupGuid)) {
         command.setGroupGuid(parentGroupGuid);
      }

      if (!coreFilter.checkEmpty()) {
         command.setFilter(coreFilter);
      }

      if (!systemFilter.checkEmpty()) {
         command.setSystemFilter(systemFilter);
      }

      return command;
   }

   @Override
   protected Filters createExactMatchFilters(String searchString, boolean isSystemIdSource) {
      Filter core = Filter.equal("NAME", searchString);
      Filter system = Filter.empty();

      return new Filters(core, system);
   }

   @Override
   protected Collection<Filters> createPartialMatchFilters(String searchString, boolean isSystemIdSource) {
      // An empty search string, as judged by ValidateUtil.isEmpty, gives one filterless filter
      // set, so each source gets a single match-all command instead of two.
      final boolean matchAll = ValidateUtil.isEmpty(searchString);
      Collection<Filters> filters;

      if (matchAll) {
         Filter core = Filter.empty();
         Filter system = Filter.empty();
         filters = Collections.singleton(new Filters(core, system));
      }
      else {
         filters = new ArrayList<Filters>(2);

         // Search groups whose name contains the given string
         Filter core = Filter.contains("NAME", searchString);
         Filter system = Filter.empty();
         filters.add(new Filters(core, system));

         // Search groups whose description contains the given string
         core = Filter.contains("GROUP_IS_DESCRIPTION", searchString);
         system = Filter.empty();
         filters.add(new Filters(core, system));
      }

      return filters;
   }
}
