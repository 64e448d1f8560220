package com.rsa.ims.components.spring;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Slight variation of the standard Spring PropertyPlaceholderConfigurer which is 
 * capable of performing sanity checks on values that are replaced within bean 
 * definitions to determine if they indicate valid values for the bean being configured.
 *
 */
public class ValidatingPropertyPlaceholderConfigurer extends
		PropertyPlaceholderConfigurer {
	/** Member variable containing the set of valid placeholder name/value pairs. */
	private Map<String, List<String>> validPlaceholderValues = null;
	
	/**
	 * Setter for the set of valid placeholder values.
	 * @param map A map between placeholder names and the valid values they can receive.
	 */
	public void setValidPlaceholderValues(Map<String, List<String>> map) {
		this.validPlaceholderValues = map;
	}
	
	/**
	 * Method overridden from the parent class. Resolve the given placeholder using 
	 * the given properties, performing a system properties check according to the 
	 * given mode.
	 * @param placeholder The placeholder to resolve.
	 * @param props The merged properties of this configurer.
	 * @param mode The system properties mode.
	 * @return The resolved value, or null if none found.
	 * @see org.springframework.beans.factory.config.PropertyPlaceholderConfigurer#resolvePlaceholder(java.lang.String, java.util.Properties, int)
	 */
	@Override
	protected String resolvePlaceholder(String placeholder, Properties props,
			int mode) {
		// Checking happens only after normal resolution; an unresolved value, null, skips
		// validation.
		String resolvedValue = super.resolvePlaceholder(placeholder, props, mode);
		if (validPlaceholderValues != null && resolvedValue != null) {
			List<String> validList = validPlaceholderValues.get(placeholder);
			// Placeholders with no entry in the map are accepted with any value.
			if (validList != null) {
				for (String validValue : validList) {
					if (resolvedValue.equalsIgnoreCase(validValue)) {
						// The match ignores case, and the allowed spelling is returned. For
						// example, "default" resolves to "Default" if the list has "Default".
						return validValue;
					}
				}
				// A value outside the list stops bean definition processing, so the context fails
				// to start.
				throw new BeanDefinitionStoreException("Placeholder " + placeholder 
					+ " value " + resolvedValue + " is invalid; must be one of " + validList);
			}
		}
		return resolvedValue;
	}

}
