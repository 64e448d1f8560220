package com.rsa.authn;

import com.rsa.authn.data.AbstractParameterDTO;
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
import com.rsa.ims.authn.ParameterConverter;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.net.InetAddress;

/**
 * This command will perform a validation on authentication operation. It
 * implements low-level authentication operation.
 * 
 * <p>
 * The caller can set the hidden parameters returned by a previous run to
 * continue the authentication from that state.
 * 
 * <pre>
 * Usage Sample:
 * 
 * cmd.setAuthenticationMethodId(&quot;local&quot;);
 * cmd.setParameters(parameters);
 * cmd.execute();
 * 
 * principalGuid = cmd.getPrincipalGuid();
 * methodId = cmd.getAuthenticationMethodId();
 * state = cmd.getAuthenticationState();
 * parameters = cmd.getParameters();
 * hiddenParameters = cmd.getHiddenParameters();
 * </pre>
 * 
 */

public final class ValidateCommand extends TargetableCommand {

    static final long serialVersionUID = 0L;

    // /////////////////////////////////////////////
    // Request Data
    // /////////////////////////////////////////////
    private InetAddress netAddress = null;
    private String authenticationMethodId = null;
    /**
     * A new command starts in the initial state, so checkInitialState() is true until a run or a
     * setter changes it; reset() restores the same value.
     */
    private String authenticationState = "initial";
    private String identitySourceGuid = null;
    private String principalGuid = null;
    /**
     * Hidden parameters round-trip between runs: whatever the last run returned must be passed
     * back unchanged to continue from that step.
     */
    private AbstractParameterDTO[] hiddenParameters = null;
    private AbstractParameterDTO[] parameters = null;

    /**
     * Implements abstract interface.
     */
    @Override
    protected byte getCmdCategory() {
        return 65;
    }

    /**
     * This method sets the desired authentication method Id.
     * 
     * @param methodId
     *            desired method Id
     */
    public void setAuthenticationMethodId(String methodId) {
        this.authenticationMethodId = methodId;
    }

    /**
     * Get Authentication method Id.
     * 
     * @return the authentication method Id
     */
    public String getAuthenticationMethodId() {
        return this.authenticationMethodId;
    }

    /**
     * Set Authentication State. [This method is used by the low level
     * authentication process.]
     * 
     * @param state
     *            Authentication State
     */
    public void setAuthenticationState(String state) {
        this.authenticationState = state;
    }

    /**
     * Get Authentication State.
     * 
     * @return Authentication State
     */
    public String getAuthenticationState() {
        return this.authenticationState;
    }

    /**
     * This method sets hidden parameters. Hidden Parameters are not visible to
     * UI. If the UI needs to remember some particular value, it has to records
     * the return hidden parameters and use it later directly as the parameter
     * of this authentication command.
     * 
     * @param hiddenParameters
     *            the hiddenParameters to set
     */
    public void setHiddenParameters(AbstractParameterDTO[] hiddenParameters) {
        this.hiddenParameters = hiddenParameters;
    }

    /**
     * Get hidden parameters.
     * 
     * @return the hiddenParameters
     */
    public AbstractParameterDTO[] getHiddenParameters() {
        return this.hiddenParameters;
    }

    /**
     * This method sets Identity Source Indexed GUID.
     * 
     * @param guid
     *            Typed Guid String
     */
    public void setIdentitySourceGuid(String guid) {
        this.identitySourceGuid = guid;
    }

    /**
     * Get Identity Source Indexed GUID.
     * 
     * @return Typed GUID String
     */
    @GUIDValidator
    public String getIdentitySourceGuid() {
        return this.identitySourceGuid;
    }

    /**
     * This method sets the Network Address of the user agent.
     */
    public void setNetAddress(InetAddress netAddress) {
        this.netAddress = netAddress;
    }

    /**
     * This method returns the Network Address of the user agent.
     */
    public InetAddress getNetAddress() {
        return this.netAddress;
    }

    /**
     * This method sets prompted parameters.
     * 
     * @param parameters
     *            the parameters to set
     */
    public void setParameters(AbstractParameterDTO[] parameters) {
        this.parameters = parameters;
    }

    /**
     * This method returns prompted parameters.
     * 
     * @return the parameters
     */
    public AbstractParameterDTO[] getParameters() {
        return this.parameters;
    }

    /**
     * This method sets the principal Guid.
     * 
     * @param principalGuid
     */
    public void setPrincipalGuid(String principalGuid) {
        this.principalGuid = principalGuid;
    }

    /**
     * Get the authenticated principal's Guid.
     * 
     * @return the principalGuid
     */
    public String getPrincipalGuid() {
        return this.principalGuid;
    }

    /**
     * Investigate if the state flag is set to authenticated.
     * 
     * @return true if it is.
     */
    public boolean checkAuthenticatedState() {
        // The four state checks ignore case, so "AUTHENTICATED" and "authenticated" both match; a
        // state string outside these four makes every check false.
        return "authenticated"
                .equalsIgnoreCase(this.authenticationState);
    }

    /**
     * Investigate if the state flag is set to failed.
     * 
     * @return true if it is.
     */
    public boolean checkFailedState() {
        return "failed".equalsIgnoreCase(
                this.authenticationState);
    }

    /**
     * Investigate if the state flag is set to in progress.
     * 
     * @return true if it is.
     */
    public boolean checkInProgressState() {
        return "in_progress"
                .equalsIgnoreCase(this.authenticationState);
    }

    /**
     * Investigate if the state flag is set to initial.
     * 
     * @return true if it is.
     */
    public boolean checkInitialState() {
        return "initial".equalsIgnoreCase(
                this.authenticationState);
    }

    /**
     * Override interface.
     */
    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    /**
     * Override interface.
     */
    @Override
    public void execute(CommandTarget target) throws CommandException,
            SystemException {
        super.execute(target);
    }

    /**
     * Reset this command object. It clears principal GUID, method Id, state,
     * parameters, hiddenParameters, identity source GUID and network address.
     */
    public void reset() {

        this.principalGuid = null;
        this.authenticationMethodId = null;
        this.authenticationState = "initial";
        this.parameters = null;
        this.hiddenParameters = null;
        this.identitySourceGuid = null;
        this.netAddress = null;
    }

    /**
     * Override interface.
     */
    @Override
    protected boolean isReadyToCallExecute() {

        // A run needs a non-empty method id plus at least one prompted or one hidden parameter; a
        // null and a zero-length array count the same, and neither array alone needs to be
        // present.
        return isValidString(this.authenticationMethodId)
                && ((this.parameters != null && this.parameters.length > 0) || (this.hiddenParameters != null && this.hiddenParameters.length > 0));
    }

    /**
     * Override interface.
     */
    @Override
    protected void copyResult(TargetableCommand tarCmd) {

        // The cast holds because the target returns a command of this same class; every request
        // and result field is overwritten, so nothing from before the run survives on this object.
        ValidateCommand cmd = (ValidateCommand) tarCmd;
        this.authenticationMethodId = cmd.authenticationMethodId;
        this.authenticationState = cmd.authenticationState;
        this.principalGuid = cmd.principalGuid;
        this.parameters = cmd.parameters;
        this.hiddenParameters = cmd.hiddenParameters;
        this.identitySourceGuid = cmd.identitySourceGuid;
        this.netAddress = cmd.netAddress;
    }

    /**
     * Override interface.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        // The real work lives in the nested class so that it can stay static and keep no state
        // between runs.
        Executive.execute(this);
    }

    /**
     * Investigate whether input string is valid or not.
     * 
     * @param input
     *            the string to inspect
     * @return return true, if the string is valid. Otherwise, false.
     */
    private boolean isValidString(String input) {
        return (input != null && input.length() > 0);
    }

    /**
     * This class is responsible of executing.
     */
    private final static class Executive {

        /**
         * Perform Authentication execution.
         * 
         * @param cmd
         *            input
         * @throws CommandException
         *             when command goes wrong
         * @throws SystemException
         *             when system goes wrong
         */
        public static void execute(ValidateCommand cmd)
                throws CommandException, SystemException {

            // The request is built before the broker is looked up, so a malformed identity source
            // GUID fails first as a SystemException without touching the broker.
            final AuthenticationContext request = packRequest(cmd);
            final AuthenticationBroker broker = (AuthenticationBroker) ComponentUtils
                    .getBean("AuthenticationBroker");

            try {
                // login fills the same context object it is given; unpackResponse later reads its
                // results from that object, so the request and the response are one instance.
                broker.login(request);
            } catch (InvalidAuthenticationRequestException exception) {
                // The more specific invalid-request exception must be caught before the general
                // AuthenticationException, or this branch would never run; only the message is
                // carried over.
                throw new InvalidLoginCommandException(exception.getMessage());
            } catch (AuthenticationException exception) {
                throw new AuthenticationCommandException(exception.getMessage());
            }

            // On failure the exception above skips this step, so the command keeps its input
            // values rather than any partial result.
            unpackResponse(request, cmd);
        }

        /**
         * This method converts AuthenticationState from server facing to client
         * facing.
         * 
         * @param internalState
         *            server facing
         * @return client facing
         */
        private static String convertInternalStateToClientState(
                AuthenticationState internalState) {

            // Only FAILED and AUTHENTICATED pass through as they are; every other internal state,
            // including null, shows to the client as IN_PROGRESS, so the client never sees the
            // initial state again after a run.
            if (internalState == AuthenticationState.FAILED
                    || internalState == AuthenticationState.AUTHENTICATED) {
                return internalState.toString();
            } else {
                return AuthenticationState.IN_PROGRESS.toString();
            }
        }

        /**
         * This method packing input command into a request.
         * 
         * @param cmd
         *            input command
         * @return a request
         */
        private static AuthenticationContext packRequest(ValidateCommand cmd) {

            final AuthenticationContextFactory factory = (AuthenticationContextFactory) ComponentUtils
                    .getBean("AuthenticationContextFactory");

            GUID identitySourceTypedGuid = null;
            try {
                // A null identity source is passed on as null rather than parsed; a string whose
                // GUID type is unknown turns into a SystemException.
                if (cmd.getIdentitySourceGuid() != null) {
                    identitySourceTypedGuid = GUID.parse(cmd
                            .getIdentitySourceGuid());
                }
            } catch (GUID.UnknownGUIDTypeException uktex) {
                throw new SystemException(uktex);
            }

            // Both parameter arrays go through the converter even if one is null;
            // isReadyToCallExecute only ensures that at least one is non-empty.
            return factory.getLoginContext(null, false, false, null,
                    cmd.getAuthenticationMethodId(), true, ParameterConverter
                            .convertParameterDTOs(cmd.getParameters()),
                    ParameterConverter.convertParameterDTOs(cmd
                            .getHiddenParameters()), identitySourceTypedGuid,
                    cmd.getNetAddress());
        }

        /**
         * This method unpacks response and fill out command object.
         * 
         * @param response
         *            response
         * @param cmd
         *            input command
         * @throws CommandException
         *             when command error
         */
        private static void unpackResponse(AuthenticationContext response,
                ValidateCommand cmd) throws CommandException {

            final GUID pGuid = response.getPrincipalGuid();
            // The principal GUID is always overwritten, so a run that does not establish a
            // principal clears any GUID the caller set.
            if (pGuid == null) {
                cmd.setPrincipalGuid(null);
            } else {
                cmd.setPrincipalGuid(pGuid.getTypedGuid());
            }

            final GUID idsGuid = response.getIdentitySourceGuid();
            // Unlike the principal, the identity source is only replaced when the response names
            // one, so the caller's value survives otherwise.
            if (idsGuid != null) {
                cmd.setIdentitySourceGuid(idsGuid.getTypedGuid());
            }

            // The method id comes back from the response and may differ from the one requested;
            // callers should read it back after each run.
            cmd.setAuthenticationMethodId(response
                    .getDesiredAuthenticationMethodId());

            cmd.setAuthenticationState(convertInternalStateToClientState(response
                    .getAuthenticationState()));

            cmd.setNetAddress(response.getNetAddress());

            cmd.setParameters(ParameterConverter.convertParameters(response
                    .getResponsePromptParameters()));

            // These hidden parameters are what the caller must send in the next run to continue
            // the same authentication.
            cmd.setHiddenParameters(ParameterConverter.convertParameters(response
                    .getResponseHiddenParameters()));
        }
    }
}
