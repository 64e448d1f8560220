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
import com.rsa.reportframework.common.FileDownloadData;

/**
 * Fetches one export file of a report instance, chosen by type and index.
 */
public final class DownloadReportCommand extends TargetableCommand
{
    // INPUT PARAMS
    /* Report Instance id */
    private String reportId;
    /* Index of export file */
    private int index;
    /* Type of file */
    private String type;
    /* Output data */
    private FileDownloadData data;

    /**
     * Inputs are set through setters; index starts at 0, which passes the readiness check.
     */
    public DownloadReportCommand()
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
        // Looked up inside the try, although no lookup error is caught below.
        ReportAdministration ra = null;

        try {
            ra = (ReportAdministration) ComponentUtils.getBean(
                    "ReportAdministration");

            // The reportId string is parsed here, so a malformed id surfaces as INVALID_GUID, not
            // as a data lookup failure.
            data = ra.getReportExportFileContent(GUID.parse2(reportId), type, index);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // Unlike the registry commands, the parser's own message is kept.
            throw new InvalidArgumentException(e.getMessage(),
                "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException e) {
            // No catch for the common InvalidArgumentException, so the service's type or index
            // rejections are not translated here.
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
        // Rejects a negative index locally; an index past the last file is left to the service to
        // detect.
        return (reportId != null && type != null && index >= 0);
    } // end isReadyToCallExecute


    /**
     * Copies the output of the given command object into this command object.
     *
     * @param cmd Completed Command which results we need.
     */
    @Override
    protected void copyResult(final TargetableCommand cmd)
    {
        // The downloaded data object is shared with the other command, not copied.
        data = ((DownloadReportCommand) cmd).data;
    } // end copyResult


    /**
     * Return true if this Command returns a Result.
     *
     * @return Flag indicating any output
     */
    protected boolean hasReturnResult()
    {
        // Always true, even if the service returned null data.
        return true;
    }


    /**
     * This method allows the Command Object to be reset and reused again.
     */
    public void reset()
    {
        this.data = null;
        this.reportId = null;
        // Back to 0 rather than a sentinel, so a reset command with a new reportId and type is
        // ready again without setIndex.
        this.index = 0;
        this.type = null;
    } // end reset


    public String getReportId()
    {
        return reportId;
    }

    public void setReportId(String reportId)
    {
        this.reportId = reportId;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public FileDownloadData getData()
    {
        return data;
    }

    public void setData(FileDownloadData data)
    {
        this.data = data;
    }


    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = 7972464249938655169L;
}
