/*
 * Looks up users, solution users and groups by having a command factory build search commands,
 * running them through the shared CommandExecutor, and turning their results into DTOs with a
 * matching parser. An exact-match lookup builds one command limited to a single result and returns
 * one DTO. A partial-match lookup builds one command per identity source and per filter set, runs
 * them together, and merges the results: repeated GUIDs are removed and the array is cut to the
 * limit. A fresh factory is built per call because the Builder options (solution exclusion,
 * disabled, locked) differ by method, while the parsers are shared.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import com.rsa.admin.SearchGroupsCommand;
import com.rsa.admin.SearchPrincipalsCommand;
import com.rsa.admin.data.GroupDTO;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.dto.IdentifiableDTO;
import com.rsa.common.search.Filter;
import com.rsa.riat.admin.SearchSolutionsCommand;
import com.rsa.riat.admin.data.SolutionDTO;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.server.ims.impl.CommandExecutor;
import com.vmware.vim.sso.admin.server.ims.impl.DtoUtil;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.IdentitySourceDtoLookup;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.IdentitySourceDtoLookupImpl;

import java.util.Collection;

public class PrincipalDtoLookup {
   /**
    * Parsers are shared static instances; each parse call keeps its duplicate-tracking GUID set
    * local, so sharing them carries nothing from one call to the next.
    */
   private final static CommandParser<SearchPrincipalsCommand, PrincipalDTO> principalsParser = new SearchPrincipalsCommandParser();
   private final static CommandParser<SearchSolutionsCommand, SolutionDTO> solutionsParser = new SearchSolutionsCommandParser();
   private final static CommandParser<SearchGroupsCommand, GroupDTO> groupsParser = new SearchGroupsCommandParser();

   /**
    * Supplies the internal identity source GUID, used for solution lookups and local-group checks,
    * and is passed to every factory built here.
    */
   private final ServerConstants _serverConst;
   /**
    * Runs every search command and also backs the identity source lookup in getAllIdentitySources.
    */
   private final CommandExecutor _exec;

   /**
    * Creates a new instance of the {@code PrincipalDtoLookup} class.
    * 
    * @param serverConst
    *           Set of non-{@code null} server constants.
    * @param exec
    *           Instance of the {@link CommandExecutor} used.
    */
   public PrincipalDtoLookup(ServerConstants serverConst, CommandExecutor exec) {
      assert serverConst != null;
      assert exec != null;

      _serverConst = serverConst;
      _exec = exec;
   }

   /**
    * Searches for a user with a given User Name under a given identity source.
    * No filtering on the user type is done, so solution users are found as
    * well.
    * 
    * @param userName
    *           Non-{@code null} user name.
    * @param identitySourceGuid
    *           GUID of the identity source to search in.
    * @return The matching user DTO.
    * @throws SystemException
    *            If searching failed.
    */
   public PrincipalDTO findUserGuid(String userName, String identitySourceGuid) throws SystemException {
      // Turning the user-type filter off drops NO_SOLUTION, so in the internal identity source
      // solution users also match, unlike findPersonUser.
      SearchPrincipalsCommandFactory commandFactory = new SearchPrincipalsCommandFactory.Builder(_serverConst)
            .setNoFilterOnUsersType().createCommandFactory();

      return exactMatch(userName, identitySourceGuid, commandFactory, principalsParser);
   }

   /**
    * Searches for a person user with a given User Name.
    * 
    * @param userName
    *           Non-{@code null} person user name.
    * @param identitySourceGuid
    *           GUID of the identity source to search in.
    * @return The matching person user DTO.
    * @throws SystemException
    *            If searching failed.
    */
   public PrincipalDTO findPersonUser(String userName, String identitySourceGuid) throws SystemException {
      // The default builder keeps solution exclusion on, so an exact LOGINUID match in the
      // internal identity source also requires the user not to be a solution user; other sources
      // get no system filter.
      CommandFactory<SearchPrincipalsCommand> commandFactory = new SearchPrincipalsCommandFactory.Builder(
            _serverConst).createCommandFactory();
      return exactMatch(userName, identitySourceGuid, commandFactory, principalsParser);
   }

   /**
    * Searches for person users, whose User Name or Full Name match a given search
    * string.
    * 
    * @param searchString
    *           User Name or Full Name search string. Null values or empty strings
    *           are accepted and will produce an all-matching search.
    * @param parentGroup
    *           Parent {@link GroupDTO}. If it belongs to the internal identity
    *           source, the users are searched under all identity sources.
    * @param limit
    *           Max array size.
    * @return List of person users whose User Name or full name match the
    *         search string.
    * @throws SystemException
    *            If searching failed.
    */
   public PrincipalDTO[] findPersonUsers(String searchString, GroupDTO parentGroup, int limit) throws SystemException

   {
      // The parent group's GUID is set on every command so that only its members are returned.
      String parentGroupGuid = DtoUtil.getGuid(parentGroup);
      // A group in the internal identity source may hold members from any source, so one command
      // is built per identity source; otherwise only the group's own source is searched. For
      // example, three identity sources give three principal commands, each with the full limit,
      // and their merged result is cut back to limit.
      String[] isGuids = isLocalGroup(parentGroup) ? getAllIdentitySources() : new String[] { parentGroup
            .getIdentitySourceGuid() };

      CommandFactory<SearchPrincipalsCommand> commandFactory = new SearchPrincipalsCommandFactory.Builder(
            _serverConst).createCommandFactory();
      return partialMatch(searchString, parentGroupGuid, isGuids, limit, commandFactory, principalsParser);
   }

   /**
    * Searches a single identity source with no parent group restriction.
    */
   public PrincipalDTO[] findPersonUsers(String searchString, String identitySourceGuid, int limit)
         throws SystemException {
      String[] isGuids = new String[] {identitySourceGuid};

      CommandFactory<SearchPrincipalsCommand> commandFactory = new SearchPrincipalsCommandFactory.Builder(
            _serverConst).createCommandFactory();
      return partialMatch(searchString, CommandFactory.NO_PARENT_GROUP, isGuids, limit, commandFactory,
            principalsParser);
   }

   /**
    * ENABLE_FLAG equal to false is ANDed into the system filter for every identity source; in the
    * internal source it is combined with NO_SOLUTION as well.
    */
   public PrincipalDTO[] findDisabledPersonUsers(String searchString, int limit) throws SystemException  {
      String[] isGuids = getAllIdentitySources();

      CommandFactory<SearchPrincipalsCommand> commandFactory = new SearchPrincipalsCommandFactory.Builder(
            _serverConst).setFilterOnDisabledUsers().createCommandFactory();

      return partialMatch(searchString, CommandFactory.NO_PARENT_GROUP, isGuids, limit, commandFactory,
            principalsParser);
   }

   /**
    * Same as the disabled search, but the added system condition is LOCKOUT_FLAG equal to true.
    */
   public PrincipalDTO[] findLockedUsers(String searchString, int limit) throws SystemException  {
      String[] isGuids = getAllIdentitySources();

      CommandFactory<SearchPrincipalsCommand> commandFactory = new SearchPrincipalsCommandFactory.Builder(
            _serverConst).setFilterOnLockedUsers().createCommandFactory();

      return partialMatch(searchString, CommandFactory.NO_PARENT_GROUP, isGuids, limit, commandFactory,
            principalsParser);
   }

   /**
    * The exact match is pinned to the internal identity source; no other source is searched for
    * solution users.
    */
   public SolutionDTO findSolutionUser(String userName) throws SystemException {
      String solutionIdentitySource = _serverConst.getInternalIdentitySource();
      CommandFactory<SearchSolutionsCommand> commandFactory = new SearchSolutionsCommandFactory.Builder(_serverConst)
            .createCommandFactory();

      return exactMatch(userName, solutionIdentitySource, commandFactory, solutionsParser);
   }

   /**
    * Bypasses the factories: a single command with an equality filter on CERT_DN and a limit of 1.
    * A CommandException is rethrown as the unchecked InternalError rather than SystemException, so
    * the method declares no checked exception.
    */
   public SolutionDTO findSolutionUserByCertDN(String certDN) {
      SearchSolutionsCommand cmd = new SearchSolutionsCommand();
      cmd.setFilter(Filter.equal("CERT_DN", certDN));
      cmd.setLimit(1);

      try {
         _exec.execute(cmd);
      }
      catch (CommandException e) {
         throw new com.vmware.vim.sso.admin.exception.InternalError(e.getMessage(), e);
      }

      return solutionsParser.parse(cmd);
   }

   /**
    * Only the parent group's own identity source is searched here; unlike findPersonUsers there is
    * no widening to all sources for internal groups.
    */
   public SolutionDTO[] findSolutionUsers(String searchString, GroupDTO parentGroup, int limit) throws SystemException {
      String parentGroupGuid = DtoUtil.getGuid(parentGroup);
      String[] isGuids = { parentGroup.getIdentitySourceGuid() };

      CommandFactory<SearchSolutionsCommand> commandFactory = new SearchSolutionsCommandFactory.Builder(_serverConst)
            .createCommandFactory();
      return partialMatch(searchString, parentGroupGuid, isGuids, limit, commandFactory, solutionsParser);
   }

   /**
    * Partial match over the internal identity source only, without a parent group restriction.
    */
   public SolutionDTO[] findSolutionUsers(String searchString, int limit) throws SystemException {
      String solutionIdentitySource = _serverConst.getInternalIdentitySource();
      String[] isGuids = { solutionIdentitySource };

      CommandFactory<SearchSolutionsCommand> commandFactory = new SearchSolutionsCommandFactory.Builder(_serverConst)
            .createCommandFactory();
      return partialMatch(searchString, CommandFactory.NO_PARENT_GROUP, isGuids, limit, commandFactory,
            solutionsParser);
   }

  /**
   * Like findSolutionUsers, but the builder adds the disabled-user condition to the system filter.
   */
  public SolutionDTO[] findDisabledSolutionUsers(String searchString, int limit) throws SystemException {
    String solutionIdentitySource = _serverConst.getInternalIdentitySource();
    String[] isGuids = { solutionIdentitySource };

    CommandFactory<SearchSolutionsCommand> commandFactory = new SearchSolutionsCommandFactory.Builder(
            _serverConst)
            .setFilterOnDisabledUsers().createCommandFactory();
    return partialMatch(searchString, CommandFactory.NO_PARENT_GROUP, isGuids, limit, commandFactory,
            solutionsParser);
  }

   /**
    * Exact NAME equality with no system filter, limited to one result.
    */
   public GroupDTO findGroup(String groupName, String identitySourceGuid) throws SystemException {
      CommandFactory<SearchGroupsCommand> commandFactory = new SearchGroupsCommandFactory(_serverConst);
      return exactMatch(groupName, identitySourceGuid, commandFactory, groupsParser);
   }

   /**
    * Uses the same source widening as findPersonUsers; with a non-empty search string the group
    * factory emits two commands per source (name and description), so three sources give six
    * commands.
    */
   public GroupDTO[] findGroups(String searchString, GroupDTO parentGroup, int limit) throws SystemException {
      String parentGroupGuid = DtoUtil.getGuid(parentGroup);
      String[] isGuids = isLocalGroup(parentGroup) ? getAllIdentitySources() : new String[] { parentGroup
            .getIdentitySourceGuid() };

      CommandFactory<SearchGroupsCommand> commandFactory = new SearchGroupsCommandFactory(_serverConst);
      return partialMatch(searchString, parentGroupGuid, isGuids, limit, commandFactory, groupsParser);
   }

   /**
    * The null local is the same value as CommandFactory.NO_PARENT_GROUP, so the commands get no
    * group GUID.
    */
   public GroupDTO[] findGroups(String searchString, String identitySourceGuid, int limit) throws SystemException {
      final String parentGroup = null;
      String[] isGuids = new String[] { identitySourceGuid };

      CommandFactory<SearchGroupsCommand> commandFactory = new SearchGroupsCommandFactory(_serverConst);
      return partialMatch(searchString, parentGroup, isGuids, limit, commandFactory, groupsParser);
   }

   /**
    * The factory builds one command capped at one result, the executor runs it, and the parser
    * extracts the single DTO; a CommandException is wrapped in SystemException.
    */
   private <Result extends IdentifiableDTO, Command extends TargetableCommand> Result exactMatch(String name,
         String isGuid, CommandFactory<Command> factory, CommandParser<Command, Result> parser) throws SystemException {
      Command command = factory.createExactMatchCommand(name, isGuid);

      try {
         _exec.execute(command);
      }
      catch (CommandException e) {
         throw new SystemException("Failed searching with exact match", e);
      }

      return parser.parse(command);
   }

   /**
    * All commands are built first and handed to the executor in one call, then parsed in
    * collection order. Because each command carries the full limit, the merged set can exceed it
    * before trimming: with limit 10, two commands returning 10 each with 4 shared GUIDs have the
    * second command's 4 repeats nulled, and the rest is cut to 10.
    */
   private <Result extends IdentifiableDTO, Command extends TargetableCommand> Result[] partialMatch(
         String searchString, String parentGroupGuid, String[] identitySourceGuids, int limit, CommandFactory<Command> factory,
         CommandParser<Command, Result> parser) throws SystemException {
      Collection<Command> commands = factory.createPartialMatchCommands(
            searchString, parentGroupGuid, identitySourceGuids, limit);

      try {
         _exec.execute(commands);
      }
      catch (CommandException e) {
         throw new SystemException("Failed searching with partial match", e);
      }

      return parser.parse(commands, limit);
   }

   /**
    * The internal source GUID is the receiver of equals, so a null identity source GUID on the
    * group simply yields false.
    */
   private boolean isLocalGroup(GroupDTO parentGroup) {
      return _serverConst.getInternalIdentitySource().equals(parentGroup.getIdentitySourceGuid());
   }

   /**
    * Each call creates a new IdentitySourceDtoLookupImpl over the same executor and queries all
    * identity sources again, returning their GUIDs in the order the lookup gives them; no identity
    * sources yield an empty array and so no partial-match commands.
    */
   private String[] getAllIdentitySources() throws SystemException {
      IdentitySourceDtoLookup isLookup = new IdentitySourceDtoLookupImpl(_exec);
      IdentitySourceDTO[] isDTOs = isLookup.getAll();
      String[] isGuids = new String[isDTOs.length];

      for (int i = 0; i < isDTOs.length; i++) {
         isGuids[i] = DtoUtil.getGuid(isDTOs[i]);
      }

      return isGuids;
   }
}
