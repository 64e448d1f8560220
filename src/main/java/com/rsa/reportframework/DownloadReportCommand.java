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
import com.rsa.reportframework.common.FileDownloadData;

/**
 * This command provides the client with the contents of the exported file  for a local report.  
 *
 */
public final class DownloadReportCommand extends TargetableCommand {

	private static final long serialVersionUID = 7972464249938655169L;
		
	/**
	 * The unique identifier of the local report
	 */
	private String reportId;
	
	/**
	 * The type of the exported file
	 */
	private String type;
	
	/**
	 * Which export file of the given type to fetch; it defaults to 0, the only lower bound
	 * checked.
	 */
	private int index;
	
	private FileDownloadData data;
	
	
	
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

		    // The id is parsed before the call, so a malformed id never reaches the administration
		    // bean.
		    this.data = admin.getReportExportFileContent(GUID.parse2(this.reportId), this.type, this.index);
		} catch(final com.rsa.common.InsufficientPrivilegeException ipe) {
		    throw new InsufficientPrivilegeException(ipe);
		} catch(final GUID.UnknownGUIDTypeException uge) {
			// The parser message is kept and tagged with the INVALID_GUID key.
			throw new InvalidArgumentException(uge.getMessage(), "INVALID_GUID");
		} catch(final com.rsa.common.DataNotFoundException dnfe) {
		    throw new DataNotFoundException(dnfe);
		}
		
	}
	
	/**
	 * Make sure the id and type are not null and the index is not negative
	 */
	 protected boolean isReadyToCallExecute() {
		 // A negative index is refused here, so it is never passed on to the bean.
		 if(this.reportId != null && this.type != null && this.index >=0) {
			 return true;
		 }
		 return false;
	 }
	 
 	
	 /* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		 // Only the downloaded content is copied back; the request fields stay as set by the
		 // caller.
		 this.data = ((DownloadReportCommand) tc).data;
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
		 this.data=null;
		 this.reportId=null;
	     // Index goes back to 0, which still passes the readiness check.
	     this.index =0;
		 this.type = null;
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
	
	

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public FileDownloadData getData() {
		return data;
	}

	public void setData(FileDownloadData data) {
		this.data = data;
	}

}
