/*
 * Completes several work items in one call and records how many were completed. The caller sets
 * request identifiers, comments, and either an explicit action or a numeric completion option.
 * Execute resolves the action, passes all three values to the RequestHandler's
 * completeWorkflowRequestActions and stores the returned count on the command. copyResult carries
 * that count onto the caller's instance, and handler exceptions are rewrapped as command-layer
 * types.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.common.RequestUtil;
import com.rsa.ucm.internal.request.RequestHandler;

/**
 * Command to complete a list of work items
 */
public final class CompleteWorkitemsCommand extends TargetableCommand {

	private static final long serialVersionUID = -5269406583883057190L;

	private String[] requests;
	private String comments;
	/**
	 * Consulted only when currentAction is null or empty; reset sets it to -1 rather than the
	 * field default of 0.
	 */
	private int completionOption;
	private String currentAction;
	/**
	 * Output field filled from the handler's return value and copied across by copyResult; it
	 * starts at 0 and reset returns it to 0.
	 */
	private int noOfCompletedRequests = 0;


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * Complete workflow requests Command Executive Class
	 * 
	 */
	private static final class Executive {
		protected Executive() {
		}

		public static void execute(CompleteWorkitemsCommand cmd)
		throws CommandException, SystemException {

			try {
				// Getting Request handler
				RequestHandler requestHandler = 
					(RequestHandler) ComponentUtils.getBean("RequestHandler");
			
				// Works on a local copy so the derived action is never written back into
				// currentAction; a later run with a different completionOption therefore derives
				// the action afresh instead of reusing the old one.
				String action  = cmd.currentAction;
				if(action==null || action.equals("")){
					//no explicit action given: derive it from the completion option
					action = RequestUtil.getStatusFromCompletionOption(cmd.completionOption);
				}
			     // Overwrites any earlier count on this instance with the number the handler
			     // reports, not with requests.length.
			     cmd.noOfCompletedRequests = requestHandler.completeWorkflowRequestActions(
					 cmd.requests,
                                        cmd.comments,
                                        action);
			} catch (com.rsa.ucm.common.ProcessingFailedException e) {
				throw new ProcessingFailedException(e);
			} catch (InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			} catch(DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch(LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (ConcurrentUpdateException e) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(e);
			}
		}
	}

	/**
	 * Clears all inputs and the output so the instance can be reused; completionOption becomes -1
	 * instead of 0.
	 */
	public void reset() {
		requests = null;
		completionOption = -1;
		comments = null;
		noOfCompletedRequests = 0;
		currentAction = null;
	}

	public int getNoOfCompletedRequests() {
		return noOfCompletedRequests;
	}

	public void setNoOfCompletedRequests(int noOfCompletedRequests) {
		this.noOfCompletedRequests = noOfCompletedRequests;
	}

	public String[] getRequests() {
		return requests;
	}

	public void setRequests(String[] requests) {
		this.requests = requests;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getCompletionOption() {
		return completionOption;
	}

	public void setCompletionOption(int completionOption) {
		this.completionOption = completionOption;
	}

	/**
	 * Copies only the completed count from the executed command tc, leaving this instance's inputs
	 * as they were; tc must be a CompleteWorkitemsCommand or the cast throws ClassCastException.
	 */
	protected void copyResult(TargetableCommand tc) {
		CompleteWorkitemsCommand result = (CompleteWorkitemsCommand) tc;
		noOfCompletedRequests = result.getNoOfCompletedRequests();
	}

	public String getCurrentAction() {
		return currentAction;
	}

	public void setCurrentAction(String currentAction) {
		this.currentAction = currentAction;
	}
}
