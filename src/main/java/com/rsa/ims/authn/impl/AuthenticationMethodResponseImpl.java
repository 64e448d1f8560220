package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.AuthenticationMethodResponse;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.Parameter;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Basic implementation of the IMS AuthenticationMethodResponse interface.
 * It is up to the underlying implementation to set the content of the 
 * class with whatever is needed for the client to process and respond
 * to an authentication method.  For simplicity, the constructor takes 
 * the basic input elements needed and the actual request can be 
 * managed in whatever means necessary.
 *
 */
public class AuthenticationMethodResponseImpl implements AuthenticationMethodResponse
{
    /**
     * Holds the state of the whole authentication, which is separate from methodState, the state
     * of this one method.
     */
    private AuthenticationState authenticationState = null;

    /**
     * Boxed, so null is allowed and stays null. Nothing here checks the value against
     * authenticationState; each is set on its own.
     */
    private Integer methodState = null;

    /**
     * Null is accepted by both the constructor and setMessage. toString appends it as is.
     */
    private Message message;

    /**
     * Not set by the constructor, so it defaults to false until setAllowMoreAttempts is called.
     */
    private boolean allowMoreAttempts;

    /**
     * The constructor sets it, and setCurrentStep can replace it at any time, including with null.
     */
    private String step;

    /**
     * The lists are stored as given, without copying. The getters wrap them in read-only views but
     * do not copy them.
     */
    private List<Parameter> parameters;

    /**
     * Same storage rule as parameters: kept as given, and exposed by getHiddenParameters as a
     * read-only view or null.
     */
    private List<Parameter> hiddenParameters;

    /** An optional key that can be used by client applications for interpreting an authentication response. */
    private String auxMsgKey;
    
    /** Any optional message args identified by the auxMsgKey in client applications. */
    private String[] auxMsgArgs;
    
    /**
     * @param authenticationStateArg -
     *            The overall state of the authentication.
     * @param methodStateArg -
     *            The state for this particular method
     * @param messageArg
     *            The message to go with this response.
     * @param stepArg
     *            The current step being processed.
     * @param argParameters
     *            The list of client parameters (printable)
     * @param argHiddenParameters
     *            The list of hidden client parameters (non-printable - i.e. typically passwords)
     */
    public AuthenticationMethodResponseImpl(final AuthenticationState authenticationStateArg,
            final Integer methodStateArg, final Message messageArg, final String stepArg,
            List<Parameter> argParameters, List<Parameter> argHiddenParameters)
    {
        super();
        this.authenticationState = authenticationStateArg;
        this.methodState = methodStateArg;
        this.message = messageArg;
        this.step = stepArg;
        // Both lists may be null. The getters then return null rather than an empty list.
        this.parameters = argParameters;
        this.hiddenParameters = argHiddenParameters;
    }

    /**
     * @see com.rsa.ims.authn.AuthenticationMethodResponse#getAuthenticationState()
     */
    public final AuthenticationState getAuthenticationState()
    {
        return this.authenticationState;
    }

    /**
     * @see com.rsa.ims.authn.AuthenticationMethodResponse#setAuthenticationState(AuthenticationState)
     */
    public final void setAuthenticationState(final AuthenticationState state)
    {
        // Only the overall state changes here. methodState keeps whatever value it had.
        this.authenticationState = state;
    }

    /**
     * @see com.rsa.ims.authn.AuthenticationMethodResponse#getMethodState()
     */
    public final Integer getMethodState()
    {
        return this.methodState;
    }

    /**
     * @param methodStateArg
     *            The method state (for a particular authentication method)
     * @see com.rsa.ims.authn.AuthenticationMethodResponse#setMethodState(Integer)
     */
    public final void setMethodState(final Integer methodStateArg)
    {
        this.methodState = methodStateArg;
    }

    /**
     * This is a message that can be communicated BACK to the authentication requester. It can be
     * used for a variety of purposes including to be forwarded to an end-user, presented in a
     * printed form, and so on. Typically during multi-step authentication challenges, this can be
     * used to communicate instructions on the next step to be performed This message is printed as
     * is so it would be best not to return it until a challenge/response step is required. The message can be a text description 
     * or a message ID used to cause the method component responsible for handling the 
     * response to look up the relevant text from a local message file. 
     * @return Message to communicate back to the user and make decisions as to what is needed to 
     * satisfy the response.
     */
    public Message getMessage()
    {
        return this.message;
    }

    /**
     * Set the message for this particular response of the authentication method. For prompting, the
     * message should be set to signify the prompting.
     * 
     * @param msgArg
     */
    public void setMessage(final Message msgArg)
    {
        // Null is stored like any other value.
        this.message = msgArg;
    }

    /**
     * Indicates whether there are more attempts available for the underlying authentication method.
     * Once no more attempts can be made, the authentication method has failed.
     * 
     * @param attemptsArg
     */
    public void setAllowMoreAttempts(final boolean attemptsArg)
    {
        this.allowMoreAttempts = attemptsArg;
    }

    /**
     * Returns true if more attempts (for this authentication method) are allowable, false
     * otherwise. Once no more attempts can be made, the authentication method has failed.
     * 
     * @return boolean
     */
    public boolean shouldAllowMoreAttempts()
    {
        return allowMoreAttempts;
    }

    /**
     * Returns the auxiliary message key set as part of this response. If this is not null, the caller
     * can use the key to help interpret the response internally.
     * 
     * @return String The aux msg key or null.
     */
    public String getAuxiliaryMessageKey()
    {
        // Null unless setAuxiliaryMessageKey was called, because the constructor sets neither the
        // key nor the args.
        return this.auxMsgKey;
    }

    /**
     * Sets the auxiliary message key to be used by the caller for further interpretation of the response.
     * 
     * @param key The aux msg key.
     */
    public void setAuxiliaryMessageKey(final String key)
    {
        this.auxMsgKey = key;
    }

    /**
     * Returns the array that contains the aux message args used in conjunction with the aux message key
     * for the caller's further interpretation of the response.
     * 
     * @return String[] An array of string message args.
     */
    public String[] getAuxiliaryMessageArgs()
    {
        // The stored array itself is returned, so a caller who changes its elements changes what
        // this response holds.
        return this.auxMsgArgs;
    }

    /**
     * Sets the array that contains the aux message args used in conjunction with the aux message key
     * for the caller's further interpretation of the response.
     * 
     * @param args An array of string message args.
     */
    public void setAuxiliaryMessageArgs(final String[] args)
    {
        // The array is kept without copying, so later changes the caller makes to it show up in
        // getAuxiliaryMessageArgs and toString.
        this.auxMsgArgs = args;
    }

    /**
     * @see java.lang.Object#toString()
     * @see org.apache.commons.lang.builder.ToStringBuilder
     */
    public String toString()
    {

        // Hidden parameter values are not included in the output, only their count. Per the
        // constructor docs these typically hold passwords.
        return new ToStringBuilder(this).append("authentication state", authenticationState)
            .append("method state", methodState).append("message", message).append("step", step)
            .append("step parameters", parameters).append("hidden parameters",
                hiddenParameters == null ? null : "[" + hiddenParameters.size() + " hidden]")
            .append("aux message key", auxMsgKey).append("aux message args", auxMsgArgs).toString();
    }

    /**
     * The client can prompt the user for additional parameters. This is typically done in a
     * multi-step method.
     * 
     * @return List
     */
    public List<Parameter> getParameters()
    {
        // Returns null when no list was set. Otherwise it is a read-only view, so changes made
        // later through the setter's list still show through it.
        return parameters == null ? null : Collections.unmodifiableList(parameters);
    }

    /**
     * Sets the parameters for this response.
     * 
     * @param paramsArg
     */
    public void setParameters(List<Parameter> paramsArg)
    {
        // Replaces the list outright. Passing null makes getParameters return null.
        this.parameters = paramsArg;
    }

    /**
     * The client may have hidden parameters indicating what type of information is needed to
     * progress the authentication. For example, prompting for a passcode.
     * 
     * @return List
     */
    public List<Parameter> getHiddenParameters()
    {
        // Same rule as getParameters: null stays null, otherwise a read-only view.
        return hiddenParameters == null ? null : Collections.unmodifiableList(hiddenParameters);
    }

    /**
     * Sets hidden parameter list for this response. These are parameters that will be obscured from
     * the user and include information regarding the current step and other hidden parameters.
     * 
     * @param hiddenParamsArg
     */
    public void setHiddenParameters(List<Parameter> hiddenParamsArg)
    {
        // Passing null makes getHiddenParameters return null, and toString then shows null instead
        // of a count.
        this.hiddenParameters = hiddenParamsArg;
    }

    /**
     * Returns the processing step being requested.
     * 
     * @return String
     */
    public String getCurrentStep()
    {
        return step;
    }

    /**
     * Sets the processing step being requested.
     * 
     * @param currentStepArg
     */
    public void setCurrentStep(String currentStepArg)
    {
        this.step = currentStepArg;
    }

}
