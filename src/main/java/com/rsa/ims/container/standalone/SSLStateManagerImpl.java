/*
 * Reports SSL settings for a standalone container. Only the trust store lookup does real work: it
 * reads the standard JSSE system properties, fills in JDK defaults, and wraps the result in a
 * KeyStoreInformation. No fields are kept, so each call reads the properties afresh.
 */
package com.rsa.ims.container.standalone;

import com.rsa.ims.container.KeyStoreInformation;
import com.rsa.ims.container.SSLStateManager;

public class SSLStateManagerImpl implements SSLStateManager {

    /* (non-Javadoc)
     * @see com.rsa.ims.container.SSLStateManager#disableSSL()
     */
    @Override
    public void disableSSL() {

    }

    /* (non-Javadoc)
     * @see com.rsa.ims.container.SSLStateManager#enableSSL()
     */
    @Override
    public void enableSSL() {

    }

    /* (non-Javadoc)
     * @see com.rsa.ims.container.SSLStateManager#getConfiguredIdentityAlias()
     */
    @Override
    public String getConfiguredIdentityAlias() {

        return null;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.container.SSLStateManager#getConfiguredIdentityPassPhrase()
     */
    @Override
    public char[] getConfiguredIdentityPassPhrase() {

        return null;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.container.SSLStateManager#getConfiguredIdentityStore()
     */
    @Override
    public KeyStoreInformation getConfiguredIdentityStore() {

        return null;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.container.SSLStateManager#getConfiguredTrustStore()
     */
    @Override
    public KeyStoreInformation getConfiguredTrustStore() {

        // The JRE's home directory is used only to build the default trust store path. For
        // example, a java.home of /opt/jre gives /opt/jre/lib/security/cacerts.
        String javaHome = System.getProperty("java.home");

        String trustStoreFile = System.getProperty("javax.net.ssl.trustStore", javaHome +"/lib/security/cacerts");
        String trustStoreType = System.getProperty("javax.net.ssl.trustStoreType", "jks");
        // An unset password property falls back to the JDK's stock cacerts password, given as a
        // char array.
        char[] trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();

        // A new object is built on each call, so later changes to the properties show up in later
        // calls.
        return new KeyStoreInformation(trustStoreFile, trustStoreType, trustStorePassword);
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.container.SSLStateManager#resetSSLState()
     */
    @Override
    public void resetSSLState() {

    }

}
