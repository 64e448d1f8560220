/*
 * Holds the changing state of one authentication request as it passes between components: who is
 * authenticating, which method or policy was requested, the request and response parameters, the
 * links to the session, and flags that steer the flow. Identity and request values live in a
 * private enum-keyed map that is reached through typed getters and setters. Other state lives in
 * plain fields, and callers may store their own values in a second map with free keys. Audit
 * entries are queued with addAuditLogDetails and written later by persist. persist builds user and
 * policy details from the principal, authenticator and policy present at that moment, so those
 * should be set before it is called. Equality, hashing and toString cover most of this state.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.authn.AuthenticationSessionContext;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.AuthnAuditLogDetails;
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
import com.rsa.ims.logging.auditsys.simple.SimpleAuthnPolicyDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The minimal constructor leaves both maps null. Every map-backed getter then returns null, and
 * the first setter creates the map it writes to.
 */
public class AuthenticationContextImpl implements AuthenticationContext {

    /**
     * This text is written in place of the login id in audit user details when no principal was
     * resolved and shouldLogUnknownForLoginId is true. It is used by both persist and
     * buildUserDetails.
     */
    private static final String UNKNOWN_USER = "<unknown user>";
    static final long serialVersionUID = 2473628277124753637L;

    /**
     * These are the keys of contextData. Each typed getter casts the value its matching setter
     * stored, so a key must always hold one value type.
     */
    private enum ContextDataKeys {
        SESSION_ID,
        USE_TRANSIENT_SESSION,
        EMERGENCY_AUTHENTICATION,
        PRINCIPAL_ID,
        COMPONENT_ID,
        CREDENTIAL_VALIDATION,
        POLICY_GUID,
        IDENTITY_SOURCE_GUID,
        NET_ADDRESS,
        METHOD_STATE,
        AUTHENTICATION_SATE,
        PRINCIPAL_GUID,
        STEP,
        MESSAGE
    }

    private Authenticator authenticator;

    private RuntimeAuthenticationPolicy authenticationPolicy;

    private Session session;

    private boolean mustClearFailures = false;

    /**
     * This field backs retryingMethodAfterFailure and setRetryingMethodAfterFailure, whose names
     * differ from the field's.
     */
    private boolean doRetry = false;

    private Principal principal = null;

    /**
     * The broker state is kept apart from the state stored in contextData under
     * AUTHENTICATION_SATE and from methodAuthenticationState. The three are set and read
     * independently.
     */
    private AuthenticationState brokerState = null;

    private AuthenticationSessionContext sessionCtx;

    /**
     * It starts true, so processing continues unless a caller calls setShouldContinue(false).
     */
    private boolean shouldContinue = true;

    private AuthenticationInfo newAuthInfo = null;

    /**
     * The response side is a raw List, while the request side is a Map keyed by name. The
     * constructor and the setter keep the reference they are given.
     */
    private List responsePromptParameters = null;

    private List responseHiddenParameters = null;

    private UserTransaction transactionContext = null;

    private boolean zombieSession = false;

    /**
     * This map stores values of mixed types keyed by ContextDataKeys. setContextData creates it on
     * first write, and getContextData returns null while it is absent.
     */
    private Map<ContextDataKeys, Object> contextData = null;

    /**
     * Parameters are looked up by name in getRequestPromptParameterValue. The map may be null,
     * which hasRequestPromptParameters treats like an empty map.
     */
    private Map<String, Parameter> requestPromptParameters = null;

    private Map<String, Parameter> requestHiddenParameters = null;

    private AuthenticationState methodAuthenticationState = null;

    /**
     * This is a plain int, so it reads 0 until setSessionChoiceAction is called.
     */
    private int sessionChoiceAction;

    /**
     * isUsingTransientSession reads this field. The USE_TRANSIENT_SESSION entry that the full
     * constructor puts in contextData is a separate copy.
     */
    private boolean usingTransientSession;

    private boolean emergencyAuthentication;

    /**
     * Holds extra values with caller-chosen keys. It is a HashMap, so a null key is accepted, and
     * it is created lazily like contextData.
     */
    private Map<Object, Object> additionalContextData;

    // Attributes for auditing
    private UserDetails userDetails;

    /**
     * Unlike userDetails and authnPolicyDetails, persist passes this field as set and never
     * rebuilds it. If nothing set it, null is logged.
     */
    private AgentDetails agentDetails;

    /**
     * persist overwrites this field whenever audit entries are queued.
     */
    private AuthnPolicyDetails authnPolicyDetails;

    private boolean credentialValidation;

    /**
     * Queue of audit entries waiting to be written. It stays null until the first
     * addAuditLogDetails or setAuditLogDetails call, and persist writes nothing while it is null.
     */
    private Collection<AuthnAuditLogDetails> auditLogDetails;

    private boolean shouldLogUnknownForLoginId;

    private boolean unknownLoginIdResolutionCase;

    private String agentId;

    private boolean authenticateUnregisteredPrincipal;

    private RuntimeEmergencyAuthenticationPolicy emergencyAuthenticationPolicy;

    private boolean shouldRegisterPrincipalAfterSuccesfulInitialAuthN;

    /**
     * Minimal constructor.
     */
    public AuthenticationContextImpl() { /* Empty */ }

    /**
     * Constructor for a new user session start.
     *
     * @param sessionId
     *            the sessionId
     * @param useTransientSession
     *            indicates if the session is transient
     * @param emergencyAuthentication
     *            indicates if this is an emergency emergencyAuthentication
     * @param policyGuid
     *            the policy GUID for the policy invoked
     * @param principalId
     *            the ID of the user trusted principal
     * @param componentId
     *            the authenticator component id
     * @param credentialValidation
     *            indicates if this is a credential validation
     * @param requestPromptParameters
     *            the list of prompt response parameters from request
     * @param requestHiddenParameters
     *            the list of hidden response parameters from request
     */
    public AuthenticationContextImpl(String sessionId, boolean useTransientSession, boolean emergencyAuthentication, GUID policyGuid,
            String principalId, String componentId, boolean credentialValidation,
            Map<String, Parameter> requestPromptParameters, Map<String, Parameter> requestHiddenParameters) {
        // Both maps are created up front. The puts below and the setter calls after them write the
        // same map keys with the same values.
        initContextData();
        initAdditionalContextData();

        contextData.put(ContextDataKeys.SESSION_ID, sessionId);
        // These three Boolean entries go only into contextData. The matching is-methods read the
        // fields that the setters below fill, while the map copies take part in equals and
        // hashCode through contextData.
        contextData.put(ContextDataKeys.USE_TRANSIENT_SESSION, useTransientSession);
        contextData.put(ContextDataKeys.EMERGENCY_AUTHENTICATION, emergencyAuthentication);
        contextData.put(ContextDataKeys.POLICY_GUID, policyGuid);
        contextData.put(ContextDataKeys.PRINCIPAL_ID, principalId);
        contextData.put(ContextDataKeys.COMPONENT_ID, componentId);
        contextData.put(ContextDataKeys.CREDENTIAL_VALIDATION, credentialValidation);

        // The map-backed setters rewrite the keys put above with equal values.
        // setUsingTransientSession, setEmergencyAuthentication and setCredentialValidation fill
        // their own fields.
        setSessionId(sessionId);
        setUsingTransientSession(useTransientSession);
        setEmergencyAuthentication(emergencyAuthentication);
        setDesiredPolicyGuid(policyGuid);
        setPrincipalId(principalId);
        setDesiredAuthenticationMethodId(componentId);
        setCredentialValidation(credentialValidation);

        // The request maps are kept by reference, so later changes the caller makes to them show
        // through the parameter getters.
        this.requestPromptParameters = requestPromptParameters;
        this.requestHiddenParameters = requestHiddenParameters;
    }

    /**
     * Constructor.
     *
     * @param sessionId
     *            the sessionId
     * @param authenticationState
     *            the authentication state from the request
     * @param principalGuid
     *            the GUID of the user trusted principal
     * @param principalId
     *            the ID of the user trusted principal
     * @param responsePromptParameters
     *            the list of prompt response parameters from request
     * @param responseHiddenParameters
     *            the list of hidden response parameters from request
     * @param message
     *            incoming message
     * @param componentId
     *            authenticator's component id
     */
    public AuthenticationContextImpl(String sessionId, AuthenticationState authenticationState, GUID principalGuid, String principalId,
            List responsePromptParameters, List responseHiddenParameters, Message message,
            String componentId) {
        // This path leaves both request parameter maps null. Until their setters are called,
        // hasRequestPromptParameters and hasRequestHiddenParameters return false and the value
        // lookups return null.
        initContextData();
        initAdditionalContextData();

        // Policy GUID and the flags are not set here. As a result isPolicyRequest is
        // false and isDirectRequest is true unless setDesiredPolicyGuid is called later.
        contextData.put(ContextDataKeys.SESSION_ID, sessionId);
        // AUTHENTICATION_SATE, PRINCIPAL_GUID and COMPONENT_ID are put directly and then written
        // again by the setters below. PRINCIPAL_ID and MESSAGE are stored only through their
        // setters.
        contextData.put(ContextDataKeys.AUTHENTICATION_SATE, authenticationState);
        contextData.put(ContextDataKeys.PRINCIPAL_GUID, principalGuid);
        contextData.put(ContextDataKeys.COMPONENT_ID, componentId);

        setSessionId(sessionId);
        setAuthenticationState(authenticationState);
        setPrincipalGuid(principalGuid);
        setPrincipalId(principalId);
        setDesiredAuthenticationMethodId(componentId);
        setMessage(message);

        // The response lists are kept as given, and the message is stored in contextData.
        this.responsePromptParameters = responsePromptParameters;
        this.responseHiddenParameters = responseHiddenParameters;
    }

    /**
     * When this is true and no principal is set, audit user details carry UNKNOWN_USER instead of
     * the principal id.
     */
    public boolean shouldLogUnknownForLoginId() {
        return shouldLogUnknownForLoginId;
    }

    public void setShouldLogUnknownForLoginId(boolean shouldLogUnknownForLoginId) {
        this.shouldLogUnknownForLoginId = shouldLogUnknownForLoginId;
    }

    /**
     * @param brokerState Sets the broker state.
     */
    public void setBrokerState(AuthenticationState brokerState) {
        this.brokerState = brokerState;
    }

    /**
     * Returns the broker state.
     * @return the broker state.
     */
    public AuthenticationState getBrokerState() { return brokerState; }

    /**
     * @return the authenticator.
     */
    public Authenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * @param authenticator
     *            the authenticator to set
     */
    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    /**
     * Return the authentication policy that is being run.
     *
     * @return the authenticationPolicy
     */
    public final RuntimeAuthenticationPolicy getAuthenticationPolicy() {
        return this.authenticationPolicy;
    }

    /**
     * @param authenticationPolicy
     *            the authenticationPolicy to set
     */
    public final void setAuthenticationPolicy(RuntimeAuthenticationPolicy authenticationPolicy) {
        this.authenticationPolicy = authenticationPolicy;
    }

    /**
     * @return the session
     */
    public Session getSession() {
        return session;
    }

    /**
     * @param emergencyAuthentication
     *            the emergencyAuthentication to set
     */
    public void setEmergencyAuthentication(boolean emergencyAuthentication) {
        this.emergencyAuthentication = emergencyAuthentication;
    }

    /**
     * @return the emergencyAuthentication
     */
    public boolean isEmergencyAuthentication() {
        return emergencyAuthentication;
    }

    /**
     * @return the credentialValidation
     */
    public boolean isCredentialValidation() {
        return credentialValidation;
    }

    /**
     * @param credentialValidation
     *      the credentialValidation to set
     */
    public void setCredentialValidation(boolean credentialValidation) {
        this.credentialValidation = credentialValidation;
    }

    /**
     * @param session
     *            the session to set
     */
    public void setSession(Session session) {
        this.session = session;
        // The session id is copied into contextData so that getSessionId follows the session, and
        // a null session sets the id to null. setSessionId alone leaves the session field
        // untouched, so getSession and getSessionId can disagree.
        setContextData(ContextDataKeys.SESSION_ID, this.session != null ? this.session.getId() : null);
    }

    /**
     * @return the mustClearFailures
     */
    public boolean mustClearFailures() {
        return mustClearFailures;
    }

    /**
     * @param mustClearFailures
     *            the mustClearFailures to set
     */
    public void setMustClearFailures(boolean mustClearFailures) {
        this.mustClearFailures = mustClearFailures;
    }

    /**
     * @return the principal
     */
    public Principal getPrincipal() {
        return principal;
    }

    /**
     * @param principal
     *            the principal to set
     */
    public void setPrincipal(Principal principal) {
        this.principal = principal;
    }

    /**
     * @return the sessionCtx
     */
    public AuthenticationSessionContext getSessionCtx() {
        return sessionCtx;
    }

    /**
     * @param sessionCtx
     *            the sessionCtx to set
     */
    public void setSessionCtx(AuthenticationSessionContext sessionCtx) {
        this.sessionCtx = sessionCtx;
    }

    /**
     * Appends one audit entry to the queue and creates an ArrayList on first use, so entries keep
     * their call order. Nothing is logged until persist. The key and the argument array are stored
     * as given and may be null.
     */
    public void addAuditLogDetails(AuthnActionKey action, Result result, ReasonKey reason, String auxiliaryMessageKey, String[] auxiliaryMessageArgs) {
        if (auditLogDetails == null) {
            auditLogDetails = new ArrayList<AuthnAuditLogDetails>();
        }
        AuthnAuditLogDetails details = new AuthnAuditLogDetailsImpl();
        details.setAction(action);
        details.setReason(reason);
        details.setResult(result);
        details.setAuxiliaryMessageKey(auxiliaryMessageKey);
        details.setAuxiliaryMessageArgs(auxiliaryMessageArgs);
        auditLogDetails.add(details);
    }


    /**
     * @return Whether processing can continue
     */
    public boolean shouldContinue() {
        return shouldContinue;
    }

    public void setShouldContinue(boolean shouldContinue) {
        this.shouldContinue = shouldContinue;
    }

    /**
     * @return the doRetry
     */
    public boolean retryingMethodAfterFailure() {
        // Returns the doRetry flag. It is false unless setRetryingMethodAfterFailure(true) was
        // called.
        return doRetry;
    }

    /**
     * @param doRetry
     *            the doRetry to set
     */
    public void setRetryingMethodAfterFailure(boolean doRetry) {
        this.doRetry = doRetry;
    }

    /**
     * @return the newAuthInfo
     */
    public AuthenticationInfo getNewAuthInfo() {
        return newAuthInfo;
    }

    /**
     * @param newAuthInfo
     *            the newAuthInfo to set
     */
    public void setNewAuthInfo(AuthenticationInfo newAuthInfo) {
        this.newAuthInfo = newAuthInfo;
    }

    /**
     * Get the response prompt parameters.
     *
     * @return response prompt parameters
     */
    public List getResponsePromptParameters() {
        return responsePromptParameters;
    }

    /**
     * Set the response prompt parameters.
     *
     * @param responsePromptParameters response prompt parameters
     */
    public void setResponsePromptParameters(List responsePromptParameters) {
        this.responsePromptParameters = responsePromptParameters;
    }

    public void setTransactionContext(UserTransaction transactionContext) {
        this.transactionContext = transactionContext;
    }

    public UserTransaction getTransactionContext() {
        return this.transactionContext;
    }

    /**
     * @return the zombieSession
     */
    public boolean isZombieSession() {
        return zombieSession;
    }

    /**
     * @param zombieSession
     *            The zombieSession to set.
     */
    public void setZombieSession(boolean zombieSession) {
        this.zombieSession = zombieSession;
    }

    /**
     * Returns the session id.
     * @return session id
     */
    public String getSessionId() {
        // Returns null when no id was stored, when the map is still absent, or after
        // setSession(null).
        return (String) getContextData(ContextDataKeys.SESSION_ID);
    }

    public void setSessionId(String sessionId) {
        this.setContextData(ContextDataKeys.SESSION_ID, sessionId);
    }

    /**
     * EnumMap rejects null keys but accepts null values, which is how setSession(null) and the
     * setters can clear an entry.
     */
    private void initContextData() {
        this.contextData = new EnumMap<ContextDataKeys, Object>(ContextDataKeys.class);
    }

    private void initAdditionalContextData() {
        this.additionalContextData = new HashMap<Object, Object>();
    }

    /**
     * Creating the map lazily lets every setter work after the minimal constructor.
     */
    private void setContextData(ContextDataKeys key, Object value) {
        if (null == contextData) {
            initContextData();
        }
        contextData.put(key, value);
    }

    /**
     * Returns null when the map is absent, when the key has no entry and when the stored value is
     * null, so a caller cannot tell these cases apart.
     */
    private Object getContextData(ContextDataKeys key) {
        Object value = null;
        if (null != contextData) {
            value = contextData.get(key);
        }

        return value;
    }

    /**
     * Creates the map lazily, like setContextData. A key that equals an earlier one replaces that
     * key's value.
     */
    public void setAdditionalContextData(Object key, Object value) {
        if (null == additionalContextData) {
            initAdditionalContextData();
        }
        additionalContextData.put(key, value);
    }

    /**
     * Returns null when the map is absent, the key is missing or the stored value is null.
     */
    public Object getAdditionalContextData(Object key) {
        Object value = null;
        if (null != additionalContextData) {
            value = additionalContextData.get(key);
        }

        return value;
    }

    public String getDesiredAuthenticationMethodId() {
        return (String) getContextData(ContextDataKeys.COMPONENT_ID);
    }

    public void setDesiredAuthenticationMethodId(String componentId) {
        this.setContextData(ContextDataKeys.COMPONENT_ID, componentId);
    }

    public GUID getIdentitySourceGuid() {
        return (GUID) getContextData(ContextDataKeys.IDENTITY_SOURCE_GUID);
    }

    public void setIdentitySourceGuid(GUID identitySourceGuid) {
        setContextData(ContextDataKeys.IDENTITY_SOURCE_GUID, identitySourceGuid);
    }

    public InetAddress getNetAddress() {
        return (InetAddress) getContextData(ContextDataKeys.NET_ADDRESS);
    }

    public void setNetAddress(InetAddress netAddress) {
        this.setContextData(ContextDataKeys.NET_ADDRESS, netAddress);
    }

    /**
     * The result may be null when no method state was stored. Unboxing it to int in a caller would
     * then throw NullPointerException.
     */
    public Integer getMethodState() {
        return (Integer) getContextData(ContextDataKeys.METHOD_STATE);
    }

    public void setMethodState(Integer methodState) {
        this.setContextData(ContextDataKeys.METHOD_STATE, methodState);
    }

    public final void setRequestPromptParameters(Map<String, Parameter> requestPromptParameters) {
        this.requestPromptParameters = requestPromptParameters;
    }

    /**
     * Returns null when the map is null, the name is absent or the Parameter's own value is null.
     * Example: with a map holding "otp" mapped to a Parameter whose value is "1234", asking for
     * "otp" gives "1234" and asking for "pin" gives null.
     */
    public final Object getRequestPromptParameterValue(String name) {
        Object value = null;
        if (requestPromptParameters != null) {
            Parameter parameter = requestPromptParameters.get(name);
            value = parameter == null ? null : parameter.getValue();
        }
        return value;
    }

    /**
     * Follows the same null rules as getRequestPromptParameterValue, applied to the hidden map.
     */
    public final Object getRequestHiddenParameterValue(String name) {
        Object value = null;
        if (requestHiddenParameters != null) {
            Parameter parameter = requestHiddenParameters.get(name);
            value = parameter == null ? null : parameter.getValue();
        }
        return value;
    }

    public final void setRequestHiddenParameters(Map<String, Parameter> requestHiddenParameters) {
        this.requestHiddenParameters = requestHiddenParameters;
    }

    public void setPrincipalId(String principalId) {
        setContextData(ContextDataKeys.PRINCIPAL_ID, principalId);
    }

    public String getPrincipalId() {
        return (String) getContextData(ContextDataKeys.PRINCIPAL_ID);
    }

    public void setPrincipalGuid(GUID principalGuid) {
        setContextData(ContextDataKeys.PRINCIPAL_GUID, principalGuid);
    }

    public GUID getPrincipalGuid() {
        return (GUID) getContextData(ContextDataKeys.PRINCIPAL_GUID);
    }

    /**
     * This value is stored under AUTHENTICATION_SATE in contextData, separate from brokerState and
     * methodAuthenticationState.
     */
    public void setAuthenticationState(AuthenticationState authenticationState) {
        setContextData(ContextDataKeys.AUTHENTICATION_SATE, authenticationState);
    }

    public AuthenticationState getAuthenticationState() {
        return (AuthenticationState) getContextData(ContextDataKeys.AUTHENTICATION_SATE);
    }

    public void setStep(String step) {
        setContextData(ContextDataKeys.STEP, step);
    }

    public String getStep() {
        return (String) getContextData(ContextDataKeys.STEP);
    }

    public void setMessage(Message message) {
        setContextData(ContextDataKeys.MESSAGE, message);
    }

    public Message getMessage() {
        return (Message) getContextData(ContextDataKeys.MESSAGE);
    }

    public Map<String, Parameter> getRequestPromptParameters() {
        return requestPromptParameters;
    }

    public Map<String, Parameter> getRequestHiddenParameters() {
        return requestHiddenParameters;
    }

    public void setResponseHiddenParameters(List responseHiddenParameters) {
        this.responseHiddenParameters = responseHiddenParameters;
    }

    public List getResponseHiddenParameters() {
        return responseHiddenParameters;
    }

    public AuthenticationState getMethodAuthenticationState() {
        return methodAuthenticationState;
    }

    public void setMethodAuthenticationState(AuthenticationState methodAuthenticationState) {
        this.methodAuthenticationState = methodAuthenticationState;
    }

    /**
     * @return Returns <code>true</code> if this authentication was not initiated by
     *         a policy itself.
     */
    public final boolean isDirectRequest() {
        // The value is computed, not stored: it is true exactly when contextData holds no policy
        // GUID.
        return !isPolicyRequest();
    }

    /**
     * @return <code>true</code> if the current request was issued on behalf of a policy.
     */
    public final boolean isPolicyRequest() {
        // The result depends only on POLICY_GUID, so setDesiredPolicyGuid(null) turns a policy
        // request back into a direct one.
        return getDesiredPolicyGuid() != null;
    }

    /**
     * Get the policy GUID specified in the authentication request. May be
     * <code>null</code> if authentication coming direct to a runtime authentication
     * component.
     *
     * @return A policy GUID.
     */
    public final GUID getDesiredPolicyGuid() {
        return (GUID) getContextData(ContextDataKeys.POLICY_GUID);
    }

    public final void setDesiredPolicyGuid(GUID policyGuid) {
        this.setContextData(ContextDataKeys.POLICY_GUID, policyGuid);
    }

    /**
     * Determines whether the request prompt parameters are present and have at
     * least one entry.
     *
     * @return <code>true</code> when the request prompt parameters are present
     *         and have at least one entry; otherwise, <code>false</code>.
     */
    public boolean hasRequestPromptParameters() {
        // A null map and an empty map are treated alike, so a request with an empty parameter map
        // counts as having no parameters.
        if ((requestPromptParameters == null) || requestPromptParameters.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Determines whether the request hidden parameters are present and have at
     * least one entry.
     *
     * @return <code>true</code> when the request hidden parameters are present
     *         and have at least one entry; otherwise, <code>false</code>.
     */
    public boolean hasRequestHiddenParameters() {
        // Follows the same rule as hasRequestPromptParameters, applied to the hidden map.
        if ((requestHiddenParameters == null) || requestHiddenParameters.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param sessionChoiceAction
     *            the sessionChoiceAction to set
     */
    public void setSessionChoiceAction(int sessionChoiceAction) {
        this.sessionChoiceAction = sessionChoiceAction;
    }

    public int getSessionChoiceAction() {
        return sessionChoiceAction;
    }

    /**
     * @return the usingTransientSession
     */
    public boolean isUsingTransientSession() {
        return usingTransientSession;
    }

    /**
     * @param usingTransientSession
     *            the usingTransientSession to set
     */
    public void setUsingTransientSession(boolean usingTransientSession) {
        this.usingTransientSession = usingTransientSession;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public AgentDetails getAgentDetails() {
        return agentDetails;
    }

    public void setAgentDetails(AgentDetails agentDetails) {
        this.agentDetails = agentDetails;
    }

    public AuthnPolicyDetails getAuthnPolicyDetails() {
        return authnPolicyDetails;
    }

    public void setAuthnPolicyDetails(AuthnPolicyDetails authnPolicyDetails) {
        this.authnPolicyDetails = authnPolicyDetails;
    }

    /**
     * Writes each queued audit entry to the given log in the queue's iteration order. The queue is
     * not cleared, so a second call logs the same entries again. If logAuthnEvent throws, the loop
     * stops and the entries after it are not written.
     */
    public void persist(AuditLog log) throws AuditLogFailureException {
        // With no queue, nothing is written, and userDetails and authnPolicyDetails keep whatever
        // values were set before.
        if (auditLogDetails != null) {
            // Both details objects are rebuilt here, overwriting any values from setUserDetails or
            // setAuthnPolicyDetails. With a principal, the session id comes from contextData and
            // the other fields come from the principal.
            if (principal != null) {
                setUserDetails(new SimpleUserDetails(this.getSessionId(), principal.getGuid(), principal.getSecurityDomain(), principal
                        .getIdentitySource(), principal.getUserID(), principal.getFirstName(), principal.getLastName()));
            } else {
                // Without a principal only the login id slot is filled. It holds UNKNOWN_USER when
                // shouldLogUnknownForLoginId is true, and otherwise the principal id from
                // contextData, which may itself be null.
                setUserDetails(new SimpleUserDetails(null, null, null, null, this.shouldLogUnknownForLoginId() ? UNKNOWN_USER : this.getPrincipalId(), null, null));
            }
            // A null authenticator gives a null authenticator GUID, and the method name falls back
            // to the desired method id stored under COMPONENT_ID. A null policy gives null for
            // both policy fields.
            setAuthnPolicyDetails(new SimpleAuthnPolicyDetails(authenticator != null ? authenticator.getGuid() : null, authenticator != null ? authenticator.getMethodName()
                    : this.getDesiredAuthenticationMethodId(), authenticationPolicy != null ? authenticationPolicy.getGuid() : null, authenticationPolicy != null ? authenticationPolicy.getPolicyExpression()
                    : null));

            for (AuthnAuditLogDetails details : auditLogDetails) {
                // An entry with a null or empty argument array is logged without arguments, and
                // its message key is dropped even when it is set.
                if (details.getAuxiliaryMessageArgs() == null || details.getAuxiliaryMessageArgs().length == 0) {
                    log.logAuthnEvent(details.getAction(), details.getResult(), details.getReason(), userDetails, agentDetails, authnPolicyDetails);
                } else {
                    int length = details.getAuxiliaryMessageArgs().length;
                    String[] auxiliaryArgs = null;
                    int messageIndex = 0;
                    // A non-null message key takes slot 0 and the arguments shift right by one.
                    // Example: key "k" with args {"a","b"} gives {"k","a","b"}, and a null key
                    // gives {"a","b"}.
                    if (details.getAuxiliaryMessageKey() != null) {
                        length++;
                        auxiliaryArgs = new String[length];
                        auxiliaryArgs[0] = details.getAuxiliaryMessageKey();
                        messageIndex = 1;
                    } else {
                        auxiliaryArgs = new String[length];
                    }
                    // messageIndex starts at 1 or 0 depending on the key, so each argument lands
                    // in the array exactly once and the array is filled completely.
                    for (int i = 0; i < details.getAuxiliaryMessageArgs().length; i++) {
                        auxiliaryArgs[messageIndex] = details.getAuxiliaryMessageArgs()[i];
                        messageIndex++;
                    }
                    log.logAuthnEvent(details.getAction(), details.getResult(), details.getReason(), userDetails, agentDetails, authnPolicyDetails, auxiliaryArgs);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) returns false before rhs is used.
        if (!(obj instanceof AuthenticationContextImpl)) {
            return false;
        }
        AuthenticationContextImpl rhs = (AuthenticationContextImpl) obj;
        // Compares the same fields that hashCode appends, with contextData and
        // additionalContextData compared as whole maps. agentId, shouldLogUnknownForLoginId,
        // unknownLoginIdResolutionCase, authenticateUnregisteredPrincipal,
        // emergencyAuthenticationPolicy and shouldRegisterPrincipalAfterSuccesfulInitialAuthN are
        // not compared. A field added to one of equals and hashCode must be added to the other so
        // that equal objects keep equal hash codes.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.responsePromptParameters, rhs.responsePromptParameters).append(this.userDetails, rhs.userDetails).append(this.brokerState,
                rhs.brokerState).append(this.session, rhs.session).append(this.requestPromptParameters, rhs.requestPromptParameters).append(this.requestHiddenParameters, rhs.requestHiddenParameters).append(
                this.additionalContextData, rhs.additionalContextData).append(this.doRetry, rhs.doRetry).append(this.shouldContinue, rhs.shouldContinue).append(this.authenticationPolicy,
                rhs.authenticationPolicy).append(this.auditLogDetails, rhs.auditLogDetails).append(this.sessionCtx, rhs.sessionCtx).append(this.zombieSession, rhs.zombieSession).append(
                this.sessionChoiceAction, rhs.sessionChoiceAction).append(this.agentDetails, rhs.agentDetails).append(this.newAuthInfo, rhs.newAuthInfo).append(this.transactionContext,
                rhs.transactionContext).append(this.emergencyAuthentication, rhs.emergencyAuthentication).append(this.contextData, rhs.contextData).append(this.responseHiddenParameters,
                rhs.responseHiddenParameters).append(this.principal, rhs.principal).append(this.authnPolicyDetails, rhs.authnPolicyDetails).append(this.methodAuthenticationState,
                rhs.methodAuthenticationState).append(this.mustClearFailures, rhs.mustClearFailures).append(this.credentialValidation, rhs.credentialValidation).append(this.usingTransientSession,
                rhs.usingTransientSession).append(authenticator, rhs.authenticator).isEquals();
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // HashCodeBuilder needs an odd initial value and an odd multiplier, and both constants are
        // odd. The fields appended match those in equals one for one and in the same order.
        return new HashCodeBuilder(-1573979843, 570543527).appendSuper(super.hashCode()).append(responsePromptParameters).append(userDetails).append(brokerState).append(session).append(
                requestPromptParameters).append(requestHiddenParameters).append(additionalContextData).append(doRetry).append(shouldContinue).append(authenticationPolicy).append(auditLogDetails).append(
                sessionCtx).append(zombieSession).append(sessionChoiceAction).append(agentDetails).append(newAuthInfo).append(transactionContext).append(emergencyAuthentication).append(contextData).append(
                responseHiddenParameters).append(principal).append(authnPolicyDetails).append(methodAuthenticationState).append(mustClearFailures).append(credentialValidation).append(usingTransientSession).append(
                authenticator).toHashCode();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Map-backed values are printed through their getters, so they show null after the minimal
        // constructor. directRequest and policyRequest are computed from the policy GUID when the
        // string is built. additionalContextData and auditLogDetails are not printed.
        return new ToStringBuilder(this).append("brokerState", brokerState).append("methodState", getMethodState()).append("authnPolicyDetails", authnPolicyDetails).append("sessionCtx",
                sessionCtx).append("methodAuthenticationState", methodAuthenticationState).append("netAddress", getNetAddress()).append("zombieSession", zombieSession).append("authenticationState",
                getAuthenticationState()).append("requestHiddenParameters", requestHiddenParameters).append("principalId", getPrincipalId()).append("usingTransientSession", usingTransientSession).append(
                "desiredPolicyGuid", getDesiredPolicyGuid()).append("userDetails", userDetails).append("session", session).append("identitySourceGuid", getIdentitySourceGuid()).append("principalGuid",
                getPrincipalGuid()).append("authenticationPolicy", authenticationPolicy).append("directRequest", isDirectRequest()).append("sessionChoiceAction", sessionChoiceAction).append("newAuthInfo",
                newAuthInfo).append("emergencyAuthentication", emergencyAuthentication).append("responsePromptParameters", responsePromptParameters).append("principal", principal).append("agentDetails",
                agentDetails).append("credentialValidation", credentialValidation).append("message", getMessage()).append("requestPromptParameters", requestPromptParameters)
                .append("transactionContext", transactionContext).append("step", getStep()).append("sessionId", getSessionId()).append("desiredAuthenticationMethodId", getDesiredAuthenticationMethodId())
                .append("authenticator", authenticator).append("policyRequest", isPolicyRequest()).append("responseHiddenParameters", responseHiddenParameters).toString();
    }

    /**
     * Returns the queue itself, not a copy, so entries added through it are logged by persist.
     */
    public Collection<AuthnAuditLogDetails> getAuditLogDetails() {
        return auditLogDetails;
    }

    /**
     * Replaces the whole queue. Passing null makes persist log nothing, and a later
     * addAuditLogDetails call starts a new ArrayList.
     */
    public void setAuditLogDetails(Collection<AuthnAuditLogDetails> auditLogDetails) {
        this.auditLogDetails = auditLogDetails;
    }

    public boolean isUnknownLoginIdResolutionCase() {
        return unknownLoginIdResolutionCase;
    }

    public void setUnknownLoginIdResolutionCase(boolean unknownLoginIdResolutionCase) {
        this.unknownLoginIdResolutionCase = unknownLoginIdResolutionCase;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * @return <code>true</code> if the request was issued on behalf of a graded (non-emergency) policy.
     */
    public boolean isGradedAuthenticationRequest() {
        // Example: a policy GUID with the emergency flag false gives true. With no policy GUID the
        // result is false whatever the flag is.
        return isPolicyRequest() && !isEmergencyAuthentication();
    }

    /**
     * @return <code>true</code> if the request was issued on behalf of an emergency authentication policy.
     */
    public boolean isEmergencyAuthenticationRequest() {
        // For a direct request both this method and isGradedAuthenticationRequest are false, and
        // at most one of the two is ever true.
        return isPolicyRequest() && isEmergencyAuthentication();
    }

    /**
     * Builds the policy details of one audit entry from this context's authenticator and policy.
     */
    public AuthnPolicyDetails buildAuthnPolicyDetails(AuthnAuditLogDetails currentDetails) {
        // Builds the details the same way persist does. A null authenticator falls back to the
        // desired method id for the method name, and a null policy gives null GUID and expression.
        // Example: no authenticator, component id "m1" and no policy give (null, "m1", null,
        // null).
        return new SimpleAuthnPolicyDetails(authenticator != null ? authenticator.getGuid() : null,
                authenticator != null ? authenticator.getMethodName() : this.getDesiredAuthenticationMethodId(),
                authenticationPolicy != null ? authenticationPolicy.getGuid() : null,
                authenticationPolicy != null ? authenticationPolicy.getPolicyExpression() : null);
    }

    /**
     * Builds the user details for auditing from the resolved principal, or from the login id alone.
     */
    public UserDetails buildUserDetails() {
        // Builds the same result as persist's user details but does not store it in userDetails.
        // Without a principal, only the login id slot is filled.
        if (principal != null) {
            return new SimpleUserDetails(this.getSessionId(), principal.getGuid(), principal.getSecurityDomain(),
                    principal.getIdentitySource(), principal.getUserID(), principal.getFirstName(), principal.getLastName());
        }
        // Example: with no principal and principal id "jdoe", the flag off gives "jdoe" as the
        // login id and the flag on gives UNKNOWN_USER.
        return new SimpleUserDetails(null, null, null, null,
                this.shouldLogUnknownForLoginId() ? UNKNOWN_USER : this.getPrincipalId(), null, null);
    }

    public void setAuthenticateUnregisteredPrincipal(boolean authenticateUnregisteredPrincipal) {
        this.authenticateUnregisteredPrincipal = authenticateUnregisteredPrincipal;
    }

    public boolean isAuthenticateUnregisteredPrincipal() {
        return authenticateUnregisteredPrincipal;
    }

    /**
     * This field is kept separately from authenticationPolicy, and nothing in this class derives
     * audit details from it.
     */
    public RuntimeEmergencyAuthenticationPolicy getEmergencyAuthenticationPolicy() {
        return emergencyAuthenticationPolicy;
    }

    public void setEmergencyAuthenticationPolicy(RuntimeEmergencyAuthenticationPolicy emergencyAuthenticationPolicy) {
        this.emergencyAuthenticationPolicy = emergencyAuthenticationPolicy;
    }

    /**
     * The value is only stored here and read back through
     * shouldRegisterPrincipalAfterSuccesfulInitialAuthN.
     */
    public void setShouldRegisterPrincipalAfterSuccesfulInitialAuthN(boolean shouldRegister) {
        this.shouldRegisterPrincipalAfterSuccesfulInitialAuthN = shouldRegister;
    }

    public boolean shouldRegisterPrincipalAfterSuccesfulInitialAuthN() {
        return shouldRegisterPrincipalAfterSuccesfulInitialAuthN;
    }
}
