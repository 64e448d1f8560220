package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.elements.Renewing;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RenewingType;

/**
 * RenewingImpl.java
 * 
 * This class is an implementation of the {@link Renewing} interface.
 *
 */
public class RenewingImpl extends RenewingType implements Renewing {

	// constructor RenewingType (OM) -> RenewingImpl (JAVA)
	public RenewingImpl(RenewingType rtype) {
		// Only the allow flag is copied; a null rtype throws NullPointerException.
		this.setAllow(rtype.isAllow());
	}
	
	public RenewingImpl() {
	}

}
