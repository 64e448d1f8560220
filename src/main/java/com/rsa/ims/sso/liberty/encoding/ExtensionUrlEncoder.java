package com.rsa.ims.sso.liberty.encoding;

import com.rsa.ims.sso.liberty.extensions.Extension;

/**
 * Interface for extension encoders
 */
public interface ExtensionUrlEncoder {
	/**
	 * Decode an extension from a message parameter map
	 * @param m the parameter map
	 * @return extension or null
	 * @throws EncodingException on encoding error
	 */
	Extension decode(ParameterMap m) throws EncodingException;

	/**
	 * Encode an extension into a query string
	 * @param ext extension
	 * @param builder the query string
	 * @throws EncodingException on encoding error
	 */
	void encode(Extension ext, QueryStringBuilder builder)
		throws EncodingException;
}
