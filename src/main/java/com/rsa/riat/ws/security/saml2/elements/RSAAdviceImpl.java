/*
 * Holds an advice element's AdviceSource attribute and a live list of child XMLObjects.
 * RSAAdviceUnmarshaller fills both, and RSAAdviceMarshaller writes AdviceSource back out as an
 * attribute.
 */
package com.rsa.riat.ws.security.saml2.elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

/**
 * Default implementation of {@link RSAAdvice}
 * 
 */
public class RSAAdviceImpl extends AbstractSAMLObject implements RSAAdvice {

	/**
	 * Created with this object as parent, so children added through getChildren are attached to
	 * this advice element.
	 */
	private final IndexedXMLObjectChildrenList<XMLObject> indexedChildren;
	private String adviceSource;

	/**
	 * Constructor
	 * 
	 * @param namespaceURI
	 * @param localName
	 * @param namespacePrefix
	 */
	public RSAAdviceImpl(String namespaceURI, String localName,
			String namespacePrefix) {
		super(namespaceURI, localName, namespacePrefix);
		indexedChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);

	}

	public List<XMLObject> getChildren() {
		return indexedChildren;
	}

	/**
	 * Returns an unmodifiable copy, so later edits to the live child list do not show through a
	 * list already returned.
	 */
	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> childrenList = new ArrayList<XMLObject>();
		childrenList.addAll(indexedChildren);
		return Collections.unmodifiableList(childrenList);
	}

	public String getAdviceSource() {
		return adviceSource;
	}

	/**
	 * Assigned through prepareForAssignment, so a change here releases a cached
	 * DOM.
	 */
	public void setAdviceSource(String newAdviceSource) {
		adviceSource = prepareForAssignment(adviceSource, newAdviceSource);
	}

}
