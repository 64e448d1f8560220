package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import com.rsa.command.TargetableCommand;
import com.rsa.common.search.Filter;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Factory class for creating {@link TargetableCommand} instances.
 * 
 * @param <Command>
 *            Managed command type.
 */
abstract class CommandFactory<Command extends TargetableCommand> {
   /**
    * Pairs the core and system filters that become one command. Both are always non-null; "no
    * restriction" is an empty filter, not null.
    */
   protected static final class Filters {
      private final Filter _core;
      private final Filter _system;

      public Filters(Filter core, Filter system) {
         assert core != null;
         assert system != null;

         _core = core;
         _system = system;
      }

      Filter getCore() {
         return _core;
      }

      Filter getSystem() {
         return _system;
      }
   }

   /**
    * Null rather than empty string; createCommand implementations skip setting a group for either.
    */
   public final static String NO_PARENT_GROUP = null;
   protected final ServerConstants _serverConst;

   protected CommandFactory(ServerConstants serverConst) {
      assert serverConst != null;

      _serverConst = serverConst;
   }

   /**
    * Builds one command for one identity source. Empty filters are expected to be left unset on
    * the command rather than applied.
    */
   protected abstract Command createCommand(String isGuid, Filter coreFilter, Filter systemFilter, int limit,
         String parentGroupGuid);

   protected abstract Filters createExactMatchFilters(String searchString, boolean isSystemIdSource);

   /**
    * May return several filter pairs; each becomes a separate command, so results from one source
    * can overlap and must be deduplicated by the parser.
    */
   protected abstract Collection<Filters> createPartialMatchFilters(String searchString, boolean isSystemIdSource);

   public final Command createExactMatchCommand(String name, String isGuid) {
      // Compares against the internal source so factories can apply filters that only make sense
      // there.
      boolean isSystemIdSource = _serverConst.getInternalIdentitySource().equals(isGuid);
      Filters filters = createExactMatchFilters(name, isSystemIdSource);
      // An exact match is explicitly restricted to a single result.
      return createCommand(isGuid, filters.getCore(), filters.getSystem(), 1, NO_PARENT_GROUP);
   }

   /**
    * Produces sources × filter-pairs commands, each with the full limit, so the combined result
    * can exceed the limit before the parser trims it. An empty source array yields no commands.
    */
   public final Collection<Command> createPartialMatchCommands(String searchString, String parentGroupGuid,
         String[] identitySourceGuids, int limit) {
      Collection<Command> commands = new ArrayList<Command>();
      String systemIsGuid = _serverConst.getInternalIdentitySource();

      for (String isGuid : identitySourceGuids) {
         Collection<Filters> filters = createPartialMatchFilters(searchString, systemIsGuid.equals(isGuid));

         for (Filters f : filters) {
            commands.add(createCommand(isGuid, f.getCore(), f.getSystem(), limit, parentGroupGuid));
         }
      }

      return commands;
   }

   /**
    * Checks if one of the arguments is empty and returns the other as a
    * result. In case the arguments are non-empty, a new {@code and}
    * {@code Filter} is returned.
    * 
    * @param f1
    *           First argument.
    * @param f2
    *           Second argument.
    * @return The non-empty argument, or an {@code and} {@code Filter} of both.
    */
   protected static Filter and(Filter f1, Filter f2) {
      assert f1 != null;
      assert f2 != null;

      // Avoids wrapping an empty filter into an and, so and(empty, empty) stays empty and
      // checkEmpty keeps working downstream.
      return f1.checkEmpty() ? f2 : f2.checkEmpty() ? f1 : Filter.and(f1, f2);
   }
}
