/*
 * Answers a get-parameters request. It first checks the request's structure, then resolves the
 * requested method id to its mapped method name. It asks that authentication method for its prompt
 * parameters and returns them with an editable principal id field placed first. It does not call
 * the next handler in the chain itself.
 */
package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationMethod;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.impl.RequestValidator;

import java.util.LinkedList;
import java.util.List;

/**
 * ParameterHandler populates all parameters for the current authenticator.
 */
public class ParameterHandler extends HandlerImpl implements com.rsa.ims.authn.ParameterHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(HandlerChain chain, AuthenticationContext context) throws AuthenticationException {

        RequestValidator.validateGetParametersRequestStructure(context);

        String methodId = getAuthenticationCache().getMappedAuthenticationMethodName(
                context.getDesiredAuthenticationMethodId() );
        AuthenticationMethod method
                = getAuthenticationCache().getAuthenticationMethod( methodId );

        List methodParameters = method.getPromptParameters(context);

        // A null return is treated as a broken method implementation and fails with
        // IllegalStateException rather than yielding an empty prompt list. An empty list is
        // accepted and produces only the principal id field.
        if (methodParameters == null) {
            String errorMsg = method.getClass().getName() + " implementation must provide a " +
                    "non-null return list for AuthenticationMethod.getPromptParameters() method.";

            throw new IllegalStateException(errorMsg);
        }

        // add the principal id parameter to the front of the parameter list
        LinkedList params = new LinkedList(methodParameters);

        // Principal ID is always the first parameter
        FieldParameter principalIdParameter =
                new FieldParameter("AUTHENTICATIONSERVICE_PRINCIPALID");
        principalIdParameter.setEditable(true);
        params.addFirst(principalIdParameter);

        context.setResponsePromptParameters(params);
    }
}
