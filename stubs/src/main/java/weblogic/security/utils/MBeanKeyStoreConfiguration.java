/*
 * Stand-in for weblogic.security.utils.MBeanKeyStoreConfiguration, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.security.utils;

/**
 * The server's key store configuration. With no WebLogic server there is
 * none: every setting is absent.
 */
public class MBeanKeyStoreConfiguration {

    private static final MBeanKeyStoreConfiguration INSTANCE = new MBeanKeyStoreConfiguration();

    protected MBeanKeyStoreConfiguration() {
    }

    public static MBeanKeyStoreConfiguration getInstance() {
        return INSTANCE;
    }

    public String getIdentityAlias() {
        return null;
    }

    public char[] getIdentityPrivateKeyPassPhrase() {
        return null;
    }

    public KeyStoreInfo getIdentityKeyStore() {
        return null;
    }

    public KeyStoreInfo[] getTrustKeyStores() {
        return null;
    }
}
