/*
 * Counts how many principals, among a caller-supplied array of GUID strings, the RBAAdministration
 * bean reports as not configured for ICM. Callers set the strings by constructor or setGuids, and
 * isReadyToCallExecute reports ready only once that array is non-empty. performExecute parses
 * every string into a GUID collection and passes the whole collection to the bean in one call. It
 * stores the returned count in a field read through getNumberOfUsersNotConfiguredForICM, and
 * rethrows administration-layer failures as the command-layer exceptions of the same simple name.
 */
package com.rsa.rba;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.rba.RBAAdministration;

import java.util.ArrayList;
import java.util.Collection;

@RequireLicense(featureId="rbaoda", description="RBA/ODA")
public final class GetNumberOfUsersNotConfiguredForICMCommand extends TargetableCommand
{
	   private static final long serialVersionUID = 6618489578099373190L;
	   /**
	    * Input array. It is null until set, and reset returns it to null, which makes
	    * isReadyToCallExecute report false.
	    */
	   private String[] guids = null;

	   /**
	    * Result of the last run. It is zero until performExecute assigns it, and reset does not
	    * clear it.
	    */
	   private int numberOfUsersNotConfiguredForICM;

	   public GetNumberOfUsersNotConfiguredForICMCommand()
	   {
	   }
	   
	   public GetNumberOfUsersNotConfiguredForICMCommand(String[] principalGuids)
	   {
	      this.guids = principalGuids;
	   }

	   /***** Overloaded execute methods ********/
	   @Override
		public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, CommandException, SystemException
	   {
	      // Only delegates to the superclass; the override redeclares the checked exceptions a
	      // caller must handle.
	      super.execute();
	   }

	   @Override
		public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, CommandException, SystemException
	   {
	      super.execute(cmdTarget);
	   }

	   /***** Execute Methods ***************************************/
	   @Override
		protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, CommandException, SystemException
	   {
	      RBAAdministration rbaAdministration = ComponentUtils.getBean(RBAAdministration.class);
	      try
	      {
	         // Parsing happens before the administration call, so one malformed string aborts the
	         // run with INVALID_GUID and no count is stored.
	         Collection<GUID> parsedGuids = getParsedGuids(guids);
	         numberOfUsersNotConfiguredForICM = rbaAdministration.getNumberOfUsersNotConfiguredForICM(parsedGuids);

	      } catch (com.rsa.common.InsufficientPrivilegeException e)
	      {
	         throw new InsufficientPrivilegeException(e);            
	      } catch (com.rsa.common.DataNotFoundException e)
	      {
	         throw new DataNotFoundException(e);            
	      } catch (com.rsa.common.InvalidArgumentException e)
	      {
	         throw new InvalidArgumentException(e);            
	      }
	      
	   }


	   /**
	    * Builds an ArrayList sized to the input and fills it in input order. For example, three
	    * strings that all parse give three GUIDs, but if the second fails, the exception stops the
	    * loop and nothing is returned. A null array would fail here, which the check in
	    * isReadyToCallExecute covers.
	    */
	   private Collection<GUID> getParsedGuids(String[] guidStrings) throws InvalidArgumentException
	   {
	      Collection<GUID> parsedGuids = new ArrayList<GUID>(guidStrings.length);
	      for (String guid : guidStrings)
	      {
	         try
	         {
	            parsedGuids.add(GUID.parse2(guid));
	         }
	         catch (GUID.UnknownGUIDTypeException e)
	         {
	            // The parse exception's details are dropped; only a fixed message and the
	            // INVALID_GUID code reach the caller.
	            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
	         }
	      }
	      return parsedGuids;
	   }

	   /***** Command reset method ***********************************/
	   @Override
	public void reset()
	   {
	      guids = null;
	   }

	   /***** Is ready to execute indicator method *******************/
	   @Override
	protected boolean isReadyToCallExecute()
	   {
	      // A zero-length array counts as not ready, the same as null.
	      if(guids == null || guids.length <= 0)
	      {
	         return false;
	      }
	      return true;
	   }

	   /***** Command info methods *******************************************/
	   @Override
	protected boolean hasReturnResult()
	   {
	      return true;
	   }

	   /***** Getter Setters********************************************************/
	   public void setGuids(String[] principalGuids)
	   {
	      this.guids = principalGuids;
	   }

	   public String[] getGuids()
	   {
	      return guids;
	   }
	 
	   public int getNumberOfUsersNotConfiguredForICM()
	   {
	      return numberOfUsersNotConfiguredForICM;
	   }

	   public void setNumberOfUsersNotConfiguredForICM(int argNumberOfUsersNotConfiguredForICM)
	   {
	      this.numberOfUsersNotConfiguredForICM = argNumberOfUsersNotConfiguredForICM;
	   }
}
