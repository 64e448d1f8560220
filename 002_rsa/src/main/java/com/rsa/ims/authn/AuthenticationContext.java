package com.rsa.ims.authn;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.authn.impl.AuthenticationInfo;
import com.rsa.ims.authn.impl.AuthenticationSessionContext;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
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

/**
 * Serializable state carried through one login, logout or parameter lookup. Values put into
 * additionalContextData must be serializable too.
 */
public interface AuthenticationContext extends Serializable {
	/**
	 * Sets the broker state
	 * @param brokerState the broker state to set
	 */
	void setBrokerState(AuthenticationState brokerState);
	
	/**
	 * Gets the broker state
	 * @return the broker state
	 */
	AuthenticationState getBrokerState();
	
	/**
	 * Gets the authenticator that is currently implementing an authentication workflow
	 * @return the authenticator
	 */
	Authenticator getAuthenticator();
	/**
	 * Sets the authenticator that is currently implementing an authentication workflow
	 * @param authenticator the authenticator
	 */
	void setAuthenticator(Authenticator authenticator);
	
	/**
	 * Gets the authentication policy specifying required methods for the user's security domain.
	 * @return the authentication policy
	 */
	RuntimeAuthenticationPolicy getAuthenticationPolicy();
	/**
	 * Sets the authentication policy
	 */
	void setAuthenticationPolicy(RuntimeAuthenticationPolicy authenticationPolicy);
	
	/**
	 * Gets the session that is being worked on
	 * @return the session, or null if there is no session
	 */
	Session getSession();
	/**
	 * Sets the session to work on
	 * @param session the session, or null if there is no session
	 */
	void setSession(Session session);
	
	/**
	 * Gets a value indicating whether this is an emergency authentication.
	 * @return true if this is an emergency authentication, false otherwise
	 */
	boolean isEmergencyAuthentication();
	
	/**
	 * Sets a value indicating whether this is an emergency authentication.
	 * @param isEmergencyAuth true if this is an emergency authentication
	 */
	void setEmergencyAuthentication(boolean isEmergencyAuth);
	
	/**
	 * Gets a value indicating whether we need to clear failed authentication attempts for the current
	 * authenticator
	 * @return true if we need to clear failure count, false otherwise
	 */
	boolean mustClearFailures();
	
	/**
	 * Sets a value indicating whether we need to clear failed authentication attempts for the current
	 * authenticator
	 * @param mustClear true if we need to clear failure count, false otherwise
	 */
	void setMustClearFailures(boolean mustClear);
	
	/**
	 * Gets the principal, if there is one, that is associated with this context
	 * @return the principal, or null
	 */
	Principal getPrincipal();
	/**
	 * Sets the principal that is associated with this context, as resolved by the authn method
	 * @param principal the principal to set, or NULL to indicate that there is no principal associated
	 * with this context
	 */
	void setPrincipal(Principal principal);
	
	/**
	 * Gets the auth info component which provides the caller information that is double-checked
	 * to ensure that it's the same caller that originally initiated a particular component operation
	 */
	AuthenticationSessionContext getSessionCtx();
	
	/**
	 * Sets the auth info component
	 */
	void setSessionCtx(AuthenticationSessionContext sessionCtx);
	
	/**
	 * Adds a record for the audit log
	 */
	void addAuditLogDetails(AuthnActionKey authnOnlyActionKey, Result result, ReasonKey authnOnlyReasonKey, String categoryDescription, String[] details);
	
	/**
	 * Sets a value indicating whether the Authentication Broker should move on to another method instead
	 * of finishing.
	 */
	void setShouldContinue(boolean shouldCont);
	
	/**
	 * Gets a value indicating whether the Authentication Broker should move on to another method instead
	 * of finishing.
	 */
	boolean shouldContinue();
	
	/**
	 * Returns whether we are retrying another method after a method failure.
	 */
	boolean retryingMethodAfterFailure();
	
	/**
	 * Sets whether we are retrying another method after a method failure.
	 */
	void setRetryingMethodAfterFailure(boolean retryingAfterFailure);
	
	/**
	 * Returns the new authentication info.
	 */
	AuthenticationInfo getNewAuthInfo();
	
	/**
	 * Sets the new authentication info.
	 */
	void setNewAuthInfo(AuthenticationInfo newAuthInfo);
	
	/**
	 * Sets the JTA transaction context.
	 */
	void setTransactionContext(UserTransaction transactionContext);
	
	/**
	 * Gets the JTA transaction context.
	 */
	UserTransaction getTransactionContext();
	
	/**
	 * Gets a value indicating whether the login request is to bring a zombie session.
	 * @return true if the request is a zombie fall-down, false otherwise
	 */
	boolean isZombieSession();
	
	/**
	 * Sets a value indicating whether the login request is to bring a zombie session.
	 * @param zombie true if the request is a zombie fall-down, false otherwise
	 */
	void setZombieSession(boolean zombie);
	
	/**
	 * Gets the ID of the session being requested for authentication
	 * @return the session ID, or null if we're in a direct call
	 */
	String getSessionId();
	
	/**
	 * Sets the ID of the session being requested for authentication
	 * @param sessionId the session ID
	 */
	void setSessionId(String sessionId);
	
	/**
	 * Gets the ID of the authentication method desired by the caller.
	 * @return the ID of the desired authentication method
	 */
	String getDesiredAuthenticationMethodId();
	
	/**
	 * Sets the ID of the authentication method desired by the caller.
	 * @param methodId the ID of the desired authentication method
	 */
	void setDesiredAuthenticationMethodId(String methodId);
	
	/**
	 * Gets the GUID of the desired security policy
	 * @return the desired security policy GUID
	 */
	GUID getDesiredPolicyGuid();
	
	/**
	 * Sets the GUID of the desired security policy
	 * @param guid the desired security policy GUID
	 */
	void setDesiredPolicyGuid(GUID guid);
	
	/**
	 * Gets the GUID for the identity source that should be used.
	 */
	GUID getIdentitySourceGuid();
	
	/**
	 * Sets the GUID for the identity source that should be used.
	 */
	void setIdentitySourceGuid(GUID identitySourceGuid);
	
	/**
	 * Gets the IP address of the requesting agent.
	 */
	InetAddress getNetAddress();
	
	/**
	 * Sets the IP address of the requesting agent.
	 */
	void setNetAddress(InetAddress netAddress);
	
	/**
	 * Gets the authenticator state from the method's invocation result
	 * @return the internal method's state, which is persisted throughout a call to login
	 */
	Integer getMethodState();
	
	/**
	 * Sets the authenticator state from the method's invocation.
	 */
	void setMethodState(Integer methodState);
	
	/**
	 * Sets the principal ID reported by an authentication method
	 */
	void setPrincipalId(String principalId);
	
	/**
	 * Gets the principal ID reported by an authentication method
	 */
	String getPrincipalId();
	
	/**
	 * Sets the principal GUID reported by an authentication method
	 */
	void setPrincipalGuid(GUID principalGuid);
	
	/**
	 * Gets the principal GUID reported by an authentication method
	 */
	GUID getPrincipalGuid();
	
	/**
	 * Set the overall state of authentication for this entire method, not just the authenticator that is
	 * currently running!
	 */
	void setAuthenticationState(AuthenticationState overallState);
	
	/**
	 * Gets the overall state of authentication for this entire method, not just the authenticator that
	 * is currently running.
	 * @return overallState
	 */
	AuthenticationState getAuthenticationState();
	
	/**
	 * Get the overall state of authentication for this authentication method for
	 * this authentication context.
	 * @return overall state of authentication for this method.
	 */
	AuthenticationState getMethodAuthenticationState();
	
	/**
	 * Set the overall state of authentication for this authentication method for
	 * this authentication context.
	 * @param state The overall state of authentication for this method.
	 */
	void setMethodAuthenticationState(AuthenticationState state);
	
	/**
	 * Sets the step name from the method's invocation result
	 * @param stepName the name of the step to return
	 */
	void setStep(String stepName);
	
	/**
	 * Gets the step name from the method's invocation result
	 * @return the step name that should be returned from login
	 */
	String getStep();
	
	/**
	 * Sets the message from the method's invocation result
	 * @param message the reason the method failed, or some other message
	 */
	void setMessage(Message message);
	
	/**
	 * Gets the message from the method's invocation result
	 * @return the message, or null if there is no message
	 */
	Message getMessage();
	
	/**
	 * Gets the request prompt parameter list. May be null!
	 */
	Map<String, Parameter> getRequestPromptParameters();
	
	/**
	 * Sets the request prompt parameter list.
	 * @param requestPromptParams the parameter map, which may be null or empty
	 */
	void setRequestPromptParameters(Map<String, Parameter> requestPromptParams);

	/**
	 * Gets the request hidden parameter list. May be null!
	 */
	Map<String, Parameter> getRequestHiddenParameters();
	
	/**
	 * Sets the request hidden parameter list.
	 * @param requestHiddenParams the parameter map, which may be null or empty
	 */
	void setRequestHiddenParameters(Map<String, Parameter> requestHiddenParams);
	
	/**
	 * Gets the value of a request hidden parameter by name.
	 * @param name the name of the parameter whose value is to be returned
	 * @return the value of the specified parameter
	 */
	Object getRequestHiddenParameterValue(String name);
	
	/**
	 * Gets the value of a request prompt parameter by name.
	 * @param name the name of the parameter whose value is to be returned
	 * @return the value of the specified parameter
	 */
	Object getRequestPromptParameterValue(String name);
	
	/**
	 * Returns whether request prompt parameters exist.
	 */
	boolean hasRequestPromptParameters();
	
	/**
	 * Returns whether request hidden parameters exist.
	 */
	boolean hasRequestHiddenParameters();
	
	/**
	 * Returns the response prompt parameter list.
	 */
	List getResponsePromptParameters();
	
	/**
	 * Sets the response prompt parameter list.
	 */
	void setResponsePromptParameters(List responsePromptParams);
	
	/**
	 * Sets the response hidden parameter list.
	 */
	void setResponseHiddenParameters(List responseHiddenParams);
	
	/**
	 * Returns the response hidden parameter list.
	 */
	List getResponseHiddenParameters();
	
	/**
	 * Returns whether the login method is directly called on the Manager, as opposed to having
	 * a policy call made on it.
	 */
	boolean isDirectRequest();
	
	/**
	 * Returns whether the login method is being asked to fire a policy.
	 */
	public boolean isPolicyRequest();

	/**
	 * Set the session choice action for this request
	 */
	void setSessionChoiceAction(int action);
	
	/**
	 * Get the session choice action for this request
	 * @return The action to take on a successful authentication
	 */
	int getSessionChoiceAction();
	
	/**
	 * Gets whether this authentication request uses a transient session or not.
	 * 
	 * @return true if transient sessions are being used
	 */
	boolean isUsingTransientSession();
	
	/**
	 * Sets whether this authentication request uses a transient session or not.
	 * 
	 * @param usingTransientSession true if transient sessions are being used
	 */
	void setUsingTransientSession(boolean usingTransientSession);
	
	/**
	 * Sets context data that can be used by an authenticator that requires more than the
	 * information gathered in the context for a particular login.
	 * 
	 * @param key the key of the object to set
	 * @param value the context object, which must be serializable
	 */
	void setAdditionalContextData(Object key, Object value);
	
	/**
	 * Gets additional context data that an authenticator needs beyond the information in
	 * this context.
	 * 
	 * @param key the key of the object to get
	 * @return the object, or null if the key isn't found
	 */
	Object getAdditionalContextData(Object key);
	
	// user, agent, and policy details for auditing.
	public UserDetails getUserDetails();
	public void setUserDetails(UserDetails userDetails);
	
	/**
	 * Gets the authentication policy details.
	 * @return the authentication policy details
	 */
	public AuthnPolicyDetails getAuthnPolicyDetails();
	
	/**
	 * Sets the authentication policy details.
	 */
	public void setAuthnPolicyDetails(AuthnPolicyDetails authnPolicyDetails);
	
	/**
	 * Persists the auth context to the given audit log.
	 */
	public void persist(AuditLog session) throws AuditLogFailureException;

	/**
	 * Gets the agent details.
	 * @return the agent details
	 */
	public AgentDetails getAgentDetails();
	
	/**
	 * Sets the agent details.
	 */
	public void setAgentDetails(AgentDetails agentDetails);
	
	/**
	 * Gets a value indicating whether this is a credential validation request.
	 */
	public boolean isCredentialValidation();
	
	/**
	 * Sets a value indicating whether this is a credential validation request.
	 */
	public void setCredentialValidation(boolean credentialValidation);

	/**
	 * Gets the list of audit log records to get persisted. 
	 */
	public Collection<AuthnAuditLogDetails> getAuditLogDetails();

	/**
	 * Sets the list of audit log records to get persisted.
	 */
	public void setAuditLogDetails(Collection<AuthnAuditLogDetails> auditLogDetails);

	/**
	 * Indicates whether "unknown" should be logged to the system log file for the login id.
	 * @return boolean
	 */
	boolean shouldLogUnknownForLoginId();

	/**
	 * Sets the value indicating whether "unknown" should be logged to the system log file for the
	 * login id.
	 * @param shouldLogUnknownForLoginId boolean
	 */
	void setShouldLogUnknownForLoginId(boolean shouldLogUnknownForLoginId);

	/**
	 * Gets a value indicating whether this is the unknown/guest login id resolution case.
	 */
	public boolean isUnknownLoginIdResolutionCase();

	/**
	 * Sets a value indicating whether this is the unknown/guest login id resolution case.
	 */
	public void setUnknownLoginIdResolutionCase(boolean unknownResolutionCase);
}
