package com.rsa.ims.common.uri;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Factory for return {@link URI} instance for a given uri string. 
 *
 */
public interface UriFactory {

	/**
	 * Returns a {@link URI} instance for a input path.
	 *
	 * @param uriString The uri string.
	 * @return The {@link URI} instance for a input path.  
	 * @throws URISyntaxException Thrown in no valid URI for input path.
	 */
	public URI getURI(String uriString) throws URISyntaxException;
}
