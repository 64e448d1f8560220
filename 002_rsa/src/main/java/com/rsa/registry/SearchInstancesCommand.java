package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;

/**
 * This class represents the Command Class used by the Command Center
 * for searching Instances in the Component Registry.
 */
public final class SearchInstancesCommand extends TargetableCommand
{
    /**
     * Search key passed unchanged to the registry; nothing here rejects a null name before
     * execution.
     */
    private String name;
    /**
     * Filled by performExecute or copyResult; stays null until one of them runs.
     */
    private InstanceDTO[] instances;

    /**
     * Default constructor.
     */
    public SearchInstancesCommand()
    {
    }

    public SearchInstancesCommand(final String name)
    {
        this.name = name;
    }

    /**
     * The CommandTransaction option of this Command.
     *
     * @return CommandTransaction option.
     */
    @Override
    protected byte getTxOption()
    {
        // Fixed transaction option for this command; the meaning of the value is left to
        // TargetableCommand.
        return 0;
    } // end getTxOption


    @Override
    protected byte getCmdCategory()
    {
        // Category code returned to TargetableCommand, which decides how it is used.
        return 66;
    } // end getCmdCategory


    public void setName(final String name)
    {
        this.name = name;
    }

    public InstanceDTO[] getInstances()
    {
        return instances;
    }

    @Override
    public void execute()
        throws CommandException, SystemException
    {
        // Overridden only to forward; all execution logic lives in the superclass.
        super.execute();
    }   // end execute


    @Override
    public void execute(
            final CommandTarget target
    )
            throws CommandException, SystemException
    {
        super.execute(target);
    }   // end execute


    /**
     * Searches the registry for Instances matching the name and converts them to DTOs.
     *
     * @throws SystemException if any exception occurs during execution.
     */
    @Override
    protected void performExecute()
        throws SystemException
    {
        // The service is looked up on every run, so a replaced "Registry" bean is picked up
        // without rebuilding the command.
        RegistrationService regsvc = (RegistrationService) ComponentUtils.getBean("Registry");

        // The array is used without a null check, so a null result from the service would fail on
        // its length.
        Instance[] iarr = regsvc.searchInstances(name);
        // One DTO slot per registry Instance, in the same order; an empty search yields an empty
        // array, not null.
        instances = new InstanceDTO[iarr.length];

        for (int ii = 0; ii < iarr.length; ii++)
        {
            instances[ii] = Converter.convert(iarr[ii]);
        }
    }   // end performExecute


    /**
     * The cast assumes the completed command is a SearchInstancesCommand; another type throws
     * ClassCastException.
     */
    @Override
    protected void copyResult(final TargetableCommand cmd)
    {
        // The array reference is shared with the other command, not copied.
        this.instances = ((SearchInstancesCommand) cmd).instances;
    }


    /**
     * Clears both input and output so the object can be reused for a new search.
     */
    public void reset()
    {
        this.name = null;
        this.instances = null;
    } // end reset

    //**************************************************************************

    public String getName()
    {
        return name;
    }

    public void setInstances(final InstanceDTO[] instances)
    {
        this.instances = instances;
    }

    //**************************************************************************

    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = 3469061804457782829L;

}   // end class SearchInstancesCommand
