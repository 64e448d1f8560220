package com.rsa.ims.command;

import com.rsa.common.SystemException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.topology.TopologyHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.beans.factory.FactoryBean;

/**
 * Provides the URL of the Primary instance of RSA Identity Management.<br>
 * The provider URL from {@code ServerAccessInfo} will be used as a template for the provider URL
 * of the primary instance of RSA Identity Management.<br>
 * The hostname in the URL will be replaced with the host name of the primary instance.
 */
public class PrimaryInstanceURLProvider implements FactoryBean<String> {
	private TopologyHelper topologyHelper;

	private ServerAccessInfo serverAccessInfo;

	public String getObject() throws Exception {
		String primaryHostName = topologyHelper.getPrimaryInstanceHostName();
		String providerUrl = serverAccessInfo.getStringValue("java.naming.provider.url");
		return buildPrimaryInstanceProviderURL(primaryHostName, providerUrl);
	}

	protected String buildPrimaryInstanceProviderURL(String primaryHostName, String currentProviderUrl) {
		// With no primary host name, the current provider URL is returned as is.
		if (primaryHostName != null) {
			try {
				int colon = currentProviderUrl.indexOf(':');
				// A URL with no colon has no scheme, so it cannot be rebuilt.
				if (colon == -1) throw new MalformedURLException("Invalid URL: " + currentProviderUrl);
				String proto = currentProviderUrl.substring(0, colon);

				// Replace the protocol with http - we want to use the URL class but it doesn't support rmi URLs
				URL url = new URL("http" + currentProviderUrl.substring(colon));

				// A URL without a host would give no place to put the primary host name.
				if (url.getHost().length() == 0) throw new MalformedURLException("Invalid URL host: " + currentProviderUrl);

				StringBuilder sb = new StringBuilder(currentProviderUrl.length() + primaryHostName.length());
				sb.append(proto).append("://");
				sb.append(primaryHostName);
				// A port of -1 means the URL had no port, so none is added.
				if (url.getPort() != -1) sb.append(':').append(url.getPort());
				if (url.getPath().length() > 0) sb.append(url.getPath());
				return sb.toString();
			} catch (MalformedURLException e) {
				throw new SystemException("Unable to initialize primary Instance's provider URL using: " + currentProviderUrl);
			}
		}
		return currentProviderUrl;
	}

	public Class getObjectType() {
		return String.class;
	}

	/**
	 * The URL is built once by the container and reused, so later topology changes are not picked
	 * up.
	 */
	public boolean isSingleton() {
		return true;
	}

	public void setTopologyHelper(TopologyHelper topologyHelper) {
		this.topologyHelper = topologyHelper;
	}

	public void setServerAccessInfo(ServerAccessInfo serverAccessInfo) {
		this.serverAccessInfo = serverAccessInfo;
	}
}
