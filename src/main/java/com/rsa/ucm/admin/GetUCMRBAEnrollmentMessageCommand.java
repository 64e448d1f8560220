/*
 * Returns the notification message of the RBA notification policy that applies to the security
 * domain of the principal running the command. performExecute hands the command to the static
 * Executive. Executive rejects anonymous callers and any principal that is not an RSAPrincipal,
 * then resolves the principal by its GUID. It looks up the policy through
 * lookupPolicyForSecurityDomainOrRealmDefault and stores the message with setEnrollmentMessage.
 * Checked exceptions from the lookups are rethrown as command-framework exceptions or as
 * SystemException, so getEnrollmentMessage holds a fresh value only after execute finishes without
 * error.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.admin.RBANotificationPolicyAdministration;
import com.rsa.ucm.internal.admin.data.RBANotificationPolicy;

import java.security.Principal;

public class GetUCMRBAEnrollmentMessageCommand extends TargetableCommand 
{
	
    private static final long serialVersionUID = -768228813366758217L;

    /**
     * Output only; it is null until execute succeeds and again after reset.
     */
    private String enrollmentMessage = null;
    
      
    protected void performExecute()
        throws CommandException, SystemException
    {
        // All logic lives in the static Executive; the command instance only carries the result.
        Executive.execute(this);
    }


    /**
     * Executive for performing GetUCMRBAEnrollmentMessageCommand'ing. Sole responsibility:
     * implementing the "Execute" implementation aspects.
     */
    private final static class Executive
    {

        /**
         * Ensure no instantiation of Executive. Use static execute method.
         */
        protected Executive()
        {
        }

        /**
         * Performs the process logic
         */
        public static void execute(GetUCMRBAEnrollmentMessageCommand cmd)
            throws CommandException, SystemException
        {

        	
            boolean anonymousUser = false;
            // The principal comes from SecurityContext, not from any input on the command, so the
            // result depends on who runs the command.
            Principal prin = SecurityContext.getCurrentPrincipal(); 
            boolean isRSAPrincipal = prin instanceof RSAPrincipal;
            anonymousUser = SecurityContext.isAnonymous( prin );
            // Both tests are needed: an anonymous principal is refused even if it is an
            // RSAPrincipal, and any other Principal type is refused because the cast below
            // requires RSAPrincipal.
            if (anonymousUser || !isRSAPrincipal)
            {
            	throw new com.rsa.command.exception.InsufficientPrivilegeException(
            			new InsufficientPrivilegeException(
            					"Anonymous User can not perform GetUCMRBAEnrollmentMessageCommand operation",
        						"INSUFFICIENT_PRIVILEGE"));
            	
            }
            else 
            {
	            // The cast holds because the branch above has already excluded every principal
	            // that is not an RSAPrincipal.
	            GUID currentPrincipal = ((RSAPrincipal)prin).getGuid();
	            try 
	            {
	            	// The message is stored only if the lookup returns; on any exception the field
	            	// keeps whatever value it had before.
	            	cmd.setEnrollmentMessage(gatherUCMRBASplashScreenDetails(currentPrincipal));
	            } 
	            catch ( InvalidArgumentException e ) {
	                //change the IMS exceptions to commands framework exceptions
	                throw new  com.rsa.command.exception.InvalidArgumentException( e );
	            }
	            catch ( DataNotFoundException e ) {
	                throw new com.rsa.command.exception.DataNotFoundException( e );
	            }
	            catch ( AuthenticationException e ) {
	                // Authentication failures get no command-framework exception of their own and
	                // leave as a SystemException that keeps the cause.
	                throw new SystemException( "Authentication failed", e );
	            }
	            catch ( InsufficientPrivilegeException e ) {
	                throw new com.rsa.command.exception.InsufficientPrivilegeException( e );
	            }
	    		catch (  GUID.UnknownGUIDTypeException e ) {
	    			// Unlike the other branches, this one does not pass the caught exception on;
	    			// callers see only the fixed INVALID_GUID code.
	    			throw new com.rsa.command.exception.InvalidArgumentException("Invalid principal GUID",
	    	                "INVALID_GUID");
	    			
	    		}
            } 
        }


/**
 * Looks up the RBA notification message for the security domain of the given principal.
 * 
 * @param currentPrincipal GUID of the current principal
 * @return the notification message of the applicable policy
 * @throws DataNotFoundException
 * @throws AuthenticationException
 * @throws InsufficientPrivilegeException
 * @throws InvalidArgumentException
 * @throws UnknownGUIDTypeException
 */
private static String gatherUCMRBASplashScreenDetails(
		GUID currentPrincipal) throws DataNotFoundException, AuthenticationException, 
		InsufficientPrivilegeException, InvalidArgumentException, GUID.UnknownGUIDTypeException {
	String result = null;
	// trustedLookup turns the GUID into the full principal record, whose security domain then
	// selects the policy.
	PrincipalAdministration prinAdmin = (PrincipalAdministration) ComponentUtils
			.getBean("PrincipalAdministration");
	com.rsa.ims.admin.Principal foundPrincipal = prinAdmin
	        .trustedLookup( currentPrincipal ); 

	RBANotificationPolicyAdministration ucmPolicyLookup = (RBANotificationPolicyAdministration) ComponentUtils
			.getBean("RBANotificationPolicyAdministration");
	// The security domain taken from the stored principal record, not any caller input, decides
	// which policy is read.
	RBANotificationPolicy ucmPolicy = ucmPolicyLookup.lookupPolicyForSecurityDomainOrRealmDefault(foundPrincipal.getSecurityDomain());
	
	result = ucmPolicy.getNotifyMsg();
	
	return result;
}
    }


    /**
     * Resets all the attributes
     *
     */
    public void reset()
    {
        // Clearing the output keeps a reused instance from exposing a message left from an earlier
        // run.
        enrollmentMessage = null;
    }


    /**
     * Get the category of this command
     * @return byte
     */
    protected byte getCmdCategory()
    {
        // This is the same fixed category that the other commands in this document return.
        return 66;
    }

    public String getEnrollmentMessage()
    {
        return enrollmentMessage;
    }

    public void setEnrollmentMessage(String enrollmentMessage)
    {
        this.enrollmentMessage = enrollmentMessage;
    }

}
