package com.rsa.ims.rba.data;

import com.rsa.ims.authn.data.AbstractParameter;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A transfer object that provides information about Device Cookie parameters passed
 * to the Device Identity Service 
 * 
 *
 */
public final class DeviceIdentityCookieParameter extends AbstractParameter 
{
	/**
	 * Fixed so serialized instances stay readable as long as the fields keep their names and
	 * types.
	 */
	private static final long	serialVersionUID	= 3390725678595100850L;

	/** HTTP Flash Cookie. */
	String flashCookie;
	
	/** HTTP Cookie. */
	String httpCookie;
	
	/**
	 * @return the cookie
	 */
	public String getFlashCookie() 
	{
		return flashCookie;
	}

	/**
	 * @param cookie the cookie to set
	 */
	public void setFlashCookie(String cookie) 
	{
		this.flashCookie = cookie;
	}
	
	
	/**
	 * @return HTTP Cookie.
	 */
	public String getHTTPCookie()
	{
		return httpCookie;
	}
	
	/**
	 * @param cookie HTTP Cookie.
	 */
	public void setHTTPCookie(String cookie) 
	{
		this.httpCookie = cookie;
	}
		
	
	/**
	 * Both cookie values are printed in full, so any log of this object exposes the raw cookies.
	 */
	@Override
	public String toString() 
	{
		return new ToStringBuilder(this)
			.append("httpCookie", httpCookie)
			.append("flashCookie", flashCookie)
			.toString();
	}

}
