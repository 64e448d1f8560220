package com.rsa.ims.sso.liberty;

import java.io.Serializable;

/**
 * <p>Representation of a SAML status.</p>
 *
 */
public class SAMLStatus implements Serializable {

	private static final long serialVersionUID = 6696551724495795198L;

	private SAMLStatusCode statusCode = null;

	private String message = null;

	/**
	 * Creates a new SAMLStatus instance.
	 */
	public SAMLStatus() {
	}

	/**
	 * @param code The status code.
	 */
	public SAMLStatus(String code) {
		// The code string is wrapped in a new status code. The message stays null.
		this.statusCode = new SAMLStatusCode(code);
	}

	/**
	 * @return the statusCode
	 */
	public SAMLStatusCode getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(SAMLStatusCode statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Both the code and the message must match. An "OK" status with a message differs from one
	 * without.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SAMLStatus)) {
			return false;
		}

		final SAMLStatus samlStatus = (SAMLStatus) o;

		if (message != null ? !message.equals(samlStatus.message) : samlStatus.message != null) {
			return false;
		}
		if (statusCode != null ? !statusCode.equals(samlStatus.statusCode) : samlStatus.statusCode != null) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int result;
		result = (statusCode != null ? statusCode.hashCode() : 0);
		result = 29 * result + (message != null ? message.hashCode() : 0);
		return result;
	}

	public String toString() {

		return "SAMLStatus{" + "statusCode=" + statusCode + ", message='" + message + "'" + "}";
	}
}
