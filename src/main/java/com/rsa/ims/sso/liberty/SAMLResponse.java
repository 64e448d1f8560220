package com.rsa.ims.sso.liberty;

import java.util.List;

/**
 * <p>Representation of a SAML response that carries assertions.</p>
 */
public class SAMLResponse extends SAMLAbstractResponse {

	private static final long serialVersionUID = -4209471203365893517L;

	private List assertions = null;

	/**
	 * @return the assertions
	 */
	public List getAssertions() {
		return assertions;
	}

	/**
	 * @param assertions the assertions to set
	 */
	public void setAssertions(List assertions) {
		this.assertions = assertions;
	}

	/**
	 * Equal only if the superclass fields match and the assertion lists are equal in order.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SAMLResponse)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		final SAMLResponse other = (SAMLResponse) o;

		return assertions != null ? assertions.equals(other.assertions) : other.assertions == null;
	}

	/**
	 * Leaves assertions out; responses equal here also pass super.equals, so they hash alike.
	 */
	public int hashCode() {
		return super.hashCode();
	}
}
