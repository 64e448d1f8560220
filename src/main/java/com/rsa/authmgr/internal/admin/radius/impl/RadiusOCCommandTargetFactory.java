package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.command.CommandTarget;
import com.rsa.command.EJBRemoteTarget;
import com.rsa.command.IsolatedEJBRemoteTarget;
import com.rsa.ims.container.SSLStateManager;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Properties;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Factory class to create the RadiusOC CommandTarget object.
 */
public class RadiusOCCommandTargetFactory {
    private SSLStateManager sslStateManager;

    private PlatformTransactionManager transactionManager;

    private ServerAccessInfo serverAccessInfo;

    /**
     * Returns the CommandTarget object
     * 
     * @param targetHostname
     *            hostname of the machine
     * @return the CommandTarget object
     * @throws Exception
     *             on any error
     */
    public CommandTarget getCommandTarget(String targetHostname) throws Exception {
        //
        // We are using the EJBRemoteTarget to talk to the CommandServerEjb30.
        //
        Properties targetProps = new Properties();

        // Always connect over t3s on port 7082
        targetProps.put(javax.naming.Context.PROVIDER_URL, new StringBuilder("t3s://").append(targetHostname).append(
                ":").append(7082).toString());

        // Tells the remote target which JNDI name to look up the command server under.
        targetProps.put("COMMAND_HOME_JNDI_NAME", "ejb/CommandServerEjb30#com.rsa.command.CommandServerEjb30");
        // We need to grab the client cert and use it for the SSL handshake
        fillClientCertificateProps(targetProps);

        TransactionTemplate transTempl = new TransactionTemplate(transactionManager);
        // NOT_SUPPORTED suspends any caller transaction while remote commands run, so they are not
        // enlisted in it.
        transTempl.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        // The template is built by hand outside Spring, so it is initialised here to check that
        // the transaction manager is set.
        transTempl.afterPropertiesSet();

        return new IsolatedEJBRemoteTarget(new EJBRemoteTarget(targetProps), transTempl);
    }

    /**
     * Adds the client certificate chain, private key and CA certificate to the target properties.
     */
    private void fillClientCertificateProps(Properties targetProps) throws GeneralSecurityException, IOException,
            ValueNotFoundException, FieldException {

        // Both the key and its certificate chain are looked up under this alias.
        String alias = serverAccessInfo.getStringValue("com.rsa.ssl.radiusoc.client.alias");

        // The key is unlocked with the configured identity passphrase, which is separate from the
        // store passphrase used to open the keystore file.
        char[] passPhrase = sslStateManager.getConfiguredIdentityPassPhrase();

        // The identity keystore is always read from
        // <installpath>/server/security/webserver-identity.jks, not from the configured identity
        // store's file name; only that store's type and passphrase are used.
        String identFilename = new StringBuilder(String.valueOf(serverAccessInfo
                .getStringValue("com.rsa.installpath"))).append(File.separator).append("server")
                .append(File.separator).append("security").append(File.separator).append("webserver-identity.jks")
                .toString();
        String identType = sslStateManager.getConfiguredIdentityStore().getType();
        char[] identPassPhrase = sslStateManager.getConfiguredIdentityStore().getPassPhrase();
        String trustFilename = sslStateManager.getConfiguredTrustStore().getFileName();
        String trustType = sslStateManager.getConfiguredTrustStore().getType();
        char[] trustPassPhrase = sslStateManager.getConfiguredTrustStore().getPassPhrase();

        KeyStore ks = loadKeystoreFile(identFilename, identType, identPassPhrase);
        // If the alias is absent, getKey and getCertificateChain return null, and the null values
        // are put into the properties unchanged.
        PrivateKey privKey = (PrivateKey) ks.getKey(alias, passPhrase);
        Certificate[] certChain = ks.getCertificateChain(alias);
        targetProps.put("com.rsa.naming.ssl.client.certificate", certChain);
        targetProps.put("com.rsa.naming.ssl.client.key", privKey);

        ks = loadKeystoreFile(trustFilename, trustType, trustPassPhrase);
        String certAuthorityAlias = serverAccessInfo.getStringValue("com.rsa.ssl.ca.alias");
        // A CA alias missing from the trust store gives a one-element array holding null.
        Certificate caCert = ks.getCertificate(certAuthorityAlias);
        Certificate[] caCerts = { caCert };
        targetProps.put("com.rsa.naming.ssl.root.ca.certs", caCerts);
    }

    /**
     * Loads the keystore file at the given file name
     * 
     * @param filename
     *            filename of the keystore
     * @param keystoreType
     *            the type of the keystore
     * @param trustPassPhrase
     *            the passphrase for the keystore
     * @return the loaded keystore
     * @throws KeyStoreException
     *             on errors accessing the keystore
     * @throws IOException
     *             on errors accessing the keystore
     * @throws NoSuchAlgorithmException
     *             on errors accessing the keystore
     * @throws CertificateException
     *             on errors accessing the keystore
     * @throws FileNotFoundException
     *             on errors accessing the keystore
     */
    private KeyStore loadKeystoreFile(String filename, String keystoreType, char[] trustPassPhrase)
            throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException,
            FileNotFoundException {
        KeyStore ks = KeyStore.getInstance(keystoreType);

        // The stream is closed in finally so the file handle is released even when load fails, for
        // example on a wrong passphrase.
        FileInputStream fis = new FileInputStream(filename);
        try {
            // We must always load the keystore, even when constructing it
            ks.load(fis, trustPassPhrase);
        } finally {
            fis.close();
        }

        return ks;
    }

    public void setServerAccessInfo(ServerAccessInfo serverAccessInfo) {
        this.serverAccessInfo = serverAccessInfo;
    }

    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    public void setSSLStateManager(SSLStateManager sslStateManager) {
        this.sslStateManager = sslStateManager;
    }
}
