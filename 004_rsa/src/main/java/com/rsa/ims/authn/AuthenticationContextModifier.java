/*
 * Declares how an AuthenticationContext is updated in place as a login moves through method
 * outcomes and broker decisions. Each mutator returns void, so callers see the result only through
 * changes to the context they passed in. Overloads add the Message and the prompt or hidden
 * Parameter lists that the method hands back. One call returns a cloned context rather than
 * modifying one, and setAuthenticationCache injects the AuthenticationCache collaborator.
 */
package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.session.Session;

import java.util.Collection;
import java.util.List;

public interface AuthenticationContextModifier {
    /**
     * Constant identifier string for this component, equal to the interface's own name.
     */
    public static final String COMPONENT_ID = "AuthenticationContextModifier";

    public void modifyContextForMethodAuthenticated(final AuthenticationContext inputContext);

    public void modifyContextForMethodFailure(final AuthenticationContext inputContext);

    /**
     * Overload that also passes a Message and the prompt Parameters to return, where the
     * one-argument form above takes only the context.
     */
    public void modifyContextForMethodAuthenticated(final AuthenticationContext inputContext, final Message message,
                                                    final List<Parameter> responsePromptParameters);

    public void modifyContextForMethodFailure(final AuthenticationContext inputContext, final Message message,
                                              final List<Parameter> responsePromptParameters);

    /**
     * Carries everything about a method that is still in progress: a boxed Integer method state
     * (so null is possible), a message, the step name, and both prompt and hidden response lists.
     * These parallel the context's setMethodState, setMessage, setStep and response parameter
     * setters.
     */
    public void modifyContextForMethodInProgress(final AuthenticationContext inputContext, final Integer methodState,
                                                 final Message message, final String step,
                                                 final List<Parameter> responsePromptParameters,
                                                 final List<Parameter> responseHiddenParameters);

    public void modifyContextForBrokerAuthenticated(final AuthenticationContext inputContext);

    public void modifyContextForBrokerFailedGeneric(final AuthenticationContext inputContext);

    public void modifyContextForBrokerFailedFromMethod(final AuthenticationContext inputContext);

    /**
     * Receives the Authenticator whose method is still in progress even though a failure was seen.
     */
    public void modifyContextForBrokerMethodInProgressDespiteFailure(AuthenticationContext inputContext,
                                                                     Authenticator method);

    public void modifyContextForBrokerPrincipalMissingAuthenticators(final AuthenticationContext inputContext);

    public void modifyContextForBrokerPrincipalAccountLocked(final AuthenticationContext inputContext);

    public void modifyContextForBrokerPrincipalAccountUnlinked(final AuthenticationContext inputContext);

    public void modifyContextForBrokerFailedWithReason(AuthenticationContext inputContext,
                                                       final Message failureMessage);

    public void modifyContextForBrokerFirstPromptParameters(final AuthenticationContext inputContext,
                                                            final String startingMethodId);

    public void modifyContextForBrokerInterimSameMethod(AuthenticationContext inputContext,
                                                        Authenticator lastUsedMethod);

    /**
     * Takes the collection of recommended Authenticators; the overload below also takes a step
     * name.
     */
    public void modifyContextForBrokerInterimNewMethod(AuthenticationContext inputContext,
                                                       Collection<Authenticator> recommendedMethods);

    public void modifyContextForBrokerInterimNewMethod(AuthenticationContext inputContext,
                                                       Collection<Authenticator> recommendedMethods, String step);

    public void modifyContextForZombieMethodResponse(AuthenticationContext inputContext, Authenticator method);

    /**
     * Auto-registration needs the method, the Principal, the Session and the policy GUID together,
     * so all four must be available before this call.
     */
    public void modifyContextForBrokerAutoRegistration(AuthenticationContext context, Authenticator method,
                                                       Principal principal, Session session, GUID policyGuid);

    public void modifyContextForUserRegistrationAtPrimary(AuthenticationContext context, Principal principal,
                                                          Session session);

    public void modifyContextForBrokerIdentitySourceChoiceNeeded(AuthenticationContext context,
                                                                 Collection<IdentitySource> identitySources);

    public void modifyContextForBrokerCustomResolutionNeeded(AuthenticationContext context);

    public void modifyContextForBrokerPrincipalAccountDisabled(AuthenticationContext context);

    /*
     * Update the context regarding a session reattachment or session replacement
     */
    public void modifyContextForSessionResolutionResponse(AuthenticationContext inputContext,
                                                          AuthenticationState brokerState);

    /**
     * Unlike the void mutators, this yields an AuthenticationContext as its result.
     */
    public AuthenticationContext cloneAuthenticationContext(AuthenticationContext authenticationContext);

    /**
     * Supplies the AuthenticationCache, the only collaborator injected through this interface.
     */
    public void setAuthenticationCache(AuthenticationCache cache);
}
