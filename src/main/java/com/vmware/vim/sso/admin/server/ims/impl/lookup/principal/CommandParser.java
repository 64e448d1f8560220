package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import com.rsa.command.TargetableCommand;
import com.rsa.common.dto.IdentifiableDTO;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.server.ims.impl.DtoUtil;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for parsing request results from a {@link TargetableCommand}
 * target. Handles duplicate removal and size restriction.
 *
 * @param <Command>
 *           Managed command type.
 * @param <Result>
 *           Result type.
 */
abstract class CommandParser<Command extends TargetableCommand, Result extends IdentifiableDTO> {
   /**
    * Needed at runtime to create typed arrays, since generic Result arrays cannot be created
    * directly.
    */
   private final Class<Result> _resultClass;


   /**
    * getResult must return arrays assignable to an array of resultClass, or storing a row in parse
    * throws ArrayStoreException.
    */
   protected CommandParser(Class<Result> resultClass) {
      _resultClass = resultClass;
   }

   /**
    * Parses the results from the given commands to an array of
    * {@link IdentifiableDTO#Result} objects. The array cannot contain duplicate
    * records. There are no {@code null} array elements.
    *
    * @param commands
    *           {@link TargetableCommand} instances that have been successfully
    *           executed.
    * @param limit
    *           Maximum size of the returned array.
    * @return Non-{@code null}, distinct array of types implementing
    *         {@link IdentifiableDTO}.
    */
   @SuppressWarnings("unchecked")
   public final Result[] parse(Collection<Command> commands, int limit) {
      // One row per command, in iteration order, so earlier commands win when duplicates are
      // removed.
      Result[][] result = newDoubleArray(commands.size());
      // Keyed by DtoUtil.getGuid, so two records count as duplicates when their GUIDs are equal,
      // whatever their other fields hold.
      Set<String> uniqueGUIDs = new HashSet<String>();

      int i = 0;

      for (Command cmd : commands) {
         // The shared GUID set spans all commands: a record already seen in any earlier row is
         // blanked here.
         result[i++] = nullifyDuplicates(getResult(cmd), uniqueGUIDs);
      }

      // Flattening drops the nulls from duplicates and empty results before trimming, so the limit
      // counts only distinct records. Records beyond the limit are dropped in command order.
      return restrictSize(ValidateUtil.notNullValueOf(_resultClass, result), limit);
   }

   @SuppressWarnings("unchecked")
   public final Result parse(Command command) {
      // Single-command form used for exact matches; no deduplication or limit is applied.
      return DtoUtil.getTheValue(getResult(command));
   }

   /**
    * Implementation of this method are to return the result values from a given
    * {@link TargetableCommand}.
    *
    * @param command
    *           {@link TargetableCommand} instance that has been successfully
    *           executed.
    * @return An array of types implementing {@link IdentifiableDTO}.
    */
   protected abstract Result[] getResult(Command command);

   @SuppressWarnings("unchecked")
   private Result[][] newDoubleArray(int size) {
      // A zero-length Result[] only supplies the array class for the outer Result[][] allocation.
      Object array = Array.newInstance(_resultClass, 0);
      // For example, size 3 gives an array of 3 null rows, which parse then fills in turn.
      return (Result[][]) Array.newInstance(array.getClass(), size);
   }

   private Result[] nullifyDuplicates(Result[] values, Set<String> valueGuids) {
      // A command with no results yields a null row, which is passed through untouched.
      if (values == null) {
         return values;
      }

      for (int i = 0; i < values.length; ++i) {
         if (values[i] != null) {
            // Set.add returns false for a GUID already present, so the first record with a given
            // GUID stays and each later one becomes null.
            if (!valueGuids.add(DtoUtil.getGuid(values[i]))) {
               // Changes the command's own result array in place.
               values[i] = null;
            }
         }
      }

      return values;
   }

   /**
    * For example, 5 distinct records with limit 3 keep the first 3. Limit 0 gives an empty array,
    * and a negative limit makes copyOfRange throw IllegalArgumentException.
    */
   private static <T> T[] restrictSize(T[] data, int limit) {
      // A limit at or above the length returns the same array without copying.
      if (data.length > limit) {
         data = Arrays.copyOfRange(data, 0, limit);
      }

      return data;
   }
}
