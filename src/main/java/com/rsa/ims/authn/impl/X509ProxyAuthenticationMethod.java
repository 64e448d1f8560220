package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextModifier;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationMethod;
import com.rsa.ims.authn.PrincipalResolver;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.data.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link AuthenticationMethod} that specifies the authentication to use
 * when an X509 client cert is already provided to the Web server.
 */
public class X509ProxyAuthenticationMethod implements AuthenticationMethod {
    /** The prompt that represents the Proxy certificate. */
    private static final String PROMPT = "Dummy Prompt";
    /** The parameters that are required by the method. */
    private List<String> requiredParameters;
    /** The context modifier called by {@link #login}. */
    private AuthenticationContextModifier contextModifier;

    // Javadoc is in the interface.
    @Override
    public void login(final AuthenticationContext context) throws AuthenticationException {
        // Login does no credential check of its own; the client certificate is taken as already
        // verified, and only the context is marked authenticated. Requires setContextModifier
        // first, otherwise this throws NullPointerException.
        contextModifier.modifyContextForMethodAuthenticated(context);
    }

    // Javadoc is in the interface.
    // Always prompt with 1 parameter.
    @Override
    public List<Parameter> getPromptParameters(final AuthenticationContext context) {
        // A capacity of 1 matches the single parameter added below.
        final List<Parameter> parameters = new ArrayList<Parameter>(1);

        final FieldParameter param = new FieldParameter();
        param.setEditable(true);
        // The one field is masked and editable, and its prompt key is the same PROMPT string that
        // init records as the required parameter.
        param.setMasked(true);
        param.setPromptKey(PROMPT);
        parameters.add(param);

        return parameters;
    }

    // Javadoc is in the interface.
    // There is no state to maintain so the initial step is always null.
    @Override
    public String getInitialStep() {
        // Returning null signals that this method keeps no step state between prompts.
        return null;
    }

    // Javadoc is in the interface.
    @Override
    public PrincipalResolver getPrincipalResolver(final AuthenticationContext context) {
        // A new resolver is built on every call and its locator is never set, so it holds a null
        // PrincipalLocator unless the caller sets one.
        return new SimplePrincipalResolver();
    }

    /**
     * The Init method.
     */
    public final void init() {
        // References to the parameters required to successfully invoke the
        // login method.
        requiredParameters = new ArrayList<String>(1);
        // Keeps requiredParameters in step with getPromptParameters; if PROMPT changes, both
        // change together.
        requiredParameters.add(PROMPT);
    }

    /**
     * The context modifier is called by {@link #login}.
     * 
     * @param modifier
     *            The {@link AuthenticationContextModifier} .
     */
    public void setContextModifier(final AuthenticationContextModifier modifier) {
        this.contextModifier = modifier;
    }
}
