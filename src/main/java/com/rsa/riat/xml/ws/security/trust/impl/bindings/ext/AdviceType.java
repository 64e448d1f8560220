package com.rsa.riat.xml.ws.security.trust.impl.bindings.ext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Advice: the attributes given by the source named in the AdviceSource attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdviceType", propOrder = { "attribute" })
public class AdviceType {

	@XmlElement(name = "Attribute", required = true)
	protected List<AttributeType> attribute;

	// Written as an attribute of the Advice element, not as a child, so it is not listed in
	// propOrder.
	@XmlAttribute(name = "AdviceSource", required = true)
	protected String adviceSource;

	/**
	 * Live list of the Attribute elements.
	 */
	public List<AttributeType> getAttribute() {
		// Created on first access. Attributes are added through the returned list, because there
		// is no setter.
		if (attribute == null) {
			attribute = new ArrayList<AttributeType>();
		}
		return this.attribute;
	}

	public String getAdviceSource() {
		return adviceSource;
	}

	public void setAdviceSource(String value) {
		this.adviceSource = value;
	}
}
