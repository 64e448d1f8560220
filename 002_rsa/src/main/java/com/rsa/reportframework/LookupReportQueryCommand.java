package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportQuery;

/**
 * Command to lookup a {@link ReportQuery report query} by id. This command returns the
 * {@link ReportQuery report query} if found. Output values are stored in this command object.
 * 
 * <p>
 * <b>Usage Notes:</b><br>
 * <ul>
 * <li> The <code>guid</code> property has to be set to the report query's id before calling
 * {@link #execute() execute}. </li>
 * <li> The <code>reportQuery</code> property will be populated with the report query if it's found
 * after {@link #execute() execute} is called. To access this property, call
 * {@link #getReportQuery() getReportQuery}. </li>
 * </ul>
 * 
 * @see ReportQuery
 */

public final class LookupReportQueryCommand
    extends
        LocalizedReportCommandBase {
    /**
     * Report query id as text; parsed with GUID.parse2 only when the command runs, so a malformed
     * value fails at execute time, not when set.
     */
    private String guid;

    /**
     * Output of the lookup; stays null until a successful execute, and copyResult carries it back
     * from a targeted copy.
     */
    private ReportQuery reportQuery;

    private static final long serialVersionUID = 5687591379830242474L;

    /**
	 * Creates a new <code>LookupReportQueryCommand</code> instance.
	 */
    public LookupReportQueryCommand() {

    }

    /**
	 * Creates a new <code>LookupReportQueryCommand</code> instance with the specified report query
	 * identifier.
	 * 
	 * @param guid
	 *            The report query's identifier
	 */
    public LookupReportQueryCommand(final String guid) {
        super();

        this.guid = guid;
    }

    /**
     * Returns the command category. This method is a required for a concrete subclass of
     * {@link com.rsa.command.AbstractCommand}.
     * 
     * @return The command category
     */
    protected byte getCmdCategory() {
        // Category 70 is shared by the other report framework commands shown here; changing it
        // affects only this command's category.
        return 70;
    }

    /**
     * Executes the declared work for this command.
     * 
     * @exception DataNotFoundException
     *                If the data is not found.
     * @exception InvalidArgumentException
     *                If an invalid argument is found.
     * @exception CommandException
     *                If the error occurs in execution.
     * @exception SystemException
     *                If the runtime error occurs in execution.
     * @see com.rsa.command.AbstractCommand#execute()
     */
    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException,
            SystemException {
        super.execute();
    }

    /**
     * Executes the declared work for this command.
     * 
     * @param target
     *                  The specified target host
     * @exception DataNotFoundException
     *                If the data is not found.
     * @exception InvalidArgumentException
     *                If an invalid argument is found.
     * @exception CommandException
     *                If the error occurs in execution.
     * @exception SystemException
     *                If the runtime error occurs in execution.
     * @see com.rsa.command.CommandTarget
     */
    public void execute(CommandTarget target) throws DataNotFoundException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(target);
    }

    /**
     * Executes the declared work for this command.
     * 
     * @exception CommandException
     *                If errors occur in the method.
     * @exception SystemException
     *                If errors occur in the method.
     */
    protected void performExecute() throws CommandException, SystemException {
        // The administration bean is fetched on every execution rather than cached in the command,
        // so the serialized command never holds it.
        ReportAdministration admin = (ReportAdministration) ComponentUtils
            .getBean("ReportAdministration");
        com.rsa.common.GUID lookupID = null;
        try {
            // Parsing sits inside the try so an unrecognised GUID type becomes an
            // InvalidArgumentException with the "INVALID_GUID" code.
            lookupID = GUID.parse2(guid);
            reportQuery = admin.lookupReportQuery(lookupID, getLocale());
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    /**
     * Copies only the return result of this cmd to the specified instance of
     * <code>TargetableCommand</code>.
     * 
     * @param origCmd the source command
     */
    protected void copyResult(final TargetableCommand origCmd) {
        // The cast assumes the source command is the same command type; any other
        // TargetableCommand fails with a ClassCastException.
        reportQuery = ((LookupReportQueryCommand) origCmd).reportQuery;
    }

    /**
     * Returns a boolean value indicating whether this cmd returns any result after
     * {@link #execute() execute} has been called.
     * 
     * @return <code>true</code> if this cmd has result values; otherwise, <code>false</code>
     */
    protected boolean hasReturnResult() {
        // A null result reports no return value, so nothing is copied back from a targeted
        // execution.
        return (reportQuery != null);
    }

    /**
     * Checks if the <code>guid</code> property is set before executing the command.
     * 
     * @return boolean <code>true</code> if <code>guid</code> is set; otherwise,
     *         <code>false</code>
     */
    protected boolean isReadyToCallExecute() {
        // Only a null guid blocks execution; an empty or malformed string passes here and is
        // rejected later by the parser.
        return (guid != null);
    }

    /**
     * Resets all command properties to their initial values.
     */
    public void reset() {
        // Clears both input and output, so the command must have its guid set again before reuse.
        reportQuery = null;
        guid = null;
    }

    /**
     * Returns the report query.
     * 
     * @return The report query if it's found. <code>null</code> otherwise
     */
    public ReportQuery getReportQuery() {
        return reportQuery;
    }

    /**
     * Specifies the report query.
     * 
     * @param reportQuery The report query
     */
    public void setReportQuery(ReportQuery reportQuery) {
        this.reportQuery = reportQuery;
    }

    /**
     * Returns the report query's identifier.
     * 
     * @return The report query's identifier
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Specifies the report query's identifier.
     * 
     * @param guid
     *            The report query's identifier
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

}
