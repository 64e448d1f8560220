package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportTemplate;

/**
 * Command to lookup a {@link ReportTemplate report template} by id. This command returns the
 * {@link ReportTemplate report template} if found. Output values are stored in this command object.
 * 
 * <p>
 * <b>Usage Notes:</b><br>
 * <ul>
 * <li> The <code>guid</code> property has to be set to the report template's id before calling
 * {@link #execute() execute}. </li>
 * <li> The <code>reportTemplate</code> property will be populated with the report template if it's
 * found after {@link #execute() execute} is called. To access this property, call
 * {@link #getReportTemplate() getReportTemplate}. </li>
 * </ul>
 * 
 * @see ReportTemplate
 */

public final class LookupReportTemplateCommand
    extends
        LocalizedReportCommandBase {

    /**
     * Report template id as text; it is parsed only inside performExecute, so an invalid value is
     * reported at execution.
     */
    private String guid;

    /**
     * Output of the lookup; null until a successful execute or copyResult.
     */
    private ReportTemplate reportTemplate;

    private static final long serialVersionUID = 7846889106702575490L;

    /**
	 * Creates a new <code>LookupReportTemplateCommand</code> instance.
	 */
    public LookupReportTemplateCommand() {
    }

    /**
	 * Creates a new <code>LookupReportTemplateCommand</code> instance with the specified report
	 * template identifier.
	 * 
	 * @param guid
	 *            The report template's identifier
	 */
    public LookupReportTemplateCommand(String guid) {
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
        // Same category value as the other report commands.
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
        // The bean is looked up per execution and not stored in the serializable command.
        ReportAdministration admin = (ReportAdministration) ComponentUtils
            .getBean("ReportAdministration");
        com.rsa.common.GUID lookupID = null;
        try {
            // Parsing stays inside the try so an unknown GUID type maps to
            // InvalidArgumentException with "INVALID_GUID".
            lookupID = GUID.parse2(guid);
            reportTemplate = admin.lookupReportTemplate(lookupID, getLocale());
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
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
        // Assumes the source is a LookupReportTemplateCommand; any other type fails the cast.
        reportTemplate = ((LookupReportTemplateCommand) origCmd).reportTemplate;
    }

    /**
     * Returns a boolean value indicating whether this cmd returns any result after
     * {@link #execute() execute} has been called.
     * 
     * @return <code>true</code> if this cmd has result values; otherwise, <code>false</code>
     */
    protected boolean hasReturnResult() {
        // Null means no result, so nothing is copied back.
        return (reportTemplate != null);
    }

    /**
     * Checks if the <code>guid</code> property is set before executing the command.
     * 
     * @return boolean <code>true</code> if <code>guid</code> is set; otherwise,
     *         <code>false</code>
     */
    protected boolean isReadyToCallExecute() {
        // A non-null but malformed guid still passes this check.
        return (guid != null);
    }

    /**
     * Resets all command properties to their initial values.
     */
    public void reset() {
        // Resets input and output; guid must be set again before the next execute.
        reportTemplate = null;
        guid = null;
    }

    /**
     * Returns the report template.
     * 
     * @return The report template if it's found. <code>null</code> otherwise
     */
    public ReportTemplate getReportTemplate() {
        return reportTemplate;
    }

    /**
     * Specifies the report template.
     * 
     * @param reportTemplate The report template
     */
    public void setReportTemplate(ReportTemplate reportTemplate) {
        this.reportTemplate = reportTemplate;
    }

    /**
     * Returns the report template's identifier.
     * 
     * @return The report template's identifier
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Specifies the report template's identifier.
     * 
     * @param guid
     *            The report template's identifier
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

}
