package com.rsa.ims.connectionpool.jca.ldap;

import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.security.SecurityContext;
import com.rsa.security.certmanager.CertificatePurpose;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedExceptionAction;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSLSocketFactory that loads the certificates from the database
 * into an SSLContext.  Allows system administrators to import LDAP
 * certificates directly into IMS's internal certificate store.  This 
 * SSL SocketFactory loads the certificates from the database every time
 * that a new instance is created.
 * 
 */


public class DatabaseCertLoaderSSLSocketFactory extends SSLSocketFactory {

    /**
     * Proxy to a normal SSL Socketfactory that initializes its 
     * truststore from database-loaded certificates.
     */
    private SSLSocketFactory proxy = null;
    /**
     * Constructor.
     * @throws DatabaseCertLoaderInitializationError Happens when
     * the SSL context can't be initialized.
     */
    public DatabaseCertLoaderSSLSocketFactory() {
        /*
         * Start from the JRE's default CA certificates and add the
         * certificates stored in the database.
         */
        try {
            // The keystore starts with the JRE cacerts and the database certificates are added on
            // top, so both sets are trusted.
            SSLContext ctx = SSLContext.getInstance("TLS");
            
            // The keystore type must be one that can read the JRE cacerts file loaded next.
            KeyStore ks = KeyStore.getInstance("JKS");
            // Must run before any setEntry; a KeyStore that was never loaded throws
            // KeyStoreException on modification.
            loadDefaultCacertsKeystore(ks);
            // The counter starts at zero for each factory, and every factory builds its own
            // keystore, so aliases never clash between instances.
            int alias = 0;
            // Any stored certificate that cannot be parsed aborts construction, so one bad
            // certificate leaves no usable factory.
            ArrayList<Certificate> certificates = loadDatabaseCerts();
            for (Certificate c : certificates) {
                // A trusted-certificate entry holds no private key, which is why setEntry takes a
                // null protection parameter.
                KeyStore.Entry certEntry = 
                    new KeyStore.TrustedCertificateEntry(c);
                // Aliases are generated as cert0, cert1, and so on in list order; an alias already
                // present in cacerts would be overwritten.
                ks.setEntry("cert" + (alias++), certEntry, null);
            }
            // SunX509 must be offered by an installed provider, or NoSuchAlgorithmException ends
            // construction.
            KeyManagerFactory kmf = 
                KeyManagerFactory.getInstance("SunX509");
            // The keystore holds only trusted certificates and no private keys, so a null key
            // password is accepted and no client certificate is offered.
            kmf.init(ks, null);
            KeyManager[] km = kmf.getKeyManagers();
            // The trust managers are built from the merged keystore, not the JRE default trust
            // store. This is why cacerts is loaded first; without it only the database
            // certificates would be trusted.
            TrustManagerFactory tmf = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            
            // A null SecureRandom makes the context use the platform default source.
            ctx.init(km, tmf.getTrustManagers(), null);
            // proxy is set only after every step has succeeded; otherwise the constructor throws,
            // so no instance ever delegates to a null proxy.
            proxy = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            // Every checked failure is rethrown as the same unchecked error, keeping the cause.
            throw new DatabaseCertLoaderInitializationError(e);
        } catch (KeyStoreException e) {
            throw new DatabaseCertLoaderInitializationError(e);
        } catch (KeyManagementException e) {
            throw new DatabaseCertLoaderInitializationError(e);
        } catch (UnrecoverableKeyException e) {
            throw new DatabaseCertLoaderInitializationError(e);
        } catch (CertificateException e) {
            throw new DatabaseCertLoaderInitializationError(e);
        } catch (IOException e) {
            throw new DatabaseCertLoaderInitializationError(e);
        }
    }
    
    /**
     * Load the default CA keystore into the system.  Looks in
     * ${java.home}/lib/security/cacerts with a default password of
     * "changeit"
     * @param ks KeyStore into which the CA certificates should be loaded.
     * @throws FileNotFoundException Thrown when the certificate file in the
     * JDK is not there.
     * @throws IOException If the cert store cannot be read.
     * @throws NoSuchAlgorithmException If the keystore integrity check
     * algorithm is not available.
     * @throws CertificateException If a certificate in the store cannot be
     * loaded.
     */
    private void loadDefaultCacertsKeystore(final KeyStore ks) 
        throws FileNotFoundException, IOException, 
        NoSuchAlgorithmException, CertificateException {
        
        // Uses the running JRE's java.home. A missing cacerts file throws FileNotFoundException,
        // which the constructor wraps in DatabaseCertLoaderInitializationError.
        char fs = File.separatorChar;
        String filename = System.getProperty("java.home") 
            + fs + "lib" + fs + "security" + fs + "cacerts";
        // The stream is not closed after loading.
        FileInputStream fis = new FileInputStream(filename);
        // The JRE cacerts file is opened with its standard default password; a changed store
        // password makes load fail with IOException.
        ks.load(fis, "changeit".toCharArray());
    }

    /**
     * Loads the LDAP certificates from the database, using the normal 
     * StoredCertificate IMS services.
     * @return List of LDAPCerts in database.  If none are found, is empty.
     * @throws CertificateException Thrown when a stored certificate cannot
     * be parsed.
     */
    private ArrayList<Certificate> loadDatabaseCerts() 
        throws CertificateException {
        // The bean named CertManager must be a CertificateManager, or the cast throws
        // ClassCastException, which is not wrapped here.
        final CertificateManager certificateManager 
            = (CertificateManager) ComponentUtils.getBean("CertManager");
        StoredCertificate[] storedCerts;
        try {
            // The search runs as the system identity so the certificates can be read whatever the
            // calling user.
            storedCerts = 
                SecurityContext
                    .doAsSystem(
                        new PrivilegedExceptionAction<StoredCertificate[]>() {
                        public StoredCertificate[] run() throws Exception {
                            // Only certificates stored with the LDAP trusted purpose are returned;
                            // certificates with other purposes never reach the trust store.
                            return
                                certificateManager.search(
                                    Filter.equal(
                                    "purpose", 
                                    CertificatePurpose.LDAP_TRUSTED_CERT
                                    .toString()));
                        }
                    });
        } catch (Exception e) {
            // Any failure of the lookup, including a checked exception from run, ends construction
            // with this error.
            throw new DatabaseCertLoaderInitializationError(e);
        }
        ArrayList<Certificate> certs = new ArrayList<Certificate>();
        // An empty search result yields an empty list and only the default CA certificates are
        // trusted.
        for (StoredCertificate sc : storedCerts) {
            // generateCertificate reads one certificate from these bytes in DER or Base64 form;
            // anything else throws CertificateException.
            ByteArrayInputStream bis = 
                new ByteArrayInputStream(sc.getCertificateBytes());
            CertificateFactory certf = CertificateFactory.getInstance("X.509");
            certs.add(certf.generateCertificate(bis));
        }
        // The list keeps the search result order, which decides the cert0, cert1 aliases.
        return certs;
    }
    
    /**
     * Returns a new instance of this factory.
     * @return A socket factory.
     */
    public static SocketFactory getDefault() {
        // Every call builds a new factory and so reloads certificates from the database; the JNDI
        // LDAP provider calls this static method to get its socket factory.
        return new DatabaseCertLoaderSSLSocketFactory();
    }

    /**
     * Returns a new Socket.
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket(final Socket s, final String host, final int port,
            final boolean autoClose) throws IOException {
        // All socket creation goes through the proxy built from the merged keystore.
        return proxy.createSocket(s, host, port, autoClose);
    }

    /**
     * @see javax.net.ssl.SSLSocketFactory#getDefaultCipherSuites()
     */
    @Override
    public String[] getDefaultCipherSuites() {
        // These are the cipher suites of the TLS context built in the constructor.
        return proxy.getDefaultCipherSuites();
    }

    /**
     * @see javax.net.ssl.SSLSocketFactory#getSupportedCipherSuites()
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return proxy.getSupportedCipherSuites();
    }

    /**
     * @see javax.net.ssl.SSLSocketFactory#createSocket(String, int)
     */
    @Override
    public Socket createSocket(final String host, final int port) 
        throws IOException,
            UnknownHostException {
        // Connecting sockets are created by the proxy, so the merged trust store applies to every
        // handshake.
        return proxy.createSocket(host, port);
    }

    /**
     * @see javax.net.ssl.SSLSocketFactory#createSocket(InetAddress, int)
     */
    @Override
    public Socket createSocket(final InetAddress host, final int port) 
        throws IOException {
        return proxy.createSocket(host, port);
    }

    /**
     * @see javax.net.ssl.SSLSocketFactory#
     * createSocket(String, int, InetAddress, int)
     */
    @Override
    public Socket createSocket(final String host, final int port, 
            final InetAddress localHost, final int localPort) 
        throws IOException,
            UnknownHostException {
        return proxy.createSocket(host, port, localHost, localPort);
    }

    /**
     * @see javax.net.ssl.SSLSocketFactory#createSocket(
     * InetAddress, int, InetAddress, int)
     */
    @Override
    public Socket createSocket(final InetAddress address, 
            final int port, final InetAddress localAddress, final int localPort)
        throws IOException {
        return proxy.createSocket(address, port, localAddress, localPort);
    }

}
