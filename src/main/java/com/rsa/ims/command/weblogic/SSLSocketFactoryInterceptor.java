package com.rsa.ims.command.weblogic;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Restricts the SSL protocols of the client sockets this JVM opens: the socket
 * factory used for HTTPS connections is replaced by one that enables only the
 * given protocols on each socket it creates.
 */
public final class SSLSocketFactoryInterceptor extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    private final String[] protocols;

    private SSLSocketFactoryInterceptor(SSLSocketFactory delegate, String[] protocols) {
        this.delegate = delegate;
        this.protocols = protocols;
    }

    /**
     * Installs the interceptor.
     * 
     * @param sslProtocolsSupported comma separated protocol names, such as "TLSv1.2,TLSv1.3"
     */
    public static synchronized void injectInterceptor(String sslProtocolsSupported) {
        // Whitespace around commas is dropped, so " TLSv1.2 , TLSv1.3 " gives ["TLSv1.2",
        // "TLSv1.3"]; a trailing comma adds no empty entry, but an empty string yields one empty
        // name.
        String[] protocols = sslProtocolsSupported.trim().split("\\s*,\\s*");
        SSLSocketFactory current = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Unwrapping an installed interceptor keeps repeated calls from nesting wrappers, so the
        // latest protocol list replaces the earlier one instead of narrowing it.
        if (current instanceof SSLSocketFactoryInterceptor) {
            current = ((SSLSocketFactoryInterceptor) current).delegate;
        }
        // Only the default factory is replaced, so only HTTPS connections that use the default
        // pick up the restriction.
        HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactoryInterceptor(current, protocols));
    }

    private Socket restrict(Socket socket) {
        // Sockets that are not SSLSocket pass through unchanged; an unsupported or empty protocol
        // name makes setEnabledProtocols throw IllegalArgumentException, so a bad list fails when
        // a socket is created, not when the interceptor is installed.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites come from the delegate unchanged; only protocols are restricted.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return restrict(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layered sockets over an existing connection get the same protocol restriction.
        return restrict(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return restrict(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return restrict(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return restrict(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return restrict(delegate.createSocket(address, port, localAddress, localPort));
    }
}
