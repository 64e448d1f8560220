package com.rsa.ims.condition;

import com.rsa.ims.common.ValueNotFoundException;

/**
 * Stand for any object that providing runtime value to the expression
 * 
 */
public interface RuntimeValueProvider {
	/**
	 * Gets a value of a variable at runtime.
	 * 
	 * @param objectName
	 * @param attributeName
	 * @return Object
	 * @throws ValueNotFoundException
	 * 		This exception should be thrown when value of the variable
	 * 		or the object that contains the variable is not be found
	 */
	Object getValue(String objectName, String attributeName)
	throws ValueNotFoundException;
}
