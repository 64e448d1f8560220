/*
 * Carries an authentication attempt against one authentication method: the caller sets the method
 * ID, visible and hidden parameters, and optionally the identity source, principal and network
 * address. performExecute hands the command to the nested Executive. Executive packs the inputs
 * into a login context, runs it through the authentication broker, then writes the broker's
 * results back into the same command's fields. The command's fields therefore serve as both inputs
 * and outputs, and copyResult copies all of them from an executed command. The authentication
 * state string starts at "initial" and is reported afterwards as authenticated, failed or in
 * progress.
 */
package com.rsa.authn;

import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.authn.data.FieldParameterDTO;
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
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

import java.net.InetAddress;

/**
 * ValidateCommand -
 * Authenticate the credentials given against an Authentication Method.
 * <p>
 * The Authentication Method ID must be specified.
 * </p>
 */
public final class ValidateCommand extends TargetableCommand
{
    static final long serialVersionUID = 0L;
    
    // inputs
    private InetAddress netAddress = null;
    /**
     * Required: must be non-empty for the command to be ready; after execution it holds the method
     * ID the response asks for next.
     */
    private String authenticationMethodId = null;
    /**
     * Starts in the initial state, so checkInitialState is true on a new or reset command.
     */
    private String authenticationState = "initial";
    private String identitySourceGuid = null;
    private String principalGuid = null;
    /**
     * Parameters sent alongside the visible ones; a non-empty array alone makes the command ready,
     * without visible parameters.
     */
    private AbstractParameterDTO[] hiddenParameters = null;
    /**
     * Visible parameters sent to the broker; after execution they are replaced by the response's
     * prompt parameters.
     */
    private AbstractParameterDTO[] parameters = null;
    
    protected byte getCmdCategory()
    {
        return 65;
    }
    
    public void setAuthenticationMethodId(String newComponentId)
    {
        authenticationMethodId = newComponentId;
    }
    
    public String getAuthenticationMethodId()
    {
        return authenticationMethodId;
    }
            
    public void setAuthenticationState(String newAuthenticationState)
    {
        authenticationState = newAuthenticationState;
    }
    
    public String getAuthenticationState()
    {
        return authenticationState;
    }
    
    public void setHiddenParameters(AbstractParameterDTO[] argParameters)
    {
        this.hiddenParameters = argParameters;
    }
    
    public AbstractParameterDTO[] getHiddenParameters()
    {
        return hiddenParameters;
    }
    
    public void setIdentitySourceGuid(String newIdentitySourceGuid)
    {
        identitySourceGuid = newIdentitySourceGuid;
    }
    
    @GUIDValidator
    @NullValidator
    public String getIdentitySourceGuid()
    {
        return identitySourceGuid;
    }
    
    public void setNetAddress(InetAddress argNetAddress)
    {
        netAddress = argNetAddress;
    }
    
    public InetAddress getNetAddress()
    {
        return netAddress;
    }
    
    public void setParameters(AbstractParameterDTO[] argParameters)
    {
        this.parameters = argParameters;
    }
    
    public AbstractParameterDTO[] getParameters()
    {
        return parameters;
    }
    
    /**
     * Set the Principal GUID.
     */
    public void setPrincipalGuid(String principalGuid)
    {
        this.principalGuid = principalGuid;
    }
    
    /**
     * Get the Principal GUID.
     */
    public String getPrincipalGuid()
    {
        return this.principalGuid;
    }
    
    public boolean checkAuthenticatedState()
    {
        // Compared case-insensitively, so a state string differing only in letter case still
        // matches.
        return "authenticated".equalsIgnoreCase(authenticationState);
    }
    
    public boolean checkFailedState()
    {
        return "failed".equalsIgnoreCase(authenticationState);
    }
    
    public boolean checkInProgressState()
    {
        return "in_progress".equalsIgnoreCase(authenticationState);
    }
    
    public boolean checkInitialState()
    {
        return "initial".equalsIgnoreCase(authenticationState);
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unused")
    public void execute() throws CommandException, SystemException
    {
        super.execute();
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unused")
    public void execute(CommandTarget cmdTarget) throws CommandException, SystemException
    {
        super.execute(cmdTarget);
    }
    
    /** {@inheritDoc} */
    public void reset()
    {
        // Restores every field to its initial value, including the state back to "initial".
        principalGuid = null;
        authenticationMethodId = null;
        authenticationState = "initial";
        parameters = null;
        hiddenParameters = null;
        identitySourceGuid = null;
        netAddress = null;
    }
    
    /** {@inheritDoc} */
    protected boolean isReadyToCallExecute()
    {
        // Ready when the method ID is non-empty and either the visible parameters are non-empty
        // with no blank principal-ID field, or the hidden parameters are non-empty. E.g. a method
        // ID with parameters whose principal-ID field is "  " is not ready unless hidden
        // parameters are present.
        if(isValidString(authenticationMethodId) && ((this.parameters != null && this.parameters.length > 0 && isPrincipalIDNotNull(this.parameters)) || (this.hiddenParameters != null && this.hiddenParameters.length > 0)))     
            return true;
        return false;
    }
    
    /** {@inheritDoc} */
    protected void copyResult(TargetableCommand tc)
    {
        // The cast requires the executed command to be a ValidateCommand; every field is copied,
        // the arrays as shared references rather than copies.
        ValidateCommand result = (ValidateCommand) tc;
        // outputs
        this.authenticationMethodId = result.authenticationMethodId;
        this.authenticationState = result.authenticationState;
        this.principalGuid = result.principalGuid;
        this.parameters = result.parameters;
        this.hiddenParameters = result.hiddenParameters;
        this.identitySourceGuid = result.identitySourceGuid;
        this.netAddress = result.netAddress;
    }
    
    /** {@inheritDoc} */
    protected void performExecute() throws CommandException, SystemException
    {
        // All work is done by the nested Executive, which reads inputs from and writes outputs to
        // this same command.
        Executive.execute(this);
    }
    
    // << convenience methods >>
    /**
     * Validate if string is not null or empty.
     * @param stringToValidate the string to validate.
     * @return boolean true if String is valid
     */
    private boolean isValidString(String stringToValidate)
    {
        // Null and the empty string both fail; a string of only spaces passes.
        if(stringToValidate != null && stringToValidate.length() > 0)
            return true;
        return false;
    }

    /**
     * Checks that the principal ID parameter, if present, is not null or empty
     */
    private boolean isPrincipalIDNotNull(AbstractParameterDTO[] params)
    {
        // Only FieldParameterDTO entries whose prompt key is the principal-ID key are checked. A
        // blank value after trimming fails, and an array with no such entry passes.
        for(AbstractParameterDTO param: params){
            if(param instanceof FieldParameterDTO){
                String value = ((FieldParameterDTO)param).getValue();
                if("AUTHENTICATIONSERVICE_PRINCIPALID".equals(param.getPromptKey())){
                    if((value == null || value.trim().equals(""))){
                        return false;
                    }
                }
            }
        }
        return true;
    } 
    
    private static final class Executive
    {
        public static void execute(ValidateCommand cmd) throws CommandException, SystemException
        {
            // The context built here is the one handed to login and then read back in
            // unpackResponse.
            AuthenticationContext authRequest = packRequest(cmd);
            
            AuthenticationBroker authBroker = (AuthenticationBroker) ComponentUtils.getBean("AuthenticationBroker");
            
            try {
                // Only the message of a broker exception is carried into the command exception;
                // unpackResponse runs only when login returns normally.
                authBroker.login(authRequest);
            } catch(InvalidAuthenticationRequestException e) {
                throw new InvalidLoginCommandException(e.getMessage());
            } catch(AuthenticationException e) {
                throw new AuthenticationCommandException(e.getMessage());
            }
            
            unpackResponse(authRequest, cmd);
        }
        
        private static String convertInternalStateToClientState(AuthenticationState internalState)
        {
            // Any state other than FAILED or AUTHENTICATED is reported to clients as IN_PROGRESS.
            if (internalState == AuthenticationState.FAILED || internalState == AuthenticationState.AUTHENTICATED)
                return internalState.toString();
            
            // A null internal state also falls through to IN_PROGRESS, since it equals neither
            // FAILED nor AUTHENTICATED.
            return AuthenticationState.IN_PROGRESS.toString();
        }
        
        private static AuthenticationContext packRequest(ValidateCommand cmd)
        {
            AuthenticationContextFactory requestFactory = null;
            requestFactory = (AuthenticationContextFactory) ComponentUtils.getBean("AuthenticationContextFactory");
            ParameterConverter parameterConverter = (ParameterConverter) ComponentUtils.getBean("ParameterConverter");

            GUID isGuid = null;
            
            try {
                // The identity source GUID is parsed only when set; an unrecognised GUID type
                // becomes a SystemException, and a null one leaves isGuid null.
                if (cmd.getIdentitySourceGuid() != null)
                    isGuid = GUID.parse(cmd.getIdentitySourceGuid());
            } catch(GUID.UnknownGUIDTypeException e) {
                throw new SystemException(e);
            }
                        
            // Passes the method ID, the converted visible and hidden parameters, the parsed
            // identity source GUID and the network address; the remaining arguments are fixed
            // literals.
            return requestFactory.getLoginContext(null, false, false, null,
                                                 cmd.getAuthenticationMethodId(), true, 
                                                 parameterConverter.convertParameterDTOs(cmd.getParameters()),
                                                 parameterConverter.convertParameterDTOs(cmd.getHiddenParameters()),
                                                 isGuid, cmd.getNetAddress(), false, null);
        }

        private static void unpackResponse(AuthenticationContext authResponse, ValidateCommand cmd)
        {
            ParameterConverter parameterConverter = (ParameterConverter) ComponentUtils.getBean("ParameterConverter");
            
            // A null principal GUID in the response clears any principal GUID the caller had set.
            GUID pguid = authResponse.getPrincipalGuid();
            if (pguid == null)
                cmd.setPrincipalGuid(null);
            else
                cmd.setPrincipalGuid(pguid.getTypedGuid());
                        
            // Unlike the principal, the identity source GUID is only overwritten when the response
            // supplies one; otherwise the caller's value stays.
            GUID isGuid = authResponse.getIdentitySourceGuid();
            if (isGuid != null)
                cmd.setIdentitySourceGuid(isGuid.getTypedGuid());
            
            // The method ID and both parameter arrays are replaced with what the response asks for
            // next, so a follow-up validation can reuse this command with those values filled in.
            cmd.setAuthenticationMethodId(authResponse.getDesiredAuthenticationMethodId());
            cmd.setAuthenticationState(convertInternalStateToClientState(authResponse.getAuthenticationState()));
            cmd.setNetAddress(authResponse.getNetAddress());
            cmd.setParameters(parameterConverter.convertParameters(authResponse.getResponsePromptParameters()));
            cmd.setHiddenParameters(parameterConverter.convertParameters(authResponse.getResponseHiddenParameters()));
            
        }
    }
}
