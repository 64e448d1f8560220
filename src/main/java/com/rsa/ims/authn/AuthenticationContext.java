/*
 * Mutable, Serializable state for one authentication request, handed between the broker,
 * AuthenticationMethod.login and the AuthenticationContextModifier calls. It carries the request
 * inputs: session id, desired method or policy, identity source, address, agent, and prompt and
 * hidden parameters keyed by name. It also carries progress: three separate AuthenticationState
 * values, the step, method state, message and response parameter lists. Beyond that it holds the
 * resolved principal, session and policies, and the audit-log details gathered during the attempt.
 * Boolean flags steer the broker, such as whether to continue, whether to retry a method after
 * failure and whether to clear failures.
 */
package com.rsa.ims.authn;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.logging.auditsys.AgentDetails;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.AuthnPolicyDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.UserDetails;
import com.rsa.ims.session.Session;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

public interface AuthenticationContext extends Serializable {
    /**
     * Broker state is kept apart from getAuthenticationState and getMethodAuthenticationState even
     * though all three share the AuthenticationState type, so each must be read and set through
     * its own pair.
     */
    public void setBrokerState(final AuthenticationState brokerState);

    public AuthenticationState getBrokerState();

    public Authenticator getAuthenticator();

    public void setAuthenticator(final Authenticator authenticator);

    public RuntimeAuthenticationPolicy getAuthenticationPolicy();

    public void setAuthenticationPolicy(final RuntimeAuthenticationPolicy authenticationPolicy);

    public Session getSession();

    public void setSession(final Session session);

    /**
     * Deprecated flag; the request-level query isEmergencyAuthenticationRequest further down has
     * no setter in this interface.
     */
    @Deprecated
    public boolean isEmergencyAuthentication();

    @Deprecated
    public void setEmergencyAuthentication(final boolean isEmergencyAuthentication);

    public boolean mustClearFailures();

    public void setMustClearFailures(final boolean clearFailures);

    public Principal getPrincipal();

    public void setPrincipal(final Principal principal);

    public AuthenticationSessionContext getSessionCtx();

    public void setSessionCtx(AuthenticationSessionContext sessionCtx);

    /**
     * Takes the parts of one audit entry: the action, the result, a failure ReasonKey, and a
     * catalog string with its arguments. Compare getAuditLogDetails, which exposes a collection of
     * AuthnAuditLogDetails.
     */
    public void addAuditLogDetails(AuthnActionKey action, Result result, ReasonKey failureReason, String catalogString,
                                   String[] catalogArgs);

    public void setShouldContinue(boolean shouldContinue);

    public boolean shouldContinue();

    public boolean retryingMethodAfterFailure();

    public void setRetryingMethodAfterFailure(boolean retryingAfterFailure);

    public AuthenticationInfo getNewAuthInfo();

    public void setNewAuthInfo(AuthenticationInfo authInfo);

    /**
     * Holds a javax.transaction UserTransaction for the work done during this request.
     */
    public void setTransactionContext(UserTransaction txContext);

    public UserTransaction getTransactionContext();

    public boolean isZombieSession();

    public void setZombieSession(boolean zombieSession);

    // Data setters and getters
    public String getSessionId();

    public void setSessionId(String sessionId);

    public String getDesiredAuthenticationMethodId();

    public void setDesiredAuthenticationMethodId(String desiredAuthenticationMethodId);

    public GUID getDesiredPolicyGuid();

    public void setDesiredPolicyGuid(GUID desiredPolicyGuid);

    public GUID getIdentitySourceGuid();

    public void setIdentitySourceGuid(GUID identitySourceGuid);

    public InetAddress getNetAddress();

    public void setNetAddress(InetAddress netAddress);

    public String getAgentId();

    public void setAgentId(String agentId);

    /**
     * Method state is a boxed Integer, so null is a possible value distinct from zero;
     * AuthenticationMethodResponse uses the same type.
     */
    public Integer getMethodState();

    public void setMethodState(final Integer methodState);

    /**
     * The principal appears three ways, each with its own setter: a String login id, a GUID and
     * the resolved Principal object.
     */
    public void setPrincipalId(String userId);

    public String getPrincipalId();

    public void setPrincipalGuid(GUID guid);

    public GUID getPrincipalGuid();

    public void setAuthenticationState(AuthenticationState state);

    public AuthenticationState getAuthenticationState();

    public AuthenticationState getMethodAuthenticationState();

    public void setMethodAuthenticationState(AuthenticationState methodState);

    public void setStep(String step);

    public String getStep();

    public void setMessage(Message message);

    public Message getMessage();

    /**
     * Request parameters arrive as maps keyed by name, while response parameters are ordered
     * lists; the value getters below take that map key and return an untyped Object.
     */
    public void setRequestPromptParameters(Map<String, Parameter> requestPromptParameters);

    public Map<String, Parameter> getRequestPromptParameters();

    public void setRequestHiddenParameters(Map<String, Parameter> requestHiddenParameters);

    public Map<String, Parameter> getRequestHiddenParameters();

    public Object getRequestHiddenParameterValue(String key);

    public Object getRequestPromptParameterValue(String key);

    public boolean hasRequestPromptParameters();

    public boolean hasRequestHiddenParameters();

    public List<Parameter> getResponsePromptParameters();

    public void setResponsePromptParameters(List<Parameter> responsePromptParameters);

    public void setResponseHiddenParameters(List<Parameter> responseHiddenParameters);

    public List<Parameter> getResponseHiddenParameters();

    /**
     * This interface has no setter for this flag or for the graded and emergency request flags.
     * They correspond to the directRequest, gradedRequest and emergencyRequest arguments of
     * AuthenticationContextFactory.getLoginContext.
     */
    public boolean isDirectRequest();

    /**
     * True when the request was issued on behalf of a policy, that is when a policy guid is set.
     */
    public boolean isPolicyRequest();

    public boolean isGradedAuthenticationRequest();

    public boolean isEmergencyAuthenticationRequest();

    public void setSessionChoiceAction(int sessionChoiceAction);

    public int getSessionChoiceAction();

    public boolean isUsingTransientSession();

    public void setUsingTransientSession(boolean usingTransientSession);

    /**
     * Keys and values are plain Objects, so callers must agree on the keys and cast whatever
     * getAdditionalContextData returns.
     */
    public void setAdditionalContextData(Object key, Object value);
    
    public Object getAdditionalContextData(Object key);

    /**
     * @param log the audit log to persist
     */
    public void persist(AuditLog log) throws AuditLogFailureException;

    public UserDetails getUserDetails();
    
    public AuthnPolicyDetails getAuthnPolicyDetails();

    public AgentDetails getAgentDetails();

    public void setAgentDetails(AgentDetails agentDetails);

    /**
     * Builds policy details from a given AuthnAuditLogDetails entry, unlike getAuthnPolicyDetails,
     * which takes no argument.
     */
    public AuthnPolicyDetails buildAuthnPolicyDetails(AuthnAuditLogDetails currentDetails);

    public UserDetails buildUserDetails();

    public boolean isCredentialValidation();

    public void setCredentialValidation(boolean credentialValidation);

    public Collection<AuthnAuditLogDetails> getAuditLogDetails();

    /**
     * @param auditLogDetails the auditLogDetails to set
     */
    public void setAuditLogDetails(Collection<AuthnAuditLogDetails> auditLogDetails);

    public boolean shouldLogUnknownForLoginId();

    public void setShouldLogUnknownForLoginId(boolean shouldLogUnknownForLoginId);

    public boolean isUnknownLoginIdResolutionCase();

    public void setUnknownLoginIdResolutionCase(boolean isUnknownLoginIdResolutionCase);

    public void setAuthenticateUnregisteredPrincipal(boolean authenticateUnregisteredPrincipal);
    
    public boolean isAuthenticateUnregisteredPrincipal();
    
    /**
     * The emergency policy is held separately from the regular RuntimeAuthenticationPolicy set
     * through setAuthenticationPolicy.
     */
    public RuntimeEmergencyAuthenticationPolicy getEmergencyAuthenticationPolicy();

    public void setEmergencyAuthenticationPolicy(RuntimeEmergencyAuthenticationPolicy emergencyAuthenticationPolicy);

    public void setShouldRegisterPrincipalAfterSuccesfulInitialAuthN(boolean shouldRegisterPrincipalAfterSuccesfulInitialAuthN);

    public boolean shouldRegisterPrincipalAfterSuccesfulInitialAuthN();
}
