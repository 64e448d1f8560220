package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.elements.Advice;
import com.rsa.riat.ws.security.trust.elements.AdviceAttribute;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ext.AdviceType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ext.AttributeType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the Advice element of an AdviceSet.
 */

public class AdviceImpl extends AdviceType implements Advice {

	/**
	 * Variable represents the source.
	 */
	private URI source;

	/**
	 * Set of advice attributes.
	 */
	private List<AdviceAttribute> attributes;

	/**
	 * 
	 * Default constructor
	 * 
	 */
	public AdviceImpl() {
		// A default-built advice starts with an empty list rather than null.
		attributes = new ArrayList<AdviceAttribute>();
	}

	/**
	 * 
	 * Creates an advice from the JAXB advice type.
	 * 
	 * @param adviceType
	 *            A JAXB {@link AdviceType} .
	 */
	public AdviceImpl(AdviceType adviceType) throws WSTrustException,
			URISyntaxException {

		// A malformed source raises URISyntaxException. An empty string parses to an empty URI,
		// which setSource then rejects.
		URI adviceSource = new URI(adviceType.getAdviceSource());
		this.setSource(adviceSource);

		List<AdviceAttribute> adviceAttrList = new ArrayList<AdviceAttribute>();

		List<AttributeType> attrList = adviceType.getAttribute();
		// If any attribute has no name, the whole advice fails with WSTrustException.
		for (int indx = 0; indx < attrList.size(); indx++) {
			adviceAttrList.add(new AdviceAttributeImpl(attrList.get(indx)));
		}

		this.setAttributes(adviceAttrList);
	}

	/**
	 * 
	 * This function returns the advice source
	 * 
	 * @return {@link URI} The value of the source of the advice.
	 */
	public URI getSource() {
		return source;
	}

	/**
	 * 
	 * This function returns the attributes of the advice
	 * 
	 * @return List of advice attributes.
	 */
	public List<AdviceAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * 
	 * This function sets advice source
	 * 
	 * @param source
	 *            URI representing source attribute.
	 */
	public void setSource(URI source) throws WSTrustException {

		// Null or empty sources are rejected with an InvalidRequest fault. The field and the
		// inherited source are only set together.
		if (null != source && 0 != source.toString().length()) {
			this.source = source;
			this.setAdviceSource(source.toString());
		} else {
			throw new WSTrustException("Advice source not present in the "
					+ "Advice element",
					STSMessageKey.ADVICE_SOURCE_NOT_PRESENT,
					"InvalidRequest");
		}

	}

	/**
	 * 
	 * This function sets the attributes of the advice.
	 * 
	 * @param attributes
	 *            Set of attributes represented by {@link AdviceAttribute}
	 */
	public void setAttributes(List<AdviceAttribute> attributes) {

		this.attributes = attributes;
		// Each entry is cast to AttributeType, so it must also be a JAXB attribute, such as
		// AdviceAttributeImpl, or a ClassCastException follows. Entries are appended to the
		// inherited list.
		List<AttributeType> attrList = getAttribute();
		for (int indx = 0; indx < attributes.size(); indx++) {
			attrList.add((AttributeType) attributes.get(indx));
		}
	}
}
