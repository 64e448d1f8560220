/*
 * Exposes a single signature string through a getter and setter pair.
 */
package com.rsa.riat.ws.security.trust.elements;

public interface UseKey {

	public void setSig(String sig);

	public String getSig();
}
