package com.rsa.riat.xml.ws.security.trust.impl.bindings.ext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * AdviceSet: one or more Advice elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdviceSetType", propOrder = { "advice" })
public class AdviceSetType {

	@XmlElement(name = "Advice", required = true)
	protected List<AdviceType> advice;

	/**
	 * Live list of the Advice elements.
	 */
	public List<AdviceType> getAdvice() {
		// Created on first access. Callers add Advice through the returned list, because the class
		// has no setter for it.
		if (advice == null) {
			advice = new ArrayList<AdviceType>();
		}
		return this.advice;
	}
}
