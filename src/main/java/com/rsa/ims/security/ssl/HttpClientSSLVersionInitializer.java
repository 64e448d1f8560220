package com.rsa.ims.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class is responsible for setting the enabled SSL protocol version for SSL connections using the apache 
 * commons http client. For this to work, we create a new protocol and have the HttpClient
 * use it. See {@link SSLVersionProtocolSocketFactory} for more details.
 */
public final class HttpClientSSLVersionInitializer {
    /**
     * Each construction registers a new https protocol in place of the one before, so the last
     * initializer built sets the version for the whole JVM.
     */
    public HttpClientSSLVersionInitializer(final String sslVersion) {
        final SSLVersionProtocolSocketFactory factory = new SSLVersionProtocolSocketFactory(sslVersion);
        // Replaces the global https protocol for every HttpClient in the JVM, on port 443.
        Protocol.registerProtocol("https", new Protocol("https", factory, 443));
    }

    /**
     * We need to create our own SocketFactory so that we can set the enabled protocols in the sockets. 
     * There is no way to farm this out from the {@link org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory}
     * class. So here we simply pass in the desired protocol version into the constructor and then when the 
     * socket is created the protocol version is set.
     */
    final static class SSLVersionProtocolSocketFactory extends SSLProtocolSocketFactory {
        /**
         * Always holds one element; equals and hashCode compare it by content.
         */
        private String[] version;

        SSLVersionProtocolSocketFactory(final String version) {
            // Exactly one protocol is enabled, so sockets refuse any other version.
            this.version = new String[] { version };
        }

        private Socket setEnabledProtocol(final Socket socket) {
            // The parent factory returns SSL sockets, so the cast holds; every create path goes
            // through here.
            SSLSocket sslSocket = (SSLSocket) socket;
            // Only the named version is offered, so the handshake fails rather than falls back
            // when the peer lacks it. A name the provider does not know makes setEnabledProtocols
            // throw IllegalArgumentException when the socket is created.
            sslSocket.setEnabledProtocols(version);

            return sslSocket;
        }

        /**
         * The layered form wraps an already connected socket; it is restricted like the others.
         */
        @Override
        public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoCloseIt)
            throws IOException, UnknownHostException
        {
            return setEnabledProtocol(super.createSocket(socket, host, port, autoCloseIt));
        }

        @Override
        public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
            return setEnabledProtocol(super.createSocket(host, port));
        }

        @Override
        public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort)
            throws IOException, UnknownHostException
        {
            return setEnabledProtocol(super.createSocket(host, port, localAddress, localPort));
        }

        @Override
        public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort,
            final HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException
        {
            // This overload carries the connection params such as the timeout; overriding it keeps
            // those connections restricted too.
            return setEnabledProtocol(super.createSocket(host, port, localAddress, localPort, params));
        }
        
        @Override
        public boolean equals(final Object object) {
            // An instanceof check alone would accept subclasses, but the class is final so only
            // this type matches.
            if( !(object instanceof SSLVersionProtocolSocketFactory) ) return false;
            // A null argument has already failed the instanceof test above.
            if(object ==this) return true;

            SSLVersionProtocolSocketFactory other = (SSLVersionProtocolSocketFactory) object;
            // Compares array contents, so two factories for the same version are equal and the
            // registered Protocol compares equal across instances.
            return new EqualsBuilder()
            .append(version, other.version)
            .isEquals();
        }

        @Override
        public int hashCode() {
            // The hash uses the version contents, matching equals.
            return new HashCodeBuilder(239235985, -236677781)
            .append(version)
            .toHashCode();
        }
    }    
}
