package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.ims.command.HttpsInvokerProtocolSocketFactory;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerClientConfiguration;
import org.springframework.remoting.httpinvoker.HttpInvokerClientInterceptor;

/**
 * A {@link CommandTarget} for remote communication using Spring HttpInvoker.
 */
public final class HttpInvokerCommandTarget extends CacheableHttpInvokerTarget
{
    private static final long serialVersionUID = 20080623L;
    /** Protocol constant. */
    private static final String HTTPS = "https"; //$NON-NLS-1$
    /** Command socket timeout property name. */
    public static final String COMMAND_TARGET_SOCKET_TIMEOUT = "COMMAND_TARGET_SOCKET_TIMEOUT";
    /** Default socket timeout value in seconds. Currently 10 minutes. */
    private static final String DEFAULT_COMMAND_TARGET_SOCKET_TIMEOUT = "600";
    /** Command connection timeout property name. */
    public static final String COMMAND_TARGET_CONNECTION_TIMEOUT = "COMMAND_TARGET_CONNECTION_TIMEOUT";
    /** Default connection timeout value in seconds. Currently 30 seconds. */
    private static final String DEFAULT_COMMAND_TARGET_CONNECTION_TIMEOUT = "30";
    /**
     * The client interceptor used to build the proxy.
     */
    private final HttpInvokerClientInterceptor interceptor;

    /**
     * Constructs a new HttpInvokerTarget.
     * 
     * @param props a collection of resource properties to be used to create the internal {@link HttpClient}, specifically:
     * {@link Context#PROVIDER_URL java.naming.provider.url} must be a URL pointing to a web application using the command server;
     * {@link Context#SECURITY_PRINCIPAL java.naming.security.principal} and {@link Context#SECURITY_CREDENTIALS java.naming.security.credentials}
     * will be used to create a Basic Authentication header that is set on every <code>HttpClient</code> request, if the URL is not secure or the
     * {@code com.rsa.naming.ssl.client.key} and {@code com.rsa.naming.ssl.client.certificate} properties are not both specified. For a secure URL
     * they are used, together with {@code com.rsa.naming.ssl.root.ca.certs}, to create the protocol socket factory of the <code>HttpClient</code>.
     * 
     * @throws Exception for any error condition evaluating the provided properties
     */
    public HttpInvokerCommandTarget(Properties props) throws Exception
    {
        // The interceptor is built first so getCommandServer can create a proxy from it.
        interceptor = getClientInterceptor(props);
        try
        {
            // Builds a proxy once only to fail early when the target cannot be reached.
            getCommandServer();
        }
        catch (SystemException e)
        {
            // Only throw exception if RETRY_AT_FIRST_COMMAND_IF_FAIL is not set to be "yes"
            if (!"YES".equalsIgnoreCase(props.getProperty("RETRY_AT_FIRST_COMMAND_IF_FAIL")))
            {
                // Any value other than "yes", ignoring case, including an absent property, makes
                // construction fail here; with "yes" the failure is swallowed and shows up on the
                // first command instead.
                NamingException ne = new NamingException("Failed to connect");
                // The cause of the SystemException is kept as root cause so the original
                // connection error is not lost.
                ne.setRootCause(e.getCause());
                throw ne;
            }
        }
    }

    /**
     * @see com.rsa.command.CommandTarget#generateCacheableTarget()
     */
    @Override
    public CommandTarget generateCacheableTarget() throws SystemException
    {
        // The cacheable target gets a ready proxy instead of this interceptor and its client
        // settings.
        return new CacheableHttpInvokerTarget(getCommandServer());
    }

    /**
     * @see com.rsa.command.CacheableHttpInvokerTarget#getCommandServer()
     */
    @Override
    protected CommandServerInterface getCommandServer()
    {
        try
        {
            // Each call builds a new proxy over the same interceptor; nothing is cached in this
            // class.
            return ProxyFactory.getProxy(CommandServerInterface.class, interceptor);
        }
        catch (Exception e)
        {
            // Runtime failures are wrapped too, so callers such as the constructor only need to
            // catch SystemException.
            throw new SystemException("Failed to connect", e);
        }
    }

    /**
     * Returns a newly-constructed {@link HttpInvokerClientInterceptor} for the provider URL in the given properties.
     * 
     * @param properties connection properties
     * @return the configured interceptor
     * @throws Exception
     */
    private HttpInvokerClientInterceptor getClientInterceptor(Properties properties) throws Exception
    {
        // The scheme, host, port and path used below all come from this single property.
        final String url = properties.getProperty(Context.PROVIDER_URL);
        // The false flag tells Commons HttpClient the url is not already escaped.
        URI uri = new URI(url, false);

        HttpInvokerClientInterceptor clientInterceptor = new HttpInvokerClientInterceptor();
        // Only the path is passed; host, port and protocol come from hostConfiguration at
        // execution time.
        clientInterceptor.setServiceUrl(uri.getEscapedPath());

        // Created empty and shared with the executor below; the executor only reads it when a
        // request runs, so the host can be set after the executor exists.
        final HostConfiguration hostConfiguration = new HostConfiguration();
        
        CommonsHttpInvokerRequestExecutor executor = new CommonsHttpInvokerRequestExecutor() {
            @Override
            protected void executePostMethod(HttpInvokerClientConfiguration config, HttpClient httpClient, PostMethod postMethod) throws IOException {
                // must use hostConfiguration to execute POST so Commons HTTP Client doesn't potentially
                // replace our custom (SSL) protocol used to reach the target URL if a redirect occurs
                // (e.g. setting our secure protocol on only the initial URL may still allow fallback to an insecure protocol on a redirect)
                httpClient.executeMethod(hostConfiguration, postMethod);
            }
        };
        clientInterceptor.setHttpInvokerRequestExecutor(executor);

        // These params belong to the executor's own HttpClient, so every setting below applies to
        // each request made through this interceptor.
        HttpClientParams params = executor.getHttpClient().getParams();

        // Set the timeout for waiting to read data
        String value = properties.getProperty(COMMAND_TARGET_SOCKET_TIMEOUT, DEFAULT_COMMAND_TARGET_SOCKET_TIMEOUT);
        // Seconds to milliseconds: the default 600 gives 600000 ms. A value that is not a number
        // throws NumberFormatException.
        executor.setReadTimeout(Integer.parseInt(value) * 1000);

        // Set the timeout for waiting for a connection
        value = properties.getProperty(COMMAND_TARGET_CONNECTION_TIMEOUT, DEFAULT_COMMAND_TARGET_CONNECTION_TIMEOUT);
        // The default 30 gives 30000 ms of wait for a connection from the connection manager.
        params.setConnectionManagerTimeout(Integer.parseInt(value) * 1000);

        // default to 1.1 with expect-continue for better server compatibility
        params.setVersion(HttpVersion.HTTP_1_1);
        // Expect-continue lets the server refuse a request before the serialized body is sent.
        params.setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, true);

        // The scheme is compared ignoring case; any scheme other than https, such as http, takes
        // the plain branch.
        boolean secure = HTTPS.equalsIgnoreCase(uri.getScheme());

        // These keys are read with get rather than getProperty because they hold objects, not
        // strings; an absent key gives null, and a value of another type throws
        // ClassCastException.
        PrivateKey privateKey = (PrivateKey) properties.get("com.rsa.naming.ssl.client.key");
        Certificate[] certChain = (Certificate[]) properties.get("com.rsa.naming.ssl.client.certificate");
        Certificate[] trustedCerts = (Certificate[]) properties.get("com.rsa.naming.ssl.root.ca.certs");

        if (secure)
        {
            // The factory is built even when the client key or chain is missing; Basic
            // Authentication below then supplies the credentials.
            ProtocolSocketFactory psf = new HttpsInvokerProtocolSocketFactory(privateKey, certChain, trustedCerts);
            // 443 is only the default port; uri.getPort() below sets the real one, and is -1 when
            // the url has none.
            Protocol sslProtocol = new Protocol(HTTPS, psf, 443);
            hostConfiguration.setHost(uri.getHost(), uri.getPort(), sslProtocol);
        }
        else
        {
            // The scheme name selects a registered HttpClient protocol, so a url without a port,
            // such as an http one, uses that protocol's default port.
            hostConfiguration.setHost(uri.getHost(), uri.getPort(), uri.getScheme());
        }

        // Do Basic Auth for non-secure, or if either client key or certificate is null.
        if (!secure || privateKey == null || certChain == null || certChain.length < 1)
        {
            // Preemptive auth sends the header on the first request instead of waiting for a 401
            // challenge.
            params.setAuthenticationPreemptive(true);
            String user = properties.getProperty(Context.SECURITY_PRINCIPAL);
            String password = properties.getProperty(Context.SECURITY_CREDENTIALS);
            Credentials creds = new UsernamePasswordCredentials(user, password);
            // AuthScope.ANY sends these credentials to any host and realm this client reaches.
            executor.getHttpClient().getState().setCredentials(AuthScope.ANY, creds);
        }

        return clientInterceptor;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return new StringBuilder("HttpInvokerTarget [interceptor=").append(interceptor).append(']').toString(); //$NON-NLS-1$
    }
}
