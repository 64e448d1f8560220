/*
 * Picks client-certificate or HTTP Basic authentication for each request to a Tomcat web context.
 * A secure connector whose clientAuth is "true" or "yes" uses the inherited SSL path. Any other
 * connector uses a new Basic authenticator bound to this authenticator's context. The per-thread
 * subject holder is cleared first.
 */
package com.rsa.ims.tomcat6.security;

import com.rsa.ims.common.security.ThreadLocalSubjectHolder;

import java.io.IOException;

import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.authenticator.SSLAuthenticator;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.deploy.LoginConfig;

/**
 * This Authenticator supports both certificate and basic authentication. Certificate
 * authentication is used when the connector is secure and requires client authentication;
 * otherwise basic authentication is used.
 *
 */
public class BasicOrCertificateAuthenticator
    extends SSLAuthenticator
{

    private static final String CLIENT_AUTH = "clientAuth";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean authenticate ( Request request, Response response, LoginConfig config )
        throws IOException
    {
        // Cleared before either branch so a subject left on this thread by an earlier request does
        // not carry into this one.
        ThreadLocalSubjectHolder.clear ( );

        final Connector connector = request.getConnector ( );
        final String clientAuth = (String) connector.getProperty ( CLIENT_AUTH );

        // The match ignores case. For example, "want" or a null property selects Basic, and so
        // does "true" on a non-secure connector.
        if ( connector.getSecure ( ) && ( "true".equalsIgnoreCase ( clientAuth ) || "yes".equalsIgnoreCase ( clientAuth ) ) ) {
            return super.authenticate ( request, response, config );
        } else {
            // A new instance is built per request. setContainer(context) makes it work against
            // this same context's realm and login settings.
            final BasicAuthenticator wrappedAuth = new BasicAuthenticator ( );
            wrappedAuth.setContainer ( context );
            return wrappedAuth.authenticate ( request, response, config );
        }
    }

}
