package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportQuery;

/**
 * Command to update a {@link ReportQuery report query}.
 * 
 * <p>
 * <b>Usage Notes:</b><br>
 * <ul>
 * <li> The <code>reportQuery</code> property has to be set to a valid {@link ReportQuery report
 * query} before calling {@link #execute() execute}. To access this property, call the method
 * {@link #getReportQuery() getReportQuery}. </li>
 * </ul>
 * 
 * @see ReportQuery
 */

public final class UpdateReportQueryCommand
    extends
        TargetableCommand {

    /**
     * The query to persist; it must be set before execute, and it is never replaced by a result.
     */
    private ReportQuery reportQuery;

    private static final long serialVersionUID = 2748760695612299137L;

    /**
     * Creates a new <code>UpdateReportQueryCommand</code> instance.
     */
    public UpdateReportQueryCommand() {

    }

    /**
	 * Creates a new <code>UpdateReportQueryCommand</code> instance with the specified report query
	 * for update.
	 * 
	 * @param reportQuery
	 *            The report query for update
	 */
    public UpdateReportQueryCommand(final ReportQuery reportQuery) {
        // Calls the TargetableCommand constructor directly, since this command has no locale.
        super();
        this.reportQuery = reportQuery;
    }

    /**
     * Executes the declared work for this command.
     * 
     * @exception InvalidArgumentException
     *                If an invalid argument is found.
     * @exception InsufficientPrivilegeException
     *                If permissions are insufficient.
     * @exception DuplicateDataException
     *                If duplicated data is found.
     * @exception CommandException
     *                If the error occurs in execution.
     * @exception SystemException
     *                If the runtime error occurs in execution.
     * @see com.rsa.command.AbstractCommand#execute()
     */
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Executes the declared work for this command.
     * 
     * @param target
     *                  The specified target host
     * @exception InvalidArgumentException
     *                If an invalid argument is found.
     * @exception InsufficientPrivilegeException
     *                If permissions are insufficient.
     * @exception DuplicateDataException
     *                If duplicated data is found.
     * @exception CommandException
     *                If the error occurs in execution.
     * @exception SystemException
     *                If the runtime error occurs in execution.
     */
    public void execute(CommandTarget target) throws InvalidArgumentException,
            InsufficientPrivilegeException, DuplicateDataException, CommandException,
            SystemException {
        super.execute(target);

    }

    /**
     * Executes the declared work for this command.
     * 
     * @exception InsufficientPrivilegeException
     *                If permissions are insufficient.
     * @exception InvalidArgumentException
     *                If an invalid argument is found.
     * @exception DuplicateDataException
     *                If duplicated data is found.
     * @exception ConcurrentUpdateException
     *	              If the report query was concurrently updated.
     * @exception DataNotFoundException
     *                If the report query is not found.
     */
    protected void performExecute() throws InsufficientPrivilegeException,
            DuplicateDataException, InvalidArgumentException, DataNotFoundException,
            ConcurrentUpdateException {

        // Fetched per execution and not stored in the serializable command.
        ReportAdministration admin = (ReportAdministration) ComponentUtils
            .getBean("ReportAdministration");

        try {

            // Each service exception below is rethrown as the command-level exception of the same
            // name, so callers see only the command package types.
            admin.updateReportQuery(reportQuery);

        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        }  catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
        	// A concurrent change to the same report query is reported to the caller rather than
        	// overwritten.
        	throw new ConcurrentUpdateException(e);
        }

    }

    /**
     * Checks if the <code>reportQuery</code> property is set before executing the command.
     * 
     * @return boolean <code>true</code> if <code>reportQuery</code> is set; otherwise,
     *         <code>false</code>
     */
    protected boolean isReadyToCallExecute() {
        // Only null is rejected; the query's contents are checked by the update itself.
        return (reportQuery != null);
    }

    /**
     * Returns a <code>boolean</code> value indicating whether this command returns any result
     * objects. This command does not return a result object, return <code>false</code> as its result
     * value.
     * 
     * @return <code>false</code>
     */
    protected boolean hasReturnResult() {
        // The update returns no data, so nothing is copied back after a targeted execution.
        return false;
    }

    /**
     * Resets all command properties to their initial values. This method is required for a
     * concrete subclass of {@link com.rsa.command.TargetableCommand}.
     */
    public void reset() {
        // Clears the only property; set a report query again before reuse.
        reportQuery = null;
    }

    /**
     * Returns the report query for update.
     * 
     * @return The report query for update
     */
    public ReportQuery getReportQuery() {
        return reportQuery;
    }

    /**
     * Specifies the report query for update.
     * 
     * @param reportQuery The report query for update
     */
    public void setReportQuery(ReportQuery reportQuery) {
        this.reportQuery = reportQuery;
    }

}
