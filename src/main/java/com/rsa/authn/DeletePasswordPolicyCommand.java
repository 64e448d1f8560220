package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * A Command Object for deleting Password Policies.
 */
public final class DeletePasswordPolicyCommand extends TargetableCommand
{
    /**
     * Must stay unchanged while serialized instances of this command exist to be read back.
     */
    static final long serialVersionUID = 4111586008235708432L;

    /** GUIDs of the Password Policies to be deleted. */
    private String[] guids = null;


    /**
     * Constructs a <code>DeletePasswordPolicyCommand</code>.
     */
    public DeletePasswordPolicyCommand()
    {
    }


    /**
     * Constructs a <code>DeletePasswordPolicyCommand</code>.
     * 
     * @param   guids   GUIDs of the Password Policies to be deleted.
     */
    public DeletePasswordPolicyCommand(String guids[])
    {
        // The caller's array is stored as is, so later changes to it by the caller show up here.
        this.guids = guids;
    }


    /**
     * Executes this command on the default Command Target.
     * 
     * @throws InvalidArgumentException {@inheritDoc}
     * @throws DataNotFoundException {@inheritDoc}
     * @throws InsufficientPrivilegeException {@inheritDoc}
     * @throws ObjectInUseException {@inheritDoc}
     * @throws CommandException {@inheritDoc}
     * @throws SystemException {@inheritDoc}
     */
    public void execute()
        throws InvalidArgumentException,
               DataNotFoundException,
               InsufficientPrivilegeException,
               ObjectInUseException,
               CommandException,
               SystemException
    {
        // The parent class decides whether the command runs and where. The override only narrows
        // the declared exceptions.
        super.execute();
    }


    /**
     * Executes this command on the specified Command Target.
     * 
     * @throws InvalidArgumentException {@inheritDoc}
     * @throws DataNotFoundException {@inheritDoc}
     * @throws InsufficientPrivilegeException {@inheritDoc}
     * @throws ObjectInUseException {@inheritDoc}
     * @throws CommandException {@inheritDoc}
     * @throws SystemException {@inheritDoc}
     */
    public void execute(CommandTarget cmdTarget)
        throws InvalidArgumentException,
               DataNotFoundException,
               InsufficientPrivilegeException,
               ObjectInUseException,
               CommandException,
               SystemException
    {
        super.execute(cmdTarget);
    }


    /**
     * {@inheritDoc}
     * 
     * @throws InvalidArgumentException
     *             If a GUID is invalid
     */
    protected void performExecute()
        throws InvalidArgumentException,
               DataNotFoundException,
               InsufficientPrivilegeException,
               ObjectInUseException,
               CommandException,
               SystemException
    {
        // The administration bean is looked up on each run, not held in a field, so the command
        // itself holds only the GUID array.
        PasswordPolicyAdministration passwordPolicyAdmin = (PasswordPolicyAdministration) ComponentUtils
            .getBean("PasswordPolicyAdministration");

        try
        {
            // GUIDs are deleted one at a time in array order. If one fails, the loop stops and
            // later GUIDs are not attempted. An empty array passes the readiness check and deletes
            // nothing.
            for (String guid : guids)
            {
                passwordPolicyAdmin.delete(GUID.parse(guid));
            }
        }
        catch (GUID.UnknownGUIDTypeException ugte)
        {
            // An unparseable GUID is reported with a fixed message and the code INVALID_GUID. The
            // parse exception is not attached as a cause.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException dfe)
        {
            // Each catch below wraps the common exception in the command exception of the same
            // name, so callers only see the types declared on execute.
            throw new DataNotFoundException(dfe);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.ObjectInUseException e)
        {
            throw new ObjectInUseException(e);
        }
        catch (com.rsa.common.InvalidArgumentException iae)
        {
            throw new InvalidArgumentException(iae);
        }
    }


    /**
     * Resets this command to the state before execute() was executed.
     */
    public void reset()
    {
        // Only the input is cleared. This command produces no result to reset.
        this.guids = null;
    }


    /**
     * {@inheritDoc}
     * 
     * @return <code>true</code> if the GUIDs is not <code>null</code>,
     *         <code>false</code> otherwise
     */
    protected boolean isReadyToCallExecute()
    {
        // Only null blocks execution. An empty array is accepted here, unlike in
        // DeleteSTSPolicyCommand.
        if (this.guids == null)
        {
            return false;
        }

        return true;
    }


    /**
     * Returns <code>false</code>.
     * 
     * @return <code>false</code>
     */
    protected boolean hasReturnResult()
    {
        // With no result, nothing needs to be copied back after remote execution.
        return false;
    }


    /**
     * Sets the GUIDs of the Password Policies to be deleted.
     * 
     * @param   guids   GUIDs of the Password Policies to be deleted.
     */
    public void setGuids(String[] guids)
    {
        // Stores the reference without copying. A null value makes the command not ready to
        // execute.
        this.guids = guids;
    }


    /**
     * Returns the GUIDs of the Password Policies to be deleted.
     * 
     * @return  GUIDs of the Password Policies to be deleted.
     */
    public String[] getGuids()
    {
        return this.guids;
    }

}
