/*
 * Looks up one report template by its GUID string and stores it as the command's result, localized
 * with the locale the base class supplies. A caller sets the GUID through the constructor or
 * setGuid, then calls execute. The base command checks isReadyToCallExecute, runs performExecute,
 * and uses hasReturnResult and copyResult to carry reportTemplate back into the caller's instance.
 * The ReportAdministration bean does the lookup, and its exceptions are rewrapped as
 * command-package exceptions.
 */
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
import com.rsa.reportframework.common.ReportTemplate;

/**
 * The command of looking up a report template
 */

public final class LookupReportTemplateCommand extends LocalizedReportCommandBase {

    private static final long serialVersionUID = 7846889106702575490L;

    /**
     * Text form of the template GUID; it must be non-null before execution and is parsed only
     * inside performExecute, so a malformed value surfaces when the command runs, not when it is
     * set.
     */
    private String guid;

    /**
     * result
     */
    private ReportTemplate reportTemplate;


    /**
     * Constructor
     */
    public LookupReportTemplateCommand() {

    }

    /**
     * Constructor
     */
    public LookupReportTemplateCommand(String guid) {
        this.guid = guid;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.Command#getCmdCategory()
     */
    protected byte getCmdCategory() {
        // Returns the same category value, 70, as SearchReportQueryCommand.
        return 70;
    }

    /**
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
    throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
    CommandException, SystemException {
        // Overridden only to declare the checked exceptions this command can raise; all work is
        // delegated to the base class.
        super.execute();
    }

    /**
     * @see com.rsa.command.Command#execute(CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
    throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
    CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
    throws CommandException, SystemException {
        ReportAdministration admin = null;

        try {
            admin = (ReportAdministration)ComponentUtils.getBean("ReportAdministration");
            // GUID.parse2 runs before the lookup, so a string it cannot type fails with
            // UnknownGUIDTypeException and no lookup happens.
            reportTemplate = admin.lookupReportTemplate(GUID.parse2(guid), getLocale());
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // An unparseable GUID reaches the caller as InvalidArgumentException with the code
            // INVALID_GUID.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    protected void copyResult(TargetableCommand tc) {
        // Takes the result from another instance of this command; passing any other
        // TargetableCommand fails the cast with ClassCastException.
        LookupReportTemplateCommand ac = (LookupReportTemplateCommand)tc;;
        this.reportTemplate= ac.reportTemplate;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    protected boolean isReadyToCallExecute() {
        // The GUID is the only required input; a null GUID reports the command as not ready.
        if (guid != null) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        // Clears both the input and the result, so the GUID must be set again before the next
        // execute.
        this.reportTemplate = null;
        this.guid = null;
    }

    /**
     * @return Returns the result ReportTemplate.
     */
    public ReportTemplate getReportTemplate() {
        return reportTemplate;
    }

    /**
     * @param template The ReportTemplate to set.
     */
    public void setReportTemplate(ReportTemplate template) {
        this.reportTemplate = template;
    }

    /**
     * @return Returns the guid.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param id The guid to set.
     */
    public void setGuid(String id) {
        this.guid = id;
    }

}
