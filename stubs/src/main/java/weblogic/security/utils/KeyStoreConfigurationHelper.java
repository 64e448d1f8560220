/*
 * Stand-in for weblogic.security.utils.KeyStoreConfigurationHelper, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.security.utils;

/**
 * Reads the identity and trust key stores of a key store configuration.
 */
public class KeyStoreConfigurationHelper {

    private final MBeanKeyStoreConfiguration config;

    public KeyStoreConfigurationHelper(MBeanKeyStoreConfiguration config) {
        this.config = config;
    }

    public String getIdentityAlias() {
        return config.getIdentityAlias();
    }

    public char[] getIdentityPrivateKeyPassPhrase() {
        return config.getIdentityPrivateKeyPassPhrase();
    }

    public KeyStoreInfo getIdentityKeyStore() {
        return config.getIdentityKeyStore();
    }

    public KeyStoreInfo[] getTrustKeyStores() {
        return config.getTrustKeyStores();
    }
}
