/*
 * Builds one CommandTarget from Spring-injected settings. On the first getObject call it fills
 * connectProps with the JNDI context factory, provider URL, principal and credentials, taking each
 * unset value from the ConnectionInfoProvider. It can also add SSL client key material read from a
 * JKS keystore. It then loads the configured class by name and invokes its Properties constructor.
 * The built target is kept, so later calls reuse it. When cacheable is set, each call returns that
 * target's generateCacheableTarget() result.
 */
package com.rsa.command;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Properties;

import javax.naming.Context;

import org.springframework.beans.factory.FactoryBean;

/**
 * A factory bean that creates a remote command target.
 */
public final class RemoteCommandTargetFactoryBean implements FactoryBean
{
	private ConnectionInfoProvider connectionInfoProvider;
	private String targetClass;
	private CommandTarget target;
	/**
	 * Starts empty; setProperties swaps in the caller's own object, which then receives the
	 * connection entries added in getObject.
	 */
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

	// Spring container will in inject those property values for us.
	public void setTargetClass(String targetClass)
	{
		this.targetClass = targetClass;
	}

	public void setCacheable(boolean cacheable)
	{
		this.cacheable = cacheable;
	}

	public void setConnectionInfoProvider(
			ConnectionInfoProvider connectionInfoProvider)
	{
		this.connectionInfoProvider = connectionInfoProvider;
	}

	public void setSecurityPrincipal(String securityPrincipal)
	{
		this.securityPrincipal = securityPrincipal;
	}

	public void setSecurityCredentials(String securityCredentials)
	{
		this.securityCredentials = securityCredentials;
	}

	public void setInitialContextFactory(String initialContextFactory)
	{
		this.initialContextFactory = initialContextFactory;
	}

	public void setProviderURL(String providerURL)
	{
		this.providerURL = providerURL;
	}

	public void setCommandHomeJndiName(String commandHomeJndiName)
	{
		this.commandHomeJndiName = commandHomeJndiName;
	}

	public void setKeyStoreFileName(String keyStoreFileName)
	{
		this.keyStoreFileName = keyStoreFileName;
	}

	public void setKeyStorePassword(String keyStorePassword)
	{
		this.keyStorePassword = keyStorePassword;
	}

	public void setKeyPassword(String keyPassword)
	{
		this.keyPassword = keyPassword;
	}

	public void setKeyAlias(String keyAlias)
	{
		this.keyAlias = keyAlias;
	}

	public void setCaAlias(String caAlias)
	{
		this.caAlias = caAlias;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public void setProperties(Properties props)
	{
		// Can take in extra parameters.
		connectProps = props;
	}

	// Implements the FactoryBean interface
	public Object getObject() throws Exception
	{
		// The target field serves as the built flag, so setter calls made after the first
		// getObject no longer change the target.
		if (target == null) {

			// Configure the connectProps with data from the
			// ConnectionInfoProvider.
			if(commandHomeJndiName != null)
				connectProps.put(EJBRemoteTarget.COMMAND_HOME_JNDI_NAME, commandHomeJndiName);
			
			if (initialContextFactory == null) {
				// Only this provider value is trimmed; the URL, user and password values are used
				// exactly as returned.
				initialContextFactory = connectionInfoProvider.getStringValue(
						Context.INITIAL_CONTEXT_FACTORY).trim();
			}
			connectProps.put(Context.INITIAL_CONTEXT_FACTORY, 
					initialContextFactory);

			if (providerURL == null) {
				providerURL = connectionInfoProvider.getStringValue(
						Context.PROVIDER_URL);
			}
			connectProps.put(Context.PROVIDER_URL,
					providerURL);

			if (securityPrincipal == null) {
				securityPrincipal = connectionInfoProvider.getStringValue(
						"com.rsa.cmdclient.user");
			}
			connectProps.put(Context.SECURITY_PRINCIPAL, securityPrincipal);

			if (securityCredentials == null) {
				securityCredentials = connectionInfoProvider.getStringValue(
						"com.rsa.cmdclient.user.password");
			}
			connectProps.put(Context.SECURITY_CREDENTIALS, securityCredentials);
			
			// SSL entries are added only for a non-empty keystore file name; otherwise the key, CA
			// alias and server name settings are not used.
			if (keyStoreFileName != null && keyStoreFileName.length() != 0) {

				if (keyStorePassword == null) {
					keyStorePassword = connectionInfoProvider.getStringValue(
							"com.rsa.ssl.client.id.store.password");
				}
				
				if (keyPassword == null) {
					keyPassword = connectionInfoProvider.getStringValue(
							"com.rsa.ssl.client.id.key.password");
				}				

				// Both passwords come from the provider when not injected.
				InputStream is = new FileInputStream(keyStoreFileName);
				KeyStore keyStore = KeyStore.getInstance("jks");
				keyStore.load(is, keyStorePassword.toCharArray());
				// The chain and private key are both read under keyAlias. The key is unlocked with
				// keyPassword, not the store password.
				Certificate[] certChain = keyStore.getCertificateChain(keyAlias);
				PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias,
						keyPassword.toCharArray());
				connectProps.put(EJBRemoteTarget.SSL_CLIENT_CERTIFICATE, certChain);
				connectProps.put(EJBRemoteTarget.SSL_CLIENT_KEY, privateKey);

				// With a CA alias, the root list is {CA certificate, second entry of the client
				// chain}. When the alias finds no certificate, the list is just {second entry of
				// the client chain}.
				if (caAlias != null && caAlias.length() != 0) {
					// the CA alias names a single certificate, not a chain
					Certificate ca = keyStore.getCertificate(caAlias);
					Certificate[] rootCACerts;
					if (ca != null) {
						rootCACerts = new Certificate[] { ca,
								certChain[1] };
					}
					else {
						rootCACerts = new Certificate[] { certChain[1] };
					}
					connectProps.put(EJBRemoteTarget.SSL_ROOT_CA_CERTS,
							rootCACerts);
				}

				if (serverName != null && serverName.length() != 0) {
					connectProps.put(EJBRemoteTarget.SSL_SERVER_NAME, serverName);
				}
				
			}

			// Now create the object from the configured class name.
			Class<? extends CommandTarget> clazz
					 = (Class<? extends CommandTarget>)
					Class.forName(targetClass, true,this.getClass().getClassLoader());

			// The target class must have a public constructor taking a single Properties argument,
			// or getConstructor throws NoSuchMethodException.
			Constructor<? extends CommandTarget> constructor =
				clazz.getConstructor(Properties.class);
			
			target = constructor.newInstance(connectProps);
		}

		// Checked on every call, so with cacheable set each call asks the same stored target for a
		// cacheable target.
		if (cacheable) {
			return target.generateCacheableTarget();
		}
		else {
			return target;
		}
	}

	public Class<?> getObjectType()
	{
		return CommandTarget.class;
	}

	/**
	 * Returning true lets Spring cache the first object returned instead of calling getObject
	 * again.
	 */
	public boolean isSingleton()
	{
		return true;
	}
}
