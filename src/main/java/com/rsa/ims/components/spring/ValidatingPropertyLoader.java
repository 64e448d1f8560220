package com.rsa.ims.components.spring;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.core.Ordered;
import org.springframework.core.io.support.PropertiesLoaderSupport;

/**
 * Property loader implementation that supports hierachical property files and specification of valid values for specific
 * properties.
 */
public class ValidatingPropertyLoader extends PropertiesLoaderSupport implements Ordered {

	// Field

	private int order = Ordered.LOWEST_PRECEDENCE; // default: same as non-Ordered

	/**
	 * Maps a placeholder name to the values allowed for it.
	 */
	private Map<String, List<String>> validPlaceholderValues = Collections.emptyMap();

	// Property Accessors

	public void setOrder(final int order) {
		// A lower value means higher precedence, as with Spring's Ordered.
		this.order = order;
	}

	/**
	 * @see org.springframework.core.Ordered#getOrder()
	 */
	public int getOrder() {
		return order;
	}

	public void setValidPlaceholderValues(final Map<String, List<String>> validPlaceholderValues) {
		// The map is kept by reference, not copied.
		this.validPlaceholderValues = validPlaceholderValues;
	}

	public Map<String, List<String>> getValidPlaceholderValues() {
		return validPlaceholderValues;
	}

	/**
	 * @return the merged properties
	 * @throws IOException
	 * @see org.springframework.core.io.support.PropertiesLoaderSupport#mergeProperties()
	 */
	public Properties getMergedProperties() throws IOException {
		// Makes the protected merge available to the placeholder configurer.
		return mergeProperties();
	}

}
