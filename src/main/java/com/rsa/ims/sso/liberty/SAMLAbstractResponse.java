package com.rsa.ims.sso.liberty;

import java.net.URI;

/**
 * <p>Base type for SAML responses.</p>
 *
 */
public abstract class SAMLAbstractResponse extends SAMLAbstractMessage {

	private String responseTo = null;

	private URI recipient = null;

	/**
	 * ID of the Request generating this response.
	 *
	 * @return the responseTo
	 */
	public String getResponseTo() {
		return responseTo;
	}

	/**
	 * @param responseTo
	 *            the responseTo to set
	 */
	public void setResponseTo(String responseTo) {
		this.responseTo = responseTo;
	}

	/**
	 * @return the recipient
	 */
	public URI getRecipient() {
		return recipient;
	}

	/**
	 * @param recipient
	 *            the recipient to set
	 */
	public void setRecipient(URI recipient) {
		this.recipient = recipient;
	}

	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}
		if (!(o instanceof SAMLAbstractResponse)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		final SAMLAbstractResponse samlAbstractResponse = (SAMLAbstractResponse) o;

		if (recipient != null ? !recipient.equals(samlAbstractResponse.recipient) : samlAbstractResponse.recipient != null) {
			return false;
		}
		if (responseTo != null ? !responseTo.equals(samlAbstractResponse.responseTo)
				: samlAbstractResponse.responseTo != null) {
			return false;
		}

		return true;
	}

	/**
	 * Only the base hash is used, ignoring responseTo and recipient. This stays consistent with
	 * equals, because equal responses also have equal base fields.
	 */
	public int hashCode() {
		return super.hashCode();
	}
}
