/*
 * Loads all report templates for the command's locale from the ReportAdministration component into
 * reportTemplates. It needs no caller input, so isReadyToCallExecute always returns true.
 * performExecute fills the array, copyResult takes it from another instance of this command, and
 * reset clears it.
 */
package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;
import com.rsa.reportframework.common.ReportTemplate;

/**
 *
 * GetReportTemplatesCommand -  Gives  all the report templates
 *
 */
public final class GetReportTemplatesCommand  extends LocalizedReportCommandBase  {
    
	private static final long serialVersionUID = 4663944233570062018L;	
	private ReportTemplate[] reportTemplates;
	
	/**
	 * Constructor
	 */
	public GetReportTemplatesCommand() {

	}
	
	/**
	 * Returns the fixed category code 70, the same as GetReportQueriesCommand.
	 */
	protected byte getCmdCategory() {
	    return 70;
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws DataNotFoundException,
			InvalidArgumentException, InsufficientPrivilegeException,
			CommandException, SystemException {
		super.execute();
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
	        InvalidArgumentException, InsufficientPrivilegeException,
	        CommandException, SystemException {
		super.execute(cmdTarget);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException {
		ReportAdministration admin = null;
		try {
		    // Unlike GetReportQueriesCommand, the bean lookup is inside the try block, but only
		    // the two service exceptions below are caught, so anything else thrown here is not
		    // rewrapped.
		    admin = (ReportAdministration) ComponentUtils
					.getBean("ReportAdministration");
			// Requests templates with the locale from the inherited getLocale; on success the
			// previous array is replaced.
			this.reportTemplates = admin.getReportTemplates(this.getLocale());
		} catch(final com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch(final com.rsa.common.DataNotFoundException e) {
            // A missing-data exception from the service becomes the command-package
            // DataNotFoundException, which both execute methods declare.
            throw new DataNotFoundException(e);
        }
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		GetReportTemplatesCommand ac = (GetReportTemplatesCommand) tc;
		// Copies the array reference, so both command instances share the same ReportTemplate
		// array afterwards.
		this.reportTemplates = ac.reportTemplates;

	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return true;
	}

	/**
	 * No precondition is checked because the templates request takes no caller-supplied argument
	 * besides the locale.
	 */
	protected boolean isReadyToCallExecute() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		this.reportTemplates = null;
	}

	public ReportTemplate[] getReportTemplates() {
		return this.reportTemplates;
	}

	public void setReportTemplates(final ReportTemplate[] templates) {
	    this.reportTemplates = templates;
	}

}
