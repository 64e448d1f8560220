package com.rsa.ims.configuration.impl;

import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring factory that exposes one multi-valued property as a Collection, read once at startup.
 */
public class MultiValuePropertyExtractor implements FactoryBean, InitializingBean, PrivilegedExceptionAction<Collection<Object>> {

	private Collection<Object> propertyValue;
	private ConfigurationService configurationService;
	private String instance = IMSGUID.DEPLOYMENT_ID.getId();
	private String propertyName;

	/**
	 * The {@link ConfigurationService} to retrieve the property from.
	 * 
	 * @param configurationService
	 */
	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}

	/**
	 * The instance name to retrieve the property value for. Defaults to the
	 * deployment ID if not set.
	 * 
	 * @param instance
	 */
	public void setInstance(String instance) {
		this.instance = instance;
	}

	/**
	 * The name of the property for which to extract values.
	 * 
	 * @param propertyName
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void afterPropertiesSet() throws Exception {
		// Read once with system privileges, so later configuration changes are not reflected.
		propertyValue = SecurityContext.doAsSystem(this);
	}

	@SuppressWarnings("unchecked")
	public Collection<Object> run() throws Exception {
		// The cast assumes a multi-value property. A single entry stored as a String throws
		// ClassCastException at startup, and a missing name yields null.
		return (Collection<Object>) configurationService.getConfiguration(instance, propertyName).get(propertyName);
	}

	public Object getObject() throws Exception {
		return propertyValue;
	}

	public Class<?> getObjectType() {
		return Collection.class;
	}

	public boolean isSingleton() {
		return true;
	}
}
