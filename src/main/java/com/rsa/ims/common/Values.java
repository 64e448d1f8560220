package com.rsa.ims.common;

/**
 * An API to get values by names.
 */
public interface Values {
	/**
	 * Get a value by name.
	 * 
	 * @param name the name of the value to retrieve.
	 * @return returns the value object.
	 * @throws ValueNotFoundException if the value is not in this
	 * {@link Values} implementation.
	 */
	Object getValue(String name) throws ValueNotFoundException;
}
