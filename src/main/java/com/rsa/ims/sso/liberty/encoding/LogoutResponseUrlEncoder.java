package com.rsa.ims.sso.liberty.encoding;

import com.rsa.ims.common.uri.UriFactory;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.SigningKey;
import com.rsa.ims.sso.liberty.LogoutResponse;
import com.rsa.ims.sso.liberty.SAMLStatus;

/**
 * Logout response encoder using the HTTP Redirect binding.  The binding
 * represents a logout response as query parameters, respectively:
 * <ul>
 * <li>ProviderID</li>
 * <li>RelayState</li>
 * <li>StatusCode</li>
 * <li>StatusMessage</li>
 * <li>StatusDetail</li>
 * <li>SigAlg</li>
 * <li>Sig</li>
 * </ul>
 * The {@link #encode(LogoutResponse, SigningKey)}
 * method generates an escaped query string.  The caller is responsible
 * for prepending the script URL, question mark, and (if needed) hash element
 * containing the profile ID.
 */
public final class LogoutResponseUrlEncoder
	extends UrlEncoderSupport
{
	/** Initial buffer size that will almost certainly hold a URL */
	private static final int INITIAL_BUFFER_SIZE = 256;

	/**
	 * Construct a new encoder without a URI factory.  If the URI factory is
	 * not injected prior to initializing the encoder, the encoder will throw
	 * an exception.
	 */
	public LogoutResponseUrlEncoder()
	{
		;
	}

	/**
	 * Construct a new decoder
	 * @param uriFactory used to parse URIs
	 */
	public LogoutResponseUrlEncoder(UriFactory uriFactory)
	{
		setUriFactory(uriFactory);
	}

	/**
	 * Encode a logout response as a URL query string and append a signature
	 * @param res the logout response
	 * @param signingKey signing key for the logout response or null
	 * @return escaped URL query string
	 * @throws EncodingException on unexpected error
	 */
	public String encode(LogoutResponse res, SigningKey signingKey)
		throws EncodingException
	{
		QueryStringBuilder builder = new QueryStringBuilder(INITIAL_BUFFER_SIZE);
		encode(builder, res);

		// Append logout response parameters
		builder.encodeRequiredParameter("ProviderID", res.getProviderID());
		builder.encodeParameter("RelayState", res.getRelayState());

		// Status parameters follow RelayState and come before the signature, so the signature
		// covers them.
		encode(builder, res.getStatus());

		// A null key leaves the response unsigned.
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

	public LogoutResponse decode(String text)
		throws EncodingException
	{
		LogoutResponse res = new LogoutResponse();
		ParameterMap m = getParameterMap(text);
		decode(m, res);

		res.setProviderID(m.getRequiredURI("ProviderID"));
		res.setRelayState(m.getString("RelayState"));

		// A status object is always set, even when no status parameters are present.
		SAMLStatus status = new SAMLStatus();
		decode(m, status);
		res.setStatus(status);

		return res;
	}
}
