package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationMethod;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * The AuthenticationMethodImpl class is to be used as the parent class for
 * all authentication method implementations that are packaged within
 * this IMS package. 
 *
 */
public abstract class AuthenticationMethodImpl implements AuthenticationMethod {
    
	// =========================
    // Instance Fields
    // =========================
    
    /*
     * Authentication cache provides us with easy access to our
     * runtime configuration data. 
     */
    private AuthenticationCache authenticationCache;

	//////////////////////////////////////////////////////////////////////////////////	
    //	
	//	Constants
    //
	//////////////////////////////////////////////////////////////////////////////////	

    /**
     *  Class attribute for the trace logger used by the IMS Authentication component.
     *  
     */
	protected final static  TraceLog DEBUG_LOG = TraceLog.getTraceLogger(AuthenticationMethodImpl.class);

    /**
     * Used only to find the policy when logging a failure.
     */
    public final void setAuthenticationCache(final AuthenticationCache authenticationCache)
    {
        this.authenticationCache = authenticationCache;
    }

	//////////////////////////////////////////////////////////////////////////////////	
    //	
	//	Helper Methods
    //
	//////////////////////////////////////////////////////////////////////////////////	

	/**
     * 
     * This method sets the audit message associated with login success by an 
     * Authentication Method.
     * 
     * @param authnContext
     */
	protected void setLoginSuccessAuditMessage(final AuthenticationContext authnContext)
	{
		authnContext.addAuditLogDetails(AuthnActionKey.AUTHN_LOGIN_EVENT, Result.SUCCESS, 
										ReasonKey.AUTHN_METHOD_SUCCESS, null, null);
	}

	
    /**
     * 
     * This method sets the audit message associated with login failure by an 
     * Authentication Method. 
     * 
     * @param authnContext
     * @param reasonKey
     */
	protected void setLoginFailureAuditMessage(final AuthenticationContext authnContext,
										final ReasonKey reasonKey) {
		        
		// The policy is looked up again only for policy requests where none was recorded, so the
		// failure audit can name it.
		if ((authnContext.getAuthenticationPolicy() == null) && authnContext.isPolicyRequest())
        {
            // We were probably unable to identify or retrieve the relevant policy.
            RuntimeAuthenticationPolicy policy = null;
            try
            {
                policy = this.authenticationCache
                    .locateAuthenticationPolicy(authnContext.getDesiredPolicyGuid());
            }
            catch (final AuthenticationException e1)
            {
            }
            // If the lookup failed, the AuthenticationException is ignored and the policy is set
            // to null, so the failure is still audited.
            authnContext.setAuthenticationPolicy(policy);
        }

		/*
		 * Authentication failed.
		 */
		authnContext.addAuditLogDetails(AuthnActionKey.AUTHN_LOGIN_EVENT, Result.FAIL, 
								reasonKey, 
								null, null);
	}
	
	/**
	 * States other than AUTHENTICATED or FAILED, such as an unfinished multi-step method, produce
	 * no trace or audit entry.
	 */
	void storeLogMessage( final AuthenticationContext authnContext )
	{
		final AuthenticationState methodAuthenticationState = authnContext.getMethodAuthenticationState();
		
		if (methodAuthenticationState == AuthenticationState.AUTHENTICATED) {
			/*
			 * Authentication succeeded.
			 */
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
				DEBUG_LOG.log(Level.INFO, composeTraceMessage(authnContext, "succeeded")); 
            }
    		setLoginSuccessAuditMessage( authnContext ); 
		} else if (methodAuthenticationState == AuthenticationState.FAILED) {
			/*
			 * Authentication failed. 
			 */
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
				DEBUG_LOG.log(Level.INFO, composeTraceMessage(authnContext, "failed")); 
            }
			setLoginFailureAuditMessage( authnContext, ReasonKey.AUTHN_METHOD_FAILED ); 
		} 
	}

	
    /**
     * 
     * This is an internal method that provides a text message containing the current 
     * policy or authentication method identifier. 
     * 
     * 
     * @param authnContext
     * @param outcome
     * @return String
     */
	private String composeTraceMessage( final AuthenticationContext authnContext, 
                                        final String outcome )
	{
		String message = null;
		// Direct requests are identified by method id and policy requests by policy GUID.
		if (authnContext.isDirectRequest()) {
			message = "Direct authentication via method " + authnContext.getDesiredAuthenticationMethodId() + " " + outcome + ".";
		} else {
			message = "Policy authentication to policy " + authnContext.getDesiredPolicyGuid() + " " + outcome + ".";
		}
		return message;
	}

}
