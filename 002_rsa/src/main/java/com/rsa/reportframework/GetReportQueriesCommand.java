package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportQuerySummary;

/**
 * Lists report query summaries in the locale taken from the base class.
 */
public final class GetReportQueriesCommand extends LocalizedReportCommandBase
{
    // OUTPUTS
    private ReportQuerySummary[] reportQueries;


    /**
     * Gets the command's category.
     *
     * @return Command category
     */
    @Override
    protected byte getCmdCategory()
    {
        // Same category as GetReportTemplatesCommand.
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

    @Override
    protected void performExecute()
    {
        ReportAdministration ra = null;

        // Looked up on each run; there is no try because no checked service exception is mapped
        // here.
        ra = (ReportAdministration) ComponentUtils.getBean(
                "ReportAdministration");

        // Results depend on getLocale(), so the same command can return different text in another
        // locale.
        this.reportQueries = ra
                .getReportQueries(getLocale());
    } // end performExecute

    /**
     * Copies the output of the given command object into this command object.
     *
     * @param cmd Completed Command which results we need.
     */
    @Override
    protected void copyResult(final TargetableCommand cmd)
    {
        this.reportQueries = ((GetReportQueriesCommand) cmd).reportQueries;
    } // end copyResult

    /**
     * Return true if this Command returns a Result.
     *
     * @return Flag indicating any output
     */
    protected boolean hasReturnResult()
    {
        // Depends on state set after execution: true only once a non-null array is present, while
        // an empty array still counts.
        return (reportQueries != null);
    }

    /**
     * This method ensures that the State of the Command Object is correct
     * prior to invocation of the Execute method.
     *
     * @return <code>true</code> if the Command is ready to be excuted, <code>false</code> otherwise.
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Needs no inputs besides the inherited locale, which is not checked here.
        return true;
    }

    /**
     * Resets this Command Object to its default state.
     */
    public void reset()
    {
        // Leaves the inherited locale alone; only the output is cleared.
        this.reportQueries = null;
    } // end reset

    public ReportQuerySummary[] getReportQueries()
    {
        return reportQueries;
    }

    public void setReportQueries(ReportQuerySummary[] reportQueries)
    {
        this.reportQueries = reportQueries;
    }


    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = 6250952667134081233L;
}
