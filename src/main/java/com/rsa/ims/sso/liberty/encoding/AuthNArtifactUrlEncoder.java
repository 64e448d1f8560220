package com.rsa.ims.sso.liberty.encoding;

import com.rsa.ims.common.Base64;
import com.rsa.ims.common.uri.UriFactory;
import com.rsa.ims.sso.liberty.AuthenticationArtifactResponse;
import com.rsa.ims.sso.liberty.SAMLArtifact;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Artifact response encoder using the HTTP Redirect binding.  The binding
 * represents an artifact response as two query parameters, respectively:
 * <ul>
 * <li>SAMLArt</li>
 * <li>RelayState</li>
 * </ul>
 * The {@link #encode(AuthenticationArtifactResponse)}
 * method generates an escaped query string.  The caller is responsible for
 * prepending the script URL, question mark, and (if needed) hash element
 * containing the profile ID.
 */
@SuppressWarnings("unchecked")
public final class AuthNArtifactUrlEncoder extends UrlEncoderSupport {
	/** Initial buffer size that will almost certainly hold a URL */
	private static final int INITIAL_BUFFER_SIZE = 256;

	/** Used to render artifacts as the type byte followed by the remaining data, Base64 encoded */
	private static final ObjectRenderer ARTIFACT_RENDER = new ObjectRenderer() {
		// Writes the concrete artifact class's static ARTIFACT_TYPE byte first, then the
		// artifact's remaining bytes, so decode can pick the class from byte zero before restoring
		// the rest.
		public String toString(Object obj) {
			SAMLArtifact artifact = (SAMLArtifact) obj;
			byte[] remaining = artifact.getRemaining();

			try {
				// getField only finds a public field, and getByte(null) needs it to be static; a
				// class without such a field fails here with a RuntimeException.
				Field artTypeField = artifact.getClass().getField(
						"ARTIFACT_TYPE");

				byte[] buf = null;
				// A null remaining array still yields a one-byte buffer holding just the type,
				// e.g. remaining of 20 bytes gives a 21-byte buffer.
				if (remaining != null) {
					buf = new byte[remaining.length + 1];

					System.arraycopy(remaining, 0, buf, 1, remaining.length);
				} else {
					buf = new byte[1];
				}

				buf[0] = artTypeField.getByte(null);
				return Base64.encode(buf);
			} catch (Exception e) {
				throw new RuntimeException("Failed to find artifact type", e);
			}
		}
	};

	/** Supported artifact types */
	private Class[] artifactTypes;

	/**
	 * Construct a new decoder
	 * 
	 * @param uriFactory
	 *            used to parse URIs
	 */
	public AuthNArtifactUrlEncoder(UriFactory uriFactory) {
		setUriFactory(uriFactory);
	}

	public Class[] getArtifactTypes() {
		return artifactTypes;
	}

	public void setArtifactTypes(Class[] artifactTypes) {
		this.artifactTypes = artifactTypes;
	}

	/**
	 * Encode an artifact response as a URL query string
	 * 
	 * @param req
	 *            the artifact response
	 * @return escaped URL query string
	 */
	public String encode(AuthenticationArtifactResponse req) {
		QueryStringBuilder builder = new QueryStringBuilder(INITIAL_BUFFER_SIZE);

		builder.encodeParameter("SAMLArt", req.getArtifacts(), ARTIFACT_RENDER);
		builder.encodeParameter("RelayState", req.getRelayState());

		return builder.toString();
	}

	public AuthenticationArtifactResponse decode(String text)
			throws EncodingException {
		ParameterMap m = getParameterMap(text);
		AuthenticationArtifactResponse res = new AuthenticationArtifactResponse();

		res.setRelayState(m.getString("RelayState"));

		// Several artifacts travel in one SAMLArt value separated by spaces.
		String[] arts = m.getStrings("SAMLArt");
		if (arts != null) {
			List artContainer = res.getArtifacts();

			for (int i = 0; i < arts.length; i++) {
				artContainer.add(buildArtifact(arts[i]));
			}
		}

		return res;
	}

	/**
	 * Reverses ARTIFACT_RENDER: byte zero selects the class from artifactTypes and the other bytes
	 * become the remaining data.
	 */
	private SAMLArtifact buildArtifact(String artifact) throws EncodingException {
		Class artifactClass = null;

		try {
			byte[] artifactBuf = Base64.decode(artifact);
			// An empty decoded buffer has no type byte to read, so it is rejected before indexing
			// byte zero.
			if (artifactBuf.length == 0) {
				throw new EncodingException("Missing artifact data.");
			}

			// The first class in artifactTypes whose ARTIFACT_TYPE matches wins, so list order
			// decides between two classes that share a type byte.
			for (int i = 0; i < artifactTypes.length; i++) {
				Field artTypeField = artifactTypes[i]
						.getField("ARTIFACT_TYPE");

				if (artTypeField.getByte(null) == artifactBuf[0]) {
					artifactClass = artifactTypes[i];
					break;
				}
			}

			if (artifactClass == null) {
				throw new EncodingException("Artifact type " + artifactBuf[0]
						+ " not supported.");
			}

			// getConstructor throws rather than returning null when no UriFactory constructor
			// exists; that exception is wrapped by the catch below.
			Constructor artifactConstructor = artifactClass.getConstructor(
					new Class[] { UriFactory.class });

			SAMLArtifact art;
			if (artifactConstructor != null) {
				art = (SAMLArtifact) artifactConstructor
						.newInstance(new Object[] { getUriFactory() });
			} else {
				art = (SAMLArtifact) artifactClass.newInstance();
			}

			// A one-byte artifact gives an empty remaining array, never null.
			byte[] remainingData = new byte[artifactBuf.length - 1];
			System.arraycopy(artifactBuf, 1, remainingData, 0,
					remainingData.length);
			art.setRemaining(remainingData);

			return art;
		} catch (Exception e) {
			throw new EncodingException(
					"Unexpected error reconstructing artifact", e);
		}
	}
}
