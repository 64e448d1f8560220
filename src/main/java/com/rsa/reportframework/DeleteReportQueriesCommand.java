package com.rsa.reportframework;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportAdministration;

/**
 * 
 * DeleteReportQueriesCommand: Deletes one or more reports queries . A query that is in use
 * results in an ObjectInUseException.
 *
 */
public final class DeleteReportQueriesCommand extends TargetableCommand {

	private static final long serialVersionUID = 4546872773318621654L;
	/**
	 * The query ids to be deleted
	 */
	private String[] guids=null;
	
	/**
	 * Constructor
	 */
	public DeleteReportQueriesCommand() {
	}
	
	/**
	 * Constructor
	 * @param rptGuids The query ids to be deleted
	 */
	public DeleteReportQueriesCommand(final String[] rptGuids) {
		this.guids=rptGuids;
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InvalidArgumentException, DataNotFoundException,
	        ObjectInUseException, InsufficientPrivilegeException,
	        CommandException, SystemException {
		super.execute();
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
	        DataNotFoundException, ObjectInUseException,
	        InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(cmdTarget);
	}
	
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws DataNotFoundException,
	        InsufficientPrivilegeException, InvalidArgumentException, ObjectInUseException {

		try {
			final ReportAdministration admin = (ReportAdministration) ComponentUtils
					.getBean("ReportAdministration");

			// Queries are deleted one at a time in array order; an empty array deletes nothing,
			// and a failure stops the loop, leaving earlier queries already deleted.
			for(int i=0;i<this.guids.length;i++) {
				// A null element or an unparsable id aborts the loop at that position.
				admin.deleteReportQuery(GUID.parse2(this.guids[i]));
			}
		} catch (final GUID.UnknownGUIDTypeException e) {
			// The parse failure is reported with a fixed message and the INVALID_GUID key instead
			// of the original message.
			throw new InvalidArgumentException(
					"Bad GUID supplied.", "INVALID_GUID");
		} catch (final com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (final com.rsa.common.DataNotFoundException e) {
		    throw new DataNotFoundException(e);
		} catch (final com.rsa.common.ObjectInUseException e) {
		    throw new ObjectInUseException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
		    throw new InvalidArgumentException(e);
		}
	}

	/**
	 * The query ids must be set for the execute to make sense
	 */ 
	 protected boolean isReadyToCallExecute()
	 {
		// Only null is rejected; an empty array still counts as ready.
		if(this.guids!=null) {
			return true;
		}
		return false;
	}	

	/**
	 * No return result copied for this command
	 */
	 protected boolean hasReturnResult()
	 {
		 // Nothing is returned, so no copyResult is needed; failures reach the caller only as
		 // exceptions.
		 return false;
	 }
	 
	 /* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
	        // After reset the command is not ready until new ids are set.
	        this.guids = null;
	 }



	public String[] getGuids() {
		return this.guids;
	}


	public void setGuids(String[] rptGuids) {
		this.guids=rptGuids;
	}

}
