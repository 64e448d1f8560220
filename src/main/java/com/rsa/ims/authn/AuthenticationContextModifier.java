/*
 * Declares operations that set an AuthenticationContext to reflect one outcome of a login step,
 * either a single authentication method's result or the broker's overall result. It also declares
 * cloning a context and supplying an AuthenticationCache. Every modifyContext operation takes the
 * context to change as an argument and returns nothing, so callers see the outcome only by reading
 * that context afterwards.
 */
package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;

public interface AuthenticationContextModifier {
	public static final String COMPONENT_ID = "AuthenticationContextModifier";
	
	// method results
	
	void modifyContextForMethodAuthenticated(AuthenticationContext authnCtx);
	
	void modifyContextForMethodFailure(AuthenticationContext authnCtx);
	
	/**
	 * These overloads of the two-argument method-result forms also carry a Message and a list of
	 * response prompt parameters, the same types the context accepts in setMessage and
	 * setResponsePromptParameters.
	 */
	void modifyContextForMethodAuthenticated(AuthenticationContext authnCtx,
		   Message message, List responsePromptParameters);
	
	void modifyContextForMethodFailure(AuthenticationContext authnCtx, Message message,
		   List responsePromptParameters);
	
	/**
	 * Takes the values the context can hold between calls of a multi-step method: the Integer
	 * method state, the message, the step name, and the response prompt and hidden parameter
	 * lists.
	 */
	void modifyContextForMethodInProgress(AuthenticationContext authnCtx, Integer methodState,
		Message message, String stepToExecute, List responsePromptParameters,
		List responseHiddenParameters);
	
	// broker results
	
	void modifyContextForBrokerAuthenticated(AuthenticationContext authnCtx, InetAddress netAddress);
	
	void modifyContextForBrokerFailedGeneric(AuthenticationContext authnCtx, InetAddress netAddress);
	
	void modifyContextForBrokerFailedFromMethod(AuthenticationContext authnCtx, InetAddress netAddress);
	
	void modifyContextForBrokerMethodInProgressDespiteFailure(AuthenticationContext authnCtx, 
	  Authenticator auth, InetAddress netAddress);
	
	void modifyContextForBrokerPrincipalMissingAuthenticators(AuthenticationContext authnCtx,
	  InetAddress netAddress);
	
	void modifyContextForBrokerPrincipalAccountLocked(AuthenticationContext authnCtx,
	  InetAddress netAddress);
	
	void modifyContextForBrokerFailedWithReason(AuthenticationContext authnCtx,
	  Message message, InetAddress netAddress);
	
	void modifyContextForBrokerFirstPromptParameters(AuthenticationContext authnCtx, String step,
	  InetAddress netAddress);
	
	void modifyContextForBrokerInterimSameMethod(AuthenticationContext authnCtx, Authenticator auth,
	  InetAddress netAddress);
	
	/**
	 * Takes a Collection of authenticators, where the same-method variant above takes a single
	 * Authenticator.
	 */
	void modifyContextForBrokerInterimNewMethod(AuthenticationContext authnCtx, Collection authenticators,
	  InetAddress netAddress);
	
	void modifyContextForZombieMethodResponse(AuthenticationContext authnCtx, InetAddress netAddress,
	  Authenticator zombie);
	
	/**
	 * The only operation here that also receives a new Principal, a Session and the GUID of a
	 * security domain.
	 */
	void modifyContextForBrokerAutoRegistration(AuthenticationContext authnCtx,
										Authenticator autoRegMethod, Principal newPrincipal,
										Session session, GUID desiredSdGuid, InetAddress netAddress);
	
	/**
	 * Indicate that the client needs user assistance because this is Multiple Identity Source
	 * and multiple Identity Sources were discovered to be usable.
	 */
	void modifyContextForBrokerIdentitySourceChoiceNeeded(AuthenticationContext authnCtx,
		  Collection usableIdentitySources, InetAddress netAddress);
	
	void modifyContextForBrokerCustomResolutionNeeded(AuthenticationContext authnCtx,
	  InetAddress netAddress);
	
	void modifyContextForBrokerPrincipalAccountDisabled(AuthenticationContext authnCtx,
	  InetAddress netAddress);
	
	void modifyContextForSessionResolutionResponse(AuthenticationContext authnCtx,
		  AuthenticationState desiredState, InetAddress netAddress);
	
	// clone
	AuthenticationContext cloneAuthenticationContext(AuthenticationContext authnCtx);
	
	/**
	 * Supplies the AuthenticationCache; nothing in this interface returns it.
	 */
	void setAuthenticationCache(AuthenticationCache authCache);
}
