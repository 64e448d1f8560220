package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

/**
 * This class represents the Command Pattern implementation for
 * updating a Component in the Component Registry.
 */
public final class UpdateComponentCommand extends TargetableCommand
{
    /**
     * Serves as both input and output: performExecute writes the registration date back into this
     * same DTO.
     */
    private ComponentDTO component;

    /**
     * Default constructor.
     */
    public UpdateComponentCommand()
    {} // end UpdateComponentCommand


    /**
     * Constructor initializing the Component to be updated.
     *
     * @param component
     * Component to be updated.
     */
    public UpdateComponentCommand(
            final ComponentDTO component
    )
    {
        this.component = component;
    }   // end UpdateComponentCommand


    /**
     * This method ensures that the State of the Command Object is correct
     * prior to invocation of the Execute method.
     *
     * @return <code>true</code> if the Command is ready to be excuted, <code>false</code> otherwise
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only a null component blocks execution; its fields are checked further down, if at all.
        return (component != null);
    } // end isReadyToCallExecute


    /**
     * This method forwards the call to the superclass.
     *
     * @throws InvalidArgumentException     If a provided argument is beyond the bounds
     *                                      of acceptance.
     * @throws DataNotFoundException        If the required Object for the subclass invocation
     *                                      was not found.
     * @throws InsufficientPrivilegeException If the invoking User does not have
     *                                      sufficient Privileges to perform the operation.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    public void execute()
        throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
        CommandException, SystemException
    {
        super.execute();
    }   // end execute


    /**
     * Updates the Component in the registry and copies back its registration date.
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
            // Converted first so the registry works on its own Component, whose registration date
            // is then read back.
            Component c = Converter.convert(this.component);
            regserv.updateComponent(c);
            // Runs only after updateComponent returns, so a failed update leaves the DTO's date
            // unchanged.
            component.setRegistrationDate(c.getRegistrationDate());
        } catch (com.rsa.common.InvalidArgumentException ia) {
            throw new InvalidArgumentException(ia);
        }

        catch (com.rsa.common.DataNotFoundException dnf) {
            throw new DataNotFoundException(dnf);
        }

        catch (GUID.UnknownGUIDTypeException e) {
            // The message says InstanceID even though this command updates a Component; the code
            // string is what callers can test for.
            throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
        }

        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
    } // end performExecute


    /**
     * This method allows the Command Object to be reset and reused again.
     */
    public void reset()
    {
        // After reset, copyResult on this object would throw, because it dereferences the
        // component.
        this.component = null;
    } // end reset


    /**
     * Copies the registration date from a completed Command into this Command.
     *
     * @param cmd Completed Command which results we need.
     */
    @Override
    protected void copyResult(
            final TargetableCommand cmd
    )
    {
        // The cast assumes the completed command is an UpdateComponentCommand.
        ComponentDTO c = ((UpdateComponentCommand) cmd).getComponent();
        // Only the registration date is copied; this.component must be non-null or the call throws
        // NullPointerException.
        component.setRegistrationDate(c.getRegistrationDate());
    } // end copyResult


    /**
     * Returns the component to be updated.
     *
     * @return the Component in this Command.
     */
    public ComponentDTO getComponent()
    {
        return (this.component);
    } // end getComponent


    /**
     * Sets the Component in this Command.
     *
     * @param c
     * Component to be updated.
     */
    public void setComponent(
            final ComponentDTO c
    )
    {
        this.component = c;
    } // end setComponent

    /**
     * Does nothing while no component is set, so call setComponent first or the patches are lost.
     */
    public void setPatches(PatchDTO[] patches)
    {
        if (component != null)
            component.setPatches(patches);
    }

    public PatchDTO[] getPatches()
    {
        // Returns null both when no component is set and when the component has no patches.
        return (component != null ? component.getPatches() : null);
    }

    /**
     * The category of the Command.
     *
     * @return Command category.
     */
    @Override
    protected byte getCmdCategory()
    {
        // Same category as UpdateInstanceCommand.
        return 65;
    } // end getCmdCategory


    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = -3430447830713743567L;

} // end class UpdateComponentCommand
