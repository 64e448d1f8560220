package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.epm.custom.claims.bindings.ClaimType;
import com.rsa.epm.custom.claims.bindings.ObjectFactory;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustElementFactory;
import com.rsa.riat.ws.security.trust.XMLBindingException;
import com.rsa.riat.ws.security.trust.elements.Claims;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ClaimsType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.w3c.dom.Element;

/**
 *  This class represents the Claims element specified for RST in ws-trust. 
 */

public class ClaimsImpl extends ClaimsType implements Claims {

	/**
	 * Keyed by claim URI.
	 */
	private Map<String, String> attrMap = new HashMap<String, String>();

	/**
	 * Default constructor.
	 */
	public ClaimsImpl() {
	}

	/**
	 * Create a ClaimsImpl instance for given dialect.
	 * 
	 * @param dialect
	 *            Dialect to be constructed.
	 */
	public ClaimsImpl(String dialect) {
		// Creates claims with this dialect and no attributes.
		this.setDialect(dialect);
	}

	/**
	 * Create a ClaimsElement instance from JAXB generated type.
	 * 
	 * @param clType
	 *            The JAXB-generated ClaimsType.
	 */
	public ClaimsImpl(ClaimsType clType) {
		this.setDialect(clType.getDialect());
		List<Object> any = clType.getAny();

		for (Iterator<Object> eIter = any.iterator(); eIter.hasNext();) {
			// Every entry must be a JAXBElement holding a ClaimType. Anything else fails with
			// ClassCastException.
			JAXBElement<ClaimType> element = (JAXBElement<ClaimType>) eIter
					.next();
			ClaimType ct = element.getValue();
			// If URIs repeat, the map keeps the last value, while the JAXB list gets one entry for
			// each claim. For example, two entries for the same URI give a map of size 1 and a
			// list of size 2.
			attrMap.put(ct.getUri(), ct.getValue());
			addAttributesToJAXBType(ct.getUri(), ct.getValue());
		}
	}

	/**
	 * Creates a Claims object out of the dom element.
	 * 
	 * @param element
	 *            DOM element.
	 * @return ClaimsType
	 */
	public static ClaimsType fromElement(Element element)
			throws XMLBindingException {
		try {

			Unmarshaller um = WSTrustElementFactory.getContext()
					.createUnmarshaller();

			// Only JAXBException is translated. A result that is not a ClaimsType surfaces as a
			// ClassCastException.
			ClaimsType claimsType = (ClaimsType) um.unmarshal(element);

			return claimsType;
		} catch (JAXBException ex) {
			throw new XMLBindingException(
					"Error while unmarshaling of Dom element",
					STSMessageKey.ERROR_UNMARSHALLING_DOM_ELEMENT);
		}

	}

	/**
	 * Get all the attribute set.
	 * 
	 * @return Map containing the attributes.
	 */
	public Map<String, String> getAttributes() {
		return attrMap;
	}

	/**
	 * Set the attribute for this claims object.
	 * 
	 * @param attrs
	 *            Map containing the attributes.
	 */
	public void setAttributes(Map<String, String> attrs) {
		// The given map is held directly, not copied. A null map fails with NullPointerException.
		attrMap = attrs;

		Set<Map.Entry<String, String>> attrSet = attrMap.entrySet();

		for (Iterator<Map.Entry<String, String>> iter = attrSet.iterator(); iter
				.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			// Entries are appended to the existing any list, so claims added earlier stay in the
			// JAXB content.
			addAttributesToJAXBType(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Add single attribute to the claims element.
	 * 
	 * @param attrName
	 *            Name of the attribute to be added.
	 * @param attrValue
	 *            Value for the attribute.
	 */
	private void addAttributesToJAXBType(String attrName, String attrValue) {
		ClaimType ct = new ClaimType();
		ct.setUri(attrName);
		ct.setValue(attrValue);
		com.rsa.epm.custom.claims.bindings.ObjectFactory of = new ObjectFactory();
		JAXBElement<ClaimType> ctElement = of.createClaimType(ct);
		this.getAny().add(ctElement);
	}

}
