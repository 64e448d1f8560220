package com.rsa.ims.sso.liberty.encoding;

import com.rsa.ims.common.uri.UriFactory;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.SigningKey;
import com.rsa.ims.sso.liberty.LogoutRequest;
import com.rsa.ims.sso.liberty.SAMLNameIdentifier;

/**
 * Logout request encoder using the HTTP Redirect binding.  The binding
 * represents a logout request as eight query parameters, respectively:
 * <ul>
 * <li>ProviderID</li>
 * <li>consent</li>
 * <li>NameQualifier</li>
 * <li>NameFormat</li>
 * <li>NameIdentifier</li>
 * <li>SessionIndex</li>
 * <li>RelayState</li>
 * <li>Sig</li>
 * </ul>
 * The {@link #encode(com.rsa.ims.sso.liberty.LogoutRequest, com.rsa.ims.security.crypto.SigningKey)}
 * method generates an escaped query string.  The caller is responsible
 * for prepending the script URL, question mark, and (if needed) hash element
 * containing the profile ID.
 */
public final class LogoutRequestUrlEncoder
	extends UrlEncoderSupport
{
	/** Initial buffer size that will almost certainly hold a URL */
	private static final int INITIAL_BUFFER_SIZE = 128;

	/**
	 * Construct a new encoder without a URI factory.  If the URI factory is
	 * not injected prior to initializing the encoder, the encoder will throw
	 * an exception.
	 */
	public LogoutRequestUrlEncoder()
	{
		;
	}

	/**
	 * Construct a new decoder
	 * @param uriFactory used to parse URIs
	 */
	public LogoutRequestUrlEncoder(UriFactory uriFactory)
	{
		setUriFactory(uriFactory);
	}

	/**
	 * Encode a logout request as a URL query string and append a signature
	 * @param req the logout request
	 * @param signingKey signing key for the logout request or null
	 * @return escaped URL query string
	 * @throws EncodingException on unexpected error
	 */
	public String encode(LogoutRequest req, SigningKey signingKey)
		throws EncodingException
	{
		// Create the query string buffer
		QueryStringBuilder builder = new QueryStringBuilder(INITIAL_BUFFER_SIZE);

		// Encode the base message parameters
		encode(builder, req);

		// Add the logout request parameters
		builder.encodeRequiredParameter("ProviderID", req.getProviderID());
		builder.encodeParameter("consent", req.getConsent());

		// Format the name identifier
		SAMLNameIdentifier name = req.getName();
		// A logout request without a name identifier is rejected before any name parameters are
		// written.
		if (name == null)
		{
			throw new EncodingException("Missing name identifier.");
		}

		builder.encodeParameter("NameQualifier", name.getQualifier());
		builder.encodeParameter("NameFormat", name.getFormat());
		// The identifier itself is required, while its qualifier and format are optional.
		builder.encodeRequiredParameter("NameIdentifier", name.getName());
		builder.encodeParameter("SessionIndex", req.getSessionIndex());
		builder.encodeParameter("RelayState", req.getRelayState());
		// A null key leaves the query string unsigned.
		if (signingKey != null)
		{
			try
			{
				builder.appendSignature(signingKey);
			}
			catch (CryptoException ce)
			{
				throw new EncodingException("Unable to sign request", ce);
			}
		}

		return builder.toString();
	}

	public LogoutRequest decode(String data)
		throws EncodingException
	{
		LogoutRequest req = new LogoutRequest();
		ParameterMap m = getParameterMap(data);

		// Base message parameters are read first, mirroring encode's order.
		decode(m, req);
		req.setProviderID(m.getRequiredURI("ProviderID"));
		req.setConsent(m.getURI("consent"));

		SAMLNameIdentifier name = new SAMLNameIdentifier();
		name.setFormat(m.getURI("NameFormat"));
		name.setQualifier(m.getString("NameQualifier"));
		// NameIdentifier is the only required name field; a missing one throws EncodingException.
		name.setName(m.getRequiredString("NameIdentifier"));

		req.setName(name);
		req.setSessionIndex(m.getString("SessionIndex"));
		req.setRelayState(m.getString("RelayState"));

		return req;
	}
}
