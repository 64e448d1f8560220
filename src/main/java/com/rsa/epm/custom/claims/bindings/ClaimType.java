package com.rsa.epm.custom.claims.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A claim of a wst:Claims element: the claim URI as the Uri attribute, the claimed value as
 * text, e.g. {@code <ClaimType Uri="http://schemas.xmlsoap.org/claims/UPN">jdoe@corp</ClaimType>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimType", propOrder = { "value" })
public class ClaimType {

	// With FIELD access JAXB binds these fields directly, and @XmlValue maps value to the element
	// text.
	@XmlValue
	protected String value;

	// A null uri leaves the Uri attribute out when the element is marshalled.
	@XmlAttribute(name = "Uri", required = true)
	protected String uri;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
