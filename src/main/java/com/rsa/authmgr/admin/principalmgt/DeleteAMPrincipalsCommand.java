package com.rsa.authmgr.admin.principalmgt;

import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command class to delete principals.
 *  
 */
public class DeleteAMPrincipalsCommand extends TargetableCommand
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3520491207253984226L;

    /**
     * String[] containing Guids of the principals to be deleted
     */
    private String[] guids;

    /**
     * performExecute
     * 
     * Performs the action for this command. This method is called from the
     * execute method.
     * 
     * @throws CommandException
     * @throws SystemException
     */
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    /**
     * copyResult - this command has no result to copy
     * 
     * @param tc
     */
    protected void copyResult(TargetableCommand tc)
    {
        // do nothing
    }

    /**
     * hasReturnResult
     * 
     * States whether there is a return result for this command
     * 
     * @return boolean
     * 
     */
    protected boolean hasReturnResult()
    {
        return false;
    }

    /**
     * readyToCallExecute - guards execute call on its invocation
     * 
     * @return boolean
     */
    protected boolean isReadyToCallExecute()
    {
        // Only null is checked here; an empty array passes this guard and is rejected later by
        // Executive.execute.
        if (guids != null)
        {
            return true;
        }

        return false;
    }

    public void reset()
    {
        // Only the input array is cleared; this command carries no result state to reset.
        this.guids = null;
    }

    /**
     * getGuids
     * 
     * @return the guids of the principals to be deleted
     */
    public String[] getGuids()
    {
        return this.guids;
    }

    /**
     * setGuids
     * 
     * @param guids
     */
    public void setGuids(String[] guids)
    {
        this.guids = guids;
    }

    /**
     * Executive call for the command that executes operations on the DAL layer
     */
    private static final class Executive
    {

        public static void execute(DeleteAMPrincipalsCommand cmd)
                throws CommandException, SystemException
        {
            // An empty array is rejected here rather than in isReadyToCallExecute, which only
            // checks for null, so an empty selection fails with INSUFFICIENT_DATA instead of being
            // silently skipped.
            if (cmd.guids.length <= 0)
            {
                throw new InvalidArgumentException(
                        "No host GUIDs found to delete.", "INSUFFICIENT_DATA",
                        new Object[0]);
            }

            try
            {
                AMPrincipalAdministration ampAdmin = (AMPrincipalAdministration) ComponentUtils
                        .getBean("AMPrincipalAdministration");

                // Deletes run one at a time in array order; if one GUID fails to parse or delete,
                // the exception ends the loop and the principals before it stay deleted while
                // those after it are never attempted.
                for (int i = 0; i < cmd.guids.length; i++)
                {
                    // parse2 is used here where the update command uses parse; an unrecognised
                    // GUID type surfaces as UnknownGUIDTypeException and is reported as
                    // INVALID_GUID.
                    ampAdmin.delete(GUID.parse2(cmd.guids[i]));
                }
            }
            catch (InsufficientPrivilegeException ipe)
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(
                        ipe);
            }
            catch (DataNotFoundException exc)
            {
                throw new com.rsa.command.exception.DataNotFoundException(exc);
            }
            catch (GUID.UnknownGUIDTypeException ugex)
            {
                throw new InvalidArgumentException(ugex.getMessage(),
                        "INVALID_GUID", (Object[]) null);
            }
            catch (ObjectInUseException iex)
            {
            	throw new com.rsa.command.exception.ObjectInUseException(iex);
            }
            catch (com.rsa.common.InvalidArgumentException invalidArg)
            {
                throw new InvalidArgumentException(invalidArg);
            }
        }
    }

}
