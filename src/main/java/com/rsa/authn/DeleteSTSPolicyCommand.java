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
import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.authn.STSPolicyAdministration;

/**
 * A command to delete STS policies.
 */
public final class DeleteSTSPolicyCommand extends TargetableCommand
{
    /**
     * Must stay unchanged while serialized instances of this command exist to be read back.
     */
    private static final long serialVersionUID = 2018336758174049726L;

    /** Array of STS policy GUIDs to delete. */
    private String[] guids;

    /**
     * Constructs a <code>DeleteSTSPolicyCommand</code> with a null array of
     * STS policy GUIDs to delete.
     */
    public DeleteSTSPolicyCommand()
    {
    }

    /**
     * Constructs a <code>DeleteSTSPolicyCommand</code> with the specified array 
     * of STS policy GUIDS to delete.
     * 
     * @param stsPolicies
     *            array of STS policy GUIDs to delete
     */
    public DeleteSTSPolicyCommand(String... stsPolicies)
    {
        // With the varargs form, a call with no arguments gives an empty array, which
        // isReadyToCallExecute rejects.
        this.guids = stsPolicies;
    }

    /**
     * Executes this command on the default command target.
     * 
     * @throws InvalidArgumentException {@inheritDoc}
     * @throws DataNotFoundException {@inheritDoc}
     * @throws InsufficientPrivilegeException {@inheritDoc}
     * @throws ObjectInUseException {@inheritDoc}
     * @throws CommandException {@inheritDoc}
     * @throws SystemException {@inheritDoc}
     */
    public void execute() throws InvalidArgumentException,
        DataNotFoundException, InsufficientPrivilegeException,
        ObjectInUseException, CommandException, SystemException
    {
        // Delegates to the parent class, which checks readiness and then runs the command. The
        // override only narrows the declared exceptions.
        super.execute();
    }

    /**
     * Executes this command on the specified command target.
     * 
     * @throws InvalidArgumentException {@inheritDoc}
     * @throws DataNotFoundException {@inheritDoc}
     * @throws InsufficientPrivilegeException {@inheritDoc}
     * @throws ObjectInUseException {@inheritDoc}
     * @throws CommandException {@inheritDoc}
     * @throws SystemException {@inheritDoc}
     */
    public void execute(CommandTarget cmdTarget)
        throws InvalidArgumentException, DataNotFoundException,
        InsufficientPrivilegeException, ObjectInUseException, CommandException,
        SystemException
    {
        super.execute(cmdTarget);
    }

    /**
     * Gets the array of STS policy GUIDs to delete.
     * 
     * @return the array of STS policy GUIDs to delete
     */
    public String[] getGuids()
    {
        // Returns the stored array itself, so changes made by the caller affect a later execute.
        return this.guids;
    }

    /**
     * {@inheritDoc}
     * 
     * Returns <code>false</code>.
     * 
     * @return <code>false</code>
     */
    protected boolean hasReturnResult()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @return <code>true</code> if the array of STS policy GUIDs is a non-null
     *         and non-empty array
     */
    protected boolean isReadyToCallExecute()
    {
        // Both null and empty arrays block execution, so performExecute always has at least one
        // GUID to delete.
        return this.guids != null && this.guids.length > 0;
    }

    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws InvalidArgumentException,
        DataNotFoundException, InsufficientPrivilegeException,
        ObjectInUseException, CommandException, SystemException
    {
        // Get the business object admin bean
        final STSPolicyAdministration stsPolicyAdministration =
            (STSPolicyAdministration) ComponentUtils
                .getBean("STSPolicyAdministration");

        // Process the array of typed GUIDs
        try
        {
            // GUIDs are deleted in array order. The first failure ends the loop, and the GUIDs
            // after it are not attempted.
            for (String guid : this.guids)
            {
                stsPolicyAdministration.delete(GUID.parse(guid));
            }
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
            // Fixed message and code INVALID_GUID. The parse exception is not kept as a cause.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException e)
        {
            // Each catch from here on maps the common exception to the command exception of the
            // same name, matching the throws clause of execute.
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.ObjectInUseException e)
        {
            throw new ObjectInUseException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e)
        {
            throw new InvalidArgumentException(e);
        }
    }

    /**
     * Reset the command to NULL state.
     */
    public void reset()
    {
        // Only the input is held, so clearing it returns the command to the state of the
        // no-argument constructor.
        this.guids = null;
    }

    /**
     * Sets the array of STS policy GUIDs to be deleted.
     * 
     * @param stsPolicies
     *            the array of STS policy GUIDs to be deleted
     */
    public void setGuids(String[] stsPolicies)
    {
        // Stores the reference as is. Null or empty makes the command not ready to execute.
        this.guids = stsPolicies;
    }
}
