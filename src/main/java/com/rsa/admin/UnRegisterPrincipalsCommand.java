/*
 * Unregisters a batch of principals given as GUID strings, skipping any whose registration flag is
 * already clear. The caller sets the GUID array and then runs one of the execute overloads, which
 * only forward to TargetableCommand. performExecute reads the array without its own null check,
 * while isReadyToCallExecute reports whether the array has been set. Each principal is fetched
 * from the PrincipalAdministration bean and handled one at a time. Failures from that layer are
 * rethrown as the matching command exceptions, and unparsable GUIDs are reported under the
 * INVALID_GUID code.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to drop registration on principals in batch
 */
public class UnRegisterPrincipalsCommand extends TargetableCommand
{
    static final long serialVersionUID = -8081117998760605507L;
    /**
     * Null until setGuids is called and again after reset; an empty array is accepted and leads to
     * no work.
     */
    private String[] guids = null;

    /**
     * @return principal guids to be unregistered
     */
    @NullValidator
    public String[] getGuids()
    {
        return guids;
    }

    /**
     * @param argPrincipalGuids
     *            principals to be unregistered
     */
    public void setGuids(String[] argPrincipalGuids)
    {
        guids = argPrincipalGuids;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#execute()
     */
    @Override
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, ConcurrentUpdateException, CommandException, SystemException
    {
        super.execute();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException,
            CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.SimpleCommand#performExecute()
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, ConcurrentUpdateException
    {
        // Fetched by bean name on each run rather than held in a field, so the command itself
        // carries only the GUID strings.
        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                .getBean("PrincipalAdministration");

        try
        {
            // Principals are handled in array order; if one fails, the unregister calls already
            // made for earlier entries are not undone by this method.
            for (int i = 0; i < guids.length; i++)
            {
                GUID principalKey = GUID.parse(guids[i]);
                Principal principal = principalAdmin.lookup(principalKey);

                // The lookup comes first so that principals that are not registered are skipped
                // instead of being passed to unregisterExplicit.
                if (principal.isRegistrationFlag())
                    principalAdmin.unregisterExplicit(principalKey);
            }
        }
        catch (com.rsa.common.InsufficientPrivilegeException exc)
        {
            throw new InsufficientPrivilegeException(exc);
        }
        catch (GUID.UnknownGUIDTypeException exc)
        {
            // An unrecognised GUID format becomes an argument error tagged INVALID_GUID, carrying
            // the parser's message.
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException e)
        {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.ConcurrentUpdateException e)
        {
            throw new ConcurrentUpdateException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e)
        {
            throw new InvalidArgumentException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.SimpleCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only null is rejected; for example, a zero-length array passes this check and the loop
        // in performExecute then runs no iterations.
        if (guids != null)
        {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.SimpleCommand#reset()
     */
    @Override
    public void reset()
    {
        guids = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.SimpleCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult()
    {
        return false;
    }
}
