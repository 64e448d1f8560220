package com.rsa.riat.ws.security.saml2.elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * Implementation of {@link RenewRestriction}
 * 
 */
public class RenewRestrictionImpl extends AbstractSAMLObject implements
		RenewRestriction {

	/**
	 * Defaults mean a fresh restriction marshals Count 0 and both flags false.
	 */
	private Integer renewalCount = 0;
	private Boolean postdatable = false;
	private Boolean renewExpired = false;

	/**
	 * Constructor.
	 * 
	 * @param namespaceURI
	 *            the namespace the element is in
	 * @param elementLocalName
	 *            the local name of the XML element this Object represents
	 * @param namespacePrefix
	 *            the prefix for the given namespace
	 */
	protected RenewRestrictionImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		// Protected, so instances come from a builder in this package or from a subclass.
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	/**
	 * This element has no child elements; it carries only attributes.
	 */
	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();

		return Collections.unmodifiableList(children);
	}

	/**
	 * Never null from this class: it starts at 0 and the setter throws on null.
	 */
	public Integer getRenewalCount() {
		return renewalCount;
	}

	public Boolean getPostdatable() {
		return postdatable;
	}

	/**
	 * Null is stored here, but the marshaller then fails when it writes Postdatable.
	 */
	public void setPostdatable(Boolean newPostDatable) {
		this.postdatable = prepareForAssignment(postdatable, newPostDatable);
	}

	public void setRenewalCount(Integer newRenewalCount) {
		// A null argument throws NullPointerException on unboxing; zero is accepted, any negative
		// value is rejected before assignment.
		if (newRenewalCount >= 0) {
			// prepareForAssignment releases the cached DOM when the value changes.
			this.renewalCount = prepareForAssignment(renewalCount,
					newRenewalCount);
		} else {
			throw new IllegalArgumentException(
					"Count must be a non-negative integer.");
		}
	}

	/**
	 * As with Postdatable, a null stored here makes marshalling fail.
	 */
	public void setRenewExpired(Boolean newRenewExpired) {
		this.renewExpired = prepareForAssignment(renewExpired, newRenewExpired);
	}

	public Boolean getRenewExpired() {
		return renewExpired;
	}

}
