package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.Principal;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This class is an implementation of CommandTarget which is geared toward using
 * the Command Pattern within a Session Bean environment that provides the single
 * session bean method specified by CommandServerLocal to execute the provided command.
 *
 */
public class EJBLocalTarget extends CommandTarget {
	
	/**
	 * Looks up the local command server under the component environment, which only works inside a
	 * container.
	 */
	private static final String COMP_ENV = "java:comp/env/ejb/CommandServerLocal";
	
    private final CommandServerLocal commandServer;
    
    public EJBLocalTarget(Properties props) throws NamingException
    {
        Context ctx   = new InitialContext(props);
        this.commandServer = (CommandServerLocal)ctx.lookup(COMP_ENV);
    }

    
    protected TargetableCommand executeCommand(final TargetableCommand cmd) throws CommandException, SystemException
    {
        String sessionId;
        // A session id is passed only when the current principal is an RSAPrincipal; otherwise the
        // server gets null.
        Principal p = SecurityContext.getCurrentPrincipal();
        if (p instanceof RSAPrincipal) {
            RSAPrincipal rp = (RSAPrincipal)p;
            sessionId = rp.getSessionID();
        } else {
            sessionId = null;
        }
        
        try {
            // A clone is sent so that server-side changes never touch the caller's command object;
            // the returned command holds the results.
            return commandServer.executeCommand(sessionId,(TargetableCommand)cmd.clone());
        } catch (CloneNotSupportedException e) {
            // The original exception is not chained here, so only the class name reaches the
            // message.
            throw new SystemException("Failed to clone: " + getClass().getName());
        }
    }
    
    public CommandTarget generateCacheableTarget() throws SystemException
    {
        // Local references can be reused as they are, so the target itself is the cacheable form.
        return this;
    }
    
    @Override
    public String toString()
    {
        return new StringBuilder().append("EJBLocalTarget[commandServer=").append(commandServer).append("]").toString();
    }
}
