/*
 * Builds one CommandTarget on the first request and reuses it afterwards. getObject fills a
 * Properties object with connection settings, using each explicitly set value first and otherwise
 * asking the ConnectionInfoProvider. It can also add a client certificate chain, private key and
 * CA certificates read from a JKS key store. It then loads targetClass by name and calls its
 * public Properties constructor. When cacheable is set, each call returns
 * target.generateCacheableTarget() instead of the target itself.
 */
package com.rsa.command;

import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Properties;

import javax.naming.Context;

import org.springframework.beans.factory.FactoryBean;

/**
 * Convenience FactoryBean for obtaining a remote command
 * target.
 */
public final class RemoteCommandTargetFactoryBean implements FactoryBean {

	private ConnectionInfoProvider connectionInfoProvider;
	private String targetClass;
	private CommandTarget target;
	// properties to use when constructing the command
	// any additional properties you want added to the
	// underlying Properties object when the command
	// target instance is constructed can be
	// set on the FCB by calling setProperties
	private Properties connectProps = new Properties();
	private String initialContextFactory;
	private String providerURL;
	private String securityCredentials;
	private String securityPrincipal;
	private boolean cacheable;
	private String commandHomeJndiName;

	private String keyStoreFileName;
	private String keyStorePassword;
	private String keyPassword;
	private String keyAlias;
	private String caAlias;
	private String serverName;


	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public void setConnectionInfoProvider(ConnectionInfoProvider connectionInfoProvider) {
		this.connectionInfoProvider = connectionInfoProvider;
	}

	public void setSecurityPrincipal(String securityPrincipal) {
		this.securityPrincipal = securityPrincipal;
	}

	public void setSecurityCredentials(String securityCredentials) {
		this.securityCredentials = securityCredentials;
	}

	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}

	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	public void setCommandHomeJndiName(String commandHomeJndiName) {
		this.commandHomeJndiName = commandHomeJndiName;
	}

	public void setKeyStoreFileName(String keyStoreFileName) {
		this.keyStoreFileName = keyStoreFileName;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	public void setCaAlias(String caAlias) {
		this.caAlias = caAlias;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * The given object is kept, not copied, so getObject writes the connection entries into the
	 * caller's Properties.
	 */
	public void setProperties(Properties connectProps) {
		this.connectProps = connectProps;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getObject() throws Exception {
		// Settings are read only on the first call; setter calls made after the target exists have
		// no effect on it.
		if (this.target == null) {

			if (this.commandHomeJndiName != null) {
				this.connectProps.put(
					EJBRemoteTarget.COMMAND_HOME_JNDI_NAME,
					this.commandHomeJndiName);
			}

			if (this.initialContextFactory == null) {
				// Only a factory name fetched from the provider is trimmed; an explicitly set
				// value is used as given.
				this.initialContextFactory = connectionInfoProvider.getStringValue(Context.INITIAL_CONTEXT_FACTORY).trim();
			}
			this.connectProps.put(Context.INITIAL_CONTEXT_FACTORY, this.initialContextFactory);

			if (this.providerURL == null) {
				this.providerURL = connectionInfoProvider.getStringValue(Context.PROVIDER_URL);
			}
			this.connectProps.put(Context.PROVIDER_URL, this.providerURL);

			if (this.securityPrincipal == null) {
				// Principal and password fall back to the provider keys com.rsa.cmdclient.user and
				// com.rsa.cmdclient.user.password.
				this.securityPrincipal = connectionInfoProvider.getStringValue("com.rsa.cmdclient.user");
			}
			this.connectProps.put(Context.SECURITY_PRINCIPAL, this.securityPrincipal);

			if (this.securityCredentials == null) {
				this.securityCredentials = connectionInfoProvider.getStringValue("com.rsa.cmdclient.user.password");
			}
			this.connectProps.put(Context.SECURITY_CREDENTIALS, this.securityCredentials);

			// SSL entries are added only for a non-empty key store file name. The store and key
			// passwords then come from the setters or from the provider.
			if (this.keyStoreFileName != null && (this.keyStoreFileName.length() != 0)) {

				if (this.keyStorePassword == null) {
					this.keyStorePassword = connectionInfoProvider.getStringValue("com.rsa.ssl.client.id.store.password");
				}
				if (this.keyPassword == null) {
					this.keyPassword = connectionInfoProvider.getStringValue("com.rsa.ssl.client.id.key.password");
				}

				KeyStore ks = KeyStore.getInstance("jks"); //$NON-NLS-1$
				try (FileInputStream fis = new FileInputStream(this.keyStoreFileName)) {
					ks.load(fis, this.keyStorePassword.toCharArray());
				}
				// keyAlias must name a key entry with a certificate chain. The chain and the
				// private key go into the properties as objects, not strings.
				Certificate[] ec = ks.getCertificateChain(this.keyAlias);
				PrivateKey k = (PrivateKey) ks.getKey(this.keyAlias, this.keyPassword.toCharArray());

				this.connectProps.put(EJBRemoteTarget.SSL_CLIENT_CERTIFICATE, ec);
				this.connectProps.put(EJBRemoteTarget.SSL_CLIENT_KEY, k);

				if (this.caAlias != null && (this.caAlias.length() != 0)) {
					Certificate cac = ks.getCertificate(this.caAlias);
					Certificate[] ca;
					if (cac != null) {
						// The CA list reuses the second certificate of the client chain, so that
						// chain needs at least two entries. Example: chain [client, issuer] gives
						// [caCert, issuer] when caAlias resolves, otherwise [issuer].
						ca = new Certificate[] {cac, ec[1]};
					}
					else {
						ca = new Certificate[] {ec[1]};
					}
					this.connectProps.put(EJBRemoteTarget.SSL_ROOT_CA_CERTS, ca);
				}

				if (this.serverName != null && (this.serverName.length() != 0)) {
					this.connectProps.put(EJBRemoteTarget.SSL_SERVER_NAME, this.serverName);
				}
			}

			Class<?> c = Class.forName(
				this.targetClass,
				true,
				this.getClass().getClassLoader());

			@SuppressWarnings("unchecked")
			Constructor<CommandTarget> ctor = (Constructor<CommandTarget>) c.getConstructor(Properties.class);
			this.target = ctor.newInstance(this.connectProps);
		}
		// For EJBRemoteTarget each cacheable request creates a new CacheableEJBRemoteTarget;
		// LocalTarget returns itself.
		return this.cacheable ? this.target.generateCacheableTarget() : this.target;
	}

	/**
	 * {@inheritDoc}
	 */
	public Class<?> getObjectType() {
		return CommandTarget.class;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSingleton() {
		return true;
	}


}
