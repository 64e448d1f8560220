/*
 * Supplies filter settings from a properties file layered over the filter's init parameters. The
 * file comes from the URL in the configURL init parameter, or else from the classpath resource
 * /ssofilter.properties; any load error leaves the properties empty. getInitParameter prefers a
 * present property key, then the FilterConfig value, and gives null when conf is null.
 */
package com.rsa.ims.sso.filter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.servlet.FilterConfig;

public class Configuration {
	private FilterConfig conf;
	private Properties properties = new Properties(); 
	public Configuration(FilterConfig conf) {
		this.conf = conf;
		String configURL = null;
		if (conf != null) {
			configURL = this.conf.getInitParameter("configURL");
		}
		InputStream in = null;
		try {
			if (configURL != null) {
				URL url = new URL(configURL);
				in = url.openStream();
			} else {
				in = getClass().getResourceAsStream("/ssofilter.properties");
			}
			if (in != null)
				properties.load(in);
		} catch (Exception e) {
			// Failed to load properties, ignore
		} finally {
			if (in != null)
				try { in.close(); } catch (IOException e) {}
		}
	}
	
	public String getInitParameter(String name) {
		if (properties.containsKey(name)) {
			return properties.getProperty(name);
		}
		return conf != null ? conf.getInitParameter(name) : null;  
	}
}
