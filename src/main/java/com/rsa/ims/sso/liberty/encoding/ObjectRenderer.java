package com.rsa.ims.sso.liberty.encoding;

/**
 * Used to render objects during encoding
 */
public interface ObjectRenderer
{
	/**
	 * Convert an object to a string for encoding
	 * @param obj the object
	 * @return string form
	 */
	String toString(Object obj);
}
