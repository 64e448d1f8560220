package com.rsa.ims.rba.data;

import com.rsa.ims.authn.data.AbstractParameter;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A transfer object that provides information passed to the Device Identity Service.
 * 
 *
 */
public final class DeviceIdentityParameter extends AbstractParameter 
{
	/**
	 * Fixed so serialized instances stay readable as long as the fields keep their names and
	 * types.
	 */
	private static final long serialVersionUID = 3206881012064010195L;
	
	/** HTTP Accept. */
	String httpAccept;
	
	/** HTTP Accept Charset. */
	String httpAcceptCharset;
	
	/** HTTP Accept Encoding. */
	String httpAcceptEncoding;
	
	/** HTTP Accept Language. */
	String httpAcceptLanguage;
	
	/** HTTP Referer. */
	String httpReferer;
		
	/** HTTP User Agent. */
	String httpUserAgent;
	
	/** Device fingerprint. */
	String fingerprint;

	/** Cookie parameter. */
	DeviceIdentityCookieParameter	cookieParam;
	
	/**
	 * @return the httpFingerprint
	 */
	public String getFingerprint() 
	{
		// Null until set; no default fingerprint is computed here.
		return this.fingerprint;
	}

	/**
	 * @param httpFingerprint the httpFingerprint to set
	 */
	public void setFingerprint(String httpFingerprint) 
	{
		// The value is stored as given, with no validation or trimming, so empty and null are both
		// kept.
		this.fingerprint = httpFingerprint;
	}

	/**
	 * @return the httpAccept
	 */
	public String getHttpAccept() 
	{
		return httpAccept;
	}

	/**
	 * @param httpAccept the httpAccept to set
	 */
	public void setHttpAccept(String httpAccept) 
	{
		this.httpAccept = httpAccept;
	}

	/**
	 * @return the httpAcceptCharset
	 */
	public String getHttpAcceptCharset() 
	{
		return httpAcceptCharset;
	}

	/**
	 * @param httpAcceptCharset the httpAcceptCharset to set
	 */
	public void setHttpAcceptCharset(String httpAcceptCharset) 
	{
		this.httpAcceptCharset = httpAcceptCharset;
	}

	/**
	 * @return the httpAcceptEncoding
	 */
	public String getHttpAcceptEncoding() 
	{
		return httpAcceptEncoding;
	}

	/**
	 * @param httpAcceptEncoding the httpAcceptEncoding to set
	 */
	public void setHttpAcceptEncoding(String httpAcceptEncoding) 
	{
		this.httpAcceptEncoding = httpAcceptEncoding;
	}

	/**
	 * @return the httpAcceptLanguage
	 */
	public String getHttpAcceptLanguage() 
	{
		return httpAcceptLanguage;
	}

	/**
	 * @param httpAcceptLanguage the httpAcceptLanguage to set
	 */
	public void setHttpAcceptLanguage(String httpAcceptLanguage) 
	{
		this.httpAcceptLanguage = httpAcceptLanguage;
	}

	/**
	 * @return the httpReferer
	 */
	public String getHttpReferer() 
	{
		return httpReferer;
	}

	/**
	 * @param httpReferer the httpReferer to set
	 */
	public void setHttpReferer(String httpReferer) 
	{
		this.httpReferer = httpReferer;
	}

	/**
	 * @return the httpUserAgent
	 */
	public String getHttpUserAgent() 
	{
		// Like the other header fields, null until set.
		return httpUserAgent;
	}

	/**
	 * @param httpUserAgent the httpUserAgent to set
	 */
	public void setHttpUserAgent(String httpUserAgent) 
	{
		this.httpUserAgent = httpUserAgent;
	}

	/**
	 * @return DeviceIdentityCookieParameter
	 */
	public DeviceIdentityCookieParameter getCookieParameter()
	{
		// Returns the held instance itself, not a copy; changes made through it show up in this
		// parameter.
		return cookieParam;
	}
	
	/**
	 * @param cookie DeviceIdentityCookieParameter
	 */
	public void setCookieParameter(DeviceIdentityCookieParameter cookie)
	{
		// Stores the given instance without copying it, so later changes by the caller are visible
		// here; null is accepted.
		this.cookieParam = cookie;
	}

	@Override
	public String toString() 
	{
		// The nested cookie parameter is rendered through its own toString, so its cookie values
		// appear in this output too.
		return new ToStringBuilder(this)
		.append("cookieParam", cookieParam)
		.append("fingerprint", fingerprint)
		.append("httpAccept", httpAccept)
		.append("httpAcceptCharset", httpAcceptCharset)
		.append("httpAcceptEncoding", httpAcceptEncoding)
		.append("httpAcceptLanguage", httpAcceptLanguage)
		.append("httpReferer", httpReferer)
		.append("httpUserAgent", httpUserAgent)
		.toString();
	}
}
