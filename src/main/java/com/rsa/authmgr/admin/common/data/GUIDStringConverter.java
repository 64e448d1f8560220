package com.rsa.authmgr.admin.common.data;

import com.rsa.common.GUID;

import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.converters.StringConverter;

/**
 * Provides conversion utilities between GUID and String.
 */
public class GUIDStringConverter implements Converter {
	/**
	 * Delegate converter for everything that is not a GUID.
	 */
	private StringConverter stringConverter;

	/**
	 * Constructor for the Converter that creates an instance of the delegate string converter.
	 */
	public GUIDStringConverter() {
		stringConverter = new StringConverter();
	}

	/**
	 * Converts a GUID / String to an Object. This sets up this converter to handle the GUID to 
	 * String mapping. 
	 * @param targetType 	The desired target type.
	 * @param irControl 	The source object.
	 * @return 				The converted object.
	 */
	public Object convert(Class targetType, Object irControl) {
		if ( irControl instanceof GUID ) {
			return ((GUID)irControl).getTypedGuid();
		}
		return stringConverter.convert(targetType, irControl);
	}
}
