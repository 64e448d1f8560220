package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.WSTrustException;

import java.util.List;

/**
 * One named advice attribute with its values and an optional friendly name.
 */
public interface AdviceAttribute {

	/**
	 * getAttributeName method returns the Attribute Name
	 * 
	 * @return Attribute Name - String
	 */
	public String getAttributeName();

	/**
	 * setAttributeName method sets the Attribute Name
	 * 
	 * @param attributeName
	 *            - String
	 */
	public void setAttributeName(String attributeName) throws WSTrustException;

	/**
	 * getValues method returns the list of Values / Attribute Value
	 * 
	 * @return List<String>
	 */
	public List<String> getValues();

	/**
	 * setValues method sets the list of Values
	 * 
	 * @param values
	 *            - List<String>
	 */
	public void setValues(List<String> values);

	/**
	 * getAttributeFriendlyName method returns the friendly name of the
	 * attribute
	 * 
	 * @return String
	 */
	public String getAttributeFriendlyName();

	/**
	 * setAttributeFriendlyName method sets the friendly name of the attribute
	 * 
	 * @param attributeFriendlyName
	 *            - String
	 */
	public void setAttributeFriendlyName(String attributeFriendlyName);
}
