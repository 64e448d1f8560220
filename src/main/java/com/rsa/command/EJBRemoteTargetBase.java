/*
 * Runs commands on a remote command server under a stored subject, with retries. executeCommand
 * asks the subclass for a possibly cached server and runs a CommandExecutor through the container
 * security context. The executor takes the session id from the current principal and repeats the
 * call on a session-not-found error, up to the configured count. A failure that is neither a
 * CommandException nor a SystemException forces a new server lookup and exactly one more attempt.
 * Subclasses must set the security context, the context factory and the subject before commands
 * run.
 */
package com.rsa.command;

import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.ejb.EJBException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;

public abstract class EJBRemoteTargetBase extends CommandTarget {

    /**
     * One command execution, including the session-not-found retry loop, run inside runAs.
     */
    private final class CommandExecutor implements PrivilegedExceptionAction<TargetableCommand> {
        private final TargetableCommand cmd;
        private final CommandServerInterface cs;
        
        public CommandExecutor(TargetableCommand cmd, CommandServerInterface cs) {
            super();
            this.cmd = cmd;
            this.cs = cs;
        }

        @Override
        public TargetableCommand run() throws Exception {
            Principal p = SecurityContext.getCurrentPrincipal();
            String sessionId = null;
            // The session id stays null when the principal is missing or is not an RSAPrincipal,
            // and it is passed on as null.
            if (p instanceof RSAPrincipal) {
                RSAPrincipal rp = (RSAPrincipal) p;
                sessionId = rp.getSessionID();
            }
            // The count is decremented before it is tested, so the total attempts are max(1, n).
            // For example, n=3: failures leave 2, then 1, then 0, which throws. With n of 0 or 1,
            // the first failure throws.
            int retries = getNumberOfRetry();
            while ( true ) {
	            try {
	                return cs.executeCommand(sessionId, cmd);
	            } catch ( SessionNotFoundException e ) {
	                if ( --retries <= 0 ) {
	                    throw new InvalidSessionException( "Session not found!" );
	                }
	            } catch ( CommandException e ) {
	                throw e;
	            } catch ( SystemException e ) {
	                throw e;
	            } catch ( EJBException e ) {
	                // Only a direct CommandException or SystemException cause is unwrapped.
	                // Anything else is rethrown as it is.
	                throw unwrapIfNecessary( e );
	            } catch ( Exception e ) {
	                throw unwrapIfNecessary( e );
	            }
            }
        }

        private Exception unwrapIfNecessary(Exception e) {
            Throwable cause = e.getCause();
            // unwrap a command or system exception carried as the cause
            if (cause instanceof CommandException) {
                return (CommandException) cause;
            } else if (cause instanceof SystemException) {
                return (SystemException) cause;
            } else {
                return e;
            }
        }

        @Override
        public String toString() {
            return cmd.toString();
        }
    }

    /**
     * Internal tracing.
     */
    protected static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(EJBRemoteTargetBase.class);

    /**
     * Null until a subclass lookup records the current subject.
     */
    private Subject subject = null;

    /**
     * The default 0 means a session-not-found error is never retried.
     */
    private int numberOfRetry = 0;

    private ContainerSecurityContext securityContext = null;

    private InitialContextFactory contextFactory = null;

    /**
     * @return the number of retry when the session is not found. Default value is 0.
     */
    protected final int getNumberOfRetry() {
        return numberOfRetry;
    }

    /**
     * @param numberOfRetry
     *            the number of retry when the session is not found
     */
    protected final void setNumberOfRetry(int numberOfRetry) {
        this.numberOfRetry = numberOfRetry;
    }

    /**
     * @return Returns the subject.
     */
    protected final Subject getSubject() {
        return subject;
    }

    /**
     * @param subject
     *            The subject to set.
     */
    protected final void setSubject(Subject subject) {
        this.subject = subject;
    }

    protected final ContainerSecurityContext getSecurityContext() {
        return securityContext;
    }

    protected final void setSecurityContext(ContainerSecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    protected final InitialContextFactory getContextFactory() {
        return contextFactory;
    }

    protected final void setContextFactory(InitialContextFactory contextFactory) {
        this.contextFactory = contextFactory;
    }

    /**
     * True forces a new lookup. False may return a cached server.
     */
    protected abstract CommandServerInterface getCommandServer(boolean refreshNow) throws NamingException;

    @Override
    protected TargetableCommand executeCommand(TargetableCommand cmd) throws CommandException, SystemException {
        CommandServerInterface cs;
        try {
            cs = getCommandServer(false);
        } catch (NamingException e) {
            throw new SystemException("Failed to connect with command server", e);
        }

        try {
            // Runs as the subject recorded at the last lookup, not as the caller's current
            // subject.
            return securityContext.runAs(subject, new CommandExecutor(cmd, cs));
        } catch (RuntimeException e) {
            return handleExceptionAndRetry(cmd, e);
        } catch (PrivilegedActionException e) {
            return handleExceptionAndRetry(cmd, e.getCause());
        }
    }

    private TargetableCommand handleExceptionAndRetry(TargetableCommand cmd, Throwable cause) throws CommandException {
       
        // Nothing is logged unless ERROR is enabled. DataNotFoundException is then logged only at
        // VERBOSE.
        if (TRACE_LOG.isEnabled( Level.ERROR )) {
        if ( cause instanceof DataNotFoundException ) {
            // this exception very common; at verbose only
            if (TRACE_LOG.isEnabled( Level.VERBOSE )) {
                TRACE_LOG.log(Level.VERBOSE, "Data not found during command execution. (Verbose-only)", cause);
            }            
        } else {
            TRACE_LOG.log( Level.ERROR, "Exception during command execution.", cause);
        } 
        }

        // These application-level failures are rethrown without a second attempt.
        if (cause instanceof CommandException) {
            // rethrow this immediately
            throw (CommandException) cause;
        } else if (cause instanceof SystemException) {
            // rethrow this immediately
            throw (SystemException) cause;
        }
        
        // Otherwise look up the CommandServerInterface again and retry, in case the connection is 
        // dated or invalid in some way.
        try {
            // Exactly one retry after a forced lookup. A RuntimeException from this second runAs
            // is not caught here.
            CommandServerInterface cs = getCommandServer(true);
            return securityContext.runAs(subject, new CommandExecutor(cmd, cs));
        } catch (NamingException e) {
            // A failed new lookup is reported with the original failure as its cause.
            throw new SystemException(cause);
        } catch (PrivilegedActionException e) {
            if (e.getCause() instanceof CommandException) {
                throw (CommandException) e.getCause();
            } else if (e.getCause() instanceof SystemException) {
                throw (SystemException) e.getCause();
            }
            // Any other second failure is also reported with the first cause, not the second.
            throw new SystemException(cause);
        }
    }
    
}
