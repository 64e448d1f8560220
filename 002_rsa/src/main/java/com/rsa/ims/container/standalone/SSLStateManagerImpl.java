/*
 * Supplies SSL settings when no application server is involved. The trust store comes from the
 * standard javax.net.ssl system properties, with JDK defaults. Identity settings are null, and
 * reset, enable and disable do nothing.
 */
package com.rsa.ims.container.standalone;

import com.rsa.ims.container.KeyStoreInformation;
import com.rsa.ims.container.SSLStateManager;

public class SSLStateManagerImpl implements SSLStateManager {
    @Override
    public void resetSSLState() {
    }

    @Override
    public KeyStoreInformation getConfiguredTrustStore() {
        String home = System.getProperty("java.home");
        // When the trustStore property is unset, this points at the cacerts file bundled under
        // java.home.
        String fileName = System.getProperty("javax.net.ssl.trustStore", home + "/lib/security/cacerts");
        String type = System.getProperty("javax.net.ssl.trustStoreType", "jks");
        // Falls back to the well-known default cacerts password when the property is unset.
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        return new KeyStoreInformation(fileName, type, pass);
    }

    @Override
    public KeyStoreInformation getConfiguredIdentityStore() {
        return null;
    }

    @Override
    public String getConfiguredIdentityAlias() {
        return null;
    }

    @Override
    public char[] getConfiguredIdentityPassPhrase() {
        return null;
    }

    @Override
    public void enableSSL() {
    }

    @Override
    public void disableSSL() {
    }
}
