/*
 * Ends an authentication session. The caller sets a session ID, execution obtains a logout context
 * for it from the AuthenticationContextFactory bean and passes that context to the broker's
 * logout, and on success the command clears its session ID. It reports no result, so copyResult
 * has nothing to move back. Broker errors are mapped to the same command exceptions that
 * LoginCommand uses.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationBroker;
import com.rsa.ims.authn.AuthenticationContextFactory;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.InvalidAuthenticationRequestException;
import com.rsa.ims.components.ComponentUtils;

public final class LogoutCommand extends TargetableCommand {
    static final long serialVersionUID = -7702346006705271950L;

    protected byte getCmdCategory() {
        return 65;
    }

    public void setSessionId(String id) {
        this.sessionId = id;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Declares that there is no result to return, which matches the empty copyResult below.
     */
    protected boolean hasReturnResult() {
        return false;
    }

    public void setBackgroundCommand(boolean isBackground) {
    }

    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget ct) throws CommandException, SystemException {
        super.execute(ct);
    }

    protected void copyResult(TargetableCommand targetableCommand) {
    }

    public void reset() {
        this.sessionId = null;
    }

    /**
     * A null or empty session ID makes the command not ready. A string of spaces is not trimmed
     * and counts as present.
     */
    protected boolean isReadyToCallExecute() {
        if ((this.sessionId == null) || ("".equals(this.sessionId))) {
            return false;
        }
        return true;
    }

    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {
        /**
         * Both beans are looked up on every call.
         */
        public static void execute(LogoutCommand logoutCommand) throws CommandException, SystemException {
            AuthenticationContextFactory loginContextFactory = (AuthenticationContextFactory) ComponentUtils.getBean("AuthenticationContextFactory");
            AuthenticationBroker broker = (AuthenticationBroker) ComponentUtils.getBean("AuthenticationBroker");
            try {
                // If the factory or the broker throws, the catches replace the exception with one
                // that carries only its message.
                broker.logout(loginContextFactory.getLogoutContext(logoutCommand.getSessionId()));
            } catch (InvalidAuthenticationRequestException e) {
                throw new InvalidLoginCommandException(e.getMessage());
            } catch (AuthenticationException e) {
                throw new AuthenticationCommandException(e.getMessage());
            }

            // reset runs only after logout returns normally, so after a failed logout the session
            // ID is still set on the command.
            logoutCommand.reset();
        }
    }

    private String sessionId = null;
}
