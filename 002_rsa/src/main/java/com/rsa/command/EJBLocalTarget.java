package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.Principal;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * An implementation of the CommandTarget interface which provides 
 * Command execution to a command server running in an EJB container.
 */
public class EJBLocalTarget implements CommandTarget {

//////////////////////////////////////////////////////////////////////////////

    /**
     * Version of this class for serialization purposes.
     */
    private static final long serialVersionUID = 1L;

//////////////////////////////////////////////////////////////////////////////
     
    /**
     * Private reference to the server stub.
     */
    private CommandServerLocal      cs         = null;

// PUBLIC METHODS
//////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a new instance.
     *
     * <p>This class represents an endpoint at the server to
     * evaluate commands in.
     * 
     * @throws  CreateException   if there is a problem
     *                              creating the local endpoint
     * @throws  NamingException   if there is a problem
     *                              accessing the local endpoint
     *                               
     */
    public EJBLocalTarget()
                    throws CreateException, NamingException {
        // Each instance creates its own local session bean; a lookup or create failure prevents
        // construction.
        cs = CommandServerUtil.getLocalHome().create();
    }

// CommandTarget IMPLEMENTATION
//////////////////////////////////////////////////////////////////////////////

    /**
     * Executes the command with the session of the current principal.
     * 
     * @param cmd                               the command
     *                                          
     * @return                                  the result of the execution
     * 
     * @throws  CommandException      if the cause is in the command
     * @throws  SystemException         if the cause is all-else
     */
    public TargetableCommand executeCommand( TargetableCommand cmd )
                                                throws CommandException, 
                                                        SystemException {

        Principal p = SecurityContext.getCurrentPrincipal();
        
        String    s = null;
        // Non-RSA or absent principals run with a null session ID, leaving the server to decide
        // how to treat an unauthenticated call.
        if( p instanceof RSAPrincipal ) {
            s = ((RSAPrincipal) p).getSessionID();
        }
        
        return executeCommand( s, cmd );
    }

    
    /**
     * Executes the command with the given session.
     * 
     * @param sessionID                         the session ID to act as
     * @param cmd                               the command
     *                                          
     * @throws  CommandException      if the cause is in the command
     * @throws  SystemException         if the cause is all-else
     * 
     * @return                                  the result of the execution
     */
    public TargetableCommand executeCommand( 
                String sessionID, TargetableCommand cmd )
                    throws CommandException, SystemException {

            TargetableCommand   result = null;

            try {
                // A transaction option of 0 lets the command manage its own transaction; any other
                // value uses the framework-managed call.
                if( 0 == cmd.getTxOption() ) {
                    result = cs.executeCommandManagedTx( sessionID, cmd );
                }
                else {  
                    result = cs.executeFrameworkManagedTx( sessionID, cmd );
                }
            }
            catch( SessionNotFoundException e ){
                // A missing session is reported as an InvalidSessionException, a CommandException
                // the caller can handle, instead of a system failure.
                throw new InvalidSessionException( "Session not found!" );
            }
            catch( CommandException e ){
                throw e;
            }
            catch( SystemException e ){
                throw e;
            }
            catch( Exception e ){
                // Anything else, including container exceptions, becomes an unchecked
                // SystemException.
                throw new SystemException( e );
            }

        return result;
    }

    
    /**
     * generateCacheableTarget
     * @return  the target (in this case, "this")
     */
    public CommandTarget generateCacheableTarget()
                    throws SystemException {
        // The local stub can be reused as is, so no copy is made.
        return this;
    }

    public String toString() {
        return "EJBLocalTarget[CommandServer="+ cs + "]";
    }
}
