package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportMetaData;

/**
 * Fetches the metadata of a report instance.
 */
public final class GetReportMetaDataCommand extends TargetableCommand
{
    // INPUT PARAMS
    /* Report Instance id */
    private String reportId;
    /* Output data */
    private ReportMetaData metaData;

    public GetReportMetaDataCommand()
    {}

    /**
     * Forwards the execute call to the superclass.
     *
     * @throws InvalidArgumentException     If an invalid argument was supplied.
     * @throws InsufficientPrivilegeException If the invoking User does not have
     *                                      sufficient Privileges to perform the operation.
     * @throws DataNotFoundException        If the data object trying to be accessed
     *                                      does not exist.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    public void execute()
        throws InvalidArgumentException, InsufficientPrivilegeException,
        DataNotFoundException, CommandException, SystemException
    {
        super.execute();
    } // end execute


    /**
     * Forwards the execute call to the superclass.
     *
     * @param target Targets
     * @throws InvalidArgumentException     If an invalid argument was supplied.
     * @throws InsufficientPrivilegeException If the invoking User does not have
     *                                      sufficient Privileges to perform the operation.
     * @throws DataNotFoundException        If the data object trying to be accessed
     *                                      does not exist.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    public void execute(CommandTarget target)
        throws InvalidArgumentException, InsufficientPrivilegeException,
        DataNotFoundException, CommandException, SystemException
    {
        super.execute(target);
    } // end execute


    @Override
    protected void performExecute()
        throws InsufficientPrivilegeException, DataNotFoundException,
        InvalidArgumentException, DataNotFoundException
    {
        ReportAdministration ra = null;

        try {
            ra = (ReportAdministration) ComponentUtils.getBean(
                    "ReportAdministration");

            // Parse and lookup share one try, so both a malformed id and a missing report are
            // turned into command exceptions.
            metaData = ra.getReportMetaData(GUID.parse2(reportId));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // Keeps the parser's message alongside the INVALID_GUID code.
            throw new InvalidArgumentException(e.getMessage(),
                "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException e) {
            // The service's InvalidArgumentException is not caught here, unlike in
            // GetReportDataCommand.
            throw new DataNotFoundException(e);
        }
    } // end performExecute

    /**
     * This method ensures that the State of the Command Object is correct
     * prior to invocation of the Execute method.
     *
     * @return <code>true</code> if the Command is ready to be excuted, <code>false</code> otherwise
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only reportId is needed.
        return (reportId != null);
    } // end isReadyToCallExecute


    /**
     * Copies the output of the given command object into this command object.
     *
     * @param cmd Completed Command which results we need.
     */
    @Override
    protected void copyResult(final TargetableCommand cmd)
    {
        // Shares the metadata reference with the other command.
        metaData = ((GetReportMetaDataCommand) cmd).metaData;
    } // end copyResult


    /**
     * Return true if this Command returns a Result.
     *
     * @return <code>true</code> if the Command returns a Result; <code>false</code> otherwise
     */
    @Override
    protected boolean hasReturnResult()
    {
        return true;
    } // end hasReturnResult


    /**
     * This method allows the Command Object to be reset and reused again.
     */
    public void reset()
    {
        this.metaData = null;
        this.reportId = null;
    } // end reset


    public String getReportId()
    {
        return reportId;
    }

    public void setReportId(String reportId)
    {
        this.reportId = reportId;
    }

    public ReportMetaData getMetaData()
    {
        return metaData;
    }

    public void setMetaData(ReportMetaData data)
    {
        this.metaData = data;
    }


    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = 7972888849938623169L;
}
