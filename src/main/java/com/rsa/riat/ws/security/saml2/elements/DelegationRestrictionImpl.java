package com.rsa.riat.ws.security.saml2.elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.samlext.saml2delrestrict.Delegate;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.XMLObjectChildrenList;

/**
 * Default implementation of {@link DelegationRestriction}
 * 
 */
public class DelegationRestrictionImpl extends AbstractSAMLObject implements
		DelegationRestriction {

	/** List of "Delegate" children. */
	private XMLObjectChildrenList<Delegate> delegates;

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
	protected DelegationRestrictionImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		// The children list is bound to this object as parent, so a Delegate added through
		// getDelegates gets its parent set and this element's cached DOM is released.
		delegates = new XMLObjectChildrenList<Delegate>(this);

	}

	public List<Delegate> getDelegates() {
		return delegates;
	}

	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>(10);

		children.addAll(delegates);

		// This is a read-only snapshot; callers change delegates through getDelegates, not through
		// this list.
		return Collections.unmodifiableList(children);
	}

}
