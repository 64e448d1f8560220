package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationMethod;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.session.Session;

/**
 * MethodLoginHandler executes the individual methods.
 *
 */
public final class MethodLoginHandler extends HandlerImpl implements LoginHandler {

    /** {@inheritDoc} */
    @Override
    public void execute(HandlerChain chain, AuthenticationContext context)
        throws AuthenticationException {

        // The method runs before the chain continues, so later handlers see the method's outcome
        // in the context.
        executeMethodLogin(context);

        // Continuation is forced regardless of the method result; the post-login handlers read the
        // outcome and build the response.
        context.setShouldContinue(true);

        super.execute( chain, context );
    }

    /**
     * Call the authentication method for the current active method.
     *
     * @param context the current runtime context of the request
     */
    private void executeMethodLogin(AuthenticationContext context)
        throws AuthenticationException {

        Authenticator authenticator = context.getAuthenticator();

        // Fails if the context has no authenticator, so a pre-login handler must set it first.
        AuthenticationMethod method =
            getAuthenticationCache().getAuthenticationMethod(authenticator.getComponentName());

        // set the state maintained internally by the method, if any.
        context.setMethodState( lookupSessionMethodState(context) );

        if (DEBUG_LOG.isEnabled( Level.VERBOSE)) {
            DEBUG_LOG.log(Level.VERBOSE, "Logging in to method " + context.getAuthenticator().getName() +
                " with request " + context);
        }

        method.login(context);

        if (DEBUG_LOG.isEnabled( Level.VERBOSE)) {
            DEBUG_LOG.log(Level.VERBOSE, "Method returned response " + context);
        }
    }

    /**
     * Looks up the method state kept on the server if any.
     * Retrieves method id and method state from the session and returns it if
     * request is for the same method from which the state was saved.
     *
     * @param context the current runtime context of the request
     */
    private Integer lookupSessionMethodState(AuthenticationContext context) {
        Integer methodState = null;
        Session session = context.getSession();
        // With no session there is no saved state, and the method starts with null.
        if (session != null) {
            // verify that session contains an id for the active method
            String methodId = (String) getSessionMetadataHelper().retrieveValueFromSession(session,
                    SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_METHOD_ID);

            // we only want to use the method specific state if the session is for the active method
            if (methodId != null &&
                    methodId.equals(context.getAuthenticator().getComponentName())) {
                // get the method specific state
                methodState = (Integer) getSessionMetadataHelper().retrieveValueFromSession(session,
                        SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_METHOD_STATE);
            }
            // now wipe the session info about the method state/id
            getSessionMetadataHelper().removeAttribute(session,
                    SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_METHOD_ID);
            getSessionMetadataHelper().removeAttribute(session,
                    SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_METHOD_STATE);
        }

        return methodState;
    }
}
