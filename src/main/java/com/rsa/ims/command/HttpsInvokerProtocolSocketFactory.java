package com.rsa.ims.command;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Socket factory for the HTTPS command target: the client authenticates with the given private
 * key and certificate chain (when both are given) and trusts the given root CA certificates (when
 * given; else the JVM's default trust store).
 */
public class HttpsInvokerProtocolSocketFactory implements SecureProtocolSocketFactory {

    /**
     * An empty password protects the key in the in-memory store. The same array must go to
     * setKeyEntry and kmf.init, or the key cannot be recovered.
     */
    private static final char[] KEY_PASSWORD = new char[0];

    private final SSLSocketFactory socketFactory;

    public HttpsInvokerProtocolSocketFactory(PrivateKey privateKey, Certificate[] certChain, Certificate[] trustedCerts) {
        try {
            // Stays null when either the key or the chain is missing. SSLContext.init then falls
            // back to its default key managers.
            KeyManager[] keyManagers = null;
            if (privateKey != null && certChain != null && certChain.length > 0) {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store. Calling setKeyEntry on a store that
                // was never loaded throws KeyStoreException.
                keyStore.load(null, null);
                keyStore.setKeyEntry("client", privateKey, KEY_PASSWORD, certChain);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, KEY_PASSWORD);
                keyManagers = kmf.getKeyManagers();
            }
            TrustManager[] trustManagers = null;
            if (trustedCerts != null && trustedCerts.length > 0) {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                for (int i = 0; i < trustedCerts.length; i++) {
                    // The aliases "ca0", "ca1" and so on are unique, so no trusted certificate
                    // replaces another.
                    trustStore.setCertificateEntry("ca" + i, trustedCerts[i]);
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trustStore);
                trustManagers = tmf.getTrustManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the context use its default source of randomness.
            context.init(keyManagers, trustManagers, null);
            this.socketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to set up the SSL context of the command target", e);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to set up the SSL context of the command target", e);
        }
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return this.socketFactory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException {
        return this.socketFactory.createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        // A null params or a timeout of 0 takes the plain overload, which connects with no time
        // limit.
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0) {
            return createSocket(host, port, localAddress, localPort);
        }
        // The socket is created unconnected, so connect below can apply the timeout in
        // milliseconds.
        Socket socket = this.socketFactory.createSocket();
        // A null localAddress with localPort 0 binds to any local address and an ephemeral port.
        socket.bind(new InetSocketAddress(localAddress, localPort));
        SocketAddress remote = new InetSocketAddress(host, port);
        socket.connect(remote, timeout);
        return socket;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        // Layers TLS over a socket that is already connected. With autoClose true, closing the TLS
        // socket also closes that socket.
        return this.socketFactory.createSocket(socket, host, port, autoClose);
    }
}
