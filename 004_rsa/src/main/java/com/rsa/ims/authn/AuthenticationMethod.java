/*
 * Contract for one authentication mechanism: login works on the shared context and may throw
 * AuthenticationException, while the getters supply parameters, the initial step and a resolver.
 */
package com.rsa.ims.authn;

import com.rsa.ims.authn.data.Parameter;

import java.util.List;

public interface AuthenticationMethod {
    public void login(AuthenticationContext context) throws AuthenticationException;

    public List<Parameter> getPromptParameters(AuthenticationContext context);
    
    public List<Parameter> getHiddenParameters(AuthenticationContext context);      
        
    public String getInitialStep();

    public PrincipalResolver getPrincipalResolver(AuthenticationContext context);
}
