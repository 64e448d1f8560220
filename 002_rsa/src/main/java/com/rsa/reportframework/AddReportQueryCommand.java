package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportQuery;

/**
 * Adds a report query and exposes the typed GUID of the created query through getGuid.
 */
public final class AddReportQueryCommand extends TargetableCommand
{
    /**
     * Input; execution is refused unless it has both a template ID and an owner.
     */
    private ReportQuery reportQuery;

    // OUTPUTS
    private String guid;

    /**
     * Default constructor.
     */
    public AddReportQueryCommand()
    {}


    /**
     * Constructor initialized with arguments.
     *
     * @param qry Report query definition
     */
    public AddReportQueryCommand(ReportQuery qry)
    {
        reportQuery = qry;
    }

    /**
     * Forwards the execute call to the superclass.
     *
     * @throws InvalidArgumentException     If an invalid argument was supplied.
     * @throws InsufficientPrivilegeException If the invoking User does not have
     *                                      sufficient Privileges to perform the operation.
     * @throws DuplicateDataException       If the Object to be inserted already exists.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    @Override
    public void execute()
        throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException,
        CommandException, SystemException
    {
        super.execute();
    }

    /**
     * Forwards the execute call to the superclass.
     *
     * @param target Targets
     * @throws InvalidArgumentException     If an invalid argument was supplied.
     * @throws InsufficientPrivilegeException If the invoking User does not have
     *                                      sufficient Privileges to perform the operation.
     * @throws DuplicateDataException       If the Object to be inserted already exists.
     * @throws CommandException Thrown     if any Command processing exception occurs.
     * @throws SystemException              If any Internal Exception occurs.
     */
    public void execute(CommandTarget target)
        throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException,
        CommandException, SystemException
    {
        super.execute(target);
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException, DuplicateDataException,
        InvalidArgumentException, DataNotFoundException
    {
        // Looked up outside the try because lookup failures are not among the exceptions mapped
        // below.
        ReportAdministration ru = null;

        ru = (ReportAdministration) ComponentUtils.getBean("ReportAdministration");

        try {
            // Only the typed GUID string of the returned object is kept; a null return would throw
            // NullPointerException here.
            this.guid = ru.addReportQuery(reportQuery).getTypedGuid();
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Translates each common-layer exception to the command exception of the same name.
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DuplicateDataException d) {
            throw new DuplicateDataException(d);
        } catch (com.rsa.common.InvalidArgumentException i) {
            throw new InvalidArgumentException(i);
        } catch (com.rsa.common.DataNotFoundException dn) {
            throw new DataNotFoundException(dn);
        }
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
        // Short-circuit order matters: reportQuery is null-checked before its getters are called.
        return (reportQuery != null && reportQuery.getTemplateID() != null &&
                reportQuery.getOwner() != null);
    }


    /**
     * Copies the output of the given command object into this command object.
     *
     * @param cmd Completed Command which results we need.
     */
    @Override
    protected void copyResult(final TargetableCommand cmd)
    {
        // Copies only the output GUID; the query stays as this object's own input.
        guid = ((AddReportQueryCommand) cmd).guid;
    } // end copyResult


    /**
     * Return true if this Command returns a Result.
     *
     * @return Flag indicating any output
     */
    protected boolean hasReturnResult()
    {
        // Always true, so callers should expect a result even if the GUID turns out null.
        return true;
    }


    /**
     * This method allows the Command Object to be reset and reused again.
     */
    public void reset()
    {
        // Clears input and output together so a reused command cannot report a stale GUID.
        this.reportQuery = null;
        this.guid = null;
    }   // end reset


    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }


    /**
     * The serialVersionUID is a universal version identifier for a Serializable class.
     * Deserialization used this number to ensure that a loaded class
     * corresponds exactly to a serialized object.
     */
    private static final long serialVersionUID = 7972464249838523169L;

    public ReportQuery getReportQuery()
    {
        return reportQuery;
    }

    public void setReportQuery(ReportQuery reportQuery)
    {
        this.reportQuery = reportQuery;
    }
}
