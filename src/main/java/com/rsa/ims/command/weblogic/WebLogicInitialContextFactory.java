/*
 * Translates a JNDI environment table into a WebLogic Environment and returns the context it
 * builds. Each recognised key is removed from a copy of the table as it is applied, so the
 * caller's table is left intact and only unrecognised keys reach the final loop, which passes them
 * through setProperty. A client certificate chain, when present, replaces principal and
 * credentials with a local identity and then requires a private key. A non-empty SSL protocol list
 * installs a socket factory interceptor before the context is created.
 */
package com.rsa.ims.command.weblogic;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import weblogic.jndi.Environment;
import weblogic.security.SSL.TrustManager;

/**
 * InitialContextFactory for WebLogic application servers. Builds the
 * WebLogic InitialContext from naming environment properties.
 * <p>
 * Supports the following environment properties.
 * <ul>
 * <li>java.naming.factory.initial
 * <li>java.naming.provider.url
 * <li>java.naming.security.principal
 * <li>java.naming.security.credentials
 * <li>com.rsa.naming.ejb.requesttimeout
 * <li>com.rsa.naming.ssl.root.ca.certs
 * <li>com.rsa.naming.ssl.server.name
 * <li>com.rsa.naming.ssl.client.certificate
 * <li>com.rsa.naming.ssl.client.key
 * <li>com.rsa.naming.pin.to.primary.server </li>
 * <li>com.rsa.naming.ejb.ssl.protocols.supported </li>
 * </ul>
 * Any other properties are passed on unchanged.
 *
 */
public final class WebLogicInitialContextFactory
        implements InitialContextFactory
{

    public Context getInitialContext( Hashtable<?, ?> environment )
            throws NamingException
    {
        Environment env = new Environment();
        // The raw cast lets the wildcard-typed table be copied; values keep their original types,
        // so the later casts throw ClassCastException for wrongly typed entries.
        Hashtable<String, Object> jndiEnvironment = new Hashtable<String, Object>( (Hashtable) environment );
        env.setEnableDefaultUser( true );
        env.setEnableServerAffinity( true );
        String initialContextFactory = (String) jndiEnvironment.remove( "java.naming.factory.initial" );
        if ( initialContextFactory != null )
            env.setInitialContextFactory( initialContextFactory );
        String providerUrl = (String) jndiEnvironment.remove( "java.naming.provider.url" );
        if ( providerUrl != null )
            env.setProviderUrl( providerUrl );
        String ejbRequestTimeout = (String) jndiEnvironment.remove( "com.rsa.naming.ejb.requesttimeout" );
        if ( ejbRequestTimeout != null )
            env.setRequestTimeout( Long.parseLong( ejbRequestTimeout ) );
        String ejbPinToPrimaryServer = (String) jndiEnvironment.remove( "com.rsa.naming.pin.to.primary.server" );
        // Any value turns pinning on, even "false"; only an absent key leaves it off.
        if ( ejbPinToPrimaryServer != null )
            env.setPinToPrimaryServer( true );
        Certificate sslTrustedCerts[] = (Certificate[]) jndiEnvironment.remove( "com.rsa.naming.ssl.root.ca.certs" );
        if ( sslTrustedCerts != null )
        {
            TrustManager tm = new WLSTrustManager( sslTrustedCerts );
            env.setSSLClientTrustManager( tm );
        }
        String sslServerName = (String) jndiEnvironment.remove( "com.rsa.naming.ssl.server.name" );
        if ( sslServerName != null )
            env.setSSLServerName( sslServerName );
        String securityPrincipal = (String) jndiEnvironment.remove( "java.naming.security.principal" );
        // Principal, credentials, certificates and key are all removed before the branch, so none
        // of them reach setProperty whichever branch runs.
        Object securityCredentials = jndiEnvironment.remove( "java.naming.security.credentials" );
        Certificate certs[] = (Certificate[]) jndiEnvironment.remove( "com.rsa.naming.ssl.client.certificate" );
        PrivateKey privateKey = (PrivateKey) jndiEnvironment.remove( "com.rsa.naming.ssl.client.key" );
        // For example, a chain without a key throws NamingException; with no chain, principal and
        // credentials are applied, each only if present.
        if ( certs != null )
            if ( privateKey == null )
            {
                throw new NamingException( "Missing required client private key" );
            }
            else
            {
                env.loadLocalIdentity( certs, privateKey );
            }
        else
        {
            if ( securityPrincipal != null )
                env.setSecurityPrincipal( securityPrincipal );
            if ( securityCredentials != null )
                env.setSecurityCredentials( securityCredentials );
        }
        String sslProtocolsSupported = (String) jndiEnvironment.remove( "com.rsa.naming.ejb.ssl.protocols.supported" );
        // An empty string is treated the same as an absent key.
        if ( sslProtocolsSupported != null &&
             sslProtocolsSupported.length() > 0 )
            SSLSocketFactoryInterceptor.injectInterceptor( sslProtocolsSupported );
        String key;
        // The update clause calls setProperty after the body reads each key, so every remaining
        // entry is copied exactly once.
        for ( Iterator<String> keys = jndiEnvironment.keySet().iterator(); keys.hasNext(); env.setProperty( key, jndiEnvironment.get( key ) ) )
            key = keys.next();

        return env.getInitialContext();
    }
}
