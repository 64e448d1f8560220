package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationBroker;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextFactory;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.InvalidAuthenticationRequestException;
import com.rsa.ims.components.ComponentUtils;

/**
 * A command used to log out a login session. Set the sessionId of the
 * session to terminate, then execute the command.
 */
public final class LogoutCommand extends TargetableCommand {

    static final long serialVersionUID = -7702346006705271950L;

    private String sessionId = null;

    protected byte getCmdCategory() {
        return (byte) 'A';
    }

    /**
     * Sets the current session id for this logout command. This
     * indicates which session is to be terminated by the command.
     */
    public void setSessionId(final String newSessionId) {
        this.sessionId = newSessionId;
    }

    /**
     * Gets the current session id for this logout command. This
     * indicates which session is to be terminated by the command.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Tells the framework that no result comes back, which matches the empty copyResult.
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * Background execution is not supported; the flag is ignored.
     */
    public void setBackgroundCommand(boolean backgroundCommand) {
        return;
    }
    
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {
        super.execute(cmdTarget);
    }
    
    public void reset() {
        sessionId = null;
    }

    /**
     * Both null and "" block execution, so no logout is attempted without a session id.
     */
    protected boolean isReadyToCallExecute() {
        if ((sessionId == null) || ("".equals(sessionId)))
            return false;
        return true;
    }

    /**
     * @see TargetableCommand#copyResult(TargetableCommand)
     */
    protected void copyResult(TargetableCommand tc) {        
        return;
    }

    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * Execution helper for the Logout Command.
     */
    private final static class Executive {

        public static void execute(LogoutCommand cmd) throws CommandException, SystemException {
            AuthenticationContextFactory requestFactory = (AuthenticationContextFactory) ComponentUtils.getBean("AuthenticationContextFactory");
            AuthenticationBroker authBroker = (AuthenticationBroker) ComponentUtils.getBean("AuthenticationBroker");
            
            // An invalid request becomes InvalidLoginCommandException. It is caught before the
            // general AuthenticationException catch so that it is not reported as an
            // authentication failure.
            try
            {
	            AuthenticationContext authRequest = requestFactory.getLogoutContext(
	            		cmd.getSessionId());
	            authBroker.logout(authRequest);
            }
            catch(InvalidAuthenticationRequestException e)
            {
            	throw new InvalidLoginCommandException(e.getMessage());
            }
            catch(AuthenticationException e)
            {
            	throw new AuthenticationCommandException(e.getMessage());
            }

            // reset runs only when the logout did not throw, so after a failure the session id is
            // kept and the logout can be retried.
            cmd.reset();
        }

      
    }
}
