/*
 * Produces SearchSolutionsCommand objects for solution lookups, set up once through the nested
 * Builder. Exact-match searches test LOGINUID for equality and carry no system filter.
 * Partial-match searches use a substring match on LOGINUID together with the system filter chosen
 * when the builder ran. createCommand then copies the limit, the optional parent group and any
 * non-empty filter onto a new command.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import com.rsa.common.search.Filter;
import com.rsa.riat.admin.SearchSolutionsCommand;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;

import java.util.Collection;
import java.util.Collections;

final class SearchSolutionsCommandFactory extends CommandFactory<SearchSolutionsCommand> {
   public static final class Builder {

      private final ServerConstants _serverConst;
      /**
       * Stays false unless setFilterOnDisabledUsers is called before createCommandFactory, and it
       * only affects partial-match searches.
       */
      private boolean _disabled = false;

      public Builder(ServerConstants serverConst) {
         assert serverConst != null;
         _serverConst = serverConst;
      }

      Builder setFilterOnDisabledUsers() {
         _disabled = true;
         return this;
      }

      SearchSolutionsCommandFactory createCommandFactory() {
         Filter sysFilter = _disabled ? DISABLED : Filter.empty();
         return new SearchSolutionsCommandFactory(_serverConst, sysFilter);
      }

      /**
       * Matches only entries whose ENABLE_FLAG is false.
       */
      private static final Filter DISABLED = Filter.equal("ENABLE_FLAG", false);
   }

   private final Filter _extendedSystemFilter;

   private SearchSolutionsCommandFactory(ServerConstants serverConst, Filter extendedSystemFilter) {
      super(serverConst);
      assert extendedSystemFilter != null;
      _extendedSystemFilter = extendedSystemFilter;
   }

   @Override
   protected SearchSolutionsCommand createCommand(String isGuid, Filter coreFilter, Filter systemFilter, int limit,
            String parentGroupGuid) {
      assert limit > 0 : limit;
      assert coreFilter != null;
      assert systemFilter != null;
      SearchSolutionsCommand command = new SearchSolutionsCommand();
      command.setLimit(limit);
      // Only non-empty values are copied, so an empty group GUID or filter leaves that setting at
      // the command's default.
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
      // An empty search string gives an empty core filter, so only the limit bounds the result: ""
      // adds no LOGINUID condition, while "abc" requires LOGINUID equal to abc.
      boolean matchAll = ValidateUtil.isEmpty(searchString);
      Filter core = matchAll ? Filter.empty() : Filter.equal("LOGINUID", searchString);
      Filter system = Filter.empty();
      return new Filters(core, system);
   }

   @Override
   protected Collection<Filters> createPartialMatchFilters(String searchString, boolean isSystemIdSource) {
      // Always returns exactly one filter pair, and unlike exact matching the search string is not
      // checked for emptiness here.
      Filter core = Filter.contains("LOGINUID", searchString);
      Filter system = _extendedSystemFilter;
      return Collections.singleton(new Filters(core, system));
   }
}
