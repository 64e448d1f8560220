/*
 * Stand-in for weblogic.jndi.Environment, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.jndi;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import weblogic.security.SSL.TrustManager;

/**
 * Builds the JNDI environment of a client and its initial context. The
 * settings WebLogic's own client reads are kept under their
 * "weblogic.jndi." / "weblogic.security." names.
 */
public class Environment {

    private final Hashtable<String, Object> env = new Hashtable<String, Object>();

    public void setEnableDefaultUser(boolean enable) {
        env.put("weblogic.jndi.enableDefaultUser", Boolean.valueOf(enable));
    }

    public void setEnableServerAffinity(boolean enable) {
        env.put("weblogic.jndi.enableServerAffinity", Boolean.valueOf(enable));
    }

    public void setPinToPrimaryServer(boolean pin) {
        env.put("weblogic.jndi.pinToPrimaryServer", Boolean.valueOf(pin));
    }

    public void setRequestTimeout(long timeout) {
        env.put("weblogic.jndi.requestTimeout", Long.valueOf(timeout));
    }

    public void setInitialContextFactory(String factory) {
        env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
    }

    public void setProviderUrl(String url) {
        env.put(Context.PROVIDER_URL, url);
    }

    public void setSecurityPrincipal(String principal) {
        env.put(Context.SECURITY_PRINCIPAL, principal);
    }

    public void setSecurityCredentials(Object credentials) {
        env.put(Context.SECURITY_CREDENTIALS, credentials);
    }

    public void setSSLClientTrustManager(TrustManager trustManager) {
        env.put("weblogic.security.SSL.TrustManager", trustManager);
    }

    public void setSSLServerName(String name) {
        env.put("weblogic.security.SSL.ServerName", name);
    }

    public void setSSLClientCertificate(InputStream[] chain) {
        env.put("weblogic.security.SSL.ClientCertificate", chain);
    }

    public void loadLocalIdentity(Certificate[] chain, PrivateKey key) {
        env.put("weblogic.security.SSL.LocalIdentityChain", chain);
        env.put("weblogic.security.SSL.LocalIdentityKey", key);
    }

    public void setProperty(String name, Object value) {
        env.put(name, value);
    }

    public Object getProperty(String name) {
        return env.get(name);
    }

    public Context getInitialContext() throws NamingException {
        // With no factory set, this stub leaves JNDI to pick one from system settings; WebLogic's
        // Environment defaults to its WLInitialContextFactory.
        return new InitialContext(env);
    }
}
