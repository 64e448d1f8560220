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
import com.rsa.ucm.internal.request.RequestHandler;

/**
 * This Command class is used to Complete Workflow components UserInit and Attestation
 * 
 * 
 */
public final class CompleteWorkflowRequestActionsCommand extends TargetableCommand {

    private static final long serialVersionUID = -5269406583883057190L;

    private String[] requests;

    private String comments;

    private String currentAction;

    private int noOfCompletedRequests = 0;

    /**
     * Command completes the invoked requests
     * 
     * @throws CommandException.
     * @throws SystemException.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * The work of the @Execute command is done by this Executive class. This is a inner class with
     * just static methods that cannot directly refer to any of the member fields of the command.
     * The parent command must pass all the necessary attributes as arguments.
     */
    private static final class Executive {
        /**
         * Should not be instantiated.
         */
        protected Executive() {
        }

        public static void execute(final CompleteWorkflowRequestActionsCommand cmd)
                throws CommandException, SystemException {
            try {
                RequestHandler requestHandler = (RequestHandler) ComponentUtils
                        .getBean("RequestHandler");
                // The action name is passed through unchanged; which actions are accepted is up to
                // the handler.
                final String action = cmd.currentAction;

                // The handler returns how many of the given requests were completed; copyResult
                // carries it back to the caller's instance.
                cmd.noOfCompletedRequests = requestHandler.completeWorkflowRequestActions(
                        cmd.requests, cmd.comments, action);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (ConcurrentUpdateException e) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            }
        }
    }

    /**
     * Resets all the attributes to null.
     * 
     */
    @Override
    public void reset() {
        // Resets the count to 0 along with the inputs so a stale count is not reported after
        // reuse.
        requests = null;
        comments = null;
        noOfCompletedRequests = 0;
        currentAction = null;
    }

    /**
     * @return Returns the noOfCompletedRequests.
     */
    public int getNoOfCompletedRequests() {
        return noOfCompletedRequests;
    }

    /**
     * @return the Request guids List.
     */
    public String[] getRequests() {
        return requests;
    }

    /**
     * @param requests
     *            the Request guids List.
     */
    public void setRequests(String[] requests) {
        this.requests = requests;
    }

    /**
     * @return the comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * @param comments
     *            the comments to set
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Copies the number of completed requests from the executed command.
     * 
     * @param tc
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        // Only the completed count is copied back; the inputs stay as the caller set them.
        CompleteWorkflowRequestActionsCommand result = (CompleteWorkflowRequestActionsCommand) tc;
        this.noOfCompletedRequests = result.getNoOfCompletedRequests();
    }

    /**
     * @param noOfCompletedRequests
     *            the noOfCompletedRequests to set.
     */
    public void setNoOfCompletedRequests(int noOfCompletedRequests) {
        this.noOfCompletedRequests = noOfCompletedRequests;
    }

    /**
     * @return the currentAction
     */
    public String getCurrentAction() {
        return currentAction;
    }

    /**
     * @param currentAction
     *            the currentAction to set
     */
    public void setCurrentAction(String currentAction) {
        this.currentAction = currentAction;
    }

}
