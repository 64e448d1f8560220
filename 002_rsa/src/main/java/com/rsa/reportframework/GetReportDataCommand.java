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

/**
 * Reads a range of rows from a report instance as a string matrix.
 */
public final class GetReportDataCommand extends TargetableCommand
{
    // INPUT PARAMS
    /* Report Instance id */
    private String reportId;
    /* Start index of report data to retrieve */
    private long startIndex;
    /* End index of report data to retrieve */
    private long endIndex;
    /* Output data */
    private String[][] data;

    public GetReportDataCommand()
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
        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
        DataNotFoundException
    {
        // Looked up inside the try, although no lookup error is caught below.
        ReportAdministration ra = null;

        try {
            ra = (ReportAdministration) ComponentUtils.getBean(
                    "ReportAdministration");

            // Both bounds go to the service as given; whether endIndex is inclusive and how
            // reversed or negative ranges are handled is up to the service.
            data = ra.getSequentialReportDataAsMatrix(GUID.parse2(reportId), startIndex,
                endIndex);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // A malformed reportId is reported with the parser's message and the INVALID_GUID
            // code.
            throw new InvalidArgumentException(e.getMessage(),
                "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException e) {
            // Range rejections from the service arrive here, translated to the command-layer type.
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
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
        // Only reportId is required; the range has no local bounds check.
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
        // The matrix reference is shared with the other command, not copied.
        data = ((GetReportDataCommand) cmd).data;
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
        this.data = null;
        // startIndex and endIndex are not reset, so a reused command keeps the previous range
        // unless it is set again.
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

    public long getStartIndex()
    {
        return startIndex;
    }

    public void setStartIndex(long startIndex)
    {
        this.startIndex = startIndex;
    }

    public long getEndIndex()
    {
        return endIndex;
    }

    public void setEndIndex(long endIndex)
    {
        this.endIndex = endIndex;
    }

    public String[][] getData()
    {
        return data;
    }

    public void setData(String[][] data)
    {
        this.data = data;
    }


    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = 7972464249938623169L;
}
