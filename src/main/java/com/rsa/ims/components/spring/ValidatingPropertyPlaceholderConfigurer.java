package com.rsa.ims.components.spring;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.util.CollectionUtils;

/**
 * Property placholder configurer that supports the ability to delegate resolution to another entity and overriding of the
 * delegate's results (once obtained) with local results.
 */
public class ValidatingPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	// Field

	private boolean delegateOverride = false;

	/**
	 * Found by reflection, so the delegate needs no shared interface.
	 */
	private Method getStringValue = null;

	private Object delegate = null;

	private Collection<ValidatingPropertyLoader> delegatePropertyLoaders = Collections.emptyList();

	private Map<String, List<String>> validPlaceholderValues = new HashMap<String, List<String>>();

	/**
	 * When true, a blank system property is treated as missing.
	 */
	private boolean assumeEmptySystemPropertyIsUnset = false;

	// Property Accessors

	public void setAssumeEmptySystemPropertyIsUnset(final boolean assumeEmptySystemPropertyIsUnset) {
		this.assumeEmptySystemPropertyIsUnset = assumeEmptySystemPropertyIsUnset;
	}

	public void setDelegateOverride(final boolean delegateOverride) {
		this.delegateOverride = delegateOverride;
	}

	public void setValidPlaceholderValues(final Map<String, List<String>> placeholderValues) {
		// Entries are added to the existing map, so repeated calls accumulate and a later key
		// replaces an earlier one.
		validPlaceholderValues.putAll(placeholderValues);
	}

	public void setDelegatePlaceholderResolver(final Object delegate) throws SecurityException, NoSuchMethodException {
		// Check that we can get hold of the method which returns the String value
		this.getStringValue = delegate.getClass().getDeclaredMethod("getStringValue", new Class[] { String.class });
		this.delegate = delegate;
	}

	public void setDelegateValidatingPropertyLoaders(final Collection<ValidatingPropertyLoader> delegates) {
		this.delegatePropertyLoaders = delegates;
	}

	// API Implementation

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.config.PropertyPlaceholderConfigurer#mergeProperties()
	 */
	@Override
	protected Properties mergeProperties() throws IOException {
		final Properties delegateProperties = new Properties();
		final Map<String, List<String>> delegateValidPlaceholderValues = new HashMap<String, List<String>>();
		// Loaders are read in order, so a later loader's keys replace an earlier one's.
		for (final ValidatingPropertyLoader loader : delegatePropertyLoaders) {
			delegateProperties.putAll(loader.getMergedProperties());
			delegateValidPlaceholderValues.putAll(loader.getValidPlaceholderValues());
		}

		final Properties local = super.mergeProperties();
		// When true, delegate values overwrite local ones; local valid values are also replaced by
		// the delegate's.
		if (delegateOverride) {
			CollectionUtils.mergePropertiesIntoMap(delegateProperties, local);
			this.validPlaceholderValues.putAll(delegateValidPlaceholderValues);
			return local;
		} else {
			// Otherwise local values win, and delegate valid values are added only for keys not
			// already defined locally.
			CollectionUtils.mergePropertiesIntoMap(local, delegateProperties);
			for (Map.Entry<String, List<String>> entry : delegateValidPlaceholderValues.entrySet()) {
				if (!this.validPlaceholderValues.containsKey(entry.getKey())) {
					this.validPlaceholderValues.put(entry.getKey(), entry.getValue());
				}
			}
			return delegateProperties;
		}
	}

	@Override
	protected String resolvePlaceholder(final String placeholder, final Properties props, final int systemPropertiesMode) {
		String val = null;
		// The delegate is consulted first and wins whenever it returns a non-blank value.
		if (getStringValue != null) {
			// Try to get the value from the delegate
			try {
				// Any failure in the delegate, including errors, is ignored and resolution falls
				// back to the normal lookup.
				val = (String) getStringValue.invoke(delegate, placeholder);
			} catch (Throwable t) {
				// Being unable to resolve a value is not the end of the world. Just try the next approach
				val = null;
			}
		}
		// Default to the regular approach.
		if (StringUtils.isBlank(val)) {
			// A blank delegate result counts as unresolved.
			val = super.resolvePlaceholder(placeholder, props, systemPropertiesMode);
		}
		if (val != null) {
			// Check the returned value against the valid ones for the placeholder
			final List<String> validValues = validPlaceholderValues.get(placeholder);
			if (validValues != null) {
				for (String validValue : validValues) {
					// Matching ignores case and returns the configured spelling, e.g. "TRUE"
					// returns "true" when "true" is allowed.
					if (val.equalsIgnoreCase(validValue)) {
						return validValue;
					}
				}
				// Values outside the list stop bean definition loading.
				throw new BeanDefinitionStoreException("Placeholder " + placeholder + " value " + val
						+ " is invalid; must be one of " + validValues);
			}
		}
		// Return the value obtained by default or value from valid value list.
		return val;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.config.PropertyPlaceholderConfigurer#resolveSystemProperty(java.lang.String)
	 */
	@Override
	protected String resolveSystemProperty(String key) {
		String val = super.resolveSystemProperty(key);
		// Blank includes whitespace-only values, so "  " then counts as unset.
		if (assumeEmptySystemPropertyIsUnset && StringUtils.isBlank(val)) {
			return null;
		} else {
			return val;
		}
	}
}
