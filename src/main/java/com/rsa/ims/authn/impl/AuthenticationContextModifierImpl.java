package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextModifier;
import com.rsa.ims.authn.AuthenticationMethod;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.data.IdentitySourceChoiceParameter;
import com.rsa.ims.authn.data.IdentitySourceParameter;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.MethodChoiceParameter;
import com.rsa.ims.authn.data.MethodUnitParameter;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.authn.data.SessionActionParameter;
import com.rsa.ims.authn.data.SessionChoiceParameter;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Centralises every change made to an AuthenticationContext as an authentication moves between
 * states, so that callers never set context fields piecemeal. Apart from the clone method, each
 * method mutates the supplied context in place and returns nothing.
 */
public final class AuthenticationContextModifierImpl implements AuthenticationContextModifier {
    
    /**
     * Shared immutable failure message, used whenever a broker failure is reported without a
     * reason of its own, including when a caller passes a null message.
     */
    private static final Message MSG_GENERIC_FAILURE =
        new Message("AUTHN_FAILURE_GENERIC", null, 6);
    private static final Message MSG_CONCURRENT_SESSION_FAILURE =
        new Message("AUTHN_FAILURE_NO_CONCURRENT_SESSION", null, 6);
    
    /**
     * Set through setAuthenticationCache. Every path that resolves an AuthenticationMethod needs
     * it, so it must be set before any in-progress, choice, zombie or auto-registration method is
     * called, or those methods fail on a null cache.
     */
    private AuthenticationCache authenticationCache;
    
    /**
     * Default constructor.
     * 
     */
    public AuthenticationContextModifierImpl() {
        super();
    }
    
    
    /**
     * Modifies the <code>AuthenticationContext</code> for a method authentication success. The message
     * and step are cleared and both parameter lists are set to empty lists.
     * 
     * Modifies:
     * <ul>
     *  <li>The method authentication state.</li>
     *  <li>The method state.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     * </ul>
     * 
     * @param context The context object of the authentication in progress
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForMethodAuthenticated(final AuthenticationContext context) {
        context.setMethodAuthenticationState(AuthenticationState.AUTHENTICATED);

        context.setMethodState(null);
        context.setMessage(null);
        context.setStep(null);
        // The lists are cleared to empty lists here, not to null as in the overloads that take a
        // message, so callers of this form can iterate the parameters without a null check.
        context.setResponsePromptParameters(Collections.EMPTY_LIST);
        context.setResponseHiddenParameters(Collections.EMPTY_LIST);
    }
    
    
    /**
     * Modifies the <code>AuthenticationContext</code> for a method authentication failure. The message
     * and step are cleared and both parameter lists are set to empty lists.
     * 
     * Modifies:
     * <ul>
     *  <li>The method authentication state.</li>
     *  <li>The method state.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     * </ul>
     * 
     * @param context The context object of the authentication in progress
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForMethodFailure(AuthenticationContext context) {
        context.setMethodAuthenticationState(AuthenticationState.FAILED);

        context.setMethodState(null);
        context.setMessage(null);
        context.setStep(null);
        context.setResponsePromptParameters(Collections.EMPTY_LIST);
        context.setResponseHiddenParameters(Collections.EMPTY_LIST);
    }
    
    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for a method authentication success.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The method authentication state.</li>
     *  <li>The method state.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     * </ul>
     * 
     * @param  context         The context object of the authentication in progress
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     * @param  message         The message from an authentication method - may be <code>null</code>
     * @param  parameters      The hidden parameters from an authentication method
     */
    public void modifyContextForMethodAuthenticated(final AuthenticationContext context,
                                                    final Message message,
                                                    final List parameters) {

        // A null hidden list is normalised to an empty list, while prompt parameters are
        // deliberately left null. Callers therefore see different empty values for the two lists.
        final List hiddenParams = (parameters == null) ? Collections.EMPTY_LIST : parameters;
        final Integer state = null;
        final String step = null;
        final List promptParams = null;


        context.setMethodAuthenticationState(AuthenticationState.AUTHENTICATED);

        context.setMethodState(state);
        context.setMessage(message);
        context.setStep(step);
        context.setResponsePromptParameters(promptParams);
        context.setResponseHiddenParameters(hiddenParams);
    }

    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for a method authentication failure.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The method authentication state.</li>
     *  <li>The method state.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     * </ul>
     *  
     * @param  context         The context object of the authentication in progress
     * @param  message         The message from an authentication method - may be <code>null</code>
     * @param  parameters      The hidden parameters from an authentication method
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForMethodFailure(final AuthenticationContext context,
                                              final Message               message,
                                              final List                  parameters) {

        // Same normalisation as the success overload: hidden parameters are never null afterwards,
        // but prompt parameters always are.
        final List hiddenParams = (parameters == null) ? Collections.EMPTY_LIST : parameters;
        final Integer state = null;
        final String step = null;
        final List promptParams = null;


        context.setMethodAuthenticationState(AuthenticationState.FAILED);

        context.setMethodState(state);
        context.setMessage(message);
        context.setStep(step);
        context.setResponsePromptParameters(promptParams);
        context.setResponseHiddenParameters(hiddenParams);
    }

    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for a method authentication in progress.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The method authentication state.</li>
     *  <li>The method state.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     * </ul>
     *  
     * @param  context         The context object of the authentication in progress
     * @param  state           The state of the authentication method
     * @param  message         The message from the authentication method - may be <code>null</code>
     * @param  step            The step the authentication is in
     * @param  promptParams    The initial prompt parameters
     * @param  hiddenParams    The remaining hidden parameters
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForMethodInProgress(final AuthenticationContext context,
                                                 final Integer               state,
                                                 final Message               message,
                                                 final String                step,
                                                 final List                  promptParams,
                                                 final List                  hiddenParams) {
 
        // Values are stored exactly as given, with no defaulting, so null prompt or hidden lists
        // pass straight through to the context.
        context.setMethodAuthenticationState(AuthenticationState.IN_PROGRESS);

        context.setMethodState(state);
        context.setMessage(message);
        context.setStep(step);
        context.setResponsePromptParameters(promptParams);
        context.setResponseHiddenParameters(hiddenParams);
    }

    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for an authentication broker success.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The session ID.</li>
     *  <li>The identity source GUID.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param  context The context object of the authentication in progress
     * @param  address The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForBrokerAuthenticated(final AuthenticationContext context,
                                                    final InetAddress           address) {

        final AuthenticationState authState = AuthenticationState.AUTHENTICATED;
        final Session session = context.getSession();
        final Principal principal = context.getPrincipal();
        // The principal must already be set on the context; a null principal throws here, before
        // any field has been changed.
        final GUID source = principal.getIdentitySource();
        final GUID guid = principal.getGuid();

        context.setAuthenticationState(authState);
        context.setPrincipalGuid(guid);

        // Without a session the previous session ID is kept rather than cleared. Validity is not
        // checked on this path, unlike the getSessionIdIfValid paths.
        if (session != null) {
            context.setSessionId(session.getId());
        }

        context.setIdentitySourceGuid(source);

        // A null address keeps whatever net address the context already holds. The same rule
        // applies to every address parameter in this class.
        if (address != null) {
            context.setNetAddress(address);
        }
    }

    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for a generic authentication broker failure.
     * </p>
     * <p>
     * This is a simple "pass through" to {@link #modifyContextForBrokerFailedWithReason(AuthenticationContext, Message, InetAddress)}
     * using a generic authentication error message.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     * </ul>
     *
     * @param  context The context object of the authentication in progress
     * @param  address The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForBrokerFailedGeneric(final AuthenticationContext context,
                                                    final InetAddress           address) {

        modifyContextForBrokerFailedWithReason(context, MSG_GENERIC_FAILURE, address);
    }

    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for an authentication broker failure using the
     * message from the authenticator.
     * </p>
     * <p>
     * This is a simple "pass through" to {@link #modifyContextForBrokerFailedWithReason(AuthenticationContext, Message, InetAddress)}
     * using the message from the supplied context object.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param  context The context object of the authentication in progress
     * @param  address The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForBrokerFailedFromMethod(final AuthenticationContext context,
                                                       final InetAddress           address) {

        // The method's own message is passed on, and if it is null the failure falls back to the
        // generic message inside modifyContextForBrokerFailedWithReason.
        modifyContextForBrokerFailedWithReason(context, context.getMessage(), address);
    }
    
    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> such that it represents a failed authentication, but
     * still in progress because the client needs to respond to the authenticator that was last used.
     * </p>
     * <p>
     * This is similar to the case where we issue an InProgress followed by the client capitulating at the
     * next step.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The authentication state.</li>
     *  <li>The session ID.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The principal GUID.</li>
     *  <li>The identity source GUID.</li>
     *  <li>The step (only when there are no prompt parameters).</li>
     *  <li>The prompt parameters (only when there are none).</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param  context          The context object of the authentication in progress
     * @param  authenticator    The authenticator that was last used - should not be <code>null</code>
     * @param  address          The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForBrokerMethodInProgressDespiteFailure(final AuthenticationContext context,
                                                                     final Authenticator         authenticator,
                                                                     final InetAddress           address) {
        
        final List promptParams = context.getResponsePromptParameters();
        
        // With no outstanding prompts the method has nothing left to answer, so it restarts from
        // its initial step. Otherwise the existing prompts are kept so the client can answer them
        // again.
        if (promptParams == null || promptParams.size() == 0) {
            buildBrokerInterimSingleMethodFirstResponse(context, authenticator);
            // Must run after the first-response build, because it reads the principal from the
            // context to fill in the GUIDs.
            setCommonInProgressParameters(context, address);
            
        } else {
            modifyContextForBrokerInterimSameMethod(context, authenticator, address);
        }
    }

    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for an authentication broker failure with the modification
     * to the message being a generic string.
     * </p>
     * <p>
     * This is a simple "pass through" to {@link #modifyContextForBrokerFailedGeneric(AuthenticationContext, InetAddress)}.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param  context The context object of the authentication in progress
     * @param  address The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForBrokerPrincipalMissingAuthenticators(final AuthenticationContext context,
                                                                     final InetAddress           address) {

        modifyContextForBrokerFailedGeneric(context, address);
    }
    
    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for an authentication broker failure due to the principal
     * account being locked out. The modification is to the message.
     * </p>
     * <p>
     * This is a simple "pass through" to {@link #modifyContextForBrokerFailedWithReason(AuthenticationContext, Message, InetAddress)}
     * using the appropriate lock out message.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param  context The context object of the authentication in progress
     * @param  address The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForBrokerPrincipalAccountLocked(final AuthenticationContext context,
                                                             final InetAddress           address) {

        // A new message is built on each call rather than shared as a constant; all three locked,
        // disabled and generic messages use the same severity argument, 6.
        modifyContextForBrokerFailedWithReason(context, new Message("AUTHN_FAILURE_LOCKED", null, 6), address);
    }

    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for an authentication broker failure with the modification
     * to the message supplied as an argument.
     * </p>
     * <p>
     * If the message argument is <code>null</code> it will default to MSG_GENERIC_FAILURE. The 
     * session ID will be set if the existing session in the context is valid. The resulting authentication
     * state will be FAILED and the desired authentication method ID set to <code>null</code>. The prompt 
     * parameters and hidden parameters will be reset to <code>null</code>. The principal GUID will be reset to 
     * <code>null</code>. The step is set to <code>null</code> as well.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param  context The context object of the authentication in progress
     * @param  message The message to set in the context
     * @param  address The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForBrokerFailedWithReason(final AuthenticationContext context,
                                                       final Message               message,
                                                       final InetAddress           address) {


        final AuthenticationState authState = AuthenticationState.FAILED;
        // A session that is null or no longer valid clears the session ID to null, rather than
        // keeping the old value.
        final String sessionId = getSessionIdIfValid(context.getSession());
        final String step = null;
        final List promptParams = null;
        final List hiddenParams = null;
        final String desiredAuthMethodId = null;
        final GUID guid = null;
        // The failure message is never null afterwards, so clients always receive a failure
        // reason.
        final Message msg = (message == null) ? MSG_GENERIC_FAILURE : message;


        context.setSessionId(sessionId);
        context.setAuthenticationState(authState);
        context.setPrincipalGuid(guid);
        context.setStep(step);
        context.setResponsePromptParameters(promptParams);
        context.setResponseHiddenParameters(hiddenParams);
        context.setMessage(msg);
        context.setDesiredAuthenticationMethodId(desiredAuthMethodId);

        if (address != null) {
            context.setNetAddress(address);
        }
    }

    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for an authentication broker INITIAL state. The step is
     * set to AUTHENTICATIONSERVICE_PRINCIPALID to represent asking for the principal ID.
     * </p>
     * <p>
     * The session ID is set only if the current session is valid. The prompt parameters element in the context 
     * object is replaced with a list with a FieldParameter for principal ID. The authentication state will be 
     * INITIAL. The hidden parameters and the message are set to <code>null</code>. The principal GUID will be 
     * <code>null</code> as well.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param  context  The authentication context object
     * @param  methodId The desired authentication method ID, or <code>null</code>
     * @param  address  The network address from which the corresponding request originated, or <code>null</code>
     */
    public void modifyContextForBrokerFirstPromptParameters(final AuthenticationContext context,
                                                            final String methodId,
                                                            final InetAddress address) {
        
        final AuthenticationState authState = AuthenticationState.INITIAL;
        final String sessionId = getSessionIdIfValid(context.getSession());
        final String step = "AUTHENTICATIONSERVICE_PRINCIPALID";
        // Capacity 1 because exactly one principal ID field is added.
        final List promptParams = new ArrayList(1);
        final List hiddenParams = null;
        final Message msg = null;
        final GUID guid = null;
        
        
        final FieldParameter fp = new FieldParameter("AUTHENTICATIONSERVICE_PRINCIPALID");
        // The field must be editable so that the client can type in the principal ID.
        fp.setEditable(true);
        promptParams.add(fp);
        
        context.setSessionId(sessionId);
        context.setAuthenticationState(authState);
        context.setPrincipalGuid(guid);
        context.setStep(step);
        context.setResponsePromptParameters(promptParams);
        context.setResponseHiddenParameters(hiddenParams);
        context.setMessage(msg);
        // Unlike the other broker methods, the caller's method ID, which may be null, is recorded
        // so a preferred method survives into the next round.
        context.setDesiredAuthenticationMethodId(methodId);

        if (address != null) {
            context.setNetAddress(address);
        }
    }

    
    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for an authentication interim response when the principal
     * HAS authenticators, the interim state is IN_PROGRESS, AND the client needs to fill in more information. 
     * This case is a result of the user using other fillable parameters or module specific choice parameters
     * within the same method from a prior response.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The identity source GUID.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param  context       The context object of the authentication in progress
     * @param  authenticator The authenticator used - should not be <code>null</code>
     * @param  address       The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForBrokerInterimSameMethod(final AuthenticationContext context,
                                                        final Authenticator         authenticator,
                                                        final InetAddress           address) {

        context.setAuthenticationState(AuthenticationState.IN_PROGRESS);
        // The authenticator must not be null; getMethodName is called on it without a check.
        context.setDesiredAuthenticationMethodId(authenticator.getMethodName());
        setCommonInProgressParameters(context, address);
    }


    /**
     * <p>
     * Modifies the <code>AuthenticationContext</code> for an authentication interim response.
     * This case is where the interim state is IN_PROGRESS AND the client needs to fill in more information because
     * 
     * This case is a result of the user either:
     * <OL>
     * <LI>HAVING no authentication methods in a prior round trip AND principal id has now changed
     * <LI>using a module specific parameter (e.g. reauthenticate with RSA SecurID Authentication) within the same 
     * method AND having once had an authentication method in a prior round trip
     * </OL>
     *  
     * If the number of authenticators in the collection is one, a prompt for the single authentication
     * is returned, otherwise a prompt to select an authentication is returned.
     * </p>
     * <p>
     * Modifies:
     * </p>
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The identity source GUID.</li>
     *  <li>The desired authentication method (single authenticator only).</li>
     *  <li>The step.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param context 		The context object of the authentication in progress
     * @param authenticators	A collection of all the non-anonymous authenticators for a principal to present as choices to the client
     * 			There should not be any anonymous authenticators present in this collection 
     * 			There should not be any selection parameters present within the authenticators
     * @param address		The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
     public void modifyContextForBrokerInterimNewMethod(final AuthenticationContext context,
	        final Collection authenticators,
	        final InetAddress address) {
    	 
    	 // Exactly one authenticator skips the choice step and prompts for that method directly.
    	 // Zero or more than one produce a choice prompt, which for zero holds an empty option
    	 // array.
    	 if (authenticators.size() == 1) {
    		 buildBrokerInterimSingleMethodFirstResponse(context, 
    				 (Authenticator)(authenticators.iterator().next())); // only one auth method hence first response
         } else {
        	 buildBrokerInterimMethodChoiceResponse(context, authenticators); // choice needs to be provided
         }
    	 // Runs for both branches, and requires context.getPrincipal() to be non-null.
    	 setCommonInProgressParameters(context, address);
     }
     
     private void buildBrokerInterimMethodChoiceResponse(
    		 final AuthenticationContext context,
    		 final Collection authenticators) {
    	 
         // No desired method ID is set on this path, because the client has not yet picked one.
         context.setAuthenticationState(AuthenticationState.CHOICE_NEEDED);
         context.setStep("AUTHENTICATIONSERVICE_METHOD_CHOICE");
         context.setResponsePromptParameters(getChoiceParameter(authenticators, context));
     }
     
     private void buildBrokerInterimSingleMethodFirstResponse(
    		 final AuthenticationContext context,
    		 final Authenticator authenticator) {
    	 
    	 // Resolved first, so that an unknown component throws a SystemException before any
    	 // context field has changed.
    	 final AuthenticationMethod method = getMethodFromCache(authenticator);
    	 context.setAuthenticationState(AuthenticationState.IN_PROGRESS);
    	 context.setStep(method.getInitialStep());
    	 context.setDesiredAuthenticationMethodId(authenticator.getMethodName());
    	 // The prompt parameters are produced by the method itself, and it may read the context.
    	 // State, step and method ID are set before this call so the method sees the updated
    	 // values.
    	 context.setResponsePromptParameters(method.getPromptParameters(context));
     }
     
     private void setCommonInProgressParameters(final AuthenticationContext context,
    		 final InetAddress address) {
    	 // This always overwrites the session ID, clearing it when the session is invalid. The
    	 // principal GUID and identity source are copied from the principal held in the context.
    	 context.setSessionId(getSessionIdIfValid(context.getSession()));
         context.setPrincipalGuid(context.getPrincipal().getGuid());
         context.setIdentitySourceGuid(context.getPrincipal().getIdentitySource());
    	 if (address != null) {
             context.setNetAddress(address);
         }
     }
    
    /**
     * Modifies the <code>AuthenticationContext</code> for an authentication broker interim state when the
     * authentication method has terminated.
     * 
     * This way, the user can re-enter any fields within the same method.
     * 
     * Modifies:
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The step.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param context        The context object of the authentication in progress
     * @param address        The remote address this request originated from or <code>null</code>
     * @param  authenticator The authenticator used - should not be <code>null</code>
     * 
     */
    public void modifyContextForZombieMethodResponse(final AuthenticationContext context,
													 final InetAddress address,
													 final Authenticator authenticator) {
    	
        final AuthenticationState authState = AuthenticationState.IN_PROGRESS;
        final String sessionId = getSessionIdIfValid(context.getSession());
        final GUID guid = null;
        // Resolved before any mutation, so a failed lookup leaves the context untouched.
        final AuthenticationMethod method = getMethodFromCache(authenticator);

        context.setSessionId(sessionId);
        context.setAuthenticationState(authState);
        // The principal GUID and desired method ID are cleared, even though the same method is
        // shown again, so the client is not yet bound to the principal.
        context.setPrincipalGuid(guid);
        context.setStep(method.getInitialStep());
        context.setResponsePromptParameters(method.getPromptParameters(context));
        context.setResponseHiddenParameters(null);
        context.setMessage(null);
        context.setDesiredAuthenticationMethodId(null);

        if (address != null) {
            context.setNetAddress(address);
        }
    }

    
    private AuthenticationMethod getMethodFromCache(final Authenticator authenticator) {
        
        AuthenticationMethod method = null;
        
        try {
            // Any exception from the cache, including a null cache, is replaced by a
            // SystemException that names the component. The original cause is not attached, so its
            // stack trace is lost.
            method = authenticationCache.getAuthenticationMethod(authenticator.getComponentName());
        
        } catch (Exception e) {
            throw new SystemException("unknown AuthenticationMethod with component name: " + authenticator.getComponentName());
        }
        
        return method;
    }


    private List getChoiceParameter(final Collection authenticators, final AuthenticationContext context) {

        // Capacity 1 because only one MethodChoiceParameter is added; the options are carried
        // inside it.
        final List choiceList = new ArrayList(1);
        MethodChoiceParameter mcp = new MethodChoiceParameter();
        // One MethodUnitParameter for each authenticator, in iteration order. If i is not advanced
        // in the loop header, the entries overwrite index 0.
        MethodUnitParameter[] mups = new MethodUnitParameter[authenticators.size()];    
        int i = 0;
        
        for (Iterator it = authenticators.iterator(); it.hasNext(); i++) {
            Authenticator authenticator = (Authenticator) it.next();
            AuthenticationMethod method = getMethodFromCache(authenticator);
            List pps = method.getPromptParameters(context);
            
            MethodUnitParameter mup = new MethodUnitParameter();
            mup.setAuthenticationMethodId(authenticator.getMethodName());
            // Each option embeds that method's full prompt set, so the client can answer the
            // chosen method in a single round trip.
            mup.setParameters((Parameter[]) pps.toArray(new Parameter[pps.size()]));
            mups[i] = mup;
        }
        
        mcp.setParameters(mups);
        mcp.setPromptKey("AUTHENTICATIONSERVICE_AUTHENTICATION_METHOD");
        choiceList.add(mcp);
        return choiceList;
    }
    
    
    private List getSessionChoiceParameter() {
        
        final List choiceList = new ArrayList(1);
        SessionChoiceParameter scp = new SessionChoiceParameter();
        // Always exactly two options, continue at index 0 and cancel at index 1. The action codes
        // 2 and 1 must match what the session resolution step expects.
        SessionActionParameter[] saps = new SessionActionParameter[2];
        
        SessionActionParameter sap = new SessionActionParameter();
        sap.setAction(2);
        sap.setMessage(new Message("AUTHN_SESSION_CONTINUE", null, 7));
        saps[0] = sap;
        
        sap = new SessionActionParameter();
        sap.setAction(1);
        sap.setMessage(new Message("AUTHN_SESSION_CANCEL", null, 7));
        saps[1] = sap;
        
        scp.setParameters(saps);
        scp.setPromptKey("AUTHENTICATIONSERVICE_SESSION_CHOICE");
        choiceList.add(scp);
        return choiceList;
    }
    
    
    private List getIdentitySourceChoiceParameter(final Collection identitySources) {
        
        final List choiceList = new ArrayList(1);
        IdentitySourceChoiceParameter iscp = new IdentitySourceChoiceParameter();
        // The array is sized from the collection before iterating, so the collection must not
        // change during this call.
        IdentitySourceParameter[] isps = new IdentitySourceParameter[identitySources.size()];
        int i = 0;
        
        for (Iterator it = identitySources.iterator(); it.hasNext(); i++) {
            IdentitySource is = (IdentitySource) it.next();
            
            IdentitySourceParameter isp = new IdentitySourceParameter();
            // Every identity source needs a non-null GUID; getTypedGuid is called on it without a
            // check.
            isp.setIdentitySourceGuid(is.getGuid().getTypedGuid());
            isp.setIdentitySourceName(is.getName());
            isps[i] = isp;
        }
        
        iscp.setParameters(isps);
        iscp.setPromptKey("AUTHENTICATIONSERVICE_IDENTITY_SOURCE_CHOICE");
        choiceList.add(iscp);
        return choiceList;
    }
    

    /**
     * Modifies the <code>AuthenticationContext</code> for an authentication broker AUTO_REGISTRATION state.
     * The step is set to match the specified authentication method.
     * 
     * Modifies:
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     *  <li>The identity source GUID.</li>
     * </ul>
     * 
     * @param context  The context object of the authentication in progress
     * @param authenticator The authenticator used - should not be <code>null</code>
     * @param principal The principal whose GUID is set in the context
     * @param session   The current session
     * @param identitySourceGuid The identity source
     * @param address The network address from which the corresponding request originated, or <code>null</code>
     */
    public void modifyContextForBrokerAutoRegistration(final AuthenticationContext context,
													   final Authenticator authenticator,
													   final Principal principal,
													   final Session session,
													   final GUID identitySourceGuid,
													   final InetAddress address) {
    	
        final AuthenticationState authState = AuthenticationState.AUTO_REGISTRATION;
        // Uses the session argument, not context.getSession(), so the session ID can come from a
        // different session than the one held in the context.
        final String sessionId = getSessionIdIfValid(session);
        final GUID guid = principal.getGuid();
        // Resolved before any mutation, so an unknown component leaves the context unchanged.
        final AuthenticationMethod method = getMethodFromCache(authenticator);
        context.setSessionId(sessionId);
        context.setAuthenticationState(authState);
        context.setPrincipalGuid(guid);
        context.setStep(method.getInitialStep());
        context.setResponsePromptParameters(method.getPromptParameters(context));
        context.setResponseHiddenParameters(null);
        context.setMessage(null);
        context.setDesiredAuthenticationMethodId(authenticator.getMethodName());

        if (address != null) {
            context.setNetAddress(address);
        }
        // Set last and unconditionally, so a null argument clears the identity source GUID.
        context.setIdentitySourceGuid(identitySourceGuid);
    }
    
    
    /**
     * Modifies the <code>AuthenticationContext</code> for an authentication broker identity source
     * state with choice parameters
     * 
     * Modifies:
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The prompt parameters (identity source choice parameter).</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param context  The context object of the authentication in progress
     * @param identitySources A collection of identity sources which a user can choose between
     * @param address The network address from which the corresponding request originated, or <code>null</code>
     */
    public void modifyContextForBrokerIdentitySourceChoiceNeeded(final AuthenticationContext context,
													   			 final Collection identitySources,
													   			 final InetAddress address) {
    	
        final String sessionId = getSessionIdIfValid(context.getSession());
        final GUID guid = null;
        // Built before any context field is set; a null collection throws without changing the
        // context.
        final List promptParams = getIdentitySourceChoiceParameter(identitySources);
        context.setSessionId(sessionId);
        context.setAuthenticationState(AuthenticationState.IDENTITY_SOURCE_CHOICE_NEEDED);
        context.setPrincipalGuid(guid);
        context.setStep("AUTHENTICATIONSERVICE_STEP_IDENTITY_SOURCE_CHOICE");
        context.setResponsePromptParameters(promptParams);
        context.setResponseHiddenParameters(null);
        context.setMessage(null);
        context.setDesiredAuthenticationMethodId(null);

        if (address != null) {
            context.setNetAddress(address);
        }
    }

    
    /**
     * Modifies the <code>AuthenticationContext</code> for an authentication broker custom resolution
     * state
     * 
     * Modifies:
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The principal GUID.</li>
     *  <li>The step.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param context  The context object of the authentication in progress
     * @param address The network address from which the corresponding request originated, or <code>null</code>
     */
    public void modifyContextForBrokerCustomResolutionNeeded(final AuthenticationContext context,
													   		 final InetAddress address) {
    	
        // The authentication state, prompt parameters and desired method are left as they were;
        // only the listed fields change.
        final String sessionId = getSessionIdIfValid(context.getSession());
        final GUID guid = null;
        
        context.setSessionId(sessionId);
        context.setPrincipalGuid(guid);
        context.setStep("AUTHENTICATIONSERVICE_STEP_CUSTOM_RESOLUTION");
        context.setResponseHiddenParameters(null);
        context.setMessage(null);

        if (address != null) {
            context.setNetAddress(address);
        }
    }

    
    /**
     * Modifies the <code>AuthenticationContext</code> for an authentication broker failure due to the principal
     * account being disabled. The modification is to the message.
     * 
     * This is a simple "pass through" to {@link #modifyContextForBrokerFailedWithReason(AuthenticationContext, Message, InetAddress)}
     * using the appropriate disabled message.
     * 
     * Modifies:
     * <ul>
     *  <li>The session ID.</li>
     *  <li>The authentication state.</li>
     *  <li>The principal GUID.</li>
     *  <li>The prompt parameters.</li>
     *  <li>The hidden parameters.</li>
     *  <li>The message.</li>
     *  <li>The step.</li>
     *  <li>The desired authentication method.</li>
     *  <li>The net address.</li>
     * </ul>
     * 
     * @param context  The context object of the authentication in progress
     * @param address The remote address this request originated from or <code>null</code>
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public void modifyContextForBrokerPrincipalAccountDisabled(final AuthenticationContext context,
                                                               final InetAddress address) {

        modifyContextForBrokerFailedWithReason(context, new Message("AUTHN_FAILURE_DISABLED", null, 6), address);
    }

    
    private String getSessionIdIfValid(final Session session) {
        
        String sessionId = null;
        
        // An expired or invalidated session is treated the same as having no session at all.
        if (session != null && session.isValid()) {
            sessionId = session.getId();
        }

        return sessionId;
    }


    /**
     * Modifies the <code>AuthenticationContext</code> for a session resolution response. Any other state
     * than the two listed below leaves the context unchanged.
     * 
     * @param context The context object of the authentication in progress
     * @param state The state of the authentication, either FAILED as a result of a session 
     *              concurrency error or SESSION_CHOICE_NEEDED.
     * @param address The remote address this request originated from or <code>null</code>
     */
    public void modifyContextForSessionResolutionResponse(final AuthenticationContext context,
                                                          final AuthenticationState state, 
                                                          final InetAddress address) {

        final String sessionId = getSessionIdIfValid(context.getSession());
        // Read up front, but used only in the two handled branches, where it must not be null.
        final Authenticator authenticator = context.getAuthenticator();
        final GUID guid = null;
        final String step = null;
        final List promptParams = null; 


        // Any other state leaves the context entirely unchanged, including the net address. The
        // address parameter is never used by this method.
        if (state == AuthenticationState.FAILED) {

            context.setSessionId(sessionId);
            context.setAuthenticationState(state);
            context.setPrincipalGuid(guid);
            context.setStep(step);
            context.setResponsePromptParameters(promptParams);
            context.setResponseHiddenParameters(null);
            context.setMessage(MSG_CONCURRENT_SESSION_FAILURE);
            // The method ID is kept on failure, unlike the other broker failures, where it is
            // cleared.
            context.setDesiredAuthenticationMethodId(authenticator.getMethodName());
        }
        else if (state == AuthenticationState.SESSION_CHOICE_NEEDED) {

            // Requires a principal in the context; it throws before any field is set if the
            // principal is missing.
            final GUID principalGuid = context.getPrincipal().getGuid();
            final List choiceParams = getSessionChoiceParameter();


            context.setSessionId(sessionId);
            context.setAuthenticationState(state);
            context.setPrincipalGuid(principalGuid);
            context.setStep("AUTHENTICATIONSERVICE_STEP_SESSION_CHOICE");
            context.setResponsePromptParameters(choiceParams);
            context.setResponseHiddenParameters(null);
            context.setMessage(null);
            context.setDesiredAuthenticationMethodId(authenticator.getMethodName());
        }
    }


    /**
     * <p>
     * Shallow clones the supplied <code>AuthenticationContext</code> and returns the cloned object.
     * </p>
     * 
     * @param  context The context to clone
     * @return The cloned context
     * @throws NullPointerException If <code>context</code> is <code>null</code>
     */
    public AuthenticationContext cloneAuthenticationContext(final AuthenticationContext context) {


        // This is a shallow copy: the prompt and hidden lists, the messages and the GUIDs are
        // shared with the source, so changing a list through one context affects the other.
        // Session, authenticator and principal objects are not copied at all.
        final AuthenticationContext ctx = new AuthenticationContextImpl();

        ctx.setSessionId(context.getSessionId());
        ctx.setAuthenticationState(context.getAuthenticationState());
        ctx.setPrincipalGuid(context.getPrincipalGuid());
        ctx.setIdentitySourceGuid(context.getIdentitySourceGuid());
        ctx.setStep(context.getStep());
        ctx.setResponsePromptParameters(context.getResponsePromptParameters());
        ctx.setResponseHiddenParameters(context.getResponseHiddenParameters());
        ctx.setDesiredAuthenticationMethodId(context.getDesiredAuthenticationMethodId());
        ctx.setMessage(context.getMessage());
        ctx.setNetAddress(context.getNetAddress());
        
        return ctx;
    }
    
    
    /**
     * Sets the authentication cache.
     * 
     * @param authenticationCache The cache to set
     */
    public void setAuthenticationCache(final AuthenticationCache authenticationCache) {
    
        this.authenticationCache = authenticationCache;
    }
}
