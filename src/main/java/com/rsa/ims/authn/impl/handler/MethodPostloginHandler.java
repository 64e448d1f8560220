/*
 * Finishes a login for requests that are not policy requests: it builds the response and records
 * new authentication info when the session must be created or updated, then passes control along
 * the handler chain. When a method authenticated, the response is marked authenticated for the
 * client address kept in session metadata. Policy requests pass through unchanged.
 */
package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.session.Session;

import java.net.InetAddress;

/**
 * Post processor for requests that are not policy requests.
 *
 */
public final class MethodPostloginHandler extends AuthenticationPostloginHandlerBase
        implements LoginHandler {

    /** {@inheritDoc} */
    @Override
    public void execute(HandlerChain chain, AuthenticationContext context)
            throws AuthenticationException {
        if (!context.isPolicyRequest()) {
            buildResponse(context);
            // New auth info is built only when this is not credential validation and either the
            // method authenticated or failures must be cleared; otherwise the context's new auth
            // info is left as it was.
            if (isSessionUpdateRequired(context)) {
                context.setNewAuthInfo(buildNewAuthInfo(context));
            }
        }
        // Continue is forced true so the base execute runs the next handler, or stores the broker
        // state in the session at the end of the chain.
        context.setShouldContinue(true);
        super.execute( chain, context );
    }

    /** {@inheritDoc} */
    @Override
    public void buildResponseForAuthenticatedMethod(AuthenticationContext context)
            throws MissingAuthenticatorsException, AuthenticationException {
        // retrieve the client address from the session.
        Session session = context.getSession();
        InetAddress clientIp = (InetAddress) getSessionMetadataHelper().retrieveValueFromSession(session,
                SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
        getContextModifier().modifyContextForBrokerAuthenticated(context, clientIp);
    }
}
