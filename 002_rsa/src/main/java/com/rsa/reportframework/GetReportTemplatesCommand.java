package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportTemplate;

/**
 * Lists report templates in the locale taken from the base class.
 */
public final class GetReportTemplatesCommand extends LocalizedReportCommandBase
{
    // OUTPUTS
    private ReportTemplate[] reportTemplates;


    /**
     * Gets the command's category.
     *
     * @return Command category
     */
    @Override
    protected byte getCmdCategory()
    {
        // Same category as GetReportQueriesCommand.
        return 70;
    }

    /**
     * Forwards the execute call to the superclass.
     *
     * @throws DataNotFoundException        If the Object was not found.
     * @throws InvalidArgumentException     If an invalid argument was supplied.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    public void execute()
        throws DataNotFoundException, InvalidArgumentException,
        CommandException, SystemException
    {
        super.execute();
    }


    /**
     * Forwards the execute call to the superclass.
     *
     * @param target Targets
     * @throws DataNotFoundException        If the Object was not found.
     * @throws InvalidArgumentException     If an invalid argument was supplied.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    public void execute(final CommandTarget target)
        throws DataNotFoundException, InvalidArgumentException,
        CommandException, SystemException
    {
        super.execute(target);
    }


    /**
     * Invokes API to retrieve report templates.
     *
     * @throws DataNotFoundException If the report service reports missing data
     */
    @Override
    protected void performExecute()
        throws DataNotFoundException
    {
        ReportAdministration ra = null;

        try {
            ra = (ReportAdministration) ComponentUtils.getBean(
                    "ReportAdministration");

            // Locale-dependent result; DataNotFound from the service is the only exception
            // translated.
            this.reportTemplates = ra
                    .getReportTemplates(getLocale());
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
    } // end performExecute


    /**
     * Copies the result from a completed Command into the current Command.
     *
     * @param cmd Completed Command which results we need.
     */
    @Override
    protected void copyResult(final TargetableCommand cmd)
    {
        this.reportTemplates = ((GetReportTemplatesCommand) cmd).reportTemplates;
    } // end copyResult

    /**
     * Return true if this Command returns a Result.
     */
    @Override
    protected boolean hasReturnResult()
    {
        // Stricter than GetReportQueriesCommand: an empty array counts as no result.
        return (reportTemplates != null && reportTemplates.length > 0);
    } // hasReturnResult

    /**
     * This method ensures that the State of the Command Object is correct
     * prior to invocation of the Execute method.
     *
     * @return <code>true</code> if the Command is ready to be excuted, <code>false</code> otherwise.
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Always ready; the locale is not checked here.
        return true;
    }

    /**
     * Resets this Command Object to its default state.
     */
    public void reset()
    {
        // Clears only the output; the inherited locale stays.
        this.reportTemplates = null;
    } // end reset

    public ReportTemplate[] getReportTemplates()
    {
        return reportTemplates;
    }

    public void setReportTemplates(ReportTemplate[] reportTemplates)
    {
        this.reportTemplates = reportTemplates;
    }


    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = 4663944233570062018L;
}
