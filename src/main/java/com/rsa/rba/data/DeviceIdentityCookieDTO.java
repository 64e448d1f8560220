package com.rsa.rba.data;

import com.rsa.authn.data.AbstractParameterDTO;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A device identity cookie parameter DTO.
 */
public class DeviceIdentityCookieDTO extends AbstractParameterDTO {

	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 271346426858000448L;
	
	/**
	 * Package-private fields, so classes in this package can read and write them without the
	 * accessors.
	 */
	String httpCookie;
	String flashCookie;

	/**
	 * The the flash cookie value
	 * 
	 * @return the flash cookie value
	 */
	public String getFlashCookie() {
		return flashCookie;
	}

	/**
     * The flash cookie value.
     * 
     * @param flashCookie the flash cookie value
     */
	public void setFlashCookie(String flashCookie) {
		this.flashCookie = flashCookie;
	}

	/**
     * The HTTP cookie value.
     * 
     * @return the HTTP cookie value
     */
	public String getHTTPCookie() {
		return httpCookie;
	}

	/**
     * The HTTP cookie value.
     * 
     * @param httpCookie the HTTP cookie
     */
	public void setHTTPCookie(String httpCookie) {
		this.httpCookie = httpCookie;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The base class fields are appended by hand, which gives one flat string; the cookie
		// values appear in it.
		return new ToStringBuilder(this).
				// for base class
				append("promptKey", getPromptKey()).
				append("helpObject", getHelpObject()).
				append("type", getType()).
				// end base class
				append("HTTP cookie", httpCookie).
				append("Flash cookie", flashCookie).
				toString();
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Uses fixed seeds paired with those in equals so equal objects hash alike; the super hash
		// is included.
		return new HashCodeBuilder(1221575913,2129139763).
				appendSuper(super.hashCode()).
				append(this.httpCookie).
				append(this.flashCookie).
				toHashCode();
	}
	
	/**
     * @see java.lang.Object#equals(java.lang.Object)
     */
	public boolean equals(Object object) {
		// instanceof also returns false for null; subclasses pass this check.
		if (!(object instanceof DeviceIdentityCookieDTO)) {
			return false;
		}

		// Both cookie values are compared null-safely along with the base class state.
		DeviceIdentityCookieDTO rhs = (DeviceIdentityCookieDTO) object;
		return new EqualsBuilder().
				appendSuper(super.equals(object)).
				append(this.httpCookie, rhs.httpCookie).
				append(this.flashCookie, rhs.flashCookie).
				isEquals();
	}
}
