package com.rsa.riat.ws.security.trust.elements;

import java.util.Map;

/**
 * Requested claims as a dialect plus a map from attribute type to value, so each type holds at
 * most one value.
 */
public interface Claims {

	/**
	 * getDialect method returns Claims dialect
	 * 
	 * @return Claims dialect
	 */
	public String getDialect();

	/**
	 * getAttributes method returns the Map<String, String> of claims where
	 * Key = Attribute Type and Value = Value
	 * 
	 * @return Map<String, String>
	 */
	public Map<String, String> getAttributes();

	/**
	 * setAttributes method sets the claim attributes
	 * 
	 * @param attrs
	 *            - Map<String, String>
	 */
	public void setAttributes(Map<String, String> attrs);

	/**
	 * setDialect method sets the dialect
	 * 
	 * @param dialect
	 */
	public void setDialect(String dialect);
}
