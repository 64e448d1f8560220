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
import com.rsa.reportframework.common.ReportMetaData;

/**
 * This command provides the client with the contents of the report metadata for a local report.  
 *
 */
public final class GetReportMetaDataCommand extends TargetableCommand {

	private static final long serialVersionUID = 7972888849938623169L;
	/**
	 * The unique identifier of the local report
	 */
	private String reportId;
	
	/**
	 * The report metadata 
	 */
	private ReportMetaData metaData;
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
	        DataNotFoundException, CommandException, SystemException {
		super.execute();

	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException,
	        DataNotFoundException, CommandException, SystemException {
		super.execute(cmdTarget);

	}
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		ReportAdministration admin = null;
		try {
			admin = (ReportAdministration) ComponentUtils.getBean("ReportAdministration");

		    // The id is parsed before the lookup, so an unreadable id fails without calling the
		    // bean.
		    this.metaData = admin.getReportMetaData(GUID.parse2(this.reportId));
		} catch(final com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch(final GUID.UnknownGUIDTypeException uge) {
			// The parser message is kept and tagged with the INVALID_GUID key for the client.
			throw new InvalidArgumentException(uge.getMessage(), "INVALID_GUID");
		} catch(final com.rsa.common.DataNotFoundException e) {
		    // A report with no metadata surfaces as the command-layer DataNotFoundException.
		    throw new DataNotFoundException(e);
		}
	}
	
	/**
	 * It needs to have id for the execute to make sense.
	 */
	 protected boolean isReadyToCallExecute() {
		 // Only a null id is refused; an empty or malformed id fails later during parsing.
		 if(this.reportId != null) {
			 return true;
		 }
		 return false;
	 }
 	
	 /* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		 // Only the metadata is copied back; the report id stays as the caller set it.
		 this.metaData = ((GetReportMetaDataCommand) tc).metaData;
	}
	
	 /**
	 * Result to be copied
	 */
	 protected boolean hasReturnResult() {
		 return true;
	 }
	 
	 /* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		 // Both the result and the id are cleared, so a new id must be set before the next run.
		 this.metaData=null;
		 this.reportId=null;
	 }
	

	/**
	 * Get the id of the report
	 * @return String - id of the report
	 */
	public String getReportId() {
		return reportId;
	}

	/**
	 * Setting the report id
	 * @param id 
	 */
	public void setReportId(final String id) {
		reportId = id;
	}
	
	/**
	 * Return the metadata of the report
	 * @return ReportMetaData
	 */
	public ReportMetaData getMetaData() {
	    return this.metaData;
	}
	
	/**
	 * Set the metadata of the report
	 * @param data The metadata of the report
	 */
	public void setMetaData(final ReportMetaData data) {
	    this.metaData = data;
	}
}
