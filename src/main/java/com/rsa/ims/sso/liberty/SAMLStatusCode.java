package com.rsa.ims.sso.liberty;

import java.io.Serializable;

/**
 * <p>Representation of a SAML status code, with an optional nested sub-code.</p>
 */
public class SAMLStatusCode implements Serializable {

	private static final long serialVersionUID = -1725304781562393208L;

	private String code = null;

	/**
	 * Null means no sub-code. equals, hashCode and toString recurse down this chain, so it must
	 * end and never loop back.
	 */
	private SAMLStatusCode subCode = null;

	/**
	 * Creates a new SAMLStatusCode instance.
	 */
	public SAMLStatusCode() {
	}

	/**
	 * @param code The status code value.
	 */
	public SAMLStatusCode(String code) {
		this.code = code;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the sub-code, or null
	 */
	public SAMLStatusCode getSubCode() {
		return subCode;
	}

	/**
	 * @param subCode the sub-code to set
	 */
	public void setSubCode(SAMLStatusCode subCode) {
		this.subCode = subCode;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SAMLStatusCode)) {
			return false;
		}

		final SAMLStatusCode other = (SAMLStatusCode) o;

		// Codes compare by exact string, case included.
		if (code != null ? !code.equals(other.code) : other.code != null) {
			return false;
		}
		if (subCode != null ? !subCode.equals(other.subCode) : other.subCode != null) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int result;
		// For example, a code with hash h and no sub-code hashes to 29 * h; with both null the
		// result is 0.
		result = (code != null ? code.hashCode() : 0);
		result = 29 * result + (subCode != null ? subCode.hashCode() : 0);
		return result;
	}

	public String toString() {
		return "SAMLStatusCode{" + "code='" + code + "'" + ", subCode=" + subCode + "}";
	}
}
