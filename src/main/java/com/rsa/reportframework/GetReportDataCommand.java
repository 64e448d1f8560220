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

/**
 * This command provides the client with the contents of the report data for a local report.  
 *
 */
public final class GetReportDataCommand extends TargetableCommand {

	private static final long serialVersionUID = 7972464249938623169L;
	
	/**
	 * The unique identifier of the local report
	 */
	private String reportId;
	
	/**
	 * the start of the range
	 */
	private long startIndex;
	
	/**
	 * the end of the range
	 */
	private long endIndex;
	
	/**
	 * A two-dimensional array of strings representing report data
	 */
	private String[][] data;
	
	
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

		    // Rows between startIndex and endIndex are returned as a matrix of strings; the bounds
		    // are passed through as given.
		    this.data = admin.getSequentialReportDataAsMatrix(GUID.parse2(this.reportId), this.startIndex, this.endIndex);
		} catch(final com.rsa.common.InsufficientPrivilegeException ipe) {
		    throw new InsufficientPrivilegeException(ipe);
		} catch(final GUID.UnknownGUIDTypeException uge) {
			// An id that GUID.parse2 cannot read becomes an InvalidArgumentException tagged
			// INVALID_GUID.
			throw new InvalidArgumentException(uge.getMessage(), "INVALID_GUID");
		} catch(final com.rsa.common.InvalidArgumentException e) {
			// A range the bean rejects is rewrapped so the caller sees the command-layer type.
			throw new InvalidArgumentException(e);
		} catch(final com.rsa.common.DataNotFoundException dnfe) {
		    throw new DataNotFoundException(dnfe);
		}
		
	}
	
	/**
	 * It needs to have id for the execute to make sense.
	 */
	 protected boolean isReadyToCallExecute() {
		 // Only the id is required; the range is never validated here.
		 if(this.reportId != null) {
			 return true;
		 }
		 return false;
	 }
	 
 	
	 /* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		 // The matrix array itself is copied back by reference, not its contents.
		 this.data = ((GetReportDataCommand) tc).data;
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
		 // Reset leaves startIndex and endIndex unchanged, so a reused command keeps its old
		 // range.
		 this.data=null;
		 this.reportId=null;
	 }
	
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
	 * Get the start index
	 * @return - The index to start count
	 */
	public long getStartIndex() {
	    return this.startIndex;
	}

	/**
	 * Set the start index
	 * @param startIndex - The starting index
	 */
	public void setStartIndex(final long startIndex) {
	    this.startIndex = startIndex;
	}

	/**
	 * Get the end index
	 * @return - The index to end count
	 */
	public long getEndIndex() {
	    return this.endIndex;
	}

	/**
	 * Set the end index
	 * @param endIndex The ending index
	 */
	public void setEndIndex(final long endIndex) {
	    this.endIndex = endIndex;
	}

	/**
	 * Returns the report data
	 * @return String[][] The data for the report
	 */
	public String[][] getData() {
	    return this.data;
	}
	
	/**
	 * Set the report data
	 * @param data The report data
	 */
	public void setData(final String[][] data) {
	    this.data = data;
	}
}
