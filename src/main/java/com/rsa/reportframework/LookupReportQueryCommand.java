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
import com.rsa.reportframework.common.ReportQuery;

/**
 *
 * LookupReportQueryCommand  - Gets the information about the selected query
 *
 */
public final class LookupReportQueryCommand extends LocalizedReportCommandBase {

	private static final long serialVersionUID = 5687591379830242474L;
	/**
	 * The ID of the query
	 */
	private String guid;
	
	/**
	 * Report query whose info is requested
	 */
    private ReportQuery reportQuery;
    
    /**
     * Constructor
     *
     */
    public LookupReportQueryCommand() {

	}
    
	/**
	 * Constructor - Takes the query id whose info is requested
	 * @param queryID The query id whose info is requested
	 */
	public LookupReportQueryCommand(final String queryID) {
		// The id is kept as a string and parsed only when the command runs.
		this.guid = queryID;
	}
    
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
			admin = (ReportAdministration) ComponentUtils
					.getBean("ReportAdministration");
			// The query is looked up in the locale supplied by the base class.
			this.reportQuery = admin.lookupReportQuery(GUID.parse2(this.guid), this.getLocale());

		} catch(final com.rsa.common.DataNotFoundException e) {
		    throw new DataNotFoundException(e);
		} catch(final com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch(final GUID.UnknownGUIDTypeException e) {
            // An id that GUID.parse2 cannot read becomes an InvalidArgumentException tagged
            // INVALID_GUID.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		}

	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		LookupReportQueryCommand ac = (LookupReportQueryCommand) tc;
		// Only the query is copied back; the guid stays as the caller set it.
		this.reportQuery = ac.reportQuery;

	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return true;
	}
	
	/**
	 * Check for the query GUID which is necessary to have the execute make sense
	 */
	protected boolean isReadyToCallExecute() {
		// Only a null guid is refused; a malformed one fails during parsing.
		if(this.guid != null) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		// Both result and guid are cleared, so a new guid is needed before the next run.
		this.reportQuery = null;
		this.guid = null;
	}

	public ReportQuery getReportQuery() {
		return this.reportQuery;
	}

	public void setReportQuery(final ReportQuery query) {
	    this.reportQuery = query;
	}

	public String getGuid() {
		return this.guid;
	}
	
	public void setGuid(final String id) {
		this.guid = id;
	}
}
