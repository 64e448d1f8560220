package com.rsa.ims.sso.liberty.encoding;

import com.rsa.ims.common.uri.UriFactory;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.SigningKey;
import com.rsa.ims.sso.liberty.AuthenticationRequest;
import com.rsa.ims.sso.liberty.IDPList;
import com.rsa.ims.sso.liberty.RequestAuthenticationContext;
import com.rsa.ims.sso.liberty.RequestScope;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

/**
 * Login request encoder using the HTTP Redirect binding.  The binding
 * represents a login request as query parameters, including:
 * <ul>
 * <li>ProviderID</li>
 * <li>consent</li>
 * <li>AffiliationID</li>
 * <li>ForceAuthn</li>
 * <li>IsPassive</li>
 * <li>NameIDPolicy</li>
 * <li>ProtocolProfile</li>
 * <li>AssertionConsumerServiceID</li>
 * <li>RelayState</li>
 * <li>Sig</li>
 * </ul>
 * The {@link #encode(AuthenticationRequest, SigningKey)}
 * method generates an escaped query string.  The caller is responsible for
 * prepending the script URL, question mark, and (if needed) hash element
 * containing the profile ID.
 */
public final class AuthNRequestUrlEncoder
	extends UrlEncoderSupport
{
	/** Initial buffer size that will almost certainly hold a URL */
	private static final int INITIAL_BUFFER_SIZE = 256;

	/** Renders {@link IDPList} entries */
	private static final ObjectRenderer IDP_ENTRY_RENDER =
		new ObjectRenderer()
		{
			public String toString(Object obj)
			{
				IDPList.IDPEntry idpEntry = (IDPList.IDPEntry)obj;
				return idpEntry.getProviderID().toString();
			} };

	/**
	 * Construct a new encoder without a URI factory.  If the URI factory is
	 * not injected prior to initializing the encoder, the encoder will throw
	 * an exception.
	 */
	public AuthNRequestUrlEncoder()
	{
		;
	}

	/**
	 * Construct a new decoder
	 * @param uriFactory used to parse URIs
	 */
	public AuthNRequestUrlEncoder(UriFactory uriFactory)
	{
		setUriFactory(uriFactory);
	}

	/**
	 * Encode a login request as a URL query string and append a signature
	 * @param req the login request
	 * @param signingKey signing key for the login request or null
	 * @return escaped URL query string
	 * @throws EncodingException on unexpected error
	 */
	public String encode(AuthenticationRequest req, SigningKey signingKey)
		throws EncodingException
	{
		QueryStringBuilder builder = new QueryStringBuilder(INITIAL_BUFFER_SIZE);
		// Base message parameters are written before the request's own fields.
		encode(builder, req);

		builder.encodeRequiredParameter("ProviderID", req.getProviderID());
		builder.encodeParameter("consent", req.getConsent());
		builder.encodeParameter("AffiliationID", req.getAffiliationID());

		// Only non-default flags are written: ForceAuthn when true and IsPassive when false,
		// matching the defaults false and true applied in decode.
		if (req.isForced())
		{
			builder.encodeParameter("ForceAuthn", "true");
		}

		if (!req.isPassive())
		{
			builder.encodeParameter("IsPassive", "false");
		}

		builder.encodeParameter("NameIDPolicy", req.getNameIdentifierPolicy());

		URI profile = req.getProfile();
		// The default profile is left out and restored by decode as its default, so it round-trips
		// without its parameter.
		if (profile != null &&
			!AuthenticationRequest.DEFAULT_PROFILE.equals(profile))
		{
			builder.encodeParameter("ProtocolProfile", req.getProfile());
		}

		builder.encodeParameter("AssertionConsumerServiceID", req.getAssertionConsumerID());

		RequestAuthenticationContext authContext = req.getAuthenticationContext();
		if (authContext != null)
		{
			builder.encodeParameter("AuthnContextClassRef", authContext.getAuthenticationContextClasses());
			builder.encodeParameter("AuthnContextStatementRef", authContext.getAuthenticationContextStatements());
			builder.encodeParameter("AuthnContextComparison", authContext.getContextComparison());
		}

		builder.encodeParameter("RelayState", req.getRelayState());

		RequestScope scope = req.getScope();
		if (scope != null)
		{
			builder.encodeParameter("ProxyCount", scope.getProxyCount());
			IDPList idpList = scope.getPreferredProviders();
			if (idpList != null)
			{
				builder.encodeParameter("GetComplete", idpList.getCompleteList());
				builder.encodeParameter("IDPEntries", idpList.getEntries(), IDP_ENTRY_RENDER);
			}
		}

		// Extensions go after every standard parameter so the signature appended next covers them
		// as well.
		encodeExtensions(builder, req.getExtensions());

		// The signature is appended last so it covers every parameter written before it.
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

	public AuthenticationRequest decode(String text)
		throws EncodingException
	{
		AuthenticationRequest req = new AuthenticationRequest();
		ParameterMap m = getParameterMap(text);
		decode(m, req);
		// URISyntaxException is mapped to EncodingException so callers only handle one failure
		// type.
		try
		{
			req.setProviderID(getUriFactory().getURI(m.getRequiredString("ProviderID")));
			req.setConsent(getUriFactory().getURI(m.getString("consent")));
			req.setAffiliationID(getUriFactory().getURI(m.getString("AffiliationID")));
			req.setForced(m.getBoolean("ForceAuthn", Boolean.FALSE));
			req.setPassive(m.getBoolean("IsPassive", Boolean.TRUE));
			req.setNameIdentifierPolicy(m.getString("NameIDPolicy"));
			req.setProfile(m.getURI("ProtocolProfile",
									AuthenticationRequest.DEFAULT_PROFILE));
			req.setAssertionConsumerID(m.getString("AssertionConsumerServiceID"));
			req.setAuthenticationContext(decodeAuthContext(m));
			req.setScope(decodeScope(m));
			req.setRelayState(m.getString("RelayState"));
			req.setExtensions(decodeExtensions(m));
		}
		catch (URISyntaxException ju)
		{
			throw new EncodingException("Invalid URI", ju);
		}

		return req;
	}

	/** Decode the request scope */
	private RequestScope decodeScope(ParameterMap m)
		throws EncodingException
	{
		RequestScope scope = null;
		Integer proxyCount = m.getInteger("ProxyCount");
		URI[] entries = m.getURIs("IDPEntries");
		// A scope is built only when ProxyCount or IDPEntries is present; GetComplete on its own
		// is ignored.
		if (proxyCount            != null ||
			entries               != null)
		{
			scope = new RequestScope();
			scope.setProxyCount(proxyCount);

			if (entries != null)
			{
				IDPList idpList = new IDPList();
				for (int i = 0; i < entries.length; i++)
				{
					IDPList.IDPEntry idpEntry = new IDPList.IDPEntry();
					idpEntry.setProviderID(entries[i]);

					idpList.getEntries().add(idpEntry);
				}
				idpList.setCompleteList(m.getURI("GetComplete"));

				scope.setPreferredProviders(idpList);
			}
		}

		return scope;
	}

	/** Decode the authentication context */
	private RequestAuthenticationContext decodeAuthContext(ParameterMap m)
		throws EncodingException
	{
		RequestAuthenticationContext authContext = null;
		URI[] statements = m.getURIs("AuthnContextStatementRef");
		URI[] classes    = m.getURIs("AuthnContextClassRef");
		String comparison = m.getString("AuthnContextComparison");

		// A context is built when any of the three parameters is present; statements and classes
		// are mutually exclusive.
		if (statements != null ||
			classes    != null ||
			comparison != null)
		{
			if (statements != null && classes != null)
			{
				throw new EncodingException("Can not specify both statements and classes");
			}

			authContext = new RequestAuthenticationContext();

			if (classes != null)
			{
				authContext.getAuthenticationContextClasses().addAll(Arrays.asList(classes));
			}
			if (statements != null)
			{
				authContext.getAuthenticationContextStatements().addAll(Arrays.asList(statements));
			}

			authContext.setContextComparison(comparison);
		}

		return authContext;
	}
}
