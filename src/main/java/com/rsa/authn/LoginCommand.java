package com.rsa.authn;

import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.authn.data.MessageDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationBroker;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextFactory;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.MessageConverter;
import com.rsa.ims.authn.ParameterConverter;
import com.rsa.ims.components.ComponentUtils;

import java.net.InetAddress;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A command used for authentication, either initial or ongoing. When the
 * sessionId property is null, a new login session is created; the response
 * command carries the sessionId, which should be kept for further requests.
 * The state of the login session can be read with getAuthenticationState()
 * or the check...State() methods. While the state is 'in progress', the
 * parameters returned by the server can be filled in and the command executed
 * again. The agentId can be set to a non null value to send an agent id to
 * the authentication service.
 * 
 * @see AbstractParameterDTO
 */
public final class LoginCommand extends TargetableCommand {

    /**
     * Changing this value makes LoginCommand instances serialized with the current value fail to
     * deserialize.
     */
    static final long serialVersionUID = -6101379423100216733L;

    /**
     * Sent to the server in the login request, then overwritten after execute with the address the
     * response carries, which may be null.
     */
    private java.net.InetAddress netAddress = null;

    /**
     * Sent with the request and replaced by the response's agent id after every execute that
     * returns normally, even when that id is null.
     */
    private String agentId = null;

    /**
     * Cleared by every response that carries no message, so after execute it only holds the latest
     * round's message.
     */
    private MessageDTO message;

    private String authenticationMethodId = null;

    /**
     * Set to "initial" by the constructor and by reset(). After execute it holds the client state
     * from convertInternalStateToClientState.
     */
    private String authenticationState;

    private String authenticationStep;

    private String identitySourceGuid = null;

    private String policyGuid = null;

    private String principalGuid = null;

    private String sessionId = null;

    /**
     * Replaced after every execute with the server's converted hidden set. The caller's array is
     * not merged with it.
     */
    private AbstractParameterDTO[] hiddenParameters;

    private AbstractParameterDTO[] parameters;
    
    /**
     * Only the caller writes this. Neither copyResult nor unpackResponse touches it, and reset()
     * leaves it as it is.
     */
    private boolean usingTransientSession = false;
    
    /**
     * Like usingTransientSession, the server path never writes this, so it carries over across
     * rounds and resets.
     */
    private boolean emergencyAuthentication = false;
    
    /**
     * Written from the response only when the response holds a principal, so a round without one
     * keeps the earlier value.
     */
    private boolean principalRegistered = false;
    
    /**
     * Passed to getLoginContext with every request. reset() does not clear it.
     */
    private boolean authenticateUnregisteredUser = false;

    public LoginCommand() {
        super();

        // Must match the literal that checkInitialState compares against. reset() writes the same
        // value.
        authenticationState = "initial";
    }

    protected byte getCmdCategory() {
        return (byte) 'A';
    }

    /**
     * Sets the id of the desired authentication method.
     * 
     * @param newComponentId
     *            the new id to use for the method.
     */
    public void setAuthenticationMethodId(final String newComponentId) {
        this.authenticationMethodId = newComponentId;
    }

    /**
     * Gets the id of the desired authentication method. After execution it
     * holds the method chosen by the server, if the server returned one.
     * 
     * @return the selected authentication method (can be null)
     */
    public String getAuthenticationMethodId() {
        return this.authenticationMethodId;
    }

    /**
     * Sets the current stage of authentication. This value should be obtained
     * from a previous call to Execute, and should be set prior to any
     * subsequent calls to Execute, as a result of user input.
     * 
     * @param newAuthenticationState
     *            the new state written by the calling application (can be null)
     */
    public void setAuthenticationState(final String newAuthenticationState) {
        this.authenticationState = newAuthenticationState;
    }

    /**
     * Gets the current stage of authentication. This value will be set up by
     * the calling application as well as being set upon return from Execute.
     * 
     * @return the current authentication state (can be null)
     */
    public String getAuthenticationState() {
        return authenticationState;
    }

    /**
     * Sets the request specific authentication step identifier.
     * 
     * @param argAuthenticationStep
     *            The authentication step for which the login will be attempted.
     */
    public void setAuthenticationStep(final String argAuthenticationStep) {
        this.authenticationStep = argAuthenticationStep;
    }

    /**
     * Gets the request specific authentication step identifier.
     * 
     * @return the authentication step associated with this command.
     */
    public String getAuthenticationStep() {
        return authenticationStep;
    }
    
    
    /**
     * Set 'true' to indicate that the user is attempting Emergency Authentication.
     * 
     * @param emergencyAuthentication
     * 
     */
    @Deprecated
    public void setEmergencyAuthentication(final boolean emergencyAuthentication) {
    	this.emergencyAuthentication = emergencyAuthentication;
    }

    /**
     * Indicates if the user is attempting Emergency Authentication.
     * 
     * @return boolean
     * 
     */
    @Deprecated
    public boolean isEmergencyAuthentication() {
    	return this.emergencyAuthentication;
    }    

    /**
     * Sets any parameters which have been hidden from the user for auto filling
     * parameters into the login request.
     * 
     * @param argParameters
     *            the current set of hidden parameters (can be null)
     */
    public void setHiddenParameters(final AbstractParameterDTO[] argParameters) {
        this.hiddenParameters = argParameters;
    }

    /**
     * Gets the current set of hidden input parameters for this authentication
     * request. These parameters are not normally shown to the user.
     * 
     * @return the current set of hidden parameters (can be null)
     */
    public AbstractParameterDTO[] getHiddenParameters() {
        return this.hiddenParameters;
    }

    /**
     * Sets the identity source guid for this login command (if known).
     * 
     * @param newIdentitySourceGuid
     *            the identity source for the user.
     */
    public void setIdentitySourceGuid(final String newIdentitySourceGuid) {
        this.identitySourceGuid = newIdentitySourceGuid;
    }

    /**
     * Gets the identity source for the user as a GUID reference.
     * 
     * @return the guid of the user's identity source. (could be null)
     */
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    /**
     * Sets the message that is to be sent with this request if any. If no
     * message is required, it can be null.
     * 
     * @param userMsg
     *            the message to be sent.
     */
    public void setMessage(MessageDTO userMsg) {
        this.message = userMsg;
    }

    /**
     * Gets the user's message from this request.
     * 
     * @return the message associated with this request (which could be null).
     */
    public MessageDTO getMessage() {
        return this.message;
    }

    public void setNetAddress(final InetAddress argNetAddress) {
        this.netAddress = argNetAddress;
    }

    public InetAddress getNetAddress() {
        return this.netAddress;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentId() {
        return this.agentId;
    }

    /**
     * Sets any runtime parameters to be seen by the user prior to or during
     * authentication.
     * 
     * @param argParameters
     *            the set of parameters to be shown to the user (can be null)
     */
    public void setParameters(AbstractParameterDTO[] argParameters) {
        this.parameters = argParameters;
    }

    /**
     * Gets the current set of input parameters for this authentication step.
     * These parameters are normally filled in by the user at the time of
     * authentication.
     * 
     * @return the current set of parameters (can be null)
     */
    public AbstractParameterDTO[] getParameters() {
        return this.parameters;
    }

    /**
     * Sets the policy guid for the command request.
     * 
     * @param targetPolicyGuid
     *            the guid of the target policy.
     */
    public void setPolicyGuid(final String targetPolicyGuid) {
        this.policyGuid = targetPolicyGuid;
    }

    /**
     * Gets the policy guid for the command request.
     * 
     * @return the guid of the target policy. (could be null)
     */
    public String getPolicyGuid() {
        return policyGuid;
    }

    /**
     * Sets the current principal guid for this login command (if known).
     * 
     * @param principalGuid
     *            the principal associated with this request.
     */
    public void setPrincipalGuid(final String principalGuid) {
        this.principalGuid = principalGuid;
    }

    /**
     * Gets the current principal guid for this login command (if known).
     * 
     * @return the guid of the principal referred to by this request. (could be
     *         null)
     */
    public String getPrincipalGuid() {
        return principalGuid;
    }

    /**
     * Sets the current session id for this command. If this value is cleared
     * before calling Execute(), then a new login session will be created.
     * 
     * @param theSessionId
     *            the name of the session being worked on.
     */
    public void setSessionId(final String theSessionId) {
        this.sessionId = theSessionId;
    }

    /**
     * Gets the current session id for this command. If this value is null then
     * a new login session will be created. If it is non-null, the caller
     * should keep the same session across the requests of one login.
     * 
     * @return the current session for the request. (could be null).
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the UsingTransientSession flag, used to indicate that the client
     * uses a transient session.
     * 
     * @param newTransientSessionState   True for using a Transient session.
     */
    public void setUsingTransientSession(final boolean newTransientSessionState) {
        this.usingTransientSession = newTransientSessionState;
    }

    /**
     * Returns the state of the usingTransientSession flag.
     * 
     * @return boolean   True if using a Transient session
     */
    public boolean isUsingTransientSession() {
        return this.usingTransientSession;
    }

    /**
     * All four checks compare ignoring case, so the state string built from the server's state
     * name matches in any letter case. A null state makes all four return false.
     */
    public boolean checkAuthenticatedState() {
        return "authenticated".equalsIgnoreCase(authenticationState);
    }

    public boolean checkFailedState() {
        return "failed".equalsIgnoreCase(authenticationState);
    }

    public boolean checkInProgressState() {
        return "in_progress".equalsIgnoreCase(authenticationState);
    }

    public boolean checkInitialState() {
        return "initial".equalsIgnoreCase(authenticationState);
    }

    /**
     * Background execution is not supported; the flag is ignored.
     */
    public void setBackgroundCommand(boolean backgroundCommand) {
        return;
    }

    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * Returns the command to the same starting point as the constructor, state "initial". The four
     * boolean flags are not cleared, so they carry over into the next login.
     */
    public void reset() {
        // Clearing sessionId makes the next execute start a new login session instead of
        // continuing the old one.
        sessionId = null;
        principalGuid = null;
        policyGuid = null;
        authenticationMethodId = null;
        authenticationState = "initial";
        parameters = null;
        hiddenParameters = null;
        authenticationStep = null;
        message = null;
        identitySourceGuid = null;
        netAddress = null;
        agentId = null;
    }

    /**
     * A login may start only when a method id or a policy guid is a non-empty string, or the
     * deprecated emergency flag is set.
     */
    protected boolean isReadyToCallExecute() {
        // A blank string such as " " passes isValidString, so a blank method id or policy guid is
        // enough here.
        if (isValidString(authenticationMethodId) || isValidString(policyGuid)
        		|| this.isEmergencyAuthentication())
            return true;
        return false;
    }

    /**
     * @see TargetableCommand#copyResult(TargetableCommand)
     */
    protected void copyResult(TargetableCommand tc) {
        // Everything the server may have changed is copied back, including agentId and netAddress,
        // which the server also echoes.
        LoginCommand result = (LoginCommand) tc;
        sessionId = result.sessionId;
        policyGuid = result.policyGuid;
        authenticationState = result.authenticationState;
        principalGuid = result.principalGuid;
        parameters = result.parameters;
        hiddenParameters = result.hiddenParameters;
        authenticationStep = result.authenticationStep;
        identitySourceGuid = result.identitySourceGuid;
        message = result.message;
        netAddress = result.netAddress;
        agentId = result.agentId;
        // usingTransientSession and emergencyAuthentication are not copied, so the caller's values
        // stay in place.
        principalRegistered = result.principalRegistered;
        authenticateUnregisteredUser = result.authenticateUnregisteredUser;
        
        // A null method id in the result keeps the caller's choice instead of erasing it.
        if(result.authenticationMethodId != null)
            authenticationMethodId = result.authenticationMethodId;
    }

    protected void performExecute() throws CommandException, SystemException {
        // Writes the server's answer straight into this command through its setters.
        Executive.execute(this);
    }

    /**
     * Only null and "" count as invalid. A string of blanks is accepted.
     */
    private boolean isValidString(String str) {
        if ((str == null) || (str.equals(""))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Get the value of flag that tells whether the user is recognized as a registered user 
     * for the application 
     * @return boolean value indicating whether user is registered
     */
    public boolean isPrincipalRegistered() {
        return principalRegistered;
    }

    /**
     * Set the value of flag of whether the user is recognized as a registered user 
     * for the application 
     * @param isReg indicating whether the user is registered
     */
    public void setPrincipalRegistered(boolean isReg) {
        this.principalRegistered = isReg;
    }  

    /**
     * Returns value indicating whether the authenticating user should be authenticated if unregistered
     * @return boolean 
     */
    public boolean isAuthenticateUnregisteredUser() {
        return authenticateUnregisteredUser;
    }

    /**
     * Set value indicating whether the authenticating user should be authenticated if unregistered
     * @param authenticateUnregisteredUser 
     */
    public void setAuthenticateUnregisteredUser(boolean authenticateUnregisteredUser) {
        this.authenticateUnregisteredUser = authenticateUnregisteredUser;
    }  
    
    public String toString() {
        // Hidden parameters are printed only as a count, so their values stay out of the text; for
        // example, three of them print as "[3 hidden]". Visible parameters are appended as the
        // array itself.
        return new ToStringBuilder(this)
        .append("agent", this.agentId)
        .append("client address", this.netAddress)
        .append("message", this.message)
        .append("method", this.authenticationMethodId)
        .append("state", this.authenticationState)
        .append("step", this.authenticationStep)
        .append("identity source", this.identitySourceGuid)
        .append("policy", this.policyGuid)
        .append("principal", this.principalGuid)
        .append("session", this.sessionId)
        .append("hidden parameters", this.hiddenParameters == null ? null : "[" + this.hiddenParameters.length + " hidden]")
        .append("parameters", this.parameters)
        .append("transient", this.usingTransientSession)
        .append("emergency", this.emergencyAuthentication)
        .append("registered", this.principalRegistered)
        .append("unregistered", this.authenticateUnregisteredUser)
        .toString();
    }

    /**
     * Execution helper for the Login Command.
     */
    private final static class Executive {

        /**
         * The order is fixed: pack the request, log in, then unpack from the same context object,
         * which the broker fills with the response. If login throws, the command fields stay
         * unchanged.
         */
        public static void execute(LoginCommand cmd) throws CommandException, SystemException {

            // Pack and ship request
            AuthenticationContext authRequest = packRequest(cmd);
            // The bean is looked up by name on every execute. A bean of another type fails the
            // cast with ClassCastException.
            AuthenticationBroker authBroker = (AuthenticationBroker) ComponentUtils.getBean("AuthenticationBroker");
            
            try
            {
            	authBroker.login(authRequest);
            }
            catch(AuthenticationException e)
            {
            	// Only the message is carried over; the original AuthenticationException is not
            	// chained.
            	throw new AuthenticationCommandException(e.getMessage());
            }

            // unpack response
            unpackResponse(authRequest, cmd);
        }

        /**
         * Maps the internal server AuthenticationState to the state exposed to
         * clients. FAILED and AUTHENTICATED are passed through; every other
         * internal state is reported as IN_PROGRESS.
         * 
         * @param internalState The internal AuthenticationState.
         * @return The externally visible state
         */
        private static String convertInternalStateToClientState(AuthenticationState internalState) {
            // For example, any internal state other than FAILED or AUTHENTICATED, such as an
            // intermediate step, is reported to clients as IN_PROGRESS. This keeps the
            // client-visible states to the ones the check...State() methods test.
            final String clientState;

            // Compared by reference. A null state matches neither constant and is reported as
            // IN_PROGRESS.
            if (internalState == AuthenticationState.FAILED || internalState == AuthenticationState.AUTHENTICATED) {
                // These strings reach checkFailedState and checkAuthenticatedState, which compare
                // them against "failed" and "authenticated" ignoring case.
                clientState = internalState.toString();
            } else {
                // This must read as "in_progress", ignoring case, for checkInProgressState to
                // recognize it.
                clientState = AuthenticationState.IN_PROGRESS.toString();
            }
            return clientState;
        }

        /**
         * Packs the 'request' into the server-side Login Request. 
         * 
         * @param cmd          The user Login Command
         * @return             The completed Login Request
         */
        private static AuthenticationContext packRequest(LoginCommand cmd) {
            // Both beans are fetched by name on each call, under the same cast rule as the broker.
            AuthenticationContextFactory requestFactory = (AuthenticationContextFactory) ComponentUtils.getBean("AuthenticationContextFactory");
            ParameterConverter parameterConverter = (ParameterConverter) ComponentUtils.getBean("ParameterConverter");
            
            // An identity source is optional; null is passed through when none was given.
            GUID isGuid = null;
            
            try {
                // Only null skips parsing. An empty string is still handed to GUID.parse.
                if (cmd.getIdentitySourceGuid() != null) {
                        isGuid = GUID.parse(cmd.getIdentitySourceGuid());
                }
            } catch (GUID.UnknownGUIDTypeException e) {
                // A GUID of unknown type is raised as SystemException, not as an argument error.
                throw new SystemException(e);
            }

            try {
                // Unlike the identity source, the policy guid is always parsed, even when the
                // login was allowed on a method id alone. The literal false is a fixed positional
                // argument of getLoginContext.
                AuthenticationContext authReq =
                		requestFactory.getLoginContext(
                				cmd.getSessionId(),
                				cmd.isUsingTransientSession(),
                				cmd.isEmergencyAuthentication(),
                				GUID.parse(cmd.getPolicyGuid()),
                				cmd.getAuthenticationMethodId(),
                				false,
                				parameterConverter.convertParameterDTOs(cmd.getParameters()),
                				parameterConverter.convertParameterDTOs(cmd.getHiddenParameters()),
                				isGuid,
                				cmd.getNetAddress(),
                				cmd.isAuthenticateUnregisteredUser(),
                				cmd.getAgentId());
                return authReq;
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new SystemException(e);
            }
        }


        /**
         * Unpacks the 'response' from the request. A failed login returns
         * normally, with the failed state and possibly a message set.
         * 
         * @param authResponse      The server-side Response to the Login Request.
         * @param cmd               The user Login Command.
         */
        private static void unpackResponse(AuthenticationContext authResponse, LoginCommand cmd) {
            ParameterConverter parameterConverter = (ParameterConverter) ComponentUtils.getBean("ParameterConverter");

            GUID pguid;

            // Note:  If authentication fails the principal guid may not have been set, so we
            // need to handle the case where the value is null.

            cmd.setSessionId(authResponse.getSessionId());

            // A missing principal guid explicitly clears the field, so a stale guid from an
            // earlier step never survives a failed login.
            pguid = authResponse.getPrincipalGuid();
            if (pguid == null)
                cmd.setPrincipalGuid(null);
            else
                cmd.setPrincipalGuid(pguid.getTypedGuid());

            GUID isGuid = authResponse.getIdentitySourceGuid();

            // The registered flag changes only when the response includes a principal. Otherwise
            // the previous value stays.
            if (authResponse.getPrincipal() != null)
                cmd.setPrincipalRegistered(authResponse.getPrincipal().isRegistrationFlag());
            
            // The identity source and method id are only overwritten when the server returns one.
            if (isGuid != null)
                cmd.setIdentitySourceGuid(isGuid.getTypedGuid());

            String am = authResponse.getDesiredAuthenticationMethodId();
            if (am != null)
            	cmd.setAuthenticationMethodId(am);

            // State, step, net address and agent id are overwritten without a null check, so a
            // null in the response clears the value the caller set.
            cmd.setAuthenticationState(convertInternalStateToClientState(authResponse.getAuthenticationState()));
            cmd.setAuthenticationStep(authResponse.getStep());
            cmd.setNetAddress(authResponse.getNetAddress());
            cmd.setAgentId(authResponse.getAgentId());

            // The prompt and hidden parameter sets are always replaced with the server's new ones
            // for the next round.
            cmd.setParameters(parameterConverter.convertParameters(authResponse.getResponsePromptParameters()));
            cmd.setHiddenParameters(parameterConverter.convertParameters(authResponse.getResponseHiddenParameters()));

            // A response with no message clears any message from the previous round.
            if (authResponse.getMessage() == null)
                cmd.setMessage(null);
            else
                cmd.setMessage(MessageConverter.convertToCmdDTO(authResponse.getMessage()));
        }
    }
}
