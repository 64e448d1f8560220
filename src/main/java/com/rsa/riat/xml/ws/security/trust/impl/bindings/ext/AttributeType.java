package com.rsa.riat.xml.ws.security.trust.impl.bindings.ext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Attribute of an Advice: Name, optional FriendlyName, and text AttributeValue elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeType", propOrder = { "attributeValue" })
public class AttributeType {

	// Each value binds as String text even though the list is typed Object, so unmarshalled
	// entries are Strings.
	@XmlElement(name = "AttributeValue", type = String.class)
	protected List<Object> attributeValue;

	@XmlAttribute(name = "Name", required = true)
	protected String name;

	// Optional, so it stays null when the input omits it.
	@XmlAttribute(name = "FriendlyName")
	protected String friendlyName;

	/**
	 * Live list of the attribute values.
	 */
	public List<Object> getAttributeValue() {
		// Created on first access. Values are added through the returned list, because there is no
		// setter.
		if (attributeValue == null) {
			attributeValue = new ArrayList<Object>();
		}
		return this.attributeValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String value) {
		this.friendlyName = value;
	}
}
