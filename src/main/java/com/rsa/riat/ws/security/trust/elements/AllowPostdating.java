package com.rsa.riat.ws.security.trust.elements;

/**
 * Marker for the AllowPostdating element; its presence alone carries the meaning.
 */
public interface AllowPostdating {
	// Does not define any operations
}
