/*
 * Builds principal search commands whose system filter combines a user-type filter with optional
 * disabled and locked conditions chosen through the Builder. The Builder folds its flags into one
 * extended system filter when the factory is created. Each partial-match command ANDs that filter
 * with NO_SOLUTION when it targets the internal identity source and solution exclusion is on.
 * Exact matches apply only the user-type filter. A partial match covers the login name, or every
 * space-separated word in the first or last name, in one command per source.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import com.rsa.admin.SearchPrincipalsCommand;
import com.rsa.common.Global;
import com.rsa.common.search.Filter;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;

import java.util.Collection;
import java.util.Collections;

final class SearchPrincipalsCommandFactory extends CommandFactory<SearchPrincipalsCommand> {
   // Filters out solution users, i.e. users whose EXUID attribute is
   // "solution".
   private final static Filter NO_SOLUTION = Filter.not(Filter.and(Filter.equal("EXUID", "solution"), Filter
         .present("EXUID")));

   /**
    * Holds the disabled and locked conditions fixed at construction; it is applied only to partial
    * matches, never to exact matches.
    */
   private final Filter _extendedSystemFilter;
   /**
    * When true, commands for the internal identity source get NO_SOLUTION so that solution users
    * are left out.
    */
   private final boolean _excludeSolutions;

   public static final class Builder {
      private static final Filter DISABLED = Filter.equal("ENABLE_FLAG", false);
      private static final Filter LOCKED = Filter.equal("LOCKOUT_FLAG", true);

      private final ServerConstants _serverConst;
      /**
       * Exclusion is on by default; only setNoFilterOnUsersType turns it off.
       */
      private boolean _excludeSolutions = true;
      private boolean _disabled = false;
      private boolean _locked = false;

      public Builder(ServerConstants serverConst) {
         assert serverConst != null;
         _serverConst = serverConst;
      }

      public Builder setNoFilterOnUsersType() {
         _excludeSolutions = false;
         return this;
      }

      public Builder setFilterOnDisabledUsers() {
         _disabled = true;
         return this;
      }

      public Builder setFilterOnLockedUsers() {
         _locked = true;
         return this;
      }

      /**
       * Starting from the empty filter, and() returns the other side when one is empty, so only
       * disabled yields DISABLED itself, both flags yield DISABLED AND LOCKED, and neither leaves
       * the filter empty, so no system filter is set.
       */
      public SearchPrincipalsCommandFactory createCommandFactory() {
         Filter sysFilter = Filter.empty();

         if (_disabled) {
            sysFilter = and(sysFilter, DISABLED);
         }

         if (_locked) {
            sysFilter = and(sysFilter, LOCKED);
         }

         return new SearchPrincipalsCommandFactory(_serverConst, sysFilter, _excludeSolutions);
      }
   }

   /**
    * Private, so instances come only from Builder.createCommandFactory, which always passes a
    * non-null filter.
    */
   private SearchPrincipalsCommandFactory(ServerConstants serverConst, Filter extendedSystemFilter,
         boolean excludeSolutions) {
      super(serverConst);
      assert extendedSystemFilter != null;

      _extendedSystemFilter = extendedSystemFilter;
      _excludeSolutions = excludeSolutions;
   }

   /**
    * Unlike group commands, the security domain is set only together with a parent group GUID.
    */
   @Override
   protected SearchPrincipalsCommand createCommand(String isGuid, Filter coreFilter, Filter systemFilter, int limit,
         String parentGroupGuid) {
      assert !ValidateUtil.isEmpty(isGuid);
      assert coreFilter != null;
      assert systemFilter != null;
      assert limit > 0 : limit;
      // When the target is the all-identity-sources id, the command must carry neither a system
      // filter nor a parent group.
      assert isGuid != Global.ALL_IDENTITY_SOURCES_ID
            || (systemFilter.checkEmpty() && ValidateUtil.isEmpty(parentGroupGuid));

      SearchPrincipalsCommand command = new SearchPrincipalsCommand();
      command.setIdentitySourceGuid(isGuid);
      command.setLimit(limit);
      command.setSearchSubDomains(true);

      // The security domain is only set together with a parent group.
      if (!ValidateUtil.isEmpty(parentGroupGuid)) {
         command.setGroupGuid(parentGroupGuid);
         command.setSecurityDomainGuid(_serverConst.getDefaultSecurityDomain());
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
      Filter core = Filter.equal("LOGINUID", searchString);
      Filter system = getUserTypeSystemFilter(isSystemIdSource);

      return new Filters(core, system);
   }

   @Override
   protected Collection<Filters> createPartialMatchFilters(String searchString, boolean isSystemIdSource) {
      final boolean allMatch = ValidateUtil.isEmpty(searchString);
      Filter core;

      // Search users whose user name contains the given search string, or
      // whose first or last name contains each space-separated part of it
      if (!allMatch) {
         core = Filter.contains("LOGINUID", searchString);
         // For "john smith" the filter is LOGINUID contains "john smith" OR ((FIRST_NAME or
         // LAST_NAME contains "john") AND (FIRST_NAME or LAST_NAME contains "smith")). A string of
         // only spaces is not empty but has length 0 once spaces are removed, so it keeps only the
         // login filter.
         if (searchString.replace(" ", "").length() != 0) {
            core = Filter.or(core, createNameFilter(searchString));
         }
      }
      else {
         core = Filter.empty();
      }

      Filter system = getUserTypeSystemFilter(isSystemIdSource);
      // and() drops empty sides, so a non-internal source with no Builder flags keeps an empty
      // filter and the command gets no system filter.
      system = and(system, _extendedSystemFilter);

      return Collections.singleton(new Filters(core, system));
   }

   private Filter createNameFilter(String searchString) {
      // Only reached for non-empty strings; strings of only spaces are skipped by the caller since
      // they yield no parts.
      ValidateUtil.validateNotEmpty("searchString", searchString);
      Filter result = null;

      for (String namePart : searchString.split(" ")) {
         // Skip the empty parts produced by consecutive spaces.
         if (namePart.length() != 0) {
            // Search users whose first and/or last name contain the given string
            Filter namePartFilter = Filter.contains("FIRST_NAME", namePart);
            namePartFilter = Filter.or(namePartFilter, Filter.contains("LAST_NAME", namePart));
            result = (result != null) ? Filter.and(result, namePartFilter) : namePartFilter;
         }
      }

      // Holds because the caller passes only strings with at least one non-space character, which
      // yields at least one part.
      assert result != null;
      return result;
   }

   private Filter getUserTypeSystemFilter(boolean isSystemIdSource) {
      // NO_SOLUTION applies only in the internal identity source, and only while exclusion is on;
      // every other case gets the empty filter.
      return isSystemIdSource && _excludeSolutions ? NO_SOLUTION : Filter.empty();
   }
}
