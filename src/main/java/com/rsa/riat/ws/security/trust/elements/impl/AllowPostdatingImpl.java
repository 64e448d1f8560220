package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.elements.AllowPostdating;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.AllowPostdatingType;

/**
 * This class represents the AllowPostdating element defined for RST in ws-trust. 
 */

public class AllowPostdatingImpl extends AllowPostdatingType implements
		AllowPostdating {
}
