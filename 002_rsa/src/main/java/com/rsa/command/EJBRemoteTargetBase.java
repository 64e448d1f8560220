/*
 * Holds what the EJB remote targets share (security context, JNDI context factory, the Subject to
 * run as and a session retry count) and runs each command on a remote CommandServer.
 * executeCommand runs a CommandExecutor as the stored Subject through the security context. The
 * executor gets a CommandServer from the subclass and calls it with the current RSAPrincipal's
 * session ID. EJBRemoteTarget fills these fields from its constructor and its JNDI lookup.
 */
package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.ejb.EJBException;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;

/**
 * Base class for EJB remote target implementations.
 */

public abstract class EJBRemoteTargetBase implements CommandTarget {

    private static final long serialVersionUID = 1L;
    private Subject subject = null;
    /**
     * Extra attempts allowed after SessionNotFoundException; a value of n permits at most n+1
     * server calls, and as a byte it cannot exceed 127.
     */
    private byte numberOfRetry = 0;
    private ContainerSecurityContext securityContext = null;
    private InitialContextFactory contextFactory = null;

    protected byte getNumberOfRetry() {
        return numberOfRetry;
    }

    protected void setNumberOfRetry(byte numberOfRetry) {
        this.numberOfRetry = numberOfRetry;
    }

    protected Subject getSubject() {
        return subject;
    }

    protected void setSubject(Subject subject) {
        this.subject = subject;
    }

    protected ContainerSecurityContext getSecurityContext() {
        return securityContext;
    }

    protected void setSecurityContext(ContainerSecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    protected InitialContextFactory getContextFactory() {
        return contextFactory;
    }

    protected void setContextFactory(InitialContextFactory contextFactory) {
        this.contextFactory = contextFactory;
    }

    protected abstract CommandServer getCommandServer() throws Exception;

    public TargetableCommand executeCommand(TargetableCommand cmd) throws CommandException, SystemException {
        try {
            // The catch below handles failures from inside the privileged action. It rethrows a
            // CommandException or SystemException cause as it is and wraps any other cause in
            // SystemException.
            return securityContext.runAs(subject, new CommandExecutor(cmd));
        } catch (PrivilegedActionException pae) {
            Throwable e = pae.getCause();
            if (e instanceof CommandException) {
                throw (CommandException) e;
            }
            if (e instanceof SystemException) {
                throw (SystemException) e;
            }
            throw new SystemException(e);
        }
    }

    private final class CommandExecutor implements
            PrivilegedExceptionAction<TargetableCommand> {

        private final TargetableCommand cmd;

        public CommandExecutor(TargetableCommand cmd) {
            this.cmd = cmd;
        }

        public TargetableCommand run() throws Exception {
            TargetableCommand c = null;
            // The server is obtained once, before the loop, so every retry goes to the same
            // CommandServer.
            CommandServer cs = getCommandServer();
            Principal currentPrincipal = SecurityContext.getCurrentPrincipal();
            String sessionID = null;
            if (currentPrincipal instanceof RSAPrincipal) {
                RSAPrincipal p = (RSAPrincipal) currentPrincipal;
                sessionID = p.getSessionID();
            }
            byte count = getNumberOfRetry();
            // Example: with a retry count of 2, SessionNotFoundException at count 2 and again at
            // count 1 leads to a third call, and a further one at count 0 becomes
            // InvalidSessionException. A negative count skips the loop and null is returned.
            while (count >= 0) {
                try {
                    // Tx option 0 selects the command-managed transaction call; any other value
                    // goes to the framework-managed one.
                    if (0 == cmd.getTxOption()) {
                        c = cs.executeCommandManagedTx(sessionID, cmd);
                    } else {
                        c = cs.executeFrameworkManagedTx(sessionID, cmd);
                    }
                    break;
                } catch (SessionNotFoundException nfe) {
                    if (count == 0) {
                        throw new InvalidSessionException("Session not found!");
                    }
                    count--;
                } catch (CommandException e) {
                    throw e;
                } catch (SystemException e) {
                    throw e;
                } catch (EJBException e) {
                    // getCausedByException is preferred over getCause, so callers get the
                    // exception the EJB layer carried rather than the wrapper.
                    if (e.getCausedByException() != null) {
                        throw this.unwrappedException(e.getCausedByException());
                    } else if (e.getCause() != null) {
                        throw this.unwrappedException(e.getCause());
                    } else {
                        throw e;
                    }
                } catch (Exception e) {
                    if (e.getCause() != null) {
                        throw this.unwrappedException(e.getCause());
                    } else {
                        throw e;
                    }
                }
            }
            return c;
        }

        /**
         * SystemException and other Exception subclasses come back unchanged. A Throwable that is
         * not an Exception, such as an Error, is wrapped in SystemException so run can throw it.
         */
        private Exception unwrappedException(Throwable e) {
            if (e instanceof SystemException) {
                return (SystemException) e;
            } else if (e instanceof Exception) {
                return (Exception) e;
            } else {
                return new SystemException(e);
            }
        }

        @Override
        public String toString() {
            return cmd.toString();
        }

    }

}
