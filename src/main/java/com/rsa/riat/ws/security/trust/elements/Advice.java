package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.WSTrustException;

import java.net.URI;
import java.util.List;

/**
 * Advice about a token, naming its source and a list of attributes.
 */
public interface Advice {

	/**
	 * getSource method returns the Source
	 * 
	 * @return Source - URI
	 */
	public URI getSource();

	/**
	 * setSource method sets the Source
	 * 
	 * @param source
	 *            - URI
	 */
	public void setSource(URI source) throws WSTrustException;

	/**
	 * getAttributes method returns the list of AdviceAttributes
	 * 
	 * @return List<AdviceAttribute>
	 */
	public List<AdviceAttribute> getAttributes();

	/**
	 * setAttributes method sets the list of AdviceAttributes
	 * 
	 * @param attributes
	 *            - List<AdviceAttribute>
	 */
	public void setAttributes(List<AdviceAttribute> attributes);
}
