/*
 * Carries one step of a login between a client and the authentication broker. The caller fills in
 * session, policy, method, parameters and related fields; execution packs them into an
 * AuthenticationContext, the broker's login updates that context, and the results are unpacked
 * back onto the same command. The state string starts as initial and afterwards holds failed,
 * authenticated or in progress, which the check methods compare case-insensitively. A later step
 * sends back the returned session ID with answers in parameters, as isReadyToCallExecute requires,
 * while copyResult and reset keep the command usable between steps.
 */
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
import com.rsa.ims.authn.InvalidAuthenticationRequestException;
import com.rsa.ims.authn.MessageConverter;
import com.rsa.ims.authn.ParameterConverter;
import com.rsa.ims.components.ComponentUtils;

import java.net.InetAddress;

public final class LoginCommand extends TargetableCommand {
    static final long serialVersionUID = -6101379423100216733L;

    protected byte getCmdCategory() {
        return 65;
    }

    public void setAuthenticationMethodId(String id) {
        this.authenticationMethodId = id;
    }

    public String getAuthenticationMethodId() {
        return this.authenticationMethodId;
    }

    public void setAuthenticationState(String state) {
        this.authenticationState = state;
    }

    public String getAuthenticationState() {
        return this.authenticationState;
    }

    public void setAuthenticationStep(String authenticationStep) {
        this.authenticationStep = authenticationStep;
    }

    public String getAuthenticationStep() {
        return this.authenticationStep;
    }

    public void setEmergencyAuthentication(boolean emergencyAuthentication) {
        this.emergencyAuthentication = emergencyAuthentication;
    }

    public boolean isEmergencyAuthentication() {
        return this.emergencyAuthentication;
    }

    public void setHiddenParameters(AbstractParameterDTO[] parameters) {
        this.hiddenParameters = parameters;
    }

    public AbstractParameterDTO[] getHiddenParameters() {
        return this.hiddenParameters;
    }

    public void setIdentitySourceGuid(String guid) {
        this.identitySourceGuid = guid;
    }

    public String getIdentitySourceGuid() {
        return this.identitySourceGuid;
    }

    public void setMessage(MessageDTO message) {
        this.message = message;
    }

    public MessageDTO getMessage() {
        return this.message;
    }

    public void setNetAddress(InetAddress netAddress) {
        this.netAddress = netAddress;
    }

    public InetAddress getNetAddress() {
        return this.netAddress;
    }

    public void setParameters(AbstractParameterDTO[] parameters) {
        this.parameters = parameters;
    }

    public AbstractParameterDTO[] getParameters() {
        return this.parameters;
    }

    public void setPolicyGuid(String guid) {
        this.policyGuid = guid;
    }

    public String getPolicyGuid() {
        return this.policyGuid;
    }

    public void setPrincipalGuid(String guid) {
        this.principalGuid = guid;
    }

    public String getPrincipalGuid() {
        return this.principalGuid;
    }

    public void setSessionId(String id) {
        this.sessionId = id;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setUsingTransientSession(boolean usingTransientSession) {
        this.usingTransientSession = usingTransientSession;
    }

    public boolean isUsingTransientSession() {
        return this.usingTransientSession;
    }

    /**
     * Case is ignored, so a state written back from AuthenticationState.toString() in another
     * casing still matches as long as the words agree. A null state makes every one of these
     * checks return false.
     */
    public boolean checkAuthenticatedState() {
        return "authenticated".equalsIgnoreCase(this.authenticationState);
    }

    public boolean checkFailedState() {
        return "failed".equalsIgnoreCase(this.authenticationState);
    }

    public boolean checkInProgressState() {
        return "in_progress".equalsIgnoreCase(this.authenticationState);
    }

    public boolean checkInitialState() {
        return "initial".equalsIgnoreCase(this.authenticationState);
    }

    public void setBackgroundCommand(boolean isBackground) {
    }

    public void execute()
            throws CommandException,
            SystemException {
        super.execute();
    }

    public void execute(CommandTarget ct)
            throws CommandException,
            SystemException {
        super.execute(ct);
    }

    /**
     * The state goes back to initial, as in the constructor. The usingTransientSession and
     * emergencyAuthentication flags are not touched and keep their last values.
     */
    public void reset() {
        this.sessionId = null;
        this.principalGuid = null;
        this.policyGuid = null;

        this.authenticationMethodId = null;
        this.authenticationState = "initial";

        this.parameters = null;
        this.hiddenParameters = null;
        this.authenticationStep = null;
        this.message = null;
        this.identitySourceGuid = null;
        this.netAddress = null;
    }

    protected boolean isReadyToCallExecute() {
        // A request must name a method ID or a policy GUID, or else be an emergency
        // authentication; null and empty strings both count as missing. Example: a method of null,
        // a policy of "" and emergency set to false give false.
        if (!isValidString(this.authenticationMethodId) &&
                !isValidString(this.policyGuid) &&
                !isEmergencyAuthentication()) {
            return false;
        }
        // With a session ID present, the request continues an existing login and must carry at
        // least one parameter, so a null or zero-length parameters array is rejected. A first
        // request without a session may send no parameters.
        if ((isValidString(this.sessionId)) &&
                ((this.parameters == null) || (this.parameters.length == 0))) {
            return false;
        }
        return true;
    }

    /**
     * Copies back by reference every field that unpackResponse can change, inputs included. The
     * method ID is taken only when the other command has one, so a null there keeps this
     * instance's method. The emergency and transient-session flags are not copied.
     */
    protected void copyResult(TargetableCommand targetableCommand) {
        LoginCommand command = (LoginCommand) targetableCommand;
        this.sessionId = command.sessionId;
        this.policyGuid = command.policyGuid;
        this.authenticationState = command.authenticationState;
        this.principalGuid = command.principalGuid;

        this.parameters = command.parameters;
        this.hiddenParameters = command.hiddenParameters;
        this.authenticationStep = command.authenticationStep;
        this.identitySourceGuid = command.identitySourceGuid;
        this.message = command.message;
        this.netAddress = command.netAddress;

        if (command.authenticationMethodId != null) {
            this.authenticationMethodId = command.authenticationMethodId;
        }
    }

    protected void performExecute()
            throws CommandException,
            SystemException {
        // Delegates to Executive.execute, which packs this command, calls the broker and writes
        // the results back onto this same instance.
        Executive.execute(this);
    }

    private boolean isValidString(String s) {
        return (s != null) && (!"".equals(s));
    }

    private static final class Executive {
        /**
         * Pack, login and unpack run in that order on one context. If login throws, unpackResponse
         * is skipped and the command still holds its request values. Each broker exception is
         * replaced by a command exception carrying only its message: invalid requests become
         * InvalidLoginCommandException, and other authentication errors become
         * AuthenticationCommandException.
         */
        public static void execute(LoginCommand loginCommand)
                throws CommandException,
                SystemException {
            AuthenticationContext loginContext = packRequest(loginCommand);

            AuthenticationBroker broker = (AuthenticationBroker) ComponentUtils.getBean("AuthenticationBroker");
            try {
                broker.login(loginContext);
            } catch (InvalidAuthenticationRequestException e) {
                throw new InvalidLoginCommandException(e.getMessage());
            } catch (AuthenticationException e) {
                throw new AuthenticationCommandException(e.getMessage());
            }

            unpackResponse(loginContext, loginCommand);
        }

        // Every state other than failed or authenticated is reported to the client as in progress.
        private static String convertInternalStateToClientState(AuthenticationState internalState) {
            if ((internalState == AuthenticationState.FAILED) || (internalState == AuthenticationState.AUTHENTICATED)) {
                return internalState.toString();
            }

            return AuthenticationState.IN_PROGRESS.toString();
        }

        /**
         * Builds the context from the command's getters. The identity source GUID is parsed only
         * when set, so a null one is passed on as null, while the policy GUID is always given to
         * GUID.parse. An unknown GUID type in either one becomes a SystemException, not an
         * argument error.
         */
        private static AuthenticationContext packRequest(LoginCommand loginCommand) {
            AuthenticationContextFactory loginContextFactory = (AuthenticationContextFactory) ComponentUtils.getBean("AuthenticationContextFactory");

            GUID identitySourceGuid = null;
            try {
                if (loginCommand.getIdentitySourceGuid() != null) {
                    identitySourceGuid = GUID.parse(loginCommand.getIdentitySourceGuid());
                }
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new SystemException(e);
            }
            try {
                return loginContextFactory.getLoginContext(loginCommand.getSessionId(),
                        loginCommand.isUsingTransientSession(),
                        loginCommand.isEmergencyAuthentication(),
                        GUID.parse(loginCommand.getPolicyGuid()),
                        loginCommand.getAuthenticationMethodId(),
                        false,
                        ParameterConverter.convertParameterDTOs(loginCommand.getParameters()),
                        ParameterConverter.convertParameterDTOs(loginCommand.getHiddenParameters()),
                        identitySourceGuid,
                        loginCommand.getNetAddress());
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new SystemException(e);
            }
        }

        private static void unpackResponse(AuthenticationContext loginContext, LoginCommand loginCommand)
                throws CommandException {
            // The session ID from the context overwrites the one that was sent, so the next step
            // uses whatever the broker placed there.
            loginCommand.setSessionId(loginContext.getSessionId());

            GUID principalGuid = loginContext.getPrincipalGuid();
            // A null principal GUID clears the field. This differs from the identity source and
            // method ID below, which keep their request values when the context returns null.
            if (principalGuid == null) {
                loginCommand.setPrincipalGuid(null);
            } else {
                loginCommand.setPrincipalGuid(principalGuid.getTypedGuid());
            }

            GUID idsGuid = loginContext.getIdentitySourceGuid();
            if (idsGuid != null) {
                loginCommand.setIdentitySourceGuid(idsGuid.getTypedGuid());
            }

            String desiredAuthenticationMethodId = loginContext.getDesiredAuthenticationMethodId();
            if (desiredAuthenticationMethodId != null) {
                loginCommand.setAuthenticationMethodId(desiredAuthenticationMethodId);
            }
            // The state, step, net address, parameters and hidden parameters are overwritten on
            // every successful login. As a result, prompts from one step are replaced by the
            // broker's response before the next request is built.
            loginCommand.setAuthenticationState(convertInternalStateToClientState(loginContext.getAuthenticationState()));

            loginCommand.setAuthenticationStep(loginContext.getStep());
            loginCommand.setNetAddress(loginContext.getNetAddress());
            loginCommand.setParameters(ParameterConverter.convertParameters(loginContext.getResponsePromptParameters()));
            loginCommand.setHiddenParameters(ParameterConverter.convertParameters(loginContext.getResponseHiddenParameters()));

            // With no message in the context, any message left from an earlier step is cleared.
            if (loginContext.getMessage() == null) {
                loginCommand.setMessage(null);
            } else {
                loginCommand.setMessage(MessageConverter.convertToCmdDTO(loginContext.getMessage()));
            }
        }
    }

    private InetAddress netAddress = null;
    private MessageDTO message;
    private String authenticationMethodId = null;
    /**
     * No initializer here; the constructor and reset both set it to initial.
     */
    private String authenticationState;
    private String authenticationStep;
    private String identitySourceGuid = null;
    private String policyGuid = null;
    private String principalGuid = null;
    private String sessionId = null;
    private AbstractParameterDTO[] hiddenParameters;
    private AbstractParameterDTO[] parameters;
    private boolean usingTransientSession = false;
    private boolean emergencyAuthentication = false;

    public LoginCommand() {
        this.authenticationState = "initial";
    }
}
