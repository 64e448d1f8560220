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
 * This class is used to cancel SelfService requests.
 * 
 * 
 */
public final class CancelUCMRequestsCommand extends TargetableCommand {

    private static final long serialVersionUID = 4603418597441641582L;

    private String[] requests;

    private String comments;

    /**
     * Command cancels the given requests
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

        public static void execute(final CancelUCMRequestsCommand cmd) throws CommandException,
                SystemException {
            try {
                RequestHandler requestHandler = (RequestHandler) ComponentUtils
                        .getBean("RequestHandler");
                // Cancelling uses the same bulk completion path as other actions, with the action
                // fixed to CANCELLED. Its returned count is discarded.
                requestHandler.completeWorkflowRequestActions(cmd.requests, cmd.comments,
                        "CANCELLED");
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
        // Clears the request ids and comment so the instance can be reused.
        requests = null;
        comments = null;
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

}
