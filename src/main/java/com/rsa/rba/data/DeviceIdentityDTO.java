package com.rsa.rba.data;

import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.ims.common.validation.NullValidator;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A device identity parameter DTO.
 */
public class DeviceIdentityDTO extends AbstractParameterDTO {
	
	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 4093702759877299977L;
	
	/**
	 * Package-private, like the other fields, so code in this package can set them directly.
	 */
	String fingerprint;
	String httpAccept;
	String httpAcceptCharset;
	String httpAcceptEncoding;
	String httpAcceptLanguage;
	String httpReferer;
	String httpUserAgent;
	/**
	 * The nested cookie DTO takes part in toString, hashCode and equals, so its own versions of
	 * these are used.
	 */
	DeviceIdentityCookieDTO cookieDTO;	

	/**
	 * Get the fingerprint.
	 * 
	 * @return the fingerprint
	 */
	public String getFingerprint() {
		return fingerprint;
	}

	/**
	 * Set the fingerprint.
	 * 
	 * @param fingerprint  the fingerprint to set
	 */
	@NullValidator
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	
	/**
	 * The the HTTP accept header value.
	 * 
	 * @return the HTTP accept header value
	 */
	public String getHttpAccept() {
		return httpAccept;
	}

    /**
     * The HTTP accept header value.
     * 
     * @param httpAccept the HTTP accept header value
     */
	public void setHttpAccept(String httpAccept) {
		this.httpAccept = httpAccept;
	}

	/**
     * The the HTTP accept charset header value.
     * 
     * @return the HTTP accept charset header value
     */
	public String getHttpAcceptCharset() {
		return httpAcceptCharset;
	}

	/**
     * The HTTP accept charset header value.
     * 
     * @param httpAcceptCharset the HTTP accept charset
     */
	public void setHttpAcceptCharset(String httpAcceptCharset) {
		this.httpAcceptCharset = httpAcceptCharset;
	}

	/**
     * The the HTTP accept encoding header value.
     * 
     * @return the HTTP accept encoding header value
     */
	public String getHttpAcceptEncoding() {
		return httpAcceptEncoding;
	}

	 /**
     * The HTTP accept encoding header value.
     * 
     * @param httpAcceptEncoding the HTTP accept encoding
     */
	public void setHttpAcceptEncoding(String httpAcceptEncoding) {
		this.httpAcceptEncoding = httpAcceptEncoding;
	}

	/**
     * The the HTTP accept language header value.
     * 
     * @return the HTTP accept language header value
     */
	public String getHttpAcceptLanguage() {
		return httpAcceptLanguage;
	}

	/**
     * The HTTP accept language header value.
     * 
     * @param httpAcceptLanguage the HTTP accept language
     */
	public void setHttpAcceptLanguage(String httpAcceptLanguage) {
		this.httpAcceptLanguage = httpAcceptLanguage;
	}

	/**
     * The the HTTP referer header value.
     * 
     * @return the HTTP referer header value
     */
	public String getHttpReferer() {
		return httpReferer;
	}

	/**
     * The HTTP referer header value.
     * 
     * @param httpReferer the HTTP referer header value
     */
	public void setHttpReferer(String httpReferer) {
		this.httpReferer = httpReferer;
	}

	/**
     * The the HTTP user agent header value.
     * 
     * @return the HTTP user agent header value
     */
	public String getHttpUserAgent() {
		return httpUserAgent;
	}

	/**
     * The HTTP user agent header value.
     * 
     * @param httpUserAgent the HTTP user agent header value
     */
	public void setHttpUserAgent(String httpUserAgent) {
		this.httpUserAgent = httpUserAgent;
	}

	/**
	 * Get the cookie DTO.
	 * 
	 * @return the cookie DTO
	 */
	public DeviceIdentityCookieDTO getCookieDTO() {
		return cookieDTO;
	}

	/**
	 * Set the cookie DTO.
	 * 
	 * @param cookieDTO the cookie DTO to set
	 */
	@NullValidator
	public void setCookieDTO(DeviceIdentityCookieDTO cookieDTO) {
		this.cookieDTO = cookieDTO;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Header values, the cookie DTO and the fingerprint are all included, so the output can
		// carry device identifying data.
		return new ToStringBuilder(this)
				// for base class
				.append("promptKey", getPromptKey())
				.append("helpObject", getHelpObject())
				.append("type", getType())
				// end base class
				.append("accept", httpAccept)
				.append("charset", httpAcceptCharset).append("encoding", httpAcceptEncoding)
				.append("language", httpAcceptLanguage).append("referer", httpReferer)
				.append("agent", httpUserAgent)
				.append("cookie", cookieDTO)
				.append("finger print",this.fingerprint)
				.toString();
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Seeds differ from those in DeviceIdentityCookieDTO; the fields appended must match those
		// compared in equals.
		return new HashCodeBuilder(1221575917,2129139767)
				.appendSuper(super.hashCode())
                	.append(this.httpAccept)
                	.append(this.httpAcceptCharset)
                	.append(this.httpAcceptEncoding)
                	.append(this.httpAcceptLanguage)
                	.append(this.httpReferer)
                	.append(this.httpUserAgent)
				.append(this.cookieDTO).append(this.fingerprint)
                	.toHashCode();
	}
	
	/**
     * @see java.lang.Object#equals(java.lang.Object)
     */
	public boolean equals(Object object) {
		// Returns false for null and for other types, before the cast below.
		if (!(object instanceof DeviceIdentityDTO)) {
			return false;
		}

		DeviceIdentityDTO rhs = (DeviceIdentityDTO) object;
		// Field order matches hashCode; a field added to one must be added to the other to keep
		// their contract.
		return new EqualsBuilder()
				.appendSuper(super.equals(object))
                	.append(this.httpAccept, rhs.httpAccept)
                	.append(this.httpAcceptCharset, rhs.httpAcceptCharset)
                	.append(this.httpAcceptEncoding, rhs.httpAcceptEncoding)
                	.append(this.httpAcceptLanguage, rhs.httpAcceptLanguage)
                	.append(this.httpReferer, rhs.httpReferer)
                	.append(this.httpUserAgent, rhs.httpUserAgent)
				.append(this.cookieDTO, rhs.cookieDTO).append(this.fingerprint, rhs.fingerprint)
                	.isEquals();
	}
}
