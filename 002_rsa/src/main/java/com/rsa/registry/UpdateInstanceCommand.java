package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

/**
 * This class represents the Command Pattern implementation for
 * updating an Instance in the Component Registry.
 */
public final class UpdateInstanceCommand extends TargetableCommand
{
    /**
     * Input only; nothing is written back after the update.
     */
    private InstanceDTO instance;

    /**
     * Default constructor.
     */
    public UpdateInstanceCommand()
    {} // end UpdateInstanceCommand

    public UpdateInstanceCommand(final InstanceDTO instance)
    {
        this.instance = instance;
    } // end UpdateInstanceCommand

    public void setInstance(final InstanceDTO instance)
    {
        this.instance = instance;
    } // end setInstance


    public InstanceDTO getInstance()
    {
        return (this.instance);
    } // end getInstance


    /**
     * This method ensures that the State of the Command Object is correct
     * prior to invocation of the Execute method.
     *
     * @return <code>true</code> if the Command is ready to be excuted, <code>false</code> otherwise
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only a null instance blocks execution; the content is checked by the converter or the
        // registry.
        return (instance != null);
    } // end isReadyToCallExecute


    /**
     * This method forwards the call to the superclass.
     *
     * @throws InvalidArgumentException     If a provided argument is beyond the bounds
     *                                      of acceptance.
     * @throws DataNotFoundException        If the required Object for the subclass invocation
     *                                      was not found.
     * @throws DuplicateDataException       If the Object to be inserted already exists.
     * @throws InsufficientPrivilegeException If the invoking User does not have
     *                                      sufficient Privileges to perform the operation.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    public void execute()
        throws InvalidArgumentException, DataNotFoundException, DuplicateDataException,
        InsufficientPrivilegeException, CommandException, SystemException
    {
        // Overridden only to declare the specific exception types; behaviour comes from the
        // superclass.
        super.execute();
    }   // end execute


    /**
     * Forwards the call to the superclass.
     *
     * @throws InvalidArgumentException     If a provided argument is beyond the bounds
     *                                      of acceptance.
     * @throws DataNotFoundException        If the required Object for the subclass invocation
     *                                      was not found.
     * @throws DuplicateDataException       If the Object to be inserted already exists.
     * @throws InsufficientPrivilegeException If the invoking User does not have
     *                                      sufficient Privileges to perform the operation.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    public void execute(
            final CommandTarget target
    )
            throws InvalidArgumentException, DataNotFoundException, DuplicateDataException,
            InsufficientPrivilegeException, CommandException, SystemException
    {
        // Targeted form, also a plain forward to the superclass.
        super.execute(target);
    }   // end execute


    /**
     * Updates the Instance in the registry.
     *
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    protected void performExecute()
        throws CommandException, SystemException
    {
        RegistrationService regserv = (RegistrationService) ComponentUtils.getBean("Registry");

        try {
            // The conversion sits inside the try so a GUID parse failure during conversion is
            // reported as INVALID_GUID.
            regserv.updateInstance(Converter.convert(this.instance));
        } catch (com.rsa.common.DuplicateDataException e) {
            // Each common exception is re-thrown as its command-layer counterpart, so callers see
            // only command exceptions.
            throw new DuplicateDataException(e);
        } catch (com.rsa.common.InvalidArgumentException ia) {
            throw new InvalidArgumentException(ia);
        } catch (com.rsa.common.DataNotFoundException dnf) {
            throw new DataNotFoundException(dnf);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The underlying GUID message is dropped; callers get a fixed text and the
            // INVALID_GUID code.
            throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
    } // end performExecute


    /**
     * Return true if this Command returns a Result.
     *
     * @return <code>true</code> if the Command returns a Result; <code>false</code> otherwise
     */
    @Override
    protected boolean hasReturnResult()
    {
        // No result, so there is no copyResult override; the caller gets nothing back from the
        // update.
        return (false);
    } // end hasReturnResult


    /**
     * This method allows the Command Object to be reset and reused again.
     */
    public void reset()
    {
        // Clears the only field so the command can be reused for another update.
        this.instance = null;
    } // end reset


    /**
     * The category of the Command.
     *
     * @return Command category.
     */
    @Override
    protected byte getCmdCategory()
    {
        // Same category as UpdateComponentCommand.
        return 65;
    } // end getCmdCategory


    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = 2560565233408188053L;

} // end class UpdateInstanceCommand
