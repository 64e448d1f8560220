/*
 * Fetches summaries of all report queries for the command's locale from the ReportAdministration
 * component and holds them in reportQueries. There is no input to check, so isReadyToCallExecute
 * always returns true. performExecute fills the array, copyResult moves it from another instance
 * of this command, and reset clears it.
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
import com.rsa.reportframework.common.ReportQuerySummary;

/**
 *
 * GetReportQueriesCommand - Get all the report queries 
 *
 */
public final class GetReportQueriesCommand extends LocalizedReportCommandBase {

	private static final long serialVersionUID = 6250952667134081233L;

	private ReportQuerySummary[] reportQueries;

	/**
	 * Constructor
	 */
	public GetReportQueriesCommand() {

	}
    
	/**
	 * Returns the fixed category code 70, the same value GetReportTemplatesCommand returns.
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
		// The bean lookup sits outside the try block, so only the getReportQueries call below has
		// its privilege exception rewrapped.
		admin = (ReportAdministration) ComponentUtils
					.getBean("ReportAdministration");
		try {
			// Passes the value of getLocale, inherited from LocalizedReportCommandBase, so the
			// summaries are requested for that locale; a successful call replaces any earlier
			// array.
			this.reportQueries = admin.getReportQueries(this.getLocale());
		} catch(final com.rsa.common.InsufficientPrivilegeException e) {
            // Rewraps the com.rsa.common privilege exception as the command-package
            // InsufficientPrivilegeException; no other service exception is caught here.
            throw new InsufficientPrivilegeException(e);
        }

	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		GetReportQueriesCommand ac = (GetReportQueriesCommand) tc;
		// Copies the array reference, not its elements, so both command instances then share one
		// array.
		this.reportQueries = ac.reportQueries;

	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return true;
	}

	/**
	 * No criteria for this to be called
	 */
	protected boolean isReadyToCallExecute() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		this.reportQueries = null;
	}

	public ReportQuerySummary[] getReportQueries() {
		return this.reportQueries;
	}

	public void setReportQueries(final ReportQuerySummary[] queries) {
	    this.reportQueries = queries;
	}

}
