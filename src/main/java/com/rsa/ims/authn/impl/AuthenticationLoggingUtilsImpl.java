/*
 * Records authentication outcomes on an AuthenticationContext as audit details and, when INFO
 * tracing is on, as trace messages. The four-argument storeLogMessage reads the context's method
 * state: AUTHENTICATED leads to a success audit entry, FAILED leads to a failure entry, and any
 * other state records nothing. The shorter overloads pass null for the reason and auxiliary
 * message, and a null reason there falls back to the generic method success or failure key.
 * Failure auditing may first attach a policy to the context through the injected cache, so
 * setAuthenticationCache must be called before such failures are logged.
 */
package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationLoggingUtils;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

public class AuthenticationLoggingUtilsImpl implements
        AuthenticationLoggingUtils {
    protected static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(AuthenticationLoggingUtilsImpl.class);
  
    /**
     * Read only by the failure path to resolve policies by GUID; it stays null until
     * setAuthenticationCache is called.
     */
    private AuthenticationCache    authenticationCache;

    public final void setAuthenticationCache(
            AuthenticationCache authnCache) {
        this.authenticationCache = authnCache;
    }

    // Start auditing messages
    // ======================================================
    public void storeLoginSuccessAuditMessage(AuthenticationContext context) {
        // Passes a null reason straight through, unlike storeLogMessage, which substitutes
        // AUTHN_METHOD_SUCCESS for a null reason.
        storeLoginSuccessAuditMessage(context, null, null, null);
    }

    public void storeLoginFailureAuditMessage(AuthenticationContext context,
            ReasonKey reason) {
        storeLoginFailureAuditMessage(context, reason, null, null);
    }
    
    
    private void storeLoginSuccessAuditMessage(AuthenticationContext context, ReasonKey reasonKey, String auxMsgKey, String[] auxMsgArgs) {
        context.addAuditLogDetails(AuthnActionKey.AUTHN_LOGIN_EVENT, Result.SUCCESS, reasonKey, auxMsgKey, auxMsgArgs);
    }
    
    public void storeLoginFailureAuditMessage(AuthenticationContext context, ReasonKey reason, String auxMsgKey, String[] auxMsgArgs) {
        // Runs only when a policy GUID was requested and neither a regular nor an emergency policy
        // is attached yet, so the audit entry can carry the resolved policy.
        if (context.getDesiredPolicyGuid() != null && context.getAuthenticationPolicy() == null && context.getEmergencyAuthenticationPolicy()==null) {            
            try {
                // The regular policy lookup is tried first, and the emergency lookup is tried only
                // if this one throws.
                context.setAuthenticationPolicy(authenticationCache.locateAuthenticationPolicy(context.getDesiredPolicyGuid()));
            }catch(AuthenticationException ex) {
                try {
                    context.setEmergencyAuthenticationPolicy(authenticationCache.locateEmergencyAuthenticationPolicy(context.getDesiredPolicyGuid()));
                }catch (AuthenticationException e) {
                    // policy guid invalid, allow audit to occur        
                }                    
            }
        }
                            
        // The failure entry is added whether or not either policy lookup succeeded.
        context.addAuditLogDetails(AuthnActionKey.AUTHN_LOGIN_EVENT, Result.FAIL, reason, auxMsgKey, auxMsgArgs);
    }
    

    public void storeLogMessage(AuthenticationContext context) {
        storeLogMessage(context, null, null);
    }

   
    public void storeLogMessage(AuthenticationContext context, String auxMsgKey, String[] auxMsgArgs) {
        // A null reason here lets the four-argument overload choose the default key from the
        // method state.
        storeLogMessage(context, null, auxMsgKey, auxMsgArgs);
    }
    
    
    public void storeLogMessage(AuthenticationContext context, ReasonKey reasonKey, String auxMsgKey, String[] auxMsgArgs) {
        AuthenticationState methodState = context
                .getMethodAuthenticationState();

        // Only these two states produce output; any other state returns without tracing or
        // auditing.
        if (methodState == AuthenticationState.AUTHENTICATED) {
            if (TRACE_LOG.isEnabled(Level.INFO)) {
                TRACE_LOG.log(Level.INFO, composeTraceMessage(context,
                        "succeeded"));
            }
            // For example, storeLogMessage(context) on an authenticated method ends up recording
            // the AUTHN_METHOD_SUCCESS reason.
            if (reasonKey == null) {
                storeLoginSuccessAuditMessage(context,ReasonKey.AUTHN_METHOD_SUCCESS,auxMsgKey,auxMsgArgs);  
            }
            else {
                storeLoginSuccessAuditMessage(context,reasonKey,auxMsgKey,auxMsgArgs);
            }                                
        } else if (methodState == AuthenticationState.FAILED) {
            if (TRACE_LOG.isEnabled(Level.INFO)) {
                TRACE_LOG.log(Level.INFO, composeTraceMessage(context,
                        "failed"));
            }
            if (reasonKey == null) {
                storeLoginFailureAuditMessage(context, ReasonKey.AUTHN_METHOD_FAILED, auxMsgKey, auxMsgArgs);
            }
            else {
                storeLoginFailureAuditMessage(context, reasonKey, auxMsgKey, auxMsgArgs);
            }
        }
    }

    private String composeTraceMessage(AuthenticationContext request,
            String suffix) {
        String message;
        // For example, a direct request with suffix "failed" yields "Direct authentication via
        // method <id> failed.", while a policy request names the desired policy GUID instead.
        if (request.isDirectRequest()) {
            message = "Direct authentication via method "
                    + request.getDesiredAuthenticationMethodId() + " " + suffix
                    + ".";
        } else {
            message = "Policy authentication to policy "
                    + request.getDesiredPolicyGuid() + " " + suffix + ".";
        }
        return message;
    }
    // ======================================================
    // End auditing messages
}
