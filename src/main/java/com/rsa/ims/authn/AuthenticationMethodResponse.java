/*
 * Result that an authentication method returns. It carries an AuthenticationState, a Message,
 * whether more attempts are allowed, a boxed Integer method state, prompt and hidden parameter
 * lists, the current step, and an auxiliary message key with its arguments. These values match the
 * arguments of AuthenticationContextModifier.modifyContextForMethodInProgress.
 */
package com.rsa.ims.authn;

import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.Parameter;

import java.util.List;

public interface AuthenticationMethodResponse {
    public AuthenticationState getAuthenticationState();

    public void setAuthenticationState(final AuthenticationState authenticationState);

    public Message getMessage();

    public void setMessage(final Message message);

    /**
     * The parameter is named canAttemptsContinue, but the value is read back through
     * shouldAllowMoreAttempts.
     */
    public void setAllowMoreAttempts(final boolean canAttemptsContinue);

    public boolean shouldAllowMoreAttempts();

    public Integer getMethodState();

    public void setMethodState(final Integer methodState);

    public List<Parameter> getParameters();

    /**
     * Holds the prompt parameters shown to the user, named userParameters, while hidden ones go
     * through setHiddenParameters.
     */
    public void setParameters(final List<Parameter> userParameters);

    public List<Parameter> getHiddenParameters();

    public void setHiddenParameters(final List<Parameter> hiddenParameters);

    public String getCurrentStep();

    public void setCurrentStep(final String currentStep);

    public String getAuxiliaryMessageKey();

    public void setAuxiliaryMessageKey(String messageKey);

    public String[] getAuxiliaryMessageArgs();

    public void setAuxiliaryMessageArgs(String[] messageArgs);
}
